/*
 * Shows a screen with a title bar and the app's version number, and closes when the bar's left
 * button is tapped. Its resume and pause hooks report page visibility and session time to
 * MobclickAgent.
 */
package com.zenbetra.member.my;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.fenveto.util.MyLogger;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends Activity implements View.OnClickListener {
	private ImageView mLeftBtn;
	private TextView mTitle;
	private Context mContext;
	private MyLogger mLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.about);
		mLeftBtn.setOnClickListener(this);
		TextView version = (TextView) findViewById(R.id.version);
		// The cast requires the application object to be a MyApplication. Its version string fills
		// the placeholder in R.string.version.
		String ver = ((MyApplication) mContext.getApplicationContext())
				.getAppVer();
		version.setText(getResources().getString(R.string.version, ver));
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(getLocalClassName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Ends the page and session opened in onResume, using the same page name so the two calls
		// match.
		MobclickAgent.onPageEnd(getLocalClassName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		}
	}

}
