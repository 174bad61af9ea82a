/*
 * onCreate loads the picture once and nothing reloads it later. Join starts HealthPlanActivity
 * with no extras and keeps this screen below it, so back from the plan returns here.
 */
package com.zenbetra.member.health;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.member.R;
import com.zenbetra.member.msg.ActivityDataInfo;
import com.fenveto.util.MyLogger;
import com.umeng.analytics.MobclickAgent;

/**
 * The health-plan activity of the home list ("vo" = ActivityDataInfo): its picture in the web
 * view, and join, which opens a new plan.
 */
public class HealthMainActivity extends Activity implements View.OnClickListener {

	private MyLogger mLog;
	private Context mContext;
	private ImageView mLeftBtn;
	private TextView mTitle;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthmain);
		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.health_blank);
		mLeftBtn.setOnClickListener(this);
		findViewById(R.id.join).setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.web);

		// A missing extra or an empty img leaves the web view blank.
		ActivityDataInfo vo = (ActivityDataInfo) getIntent().getSerializableExtra("vo");
		// As on the home row, only a web address is shown.
		if (vo != null && !TextUtils.isEmpty(vo.getImg()) && vo.getImg().startsWith("http")) {
			mWebView.loadUrl(vo.getImg());
		}
	}

	@Override
	protected void onResume() {
		// Page start and end are paired with onPause so the analytics count the time spent on this
		// screen.
		MobclickAgent.onPageStart(getLocalClassName());
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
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
		case R.id.join:
			startActivity(new Intent(mContext, HealthPlanActivity.class));
			break;
		default:
			break;
		}
	}
}
