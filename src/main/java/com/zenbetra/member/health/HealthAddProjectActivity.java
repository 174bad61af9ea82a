/*
 * Edits one HealthAddProject held in mVo. onCreate loads every support project from the local DAO
 * and reads the plan's month limit. It then takes the passed project, or makes a new one with the
 * full term and one time. The two dialogs write project and term into mVo at once, while times and
 * the platform switch go in only when ok passes its checks. showSum runs again on every change of
 * project, times or switch.
 */
package com.zenbetra.member.health;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.SupportProject;
import com.zenbetra.member.msg.HealthAddProject;
import com.fenveto.util.MyLogger;
import com.fenveto.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Adds or edits a project of a health plan: a support project from the local table, its time in
 * months (up to the plan's "month"), the times and whether the platform pays. Hands back "vo" =
 * HealthAddProject; an edited project keeps the id it came with.
 */
public class HealthAddProjectActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, TextWatcher {

	private MyLogger mLog;
	private Context mContext;
	private ImageView mLeftBtn;
	private TextView mTitle;
	private TextView mProject;
	private TextView mTime;
	private EditText mTimes;
	private CompoundButton mSwitch;
	private TextView mSum;
	/**
	 * All support projects, loaded once; dialog positions index this list.
	 */
	private List<SupportProject> mProjectList;
	/**
	 * The longest term offered in the time dialog; 1 when no month was passed.
	 */
	private int mMonth;
	private HealthAddProject mVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_addproject);
		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.add_project);
		mLeftBtn.setOnClickListener(this);
		findViewById(R.id.project_lay).setOnClickListener(this);
		findViewById(R.id.time_lay).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		mProject = (TextView) findViewById(R.id.project);
		mTime = (TextView) findViewById(R.id.time);
		mTimes = (EditText) findViewById(R.id.times);
		mSwitch = (CompoundButton) findViewById(R.id.switchs);
		mSum = (TextView) findViewById(R.id.sum);

		mProjectList = MyApplication.getDaoSession(mContext).getSupportProjectDao().loadAll();
		String month = getIntent().getStringExtra("month");
		mMonth = TextUtils.isEmpty(month) ? 1 : Integer.parseInt(month);
		mVo = (HealthAddProject) getIntent().getSerializableExtra("vo");
		if (mVo == null) {
			mVo = new HealthAddProject();
			mVo.setPlanTime(String.valueOf(mMonth));
			mVo.setTimes(1);
		}
		mProject.setText(mVo.getProjectName());
		mTime.setText(mVo.getPlanTime() + "个月");
		mTimes.setText(String.valueOf(mVo.getTimes()));
		mSwitch.setChecked(mVo.isUsingPlatform());
		// Listeners are added after the fields are filled, so filling them fires no showSum; the
		// single call below draws the first sum.
		mTimes.addTextChangedListener(this);
		mSwitch.setOnCheckedChangeListener(this);
		showSum();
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
		case R.id.project_lay:
			showProjectDlg();
			break;
		case R.id.time_lay:
			showTimeDlg();
			break;
		case R.id.ok:
			// The project is checked before the times, so an empty form shows the project tip
			// first.
			if (TextUtils.isEmpty(mVo.getProjectName())) {
				Util.showTips(mContext, R.string.project_hint);
			} else if (getTimes() <= 0) {
				Util.showTips(mContext, "请填写次数");
			} else {
				// Only here do times and the switch go into mVo; the dialogs have already written
				// project and term.
				mVo.setTimes(getTimes());
				mVo.setUsingPlatform(mSwitch.isChecked());
				Intent intent = new Intent();
				intent.putExtra("vo", mVo);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void showProjectDlg() {
		String[] items = new String[mProjectList.size()];
		// -1 checks no item, as when no project has been picked yet.
		int sel = -1;
		for (int i = 0; i < items.length; i++) {
			SupportProject vo = mProjectList.get(i);
			items[i] = vo.getProjectName() + "  ￥" + vo.getProjectPrice();
			// The null check comes first because comparing the id with mVo's int unboxes it.
			if (vo.getProjectId() != null && vo.getProjectId() == mVo.getProjectId()) {
				sel = i;
			}
		}
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择").setCancelable(true)
				.setSingleChoiceItems(items, sel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SupportProject vo = mProjectList.get(which);
						mVo.setProjectId(vo.getProjectId().intValue());
						mVo.setProjectName(vo.getProjectName());
						// The price travels with the project so showSum can use it, and the sum is
						// redrawn because the new price may differ.
						mVo.setProjectPrice(vo.getProjectPrice());
						mProject.setText(vo.getProjectName());
						showSum();
						dialog.dismiss();
					}
				}).create().show();
	}

	private void showTimeDlg() {
		String[] items = new String[mMonth];
		for (int i = 0; i < mMonth; i++) {
			items[i] = (i + 1) + "个月";
		}
		// The stored term counts from one and the dialog from zero. A term beyond the current
		// limit, such as 6 with mMonth 3, gives sel 5, which is reset so nothing is checked.
		int sel = TextUtils.isEmpty(mVo.getPlanTime()) ? -1 : Integer.parseInt(mVo.getPlanTime()) - 1;
		if (sel >= mMonth) {
			sel = -1;
		}
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择").setCancelable(true)
				.setSingleChoiceItems(items, sel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is one month, so which + 1 is stored; the sum does not depend on
						// the term and is not redrawn.
						mVo.setPlanTime(String.valueOf(which + 1));
						mTime.setText(mVo.getPlanTime() + "个月");
						dialog.dismiss();
					}
				}).create().show();
	}

	private int getTimes() {
		String s = mTimes.getText().toString();
		// An empty box counts as 0 times, which ok refuses.
		return TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s);
	}

	/** As on the plan screen: the price times the times when the platform pays, else 0. */
	private void showSum() {
		// The sum stays 0 when the switch is off or no project price is set yet. With price 25.5
		// and 4 times it is 102.0 before formatting.
		float sum = 0;
		if (mSwitch.isChecked() && !TextUtils.isEmpty(mVo.getProjectPrice())) {
			sum = Float.parseFloat(mVo.getProjectPrice()) * getTimes();
		}
		mSum.setText("￥" + Util.formatFloat1(sum));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		showSum();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		showSum();
	}
}
