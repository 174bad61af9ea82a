/*
 * Screen for resetting a password by phone number and SMS verification code. The user types a
 * phone number, asks for a code, then enters the code and a new password. Each request runs in an
 * AsyncTask that posts JSON through HttpUtil and parses a ResultMessage. The tasks share one
 * progress dialog and one Handler. onPreExecute schedules the dialog 150 ms ahead, and
 * onPostExecute cancels or dismisses it, so quick replies never flash it. The same Handler drives
 * a one-second countdown that blocks repeat code requests until it ends.
 */
package com.zenbetra.member.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.R;
import com.zenbetra.member.StartActivity;
import com.zenbetra.member.msg.ResultMessage;
import com.fenveto.util.EmailUtil;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.Util;
import com.fenveto.view.MyEditText;
import com.fenveto.view.MyProgross;
import com.umeng.analytics.MobclickAgent;

public class ForgotPwdActivity extends FragmentActivity implements View.OnClickListener{
	private MyLogger mLog;
	private Context mContext;
	private Dialog mProgressDialog;
	private ImageView mLeftBtn;
	private TextView mRightBtn;
	private TextView mTitle;
	
	private MyEditText mNameEt;
	private MyEditText mPwdEt;
	private MyEditText mCoderEt;
	private TextView mCoder;
	private TextView mLoginBtn;
	private View mEye;
	private TextView mNameLabel;
	private TextView mPwdLabel;
	private boolean isPwdVisible = false;
	
	/**
	 * Read from the "type" intent extra; 1 sends the back key to StartActivity, and the value is
	 * passed on by the right top button.
	 */
	private int mType = 0;
	
	private static final int MSG_DLG_SHOW = 101;
	private static final int MSG_GET_VER_CODE = 102;
	/**
	 * Seconds left before another code can be requested.
	 */
	private int mRemainder = 60;
	/**
	 * True from a code request until the countdown reaches zero; onClick ignores code clicks while
	 * it is set.
	 */
	private boolean isGetCoding = false;
	private boolean isRunning = false;
	private boolean isPaused = false;

	private Handler mHandler = new Handler(){
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// The dialog only appears if this delayed message survives until onPostExecute, is not
			// already showing, and the window has focus.
			case MSG_DLG_SHOW:
				if (!isPaused) {
				if ((mProgressDialog != null) && !mProgressDialog.isShowing()
						&& hasWindowFocus()) {
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							mProgressDialog.show();
						}
					});
				}
				} //end if isPaused
				break;
			// Countdown tick: onClick sends the first tick at once, taking 60 to 59. Each later
			// tick comes a second apart, and the one that takes 1 to 0 re-enables requests and
			// restores the label, about 59 seconds in all.
			case MSG_GET_VER_CODE:
				mRemainder--;
				if (mRemainder > 0) {
					mCoder.setText(mRemainder+"秒后重新发送");
					mHandler.sendEmptyMessageDelayed(MSG_GET_VER_CODE, 1000);
				} else {
					isGetCoding = false;
					mCoder.setText(R.string.get_coder);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpwd);
		mContext = this;
		mLog = MyLogger.getLogger(this.getLocalClassName());
		mLeftBtn = (ImageView)findViewById(R.id.top_btn_left);
		mRightBtn = (TextView)findViewById(R.id.top_btn_right);
		mTitle = (TextView)findViewById(R.id.top_title);
		mTitle.setText(R.string.get_pwd);
		mRightBtn.setVisibility(View.GONE);
		mRightBtn.setOnClickListener(this);
		mLeftBtn.setImageResource(R.drawable.rtn_cancel);
		mLeftBtn.setOnClickListener(this);
		
		mType = getIntent().getIntExtra("type", 0);
		
		mNameEt = (MyEditText)findViewById(R.id.name);
		mPwdEt = (MyEditText)findViewById(R.id.pwd);
		mCoderEt = (MyEditText)findViewById(R.id.code);
		mCoder = (TextView)findViewById(R.id.get_coder);
		mNameLabel = (TextView)findViewById(R.id.name_label);
		mPwdLabel = (TextView)findViewById(R.id.pwd_label);
		mEye = findViewById(R.id.eye);
		mLoginBtn = (TextView)findViewById(R.id.ok);
		mEye.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mCoder.setOnClickListener(this);
		
		mNameEt.setHint(R.string.user_tel_hint);
		mPwdEt.setHint(R.string.set_pwd_hint);
		mCoderEt.setHint(R.string.input_coder);
		
		isGetCoding = false;
		// The code button starts disabled and greyed; the phone field's listener enables it once
		// the field has text.
		mCoder.setEnabled(false);
		mCoder.setTextColor(getResources().getColor(R.color.font_color_edit_hint));
		mCoderEt.setHintTextColor(getResources().getColor(R.color.font_color_edit_hint));
		mNameEt.setHintTextColor(getResources().getColor(R.color.font_color_edit_hint));
		mPwdEt.setHintTextColor(getResources().getColor(R.color.font_color_edit_hint));		
		mCoderEt.setTextColor(getResources().getColor(R.color.font_color_white));
		mNameEt.setTextColor(getResources().getColor(R.color.font_color_white));
		mPwdEt.setTextColor(getResources().getColor(R.color.font_color_white));
		
		mNameEt.setPhoneNum();
		
		isPwdVisible = false;
		mPwdEt.setPwdVisible(isPwdVisible);
		
		mNameEt.setListener(new MyEditText.MyEditorListener(){
			@Override
			public void onTextChanged() {
				// All three field listeners repeat this check so the confirm button tracks
				// whichever field changes; it is enabled only when phone, code and password are
				// all non-empty.
				if (TextUtils.isEmpty(mNameEt.getText()) || TextUtils.isEmpty(mCoderEt.getText())
						|| TextUtils.isEmpty(mPwdEt.getText())) {
					mLoginBtn.setEnabled(false);
				} else {
					mLoginBtn.setEnabled(true);
				}
				
				if (!TextUtils.isEmpty(mNameEt.getText())) {
					mCoder.setEnabled(true);
					mCoder.setTextColor(getResources().getColor(R.color.font_color_white));
				} else {
					mCoder.setEnabled(false);
					mCoder.setTextColor(getResources().getColor(R.color.font_color_edit_hint));
				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onFocusChange(boolean hasFocus) {
				if (hasFocus) {
					mNameLabel.setAlpha(1);
				} else {
					mNameLabel.setAlpha(0.5f);
				}	
			}
			
		});
		
		mPwdEt.setListener(new MyEditText.MyEditorListener(){
			@Override
			public void onTextChanged() {
				if (TextUtils.isEmpty(mNameEt.getText()) || TextUtils.isEmpty(mCoderEt.getText())
						|| TextUtils.isEmpty(mPwdEt.getText())) {
					mLoginBtn.setEnabled(false);
				} else {
					mLoginBtn.setEnabled(true);
				}
				
			}

			@SuppressLint("NewApi")
			@Override
			public void onFocusChange(boolean hasFocus) {
				if (hasFocus) {
					mPwdLabel.setAlpha(1);
				} else {
					mPwdLabel.setAlpha(0.5f);
				}	
			}
			
		});
		
		mCoderEt.setListener(new MyEditText.MyEditorListener(){
			@Override
			public void onTextChanged() {
				if (TextUtils.isEmpty(mNameEt.getText()) || TextUtils.isEmpty(mCoderEt.getText())
						|| TextUtils.isEmpty(mPwdEt.getText())) {
					mLoginBtn.setEnabled(false);
				} else {
					mLoginBtn.setEnabled(true);
				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onFocusChange(boolean hasFocus) {
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.top_btn_left:
			intent = new Intent(this, LoginActivity.class);
			// CLEAR_TOP returns to an existing LoginActivity in the back stack, removing the
			// activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.top_btn_right:
			intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type", mType);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.get_coder:
			if (!isGetCoding) {
				String phone = mNameEt.getText();
				// The countdown starts before the request is sent, so a failed request still
				// blocks retries until it ends.
				if (EmailUtil.isMobileNO(phone)) {
					isGetCoding = true;
					mRemainder = 60;
					mHandler.sendEmptyMessage(MSG_GET_VER_CODE);
					GetCoderTask task = new GetCoderTask();
					task.execute(phone);
				} else {
					Util.showTips(mContext, R.string.tel_val);
				}
			}
			break;
		case R.id.ok:
			String phone = mNameEt.getText();
			String coder = mCoderEt.getText();
			String pwd = mPwdEt.getText();
			
			// Checks run in order and only the first failure is shown.
			if (!EmailUtil.isMobileNO(phone)) {
				Util.showTips(mContext, R.string.tel_val);
			} else if (TextUtils.isEmpty(coder)){
				Util.showTips(mContext, R.string.code_val);
			} else if (TextUtils.isEmpty(pwd)){
				Util.showTips(mContext, R.string.pwd_val);
			} else {
				VerCoderTask task = new VerCoderTask();
				// Argument order phone, pwd, coder must match the indices read in
				// VerCoderTask.doInBackground.
				task.execute(phone, pwd, coder);
			}
			
			break;
		case R.id.eye:
			// The flag and the field are toggled together so the eye icon matches the field's
			// visibility.
			isPwdVisible = !isPwdVisible;
			mPwdEt.togglePwdVisible();
			if (isPwdVisible) {
				mEye.setBackgroundResource(R.drawable.eye_open);
			} else {
				mEye.setBackgroundResource(R.drawable.eye_close);
			}
			break;
		}
	}
	
	//获取验证码 phoneNumber
	private class GetCoderTask extends AsyncTask{
		@Override
		protected Object doInBackground(Object... params) {
			// Null result means no network, an empty reply, or a reply that failed to parse;
			// onPostExecute shows a generic error for all three.
			ResultMessage ret = null;
			if (!NetUtil.isNetworkAvaiable(mContext)) {
				return ret;
			}
			String phone = (String)params[0];
			JsonObject obj = new JsonObject();
			obj.addProperty("phoneNumber", phone);
			String res = HttpUtil.getInstance().sendPost(mContext,
					"register/generateCaptcha", obj, false);
			if (!TextUtils.isEmpty(res)) {
				try {
					ret = (ResultMessage) JsonBeanTrans.json2bean(res,
							new TypeToken<ResultMessage>() {
							}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	 		   
			return ret;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			isRunning = false;
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			try {
				ResultMessage res = (ResultMessage) result;
				if (res == null) {
					Util.showTips(mContext, R.string.submit_error);
				} else {
					String code = res.getCode();
					// Any code other than 100200 shows the server's message; on 100200 nothing is
					// shown, since the countdown is already running.
					if (!"100200".equals(code)) {			
						Util.showTips(mContext, res.getMessage());			
					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		protected void onPreExecute() {
			isRunning = true;
			if (mProgressDialog == null) {
				mProgressDialog = MyProgross.createLoadingDialog(mContext, mContext.getResources().getText(R.string.is_loading).toString());			    
				mProgressDialog.setCancelable(false);
			}
			
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
			
		}
	}
	
	/**
	 * Sends phone, new password and the entered code to register/retrievePassword; params arrive
	 * as (phone, password, code).
	 */
	private class VerCoderTask extends AsyncTask{
		@Override
		protected Object doInBackground(Object... params) {
			ResultMessage ret = null;
			if (!NetUtil.isNetworkAvaiable(mContext)) {
				return ret;
			}
			String phone = (String)params[0];
			String pwd = (String)params[1];
			String captcha = (String)params[2];
			
			JsonObject obj = new JsonObject();
			obj.addProperty("phoneNumber", phone);
			obj.addProperty("password", pwd);
			obj.addProperty("captcha", captcha);
			String res = HttpUtil.getInstance().sendPost(mContext,
					"register/retrievePassword", obj, false);
			if (!TextUtils.isEmpty(res)) {
				try {
					ret = (ResultMessage) JsonBeanTrans.json2bean(res,
							new TypeToken<ResultMessage>() {
							}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	 		   
			return ret;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			isRunning = false;
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			try {
				ResultMessage res = (ResultMessage) result;
				if (res == null) {
					Util.showTips(mContext, R.string.submit_error);
				} else {
					String code = res.getCode();
					// On 100200 a success tip is shown; otherwise the server's message is shown.
					if (!"100200".equals(code)) {			
						Util.showTips(mContext, res.getMessage());			
					} else {
						Util.showTips(mContext, R.string.chg_pwd_ok);	
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		protected void onPreExecute() {
			isRunning = true;
			if (mProgressDialog == null) {
				mProgressDialog = MyProgross.createLoadingDialog(mContext, mContext.getResources().getText(R.string.is_loading).toString());			    
				mProgressDialog.setCancelable(false);
			}
			
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
			
		}
	}
	
	/**
	 * Posts phone and password without a code to the same endpoint, reading both straight from the
	 * input fields. It shows reg_ok on 100200.
	 */
	private class ChgPwdTask extends AsyncTask{
		@Override
		protected Object doInBackground(Object... params) {
			ResultMessage ret = null;
			if (!NetUtil.isNetworkAvaiable(mContext)) {
				return ret;
			}
			
			String phone = mNameEt.getText();
			String pwd = mPwdEt.getText();
			JsonObject obj = new JsonObject();
			obj.addProperty("phoneNumber", phone);
			obj.addProperty("password", pwd);
			String res = HttpUtil.getInstance().sendPost(mContext,
					"register/retrievePassword", obj, false);
			if (!TextUtils.isEmpty(res)) {
				try {
					ret = (ResultMessage) JsonBeanTrans.json2bean(res,
							new TypeToken<ResultMessage>() {
							}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	 		   
			return ret;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			isRunning = false;
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			
			try {
				ResultMessage res = (ResultMessage) result;
				if (res == null) {
					Util.showTips(mContext, R.string.submit_error);
				} else {
					String code = res.getCode();
					if (!"100200".equals(code)) {			
						Util.showTips(mContext, res.getMessage());			
					} else {
						Util.showTips(mContext, R.string.reg_ok);	
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		@Override
		protected void onPreExecute() {
			isRunning = true;
			if (mProgressDialog == null) {
				mProgressDialog = MyProgross.createLoadingDialog(mContext, mContext.getResources().getText(R.string.is_loading).toString());			    
				mProgressDialog.setCancelable(false);
			}
			
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
			
		}
	}
	
	@Override
	public void onBackPressed() {		
		// With type 1 the activity brings StartActivity forward. Otherwise it finishes;
		// super.onBackPressed then runs in both cases.
		if (mType==1) {
			Intent intent = new Intent(this, StartActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			finish();
		}
		
		super.onBackPressed();
	}
	
	protected void onResume() {
		// Analytics page tracking, paired with onPageEnd and onPause in onPause by the same local
		// class name.
		MobclickAgent.onPageStart(this.getLocalClassName());
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops pending countdown ticks so the Handler no longer updates the label after the
		// activity is destroyed.
		mHandler.removeMessages(MSG_GET_VER_CODE);
		super.onDestroy();
	}

	protected void onPause() {
		MobclickAgent.onPageEnd(this.getLocalClassName());
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
