package com.zenbetra.member.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.member.R;
import com.zenbetra.member.msg.PersonalInfoResponse;
import com.zenbetra.member.msg.TInterestResponse;
import com.fenveto.util.MyLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the profile that the my page hands in as "vo". Each editable field opens UserEditActivity
 * (types 1 nickname, 3 signature, 4 age, 5 height, 6 weight), the interests open InterestActivity
 * with type 8; what they hand back is shown here. Nothing is sent to the server.
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {

	private static final int TYPE_INTEREST = 8;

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
	private ArrayList<TInterestResponse> mInterestList = new ArrayList<TInterestResponse>();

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

		PersonalInfoResponse vo = (PersonalInfoResponse) getIntent().getSerializableExtra("vo");
		if (vo != null) {
			if (!TextUtils.isEmpty(vo.getHeadImgUrl()) && vo.getHeadImgUrl().startsWith("http")) {
				ImageLoader.getInstance().displayImage(vo.getHeadImgUrl(), (ImageView) findViewById(R.id.photo));
			}
			mNickname.setText(vo.getNickName());
			((TextView) findViewById(R.id.user_tel)).setText(vo.getPhoneNum());
			((TextView) findViewById(R.id.user_sex)).setText(vo.getSex());
			mSign.setText(vo.getPersonalNote());
			String addr = TextUtils.isEmpty(vo.getCity()) ? "" : vo.getCity();
			if (!TextUtils.isEmpty(vo.getDistrict())) {
				addr = addr + " " + vo.getDistrict();
			}
			((TextView) findViewById(R.id.user_addr)).setText(addr.trim());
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
			Intent intent = new Intent(mContext, InterestActivity.class);
			intent.putExtra("type", TYPE_INTEREST);
			intent.putExtra("list", mInterestList);
			startActivityForResult(intent, TYPE_INTEREST);
			break;
		default:
			break;
		}
	}

	private void edit(int type, int titleId, TextView field) {
		Intent intent = new Intent(mContext, UserEditActivity.class);
		intent.putExtra("title", getString(titleId));
		intent.putExtra("name", field.getText().toString());
		intent.putExtra("type", type);
		startActivityForResult(intent, type);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// Both screens echo the type they were opened with, which tells the field.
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
			List<TInterestResponse> list = (List<TInterestResponse>) data.getSerializableExtra("list");
			mInterestList = list == null ? new ArrayList<TInterestResponse>() : new ArrayList<TInterestResponse>(list);
			String names = "";
			for (TInterestResponse vo : mInterestList) {
				names = names.length() == 0 ? vo.getInterestName() : names + " " + vo.getInterestName();
			}
			mInterest.setText(names);
			break;
		default:
			break;
		}
	}
}
