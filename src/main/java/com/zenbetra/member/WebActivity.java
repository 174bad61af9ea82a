/*
 * Shows a page in a WebView under a title bar whose left button closes the screen. Both extras are
 * read once, in onCreate, and the page loads with the view's default settings.
 */
package com.zenbetra.member;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 网页：显示 "url" 的页面，标题为 "title"
 */
public class WebActivity extends Activity implements View.OnClickListener {
	private ImageView mLeftBtn;
	private TextView mTitle;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webdetail);
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mWebView = (WebView) findViewById(R.id.web);
		mLeftBtn.setOnClickListener(this);
		// A missing "title" extra sets null text, which leaves the title empty.
		mTitle.setText(getIntent().getStringExtra("title"));
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page events pair with those in onPause, so the agent can time this screen.
		MobclickAgent.onPageStart(getLocalClassName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getLocalClassName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			// Closing the activity returns to the screen that opened it; the WebView's own history
			// is not stepped back.
			finish();
			break;
		}
	}
}
