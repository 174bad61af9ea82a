/*
 * Lets a signed-in user rate a venue on four star bars and write a text review, then posts the
 * review and hands it back to the screen that opened this one. onResume and onActivityResult
 * together keep the screen behind a login: with no stored user the login screen is started, and
 * coming back still without one closes this activity. Submitting runs MyTask. Its onPreExecute
 * schedules a delayed progress dialog through mHandler, its doInBackground builds and posts the
 * JSON, and its onPostExecute cancels or dismisses the dialog and, on success, returns a
 * VenueEvaluate built locally from the same inputs. isRunning, which the task sets and clears,
 * stops a second submission while one is in flight.
 */
package com.zenbetra.member.venue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.msg.VenueEvaluate;
import com.zenbetra.member.msg.VenueEvaluateResponse;
import com.zenbetra.member.user.LoginActivity;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.Util;
import com.fenveto.view.MyProgross;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddCommentActivity extends FragmentActivity implements
		View.OnClickListener {

	private Context mContext;

	private ImageView mLeftBtn;
	private TextView mTitle;

	private EditText mEdit;

	private TextView mNum;

	private RatingBar mRatingBar1;
	private RatingBar mRatingBar2;
	private RatingBar mRatingBar3;
	private RatingBar mRatingBar4;

	/**
	 * Venue being reviewed, read from the "id" extra and sent as venueId.
	 */
	private String mVenueId;

	private MyLogger mLog;
	private Dialog mProgressDialog;
	/**
	 * Set from onPreExecute until onPostExecute; onClick starts no new task while it is true.
	 */
	private boolean isRunning = false;
	private boolean isPaused = false;
	private static final int MSG_DLG_SHOW = 101;

	private static final int REQ_LOGIN = 103;

	/**
	 * Shows the progress dialog on MSG_DLG_SHOW only if not paused, the dialog exists and is
	 * hidden, and the window has focus. The message is sent with a delay and removed when the task
	 * ends, so requests that finish within that delay never show the dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_DLG_SHOW:
				if (isPaused)
					break;
				if (null != mProgressDialog && !mProgressDialog.isShowing()) {
					if (hasWindowFocus()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.show();
							}
						});
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addcomment);

		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());

		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);

		TextView mRightBtn = (TextView) findViewById(R.id.top_btn_right);

		mTitle.setText(R.string.add_comment);

		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);

		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText(R.string.submit);

		mEdit = (EditText) findViewById(R.id.edit);
		mNum = (TextView) findViewById(R.id.num);
		mRatingBar1 = (RatingBar) findViewById(R.id.star1);
		mRatingBar2 = (RatingBar) findViewById(R.id.star2);
		mRatingBar3 = (RatingBar) findViewById(R.id.star3);
		mRatingBar4 = (RatingBar) findViewById(R.id.star4);
		mVenueId = getIntent().getStringExtra("id");
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = mEdit.getEditableText().toString();
				if (TextUtils.isEmpty(str)) {
					mNum.setText(R.string.comment_num);
				} else {
					// Shows the count left out of 250, e.g. 10 typed characters shows 240.
					mNum.setText("还剩" + (250 - str.length()) + "字");

				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.top_btn_right:
			// An empty review is refused with a tip and no request is made; ratings alone cannot
			// be submitted.
			String src = mEdit.getEditableText().toString();
			if (TextUtils.isEmpty(src)) {
				Util.showTips(mContext, "请输入评论内容");
				break;
			}
			if (!isRunning) {
				MyTask task = new MyTask();
				task.execute("");
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// onActivityResult runs before onResume, so finishing here when login left no user makes
		// onResume's isFinishing check skip opening the login screen again.
		if (REQ_LOGIN == requestCode) {
			// login
			DaoSession session = MyApplication.getDaoSession(mContext);
			UserDao userDao = session.getUserDao();
			List<User> userlist = userDao.loadAll();
			if (userlist == null || userlist.size() == 0) {
				finish();
			}

		}
	}

	@Override
	protected void onResume() {

		DaoSession session = MyApplication.getDaoSession(mContext);
		UserDao userDao = session.getUserDao();
		List<User> userlist = userDao.loadAll();
		if (!isFinishing() && (userlist == null || userlist.size() == 0)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, REQ_LOGIN);
		}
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

	private class MyTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {

			VenueEvaluate vo = null;
			// Without a network the task returns null at once, so nothing is sent and the screen
			// stays open for another try.
			if (!NetUtil.isNetworkAvaiable(mContext)) {
				return vo;
			}
			String src = mEdit.getEditableText().toString();

			// Each star rating is doubled and rounded half up to an integer, e.g. 3.5 stars gives
			// 7.0 + 0.5 = 7.5, truncated to 7.
			int environment = (int) (0.5 + mRatingBar1.getRating() * 2);
			int service = (int) (0.5 + mRatingBar2.getRating() * 2);
			int facilities = (int) (0.5 + mRatingBar3.getRating() * 2);
			int valueForMoney = (int) (0.5 + mRatingBar4.getRating() * 2);

			ArrayList<String> list = new ArrayList<String>();
			list.add(environment + "");
			list.add(service + "");
			list.add(facilities + "");
			list.add(valueForMoney + "");

			JsonObject json = new JsonObject();
			json.addProperty("venueId", mVenueId);
			json.addProperty("evaluateInfo", src);
			// ArrayList.toString sends the four scores as one string in environment, service,
			// facilities, value-for-money order, e.g. "[8, 7, 6, 9]".
			json.addProperty("evaluate", list.toString());
			vo = new VenueEvaluate();
			DaoSession session = MyApplication.getDaoSession(mContext);
			UserDao userDao = session.getUserDao();
			List<User> userlist = userDao.loadAll();
			// The first stored user is taken as the reviewer; with none, userId is left out of the
			// request and the local copy has no name or picture.
			if (userlist != null && userlist.size() > 0) {
				User user = userlist.get(0);
				json.addProperty("userId", user.getUserId());
				vo.setNickName(user.getNickName());
				vo.setHeadImgUrl(user.getHeadimgurl());
			}
			
			// Time and averaged score are filled in locally for display, not read from the
			// response; e.g. scores 8, 7, 6 and 9 average 7.5 and are stored as "8".
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式
			vo.setEvaluateTime(df.format(new Date()));// new Date()为获取当前系统时间
			vo.setEvaluateInfo(src);
			// rounded average of the four ratings
			vo.setEvaluate((int) (0.5 + (environment + service + facilities + valueForMoney) / 4.0) + "");

			String response = HttpUtil.getInstance().sendPost(mContext, "venueDetails/evaluate",
					json, false);
			// An empty response, an unparsable one or any code other than "100200" makes the
			// result null, which onPostExecute treats as failure.
			if (!TextUtils.isEmpty(response)) {
				try {
					ResultMessage<VenueEvaluateResponse> msg = (ResultMessage<VenueEvaluateResponse>) JsonBeanTrans
							.json2bean(
									response,
									new TypeToken<ResultMessage<VenueEvaluateResponse>>() {
									}.getType());
					if (msg == null)
						return null;
					if ("100200".equals(msg.getCode())) {
					} else {
						vo = null;
					}

				} catch (Exception e) {
					e.printStackTrace();
					vo = null;
				}

			} else {
				vo = null;
			}
			return vo;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Clearing the flag first lets the user submit again after a failure, since no error
			// is shown and the screen stays open.
			isRunning = false;
			// Removing a pending show message keeps the dialog from appearing after the work is
			// done.
			if (mHandler.hasMessages(MSG_DLG_SHOW))
				mHandler.removeMessages(MSG_DLG_SHOW);
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			VenueEvaluate res = (VenueEvaluate) result;
			if (res != null) {
				
				Intent intent = new Intent(mContext, CommentActivity.class);
				// The review goes back as the "vo" extra with RESULT_OK to the activity that
				// started this one for a result.
				intent.putExtra("vo", res);
				setResult(RESULT_OK,intent);
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			isRunning = true;
			// The dialog is created once, cannot be cancelled by the user, and is reused by later
			// submissions.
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
