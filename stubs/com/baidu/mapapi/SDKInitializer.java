// Stand-in for Baidu map's SDKInitializer (a map renderer that no registry serves; not rebuilt): nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
