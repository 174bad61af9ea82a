// Stand-in for Umeng analytics' MobclickAgent (an analytics service that no registry serves): the page and
// session calls the screens make, which report nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
