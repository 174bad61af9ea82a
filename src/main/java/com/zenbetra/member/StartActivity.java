/*
 * On creation the start screen begins the data sync and a version check, then sends each tap on to
 * the home, login or register screen. Analytics page events are paired across onResume and
 * onPause, so the time spent on this screen is measured.
 */
package com.zenbetra.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenbetra.member.user.LoginActivity;
import com.zenbetra.member.user.RegisterActivity;
import com.fenveto.util.VersionTask;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页：同步基础数据、检查版本；跳过进入首页，或登录、注册
 */
public class StartActivity extends Activity implements View.OnClickListener {
	private TextView mSkip;
	private TextView mLogin;
	private TextView mRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		mSkip = (TextView) findViewById(R.id.skip);
		mLogin = (TextView) findViewById(R.id.login);
		mRegister = (TextView) findViewById(R.id.register);
		mSkip.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mRegister.setOnClickListener(this);

		// Syncing starts as soon as the screen is created, before the user chooses anything.
		DataSyncUtil.getInstance(this).startSync();
		// The check runs as an AsyncTask off the main thread, with an empty string as its one
		// argument.
		new VersionTask(this, false).execute("");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here must pair with onPageEnd in onPause for the agent to close the page.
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
		Intent intent;
		switch (v.getId()) {
		case R.id.skip:
			// The start screen leaves the stack, so the home screen's double back ends the app.
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.login:
			// type 1: the login screen's back returns here.
			intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.register:
			// Register gets the same "type" extra of 1 as login.
			intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		}
	}
}
