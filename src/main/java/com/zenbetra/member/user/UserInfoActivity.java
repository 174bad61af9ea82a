/*
 * Fills the profile screen from the "vo" extra in onCreate, then handles each edit as a round
 * trip. onClick or edit starts an editor whose request code equals its type, and onActivityResult
 * hands any OK result to a new SaveTask. SaveTask posts the result in the background for the first
 * stored User and calls show only when the reply code is "100200". mInterestList is shared between
 * showInterests, which replaces it, and the interest click, which sends it to InterestActivity.
 * The progress dialog is made by the first SaveTask and shown through mHandler only if a request
 * outlasts the delay.
 */
package com.zenbetra.member.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.Interest;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.msg.PersonalInfoResponse;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.msg.TInterestResponse;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.Util;
import com.fenveto.view.MyProgross;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the profile that the my page hands in as "vo". Each editable field opens UserEditActivity
 * (types 1 nickname, 3 signature, 4 age, 5 height, 6 weight), the interests open InterestActivity
 * with type 8; what they hand back is sent to the server (the interests to register/submitInterest, a field to
 * personal/updatePersonalInfo under its personal/aboutMe name) and shown once the server has stored it.
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Used both as the request code and as the "type" extra for InterestActivity. It must stay
	 * outside 1 to 6 so that show tells it apart from the UserEditActivity types.
	 */
	static final int TYPE_INTEREST = 8;
	/** The personal/aboutMe name of the field that each UserEditActivity type edits. */
	private static final String[] FIELDS = {null, "nickName", null, "personalNote", "age", "height", "weight"};

	private MyLogger mLog;
	private Context mContext;
	private ImageView mLeftBtn;
	private TextView mTitle;
	private TextView mNickname;
	private TextView mSign;
	private TextView mAge;
	private TextView mHeight;
	private TextView mWeight;
	private TextView mInterest;
	/**
	 * Always a fresh ArrayList: showInterests replaces it instead of changing a caller's list, and
	 * onClick sends it as the "list" extra.
	 */
	private ArrayList<TInterestResponse> mInterestList = new ArrayList<TInterestResponse>();
	/**
	 * Created on first use in SaveTask.onPreExecute and reused by later tasks.
	 */
	private Dialog mProgressDialog;
	private Handler mHandler = new Handler();
	/**
	 * Posted with a delay by onPreExecute and removed in onPostExecute. It skips showing the
	 * dialog once the activity is finishing.
	 */
	private Runnable mShowDialog = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				mProgressDialog.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.user_edit);
		mLeftBtn.setOnClickListener(this);

		mNickname = (TextView) findViewById(R.id.user_nickname);
		mSign = (TextView) findViewById(R.id.user_sign);
		mAge = (TextView) findViewById(R.id.user_age);
		mHeight = (TextView) findViewById(R.id.user_height);
		mWeight = (TextView) findViewById(R.id.user_weight);
		mInterest = (TextView) findViewById(R.id.user_interest);
		findViewById(R.id.user_nickname_lay).setOnClickListener(this);
		findViewById(R.id.user_sign_lay).setOnClickListener(this);
		findViewById(R.id.user_age_lay).setOnClickListener(this);
		findViewById(R.id.user_height_lay).setOnClickListener(this);
		findViewById(R.id.user_weight_lay).setOnClickListener(this);
		findViewById(R.id.user_interest_lay).setOnClickListener(this);

		// Without "vo", every field keeps what the layout sets and mInterestList stays empty.
		PersonalInfoResponse vo = (PersonalInfoResponse) getIntent().getSerializableExtra("vo");
		if (vo != null) {
			// Only addresses starting with "http" are loaded; an empty or other value keeps the
			// layout's picture.
			if (!TextUtils.isEmpty(vo.getHeadImgUrl()) && vo.getHeadImgUrl().startsWith("http")) {
				ImageLoader.getInstance().displayImage(vo.getHeadImgUrl(), (ImageView) findViewById(R.id.photo));
			}
			mNickname.setText(vo.getNickName());
			((TextView) findViewById(R.id.user_tel)).setText(vo.getPhoneNum());
			((TextView) findViewById(R.id.user_sex)).setText(vo.getSex());
			mSign.setText(vo.getPersonalNote());
			// Example: city "A" and district "B" give "A B"; no city and district "B" give " B",
			// which trim turns into "B".
			String addr = TextUtils.isEmpty(vo.getCity()) ? "" : vo.getCity();
			if (!TextUtils.isEmpty(vo.getDistrict())) {
				addr = addr + " " + vo.getDistrict();
			}
			((TextView) findViewById(R.id.user_addr)).setText(addr.trim());
			mAge.setText(vo.getAge());
			mHeight.setText(vo.getHeight());
			mWeight.setText(vo.getWeight());
			// Also stores a copy in mInterestList for the interest editor.
			showInterests(vo.getInterests());
		}
	}

	@Override
	protected void onResume() {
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
		case R.id.user_nickname_lay:
			// The type also serves as the request code and indexes FIELDS in SaveTask, so a new
			// editable field needs a matching FIELDS entry and a case in show.
			edit(1, R.string.user_nickname, mNickname);
			break;
		case R.id.user_sign_lay:
			edit(3, R.string.user_sign, mSign);
			break;
		case R.id.user_age_lay:
			edit(4, R.string.user_age, mAge);
			break;
		case R.id.user_height_lay:
			edit(5, R.string.user_height, mHeight);
			break;
		case R.id.user_weight_lay:
			edit(6, R.string.user_weight, mWeight);
			break;
		case R.id.user_interest_lay:
			// The current choice goes as the "list" extra, so InterestActivity opens with it.
			Intent intent = new Intent(mContext, InterestActivity.class);
			intent.putExtra("type", TYPE_INTEREST);
			intent.putExtra("list", mInterestList);
			startActivityForResult(intent, TYPE_INTEREST);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the shown text as "name", so the editor starts from the current value.
	 */
	private void edit(int type, int titleId, TextView field) {
		Intent intent = new Intent(mContext, UserEditActivity.class);
		intent.putExtra("title", getString(titleId));
		intent.putExtra("name", field.getText().toString());
		intent.putExtra("type", type);
		startActivityForResult(intent, type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result sends nothing. requestCode is not checked, because SaveTask
		// and show go by the result's "type" extra.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// Each OK result starts its own task; doInBackground ignores the "" argument.
		new SaveTask(data).execute("");
	}

	/** Shows what an editor handed back; both screens echo the type they were opened with, which tells the field. */
	@SuppressWarnings("unchecked")
	private void show(Intent data) {
		// A type outside the cases, or 0 when the extra is absent, changes nothing.
		switch (data.getIntExtra("type", 0)) {
		case 1:
			mNickname.setText(data.getStringExtra("name"));
			break;
		case 3:
			mSign.setText(data.getStringExtra("name"));
			break;
		case 4:
			mAge.setText(data.getStringExtra("name"));
			break;
		case 5:
			mHeight.setText(data.getStringExtra("name"));
			break;
		case 6:
			mWeight.setText(data.getStringExtra("name"));
			break;
		case TYPE_INTEREST:
			// showInterests copies this list, so the extra's object is not kept.
			showInterests((List<TInterestResponse>) data.getSerializableExtra("list"));
			break;
		default:
			break;
		}
	}

	private void showInterests(List<TInterestResponse> list) {
		// Null becomes an empty list. Taking a copy keeps later changes to the source list out of
		// the screen's state.
		mInterestList = list == null ? new ArrayList<TInterestResponse>() : new ArrayList<TInterestResponse>(list);
		String names = "";
		for (TInterestResponse vo : mInterestList) {
			// Example: names "Run" then "Swim" give "Run Swim"; an empty list shows empty text.
			names = names.length() == 0 ? vo.getInterestName() : names + " " + vo.getInterestName();
		}
		mInterest.setText(names);
	}

	/** Sends one editor's result to the server for the current user; shows it on success, else a tip. */
	private class SaveTask extends AsyncTask {
		/**
		 * The editor's result, read again in onPostExecute so that show displays exactly what was
		 * sent.
		 */
		private final Intent mData;

		SaveTask(Intent data) {
			mData = data;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... params) {
			// Returning null here makes onPostExecute show submit_error, the same as any other
			// failure.
			if (!NetUtil.isNetworkAvaiable(mContext)) {
				return null;
			}
			// The first stored User is taken as the current one; with no stored user, nothing is
			// sent.
			List<User> users = MyApplication.getDaoSession(mContext).getUserDao().loadAll();
			if (users == null || users.size() == 0) {
				return null;
			}
			JsonObject body = new JsonObject();
			body.addProperty("userId", users.get(0).getUserId());
			String path = "personal/updatePersonalInfo";
			// The type picks the path: TYPE_INTEREST goes to register/submitInterest, types 1 and
			// 3 to 6 go to personal/updatePersonalInfo.
			int type = mData.getIntExtra("type", 0);
			if (type == TYPE_INTEREST) {
				List<Interest> list = new ArrayList<Interest>();
				// Each TInterestResponse becomes an Interest(id, code, name). The list is
				// serialized by JsonBeanTrans.bean2json and added as a single property value.
				for (TInterestResponse vo : (List<TInterestResponse>) mData.getSerializableExtra("list")) {
					list.add(new Interest(vo.getInterestId(), vo.getCode(), vo.getInterestName()));
				}
				body.addProperty("interest", JsonBeanTrans.bean2json(list, new TypeToken<List<Interest>>() {
				}.getType()));
				path = "register/submitInterest";
			} else {
				// Example: type 4 with name "25" adds the property "age" with value "25".
				body.addProperty(FIELDS[type], mData.getStringExtra("name"));
			}
			// An empty reply or unparsable JSON ends as null, the same as having no network.
			String res = HttpUtil.getInstance().sendPost(mContext, path, body, false);
			if (!TextUtils.isEmpty(res)) {
				try {
					// Parsed as ResultMessage<Object> because only code and message are read.
					return JsonBeanTrans.json2bean(res, new TypeToken<ResultMessage<Object>>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Removing the pending Runnable first keeps a fast reply from showing the dialog after
			// the work is done.
			mHandler.removeCallbacks(mShowDialog);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// doInBackground returns only a ResultMessage or null, so this cast holds.
			ResultMessage<?> res = (ResultMessage<?>) result;
			if (res == null) {
				Util.showTips(mContext, R.string.submit_error);
			} else if ("100200".equals(res.getCode())) {
				// Only a "100200" reply changes the screen; any other code shows the server's
				// message and keeps the old value.
				show(mData);
			} else {
				Util.showTips(mContext, res.getMessage());
			}
		}

		@Override
		protected void onPreExecute() {
			// Built once and not cancelable, so the user can't dismiss it while a request runs.
			if (mProgressDialog == null) {
				mProgressDialog = MyProgross.createLoadingDialog(mContext, getString(R.string.is_loading));
				mProgressDialog.setCancelable(false);
			}
			// shown only when the answer takes longer than 150 ms
			mHandler.postDelayed(mShowDialog, 150);
		}
	}
}
