/*
 * Runs phone-number sign-up: the user types a phone number, asks for an SMS captcha, enters it
 * with a password, and the screen then verifies the captcha, registers, logs in and stores the
 * returned user. Clicks go through onClick, which starts GetCoderTask for the captcha or
 * VerCoderTask for submission, and a successful VerCoderTask starts RegTask with the same phone
 * and password. The three tasks share one lazily built progress dialog that is shown only if a
 * task is still busy 150 ms after it starts. mHandler drives both that delayed show and the
 * 60-second resend countdown on the UI thread.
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
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.StartActivity;
import com.zenbetra.member.WebActivity;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.wxapi.WXEntryActivity;
import com.fenveto.util.EmailUtil;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.Util;
import com.fenveto.view.MyEditText;
import com.fenveto.view.MyProgross;
import com.umeng.analytics.MobclickAgent;

/**
 * Handles clicks for every clickable view itself, dispatching on the view id in onClick.
 */
public class RegisterActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Handler message captcha. MSG_DLG_SHOW shows the shared progress dialog after a delay, and
	 * MSG_GET_VER_CODE is one tick of the resend countdown.
	 */
	private static final int MSG_DLG_SHOW = 101;
	private static final int MSG_GET_VER_CODE = 102;

	private MyLogger mLog;
	private Context mContext;
	private ImageView mLeftBtn;
	private TextView mRightBtn;
	private TextView mTitle;
	private MyEditText mNameEt;
	private MyEditText mPwdEt;
	private MyEditText mCoderEt;
	private TextView mCoder;
	private TextView mNameLabel;
	private TextView mPwdLabel;
	private TextView mLoginBtn;
	private View mEye;
	/**
	 * Mirrors the state flipped by the eye button so the icon matches; the edit text itself
	 * changes through togglePwdVisible.
	 */
	private boolean isPwdVisible = false;
	/**
	 * Read from the "type" extra. A value of 1 makes leaving this screen return to StartActivity,
	 * while any other value just finishes it.
	 */
	private int mType = 0;
	/**
	 * Seconds left before another captcha may be requested; set to 60 on each request and lowered
	 * by one on every MSG_GET_VER_CODE tick.
	 */
	private int mRemainder = 60;
	/**
	 * True while a countdown runs, which makes further taps on the get-code button do nothing.
	 */
	private boolean isGetCoding = false;
	private boolean isRunning = false;
	/**
	 * When true, a pending MSG_DLG_SHOW is dropped instead of showing the dialog.
	 */
	private boolean isPaused = false;
	/**
	 * Built by whichever task runs first and reused after that; it is not cancelable, so it closes
	 * only when a task's onPostExecute dismisses it.
	 */
	private Dialog mProgressDialog;

	/**
	 * Created on the main thread, so its messages run on the UI thread; dispatchMessage is
	 * overridden in place of handleMessage, and the default super call still runs first.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_DLG_SHOW:
				if (isPaused)
					return;
				// The dialog is shown only if it is not already up and this activity's window has
				// focus.
				if (mProgressDialog != null && !mProgressDialog.isShowing()
						&& hasWindowFocus()) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mProgressDialog.show();
						}
					});
				}
				break;
			case MSG_GET_VER_CODE:
				// countdown until a new verification code may be requested
				mRemainder--;
				// Example: the tap sends the first tick at once, turning 60 into 59 and showing
				// "59秒后重新发送". The 60th tick reaches 0, clears isGetCoding and restores the label,
				// so the wait is about 59 seconds after the tap.
				if (mRemainder > 0) {
					mCoder.setText(mRemainder+"秒后重新发送");
					mHandler.sendEmptyMessageDelayed(MSG_GET_VER_CODE, 1000);
				}else {
					isGetCoding = false;
					mCoder.setText(R.string.get_coder);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());

		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mRightBtn = (TextView) findViewById(R.id.top_btn_right);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.register);
		mRightBtn.setText(R.string.login);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setOnClickListener(this);
		mLeftBtn.setImageResource(R.drawable.rtn_cancel);
		mLeftBtn.setOnClickListener(this);
		// Read before any click so that onClick and onBackPressed can pick the exit route.
		mType = getIntent().getIntExtra("type", 0);
		
		mNameEt = (MyEditText) findViewById(R.id.name);
		mPwdEt = (MyEditText) findViewById(R.id.pwd);
		mCoderEt = (MyEditText) findViewById(R.id.code);
		mCoder = (TextView) findViewById(R.id.get_coder);
		mNameLabel = (TextView) findViewById(R.id.name_label);
		mPwdLabel = (TextView) findViewById(R.id.pwd_label);
		View weixin = findViewById(R.id.weixin);
		View qq = findViewById(R.id.qq);
		View weibo = findViewById(R.id.weibo);
		
		weixin.setOnClickListener(this);
		qq.setOnClickListener(this);
		weibo.setOnClickListener(this);
		
		mEye = findViewById(R.id.eye);
		View service = findViewById(R.id.reg_service);
		mLoginBtn = (TextView) findViewById(R.id.ok);

		mEye.setOnClickListener(this);
		service.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mCoder.setOnClickListener(this);
		
		mNameEt.setHint(R.string.login_user_hint);
		mPwdEt.setHint(R.string.login_pwd_hint);
		mCoderEt.setHint(R.string.input_coder);
		isGetCoding = false;
		// The get-code button starts disabled and grey; the phone field's text listener enables it
		// once a number is typed.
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
		
		// All three text listeners apply the same rule: submit is enabled only when phone, captcha
		// and password are all non-empty, so each field re-checks all three whenever it changes.
		mNameEt.setListener(new MyEditText.MyEditorListener() {
			
			@Override
			public void onTextChanged() {
				if (!TextUtils.isEmpty(mNameEt.getText()) && !TextUtils.isEmpty(mCoderEt.getText()) 
						&& !TextUtils.isEmpty(mPwdEt.getText())) {
					mLoginBtn.setEnabled(true); 
				}else {
					mLoginBtn.setEnabled(false);
				}
				// Only the phone field controls the get-code button, greying it out again if the
				// number is cleared; this does not stop a countdown that is already running.
				if (TextUtils.isEmpty(mNameEt.getText())){
					mCoder.setEnabled(false);
					mCoder.setTextColor(getResources().getColor(R.color.font_color_edit_hint));
				}else {
					mCoder.setEnabled(true);
					mCoder.setTextColor(getResources().getColor(R.color.font_color_white));
				}
			}
			
			@Override
			@SuppressLint("NewApi")
			public void onFocusChange(boolean hasFocus) {
				// Focus sets the label above the field to full opacity, and losing focus sets it
				// to half.
				if (hasFocus) {
					mNameLabel.setAlpha(1F);
				}else {
					mNameLabel.setAlpha(0.5F);
				}
			}
		});
		
		mPwdEt.setListener(new MyEditText.MyEditorListener() {
			
			@Override
			public void onTextChanged() {
				if (!TextUtils.isEmpty(mNameEt.getText()) && !TextUtils.isEmpty(mCoderEt.getText()) 
						&& !TextUtils.isEmpty(mPwdEt.getText())) {
					mLoginBtn.setEnabled(true); 
				}else {
					mLoginBtn.setEnabled(false);
				}
			}
			
			@Override
			@SuppressLint("NewApi")
			public void onFocusChange(boolean hasFocus) {
				if (hasFocus) {
					mPwdLabel.setAlpha(1F);
				}else {
					mPwdLabel.setAlpha(0.5F);
				}
			}
		});
		
		mCoderEt.setListener(new MyEditText.MyEditorListener() {
			
			@Override
			public void onTextChanged() {
				if (!TextUtils.isEmpty(mNameEt.getText()) && !TextUtils.isEmpty(mCoderEt.getText()) 
						&& !TextUtils.isEmpty(mPwdEt.getText())) {
					mLoginBtn.setEnabled(true); 
				}else {
					mLoginBtn.setEnabled(false);
				}
			}
			
			@Override
			@SuppressLint("NewApi")
			public void onFocusChange(boolean hasFocus) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.weixin:
			intent = new Intent(this, WXEntryActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
			
		case R.id.ok:
			// Fields are trimmed before validation, so a value of only spaces counts as empty. The
			// checks stop at the first failure with a tip, and no request is sent.
			String phone, coder, pwd;
			phone = mNameEt.getText().trim();
			coder = mCoderEt.getText().trim();
			pwd = mPwdEt.getText().trim();
			
			if (!EmailUtil.isMobileNO(phone)) {
				Util.showTips(mContext, R.string.tel_val);
				break;
			}
			
			if (TextUtils.isEmpty(coder)) {
				Util.showTips(mContext, R.string.code_val);
				break;
			}
			
			if (TextUtils.isEmpty(pwd)) {
				Util.showTips(mContext, R.string.pwd_val);
				break;
			}
			
			// Submission begins with captcha verification only; VerCoderTask keeps all three
			// values and passes phone and password on to RegTask if the server accepts the
			// captcha.
			VerCoderTask task = new VerCoderTask();
			task.execute(phone, coder, pwd);
			
			break;
		case R.id.top_btn_left:
			// For type 1 the start screen is brought forward with FLAG_ACTIVITY_CLEAR_TOP, which
			// finishes activities above it if it is already on the stack; otherwise this screen
			// just closes.
			if (mType == 1) {
				intent = new Intent(this, StartActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else {
				finish();
			}
			break;
			
		case R.id.get_coder:
			// Ignored while the countdown runs, which allows one request per countdown window.
			if (isGetCoding) {
				break;
			}
			phone = mNameEt.getText().trim();
			if (!EmailUtil.isMobileNO(phone)) {
				Util.showTips(mContext, R.string.tel_val);
			}else {
				// The countdown starts at once, before the server answers, and keeps running
				// whatever the request's outcome.
				isGetCoding = true;
				mRemainder = 60;
				mHandler.sendEmptyMessage(MSG_GET_VER_CODE);
				GetCoderTask coderTask = new GetCoderTask();
				coderTask.execute(phone);
			}
			break;
			
		case R.id.eye:
			// The flag and togglePwdVisible must flip together, or the eye icon would show the
			// opposite of the field's real state.
			isPwdVisible = !isPwdVisible;
			mPwdEt.togglePwdVisible();
			if (isPwdVisible) {
				mEye.setBackgroundResource(R.drawable.eye_open);
			}else {
				mEye.setBackgroundResource(R.drawable.eye_close);
			}
			break;
		case R.id.top_btn_right:
		intent = new Intent(this, LoginActivity.class);
		intent.putExtra("type", mType);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		break;
		case R.id.reg_service:
			intent = new Intent(this, WebActivity.class);
			// Opens the user agreement bundled in the app's assets in WebActivity, with a fixed
			// title.
			intent.putExtra("url", "file:///android_asset/protocol.html");
			intent.putExtra("title", "用户协议");
			startActivity(intent);		
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Applies the same type-based exit as the left button before the default back handling
		// runs.
		if (mType == 1) {
			Intent intent = new Intent(this, StartActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else {
			finish();
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		// Page and session tracking for the Umeng analytics SDK, paired with the onPageEnd and
		// onPause calls in onPause.
		MobclickAgent.onPageStart(getLocalClassName());
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Removes pending countdown ticks so none updates the button after the activity is
		// destroyed.
		mHandler.removeMessages(MSG_GET_VER_CODE);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getLocalClassName());
		MobclickAgent.onPause(this);
		super.onPause();
	};

	/**
	 * Requests an SMS captcha for params[0]. It returns null when offline, when the reply is empty
	 * or when parsing fails, and the parsed ResultMessage otherwise.
	 */
	private class GetCoderTask extends AsyncTask<Object, Void, Object> {
		
		@Override
		protected Object doInBackground(Object... params) {
			if (!NetUtil.isNetworkAvaiable(mContext)) {
				return null;
			}
			
			String phone = (String) params[0];
			JsonObject obj = new JsonObject();
			obj.addProperty("phoneNumber", phone);
			
			String res = HttpUtil.getInstance().sendPost(mContext, "register/generateCaptcha", obj, false);
			if (!TextUtils.isEmpty(res)) {
				try {
					ResultMessage msg = (ResultMessage) JsonBeanTrans.json2bean(res, new TypeToken<ResultMessage>(){}.getType());
					return msg;
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Removing the pending show means a reply that arrives within 150 ms never makes the
			// dialog appear; a dialog already showing is dismissed.
			isRunning = false;
			if (mHandler.hasMessages(MSG_DLG_SHOW))
				mHandler.removeMessages(MSG_DLG_SHOW);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			try {
				ResultMessage res = (ResultMessage) result;
				if (res == null) {
					// Null covers no network, an empty reply and a parse error alike, so all of
					// them get the same generic tip.
					Util.showTips(mContext, R.string.submit_error);
				}else {
					// Only the code "100200" counts as success, and success leaves the screen as
					// it is; any other code shows the server's message.
					if ("100200".equals(res.getCode())) {
					}else {
						Util.showTips(mContext, res.getMessage());
					} 
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPreExecute() {
			// Builds the shared dialog on first use, then replaces any pending show with one 150
			// ms from now.
			isRunning = true;
			if (mProgressDialog == null) {
				mProgressDialog = MyProgross.createLoadingDialog(mContext,
						mContext.getResources().getText(R.string.is_loading)
								.toString());
				mProgressDialog.setCancelable(false);
			}
			if (mHandler.hasMessages(MSG_DLG_SHOW))
				mHandler.removeMessages(MSG_DLG_SHOW);
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
		}
	}
	
	/**
	 * params[0] is the phone number and params[1] the password that were verified. The same JSON
	 * body is posted first to register and then to log in. Only the login result is returned, and any
	 * earlier failure returns null.
	 */
	private class RegTask extends AsyncTask<Object, Void, Object> {
		
		@Override
		protected Object doInBackground(Object... params) {
			if (!NetUtil.isNetworkAvaiable(mContext)) {
				return null;
			}
			
			String phone = (String) params[0];
			String pwd = (String) params[1];
			
			JsonObject obj = new JsonObject();
			obj.addProperty("phoneNumber", phone);
			obj.addProperty("password", pwd);
			// interest is always sent as an empty string.
			obj.addProperty("interest", "");
			
			String res = HttpUtil.getInstance().sendPost(mContext, "register/register", obj, false);
			if (!TextUtils.isEmpty(res)) {
				try {
					ResultMessage msg = (ResultMessage) JsonBeanTrans.json2bean(res, new TypeToken<ResultMessage>(){}.getType());
					if (res == null || !"100200".equals(msg.getCode())) {
						return null;
					}
					// log in with the newly registered account
					res = HttpUtil.getInstance().sendPost(mContext, "login/sysLogin", obj, false);
					if (!TextUtils.isEmpty(res)) {
						// The login reply is parsed with the User type argument so that getData in
						// onPostExecute yields a User.
						msg = (ResultMessage<User>) JsonBeanTrans.json2bean(res, new TypeToken<ResultMessage<User>>(){}.getType());
						return msg;
					}
					return null;
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			isRunning = false;
			if (mHandler.hasMessages(MSG_DLG_SHOW))
				mHandler.removeMessages(MSG_DLG_SHOW);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			try {
				// The cast matches the type that doInBackground parsed the login reply into.
				ResultMessage<User> res = (ResultMessage<User>) result;
				if (res == null) {
					Util.showTips(mContext, R.string.submit_error);
				}else {
					// On success the local user table is emptied before the insert, so it holds
					// only the account just logged in; then a tip is shown and the screen closes.
					if ("100200".equals(res.getCode())) {
						DaoSession daoSession = MyApplication.getDaoSession(mContext);
						UserDao dao = daoSession.getUserDao();
						dao.deleteAll();
						User user = res.getData();
						dao.insert(user);
						Util.showTips(mContext, R.string.reg_ok);
						finish();
					}else {
						Util.showTips(mContext, res.getMessage());
					} 
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPreExecute() {
			// Same dialog setup as the other tasks, restarting the 150 ms delay.
			isRunning = true;
			if (mProgressDialog == null) {
				mProgressDialog = MyProgross.createLoadingDialog(mContext,
						mContext.getResources().getText(R.string.is_loading)
								.toString());
				mProgressDialog.setCancelable(false);
			}
			if (mHandler.hasMessages(MSG_DLG_SHOW))
				mHandler.removeMessages(MSG_DLG_SHOW);
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
		}
	}
	
	/**
	 * params[0] is the phone number, params[1] the captcha and params[2] the password. All are
	 * trimmed and non-empty when sent from onClick.
	 */
	private class VerCoderTask extends AsyncTask<Object, Void, Object> {
		/**
		 * Kept so that onPostExecute, which receives only the result, can still reach the phone
		 * and password.
		 */
		private Object[] mInput;
		
		@Override
		protected Object doInBackground(Object... params) {
			// Stored before the network check so the inputs are kept even on the early return.
			mInput = params;
			if (!NetUtil.isNetworkAvaiable(mContext)) {
				return null;
			}
			
			String phone = (String) params[0];
			String captcha = (String) params[1];
			JsonObject obj = new JsonObject();
			obj.addProperty("phoneNumber", phone);
			obj.addProperty("captcha", captcha);
			
			String res = HttpUtil.getInstance().sendPost(mContext, "register/verificationCaptcha", obj, false);
			if (!TextUtils.isEmpty(res)) {
				try {
					ResultMessage msg = (ResultMessage) JsonBeanTrans.json2bean(res, new TypeToken<ResultMessage>(){}.getType());
					return msg;
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			isRunning = false;
			if (mHandler.hasMessages(MSG_DLG_SHOW))
				mHandler.removeMessages(MSG_DLG_SHOW);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			try {
				ResultMessage res = (ResultMessage) result;
				if (res == null) {
					Util.showTips(mContext, R.string.submit_error);
				}else {
					// A "100200" reply chains straight into RegTask with the phone at index 0 and
					// the password at index 2; the captcha at index 1 is not sent again. Because
					// the dialog was just dismissed, RegTask's onPreExecute schedules it again.
					if ("100200".equals(res.getCode())) {
						RegTask task = new RegTask();
						task.execute(mInput[0], mInput[2]);
					}else {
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
				mProgressDialog = MyProgross.createLoadingDialog(mContext,
						mContext.getResources().getText(R.string.is_loading)
								.toString());
				mProgressDialog.setCancelable(false);
			}
			if (mHandler.hasMessages(MSG_DLG_SHOW))
				mHandler.removeMessages(MSG_DLG_SHOW);
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
		}
	}
	
}
