/*
 * Shows one health plan, identified by the hp_id extra and fetched from healthBank/getPlanDetail,
 * and lets the viewer pay for it, edit it, or accept or reject it. onCreate binds the views, hides
 * the pay button, the edit button and the accept/reject bar, then starts HealthDetailTask. On
 * success that task stores the parsed HealthDetailVo in mHealthDetailVo and calls init, which
 * fills the fields, picks which controls to reveal, and builds the two project lists. Projects of
 * type "1" go into the give list and all others into the self-selected list with a summed price.
 * Both tasks share one loading dialog, which the handler shows only if a request is still running
 * after 150 ms.
 */
package com.zenbetra.member.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.msg.HealthDetailVo;
import com.zenbetra.member.msg.HealthPlan;
import com.zenbetra.member.msg.HealthPlanProject;
import com.zenbetra.member.msg.ResultMessage;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.Util;
import com.fenveto.view.MyProgross;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 计划书详情页
 */
public class HealthPlanDetailActivity extends Activity implements
		View.OnClickListener {
	private Context mContext;
	private MyLogger mLog;
	private ImageView mLeftBtn;
	private TextView mRightBtn;
	private TextView mTitle;
	private TextView mPlanPurpose;
	private TextView mPlanDate;
	private TextView mPlanSupervisor;
	private TextView mHealthFund;
	private TextView mCashFund;
	private TextView mPayBtn;
	private LinearLayout mGiveLay;
	private int mHealthFundSel = 0;
	private int mPlanTimeSel = 0;
	private LinearLayout mSelfSelLay;
	private TextView mSelfPrice;
	/**
	 * Taken from the "self" extra: 0 gives the owner view with pay and edit, and any other value
	 * gives the accept/reject view.
	 */
	private int mSelf;
	/**
	 * Plan id sent as hp_id in both requests and passed on to PayActivity.
	 */
	private String mHpid;
	private LinearLayout mSelectLay;
	private View mSupLay;

	/**
	 * Created lazily by whichever task starts first and shared by both, never cancellable by the
	 * user.
	 */
	private Dialog mProgressDialog;
	private static final int MSG_EXIT = 100;
	private static final int MSG_DLG_SHOW = 101;
	private boolean isRunning = false, isPaused = false;
	/**
	 * Receives the delayed MSG_DLG_SHOW that the tasks post, and MSG_EXIT, which resets the
	 * application's exiting flag.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_EXIT:// 重置退出状态
				((MyApplication) mContext.getApplicationContext())
						.setExiting(0);
				break;
			case MSG_DLG_SHOW:// 显示进度条
				// The dialog is shown only while the activity holds window focus, is not marked
				// paused and the dialog is not already up, so a late message cannot show it over
				// another screen.
				if (!isPaused && mProgressDialog != null
						&& !mProgressDialog.isShowing() && hasWindowFocus()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.show();
						}
					});
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthdetail);
		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mRightBtn = (TextView) findViewById(R.id.top_btn_right);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.health_detail);
		mRightBtn.setBackgroundResource(R.drawable.edit);
		mRightBtn.setVisibility(View.GONE);
		mRightBtn.setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		View plan_purpose_lay = findViewById(R.id.plan_purpose_lay);
		mPlanPurpose = (TextView) findViewById(R.id.plan_purpose);
		View plan_date_lay = findViewById(R.id.plan_date_lay);
		mPlanDate = (TextView) findViewById(R.id.plan_date);
		View plan_supervisor_lay = findViewById(R.id.plan_supervisor_lay);
		mPlanSupervisor = (TextView) findViewById(R.id.plan_supervisor);
		View health_fund_lay = findViewById(R.id.health_fund_lay);
		mHealthFund = (TextView) findViewById(R.id.health_fund);
		View cash_fund_lay = findViewById(R.id.cash_fund_lay);
		mCashFund = (TextView) findViewById(R.id.cash_fund);
		mGiveLay = (LinearLayout) findViewById(R.id.give_lay);
		View add_project = findViewById(R.id.add_project);
		mPayBtn = (TextView) findViewById(R.id.pay);
		mSelectLay = (LinearLayout) findViewById(R.id.select_lay);
		mSelfSelLay = (LinearLayout) findViewById(R.id.self_sel_lay);
		mSelfPrice = (TextView) findViewById(R.id.self_price);
		mSelectLay.setVisibility(View.GONE);
		mSupLay = findViewById(R.id.sup_lay);
		TextView accept = (TextView) findViewById(R.id.accept);
		TextView reject = (TextView) findViewById(R.id.reject);
		plan_purpose_lay.setOnClickListener(this);
		plan_date_lay.setOnClickListener(this);
		plan_supervisor_lay.setOnClickListener(this);
		health_fund_lay.setOnClickListener(this);
		cash_fund_lay.setOnClickListener(this);
		add_project.setOnClickListener(this);
		mPayBtn.setOnClickListener(this);
		reject.setOnClickListener(this);
		accept.setOnClickListener(this);
		mPayBtn.setVisibility(View.GONE);
		mSupLay.setVisibility(View.GONE);
		// Defaults to 0, so a caller that omits the extra gets the owner view.
		mSelf = getIntent().getIntExtra("self", 0);
		mHpid = (String) getIntent().getSerializableExtra("hp_id");
		// The argument is ignored by doInBackground, which reads mHpid instead.
		HealthDetailTask task = new HealthDetailTask();
		task.execute("");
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
		// Leaves silently if the detail, its plan or its project list has not loaded. The pay
		// button only becomes visible inside init anyway.
		case R.id.pay:
			if (mHealthDetailVo == null) {
				break;
			}
			HealthPlan healthPlan = mHealthDetailVo.getPlan();
			if (healthPlan == null) {
				break;
			}
			List<HealthPlanProject> list = mHealthDetailVo.getProjects();
			if (list == null) {
				break;
			}
			// The fund passed on is health fund plus bond, each 0 when empty. For example, "100"
			// and "50" give 150.
			float fund = 0;
			if (!TextUtils.isEmpty(healthPlan.getHealthFund())) {
				fund = Float.parseFloat(healthPlan.getHealthFund());
			}
			float cashFund = 0;
			if (!TextUtils.isEmpty(healthPlan.getBond())) {
				cashFund = Float.parseFloat(healthPlan.getBond());
			}
			float price = 0;
			for (int i = 0, size = list.size(); i < size; i++) {
				HealthPlanProject vo = list.get(i);
				// Type "1" projects are skipped, so the amount matches the total shown by
				// initSelfPrjList. Example: price "20" with num "3" adds 60, and a project with an
				// empty price adds nothing.
				if (!"1".equals(vo.getType())
						&& !TextUtils.isEmpty(vo.getProjectPrice())) {
					price += Float.parseFloat(vo.getProjectPrice())
							* Integer.parseInt(vo.getProjectNum());
				}
			}
			Intent intent = new Intent(mContext, PayActivity.class);
			intent.putExtra("title", healthPlan.getPlanTarget());
			intent.putExtra("hp_id", mHpid);
			intent.putExtra("fund", fund + cashFund);
			intent.putExtra("self", price);
			startActivity(intent);
			break;
		// Reject sends isAccept 0 and accept sends 1 to the same endpoint.
		case R.id.reject:
			AcceptTask rejectTask = new AcceptTask();
			rejectTask.execute(0);
			break;
		case R.id.accept:
			AcceptTask acceptTask = new AcceptTask();
			acceptTask.execute(1);
			break;
		// Passes the whole loaded detail to the edit screen. The button is revealed only by init,
		// after a successful load.
		case R.id.top_btn_right:
			Intent editIntent = new Intent(mContext, HealthPlanActivity.class);
			editIntent.putExtra("vo", mHealthDetailVo);
			startActivity(editIntent);
			break;
		}
	}

	/**
	 * Fills the page from mHealthDetailVo and returns without changes if the detail or its plan is
	 * missing.
	 */
	private void init() {
		if (mHealthDetailVo == null) {
			return;
		}
		HealthPlan vo = mHealthDetailVo.getPlan();
		if (vo == null) {
			return;
		}
		mPlanPurpose.setText(vo.getPlanTarget());
		// The plan time is shown as a number of months.
		mPlanDate.setText(vo.getPlanTime() + "个月");
		// The supervisor text falls back from the display name to the raw supervisor value, and
		// then to "无" (none).
		if (!TextUtils.isEmpty(vo.getSupervisorName())) {
			mPlanSupervisor.setText(vo.getSupervisorName());
		} else if (!TextUtils.isEmpty(vo.getSupervisor())) {
			mPlanSupervisor.setText(vo.getSupervisor());
		} else {
			mPlanSupervisor.setText("无");
		}
		// Empty amounts show "无". Otherwise the value is shown as it came from the server, with a
		// yuan sign.
		if (!TextUtils.isEmpty(vo.getHealthFund())) {
			mHealthFund.setText("￥" + vo.getHealthFund());
		} else {
			mHealthFund.setText("无");
		}
		if (!TextUtils.isEmpty(vo.getBond())) {
			mCashFund.setText("￥" + vo.getBond());
		} else {
			mCashFund.setText("无");
		}
		// Owner view: a plan with status "1" keeps pay and edit hidden. Any other status reveals
		// both.
		if (mSelf == 0) {// 自己查看
			if ("1".equals(vo.getStatus())) {
				mPayBtn.setVisibility(View.GONE);
			} else {
				mPayBtn.setVisibility(View.VISIBLE);
				mRightBtn.setVisibility(View.VISIBLE);
			}
		} else {
			// Other view: an isAccept of 1 keeps the accept/reject bar hidden. Otherwise the bar
			// and the edit button are shown.
			if (1 == (vo.getIsAccept())) {
				mSupLay.setVisibility(View.GONE);
			} else {
				mSupLay.setVisibility(View.VISIBLE);
				mRightBtn.setVisibility(View.VISIBLE);
			}
		}
		// Both builders clear their containers first, so calling init again rebuilds the rows
		// without duplicating them.
		initGiveList();
		initSelfPrjList();
	}

	/**
	 * Lists every project whose type is not "1" and shows their price times quantity total. A null
	 * list returns early and leaves the section hidden from onCreate, and an empty list hides it
	 * explicitly.
	 */
	private void initSelfPrjList() {
		mSelfSelLay.removeAllViews();
		if (mHealthDetailVo == null) {
			return;
		}
		List<HealthPlanProject> list = mHealthDetailVo.getProjects();
		if (list == null) {
			return;
		}
		if (list.size() == 0) {
			mSelectLay.setVisibility(View.GONE);
			return;
		}
		mSelectLay.setVisibility(View.VISIBLE);
		LayoutInflater li = LayoutInflater.from(mContext);
		float price = 0f;
		for (int i = 0, size = list.size(); i < size; i++) {
			HealthPlanProject vo = list.get(i);
			if ("1".equals(vo.getType())) {
				continue;
			}
			// Rows are inflated without a parent and then added, so the item layout's own root
			// layout params are not applied.
			View view = li.inflate(R.layout.health_giveitem, null);
			TextView project = (TextView) view.findViewById(R.id.project);
			TextView price_num = (TextView) view.findViewById(R.id.price_num);
			TextView time = (TextView) view.findViewById(R.id.time);
			ImageView line = (ImageView) view.findViewById(R.id.line);
			project.setText(vo.getProjectName());
			price_num.setText("￥" + vo.getProjectPrice() + "x"
					+ vo.getProjectNum());
			time.setText(vo.getProjectTime());
			// A row with an empty price is still listed but adds nothing to the total.
			if (!TextUtils.isEmpty(vo.getProjectPrice())) {
				price += Float.parseFloat(vo.getProjectPrice())
						* Integer.parseInt(vo.getProjectNum());
			}
			// The divider is hidden only for the row built from the last entry of the whole
			// project list.
			if (i == size - 1) {
				line.setVisibility(View.GONE);
			}
			mSelfSelLay.addView(view);
		}
		// The total is formatted by Util.formatFloat1 inside the "(合计：￥…)" label.
		mSelfPrice.setText("(合计：￥" + Util.formatFloat1(price) + ")");
	}

	/**
	 * Lists only projects of type "1", with the same row layout but no total. Nothing here hides
	 * the container when no such project exists.
	 */
	private void initGiveList() {
		mGiveLay.removeAllViews();
		if (mHealthDetailVo == null) {
			return;
		}
		List<HealthPlanProject> list = mHealthDetailVo.getProjects();
		if (list == null || list.size() == 0) {
			return;
		}
		LayoutInflater li = LayoutInflater.from(mContext);
		for (int i = 0, size = list.size(); i < size; i++) {
			HealthPlanProject vo = list.get(i);
			if ("1".equals(vo.getType())) {
				View view = li.inflate(R.layout.health_giveitem, null);
				TextView project = (TextView) view.findViewById(R.id.project);
				TextView price_num = (TextView) view
						.findViewById(R.id.price_num);
				TextView time = (TextView) view.findViewById(R.id.time);
				ImageView line = (ImageView) view.findViewById(R.id.line);
				project.setText(vo.getProjectName());
				price_num.setText("￥" + vo.getProjectPrice() + "x"
						+ vo.getProjectNum());
				time.setText(vo.getProjectTime());
				if (i == size - 1) {
					line.setVisibility(View.GONE);
				}
				mGiveLay.addView(view);
			}
		}
	}

	/**
	 * Null until HealthDetailTask succeeds, and the only source for init, pay and edit.
	 */
	public HealthDetailVo mHealthDetailVo;

	/**
	 * Loads the plan detail for mHpid. doInBackground returns null when there is no network, the
	 * response is empty or parsing throws, and onPostExecute turns that null into the submit_error
	 * tip.
	 */
	private class HealthDetailTask extends AsyncTask<Object, Object, Object> {
		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... params) {
			if (!NetUtil.isNetworkAvaiable(mContext)) {
				return null;
			}
			JsonObject obj = new JsonObject();
			// If the extra was absent, mHpid is null and Gson adds hp_id as a JSON null.
			obj.addProperty("hp_id", mHpid);
			String res = HttpUtil.getInstance().sendPost(mContext,
					"healthBank/getPlanDetail", obj, false);
			if (TextUtils.isEmpty(res)) {
				return null;
			}
			try {
				// The TypeToken keeps the generic HealthDetailVo type, so the data field is parsed
				// as that class and not as a plain map.
				Type type = new TypeToken<ResultMessage<HealthDetailVo>>() {
				}.getType();
				ResultMessage<HealthDetailVo> result = (ResultMessage<HealthDetailVo>) JsonBeanTrans
						.json2bean(res, type);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			isRunning = false;
			// Removing the pending show message first means a request that finishes within 150 ms
			// never shows the dialog at all.
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			try {
				ResultMessage<HealthDetailVo> res = (ResultMessage<HealthDetailVo>) result;
				if (res == null) {
					Util.showTips(mContext, R.string.submit_error);
				} else if ("100200".equals(res.getCode())
						&& res.getData() != null) {
					// Shows the "获取后台数据不正确" (backend data incorrect) tip if the data is not a
					// HealthDetailVo.
					if (res.getData() instanceof HealthDetailVo) {
						mHealthDetailVo = res.getData();
						init();
					} else {
						Util.showTips(mContext, "获取后台数据不正确");
					}
				} else {
					Util.showTips(mContext, res.getMessage());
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
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			// The 150 ms delay keeps the dialog from flashing on fast responses. The earlier
			// removal prevents two pending show messages.
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
		}
	}

	/**
	 * Sends the accept or reject decision for mHpid. On success it only hides the accept/reject
	 * bar, without reloading the plan.
	 */
	private class AcceptTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			if (!NetUtil.isNetworkAvaiable(mContext)) {
				return null;
			}
			// params[0] must be an Integer. onClick passes 0 or 1, which is autoboxed.
			int accept = (Integer) params[0];
			JsonObject obj = new JsonObject();
			obj.addProperty("hp_id", mHpid);
			obj.addProperty("isAccept", accept);
			String res = HttpUtil.getInstance().sendPost(mContext,
					"healthBank/accept", obj, false);
			if (TextUtils.isEmpty(res)) {
				return null;
			}
			try {
				// A raw ResultMessage is enough here, because only the code, the message and a
				// non-null data field are checked.
				Type type = new TypeToken<ResultMessage>() {
				}.getType();
				ResultMessage result = (ResultMessage) JsonBeanTrans
						.json2bean(res, type);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			isRunning = false;
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			try {
				ResultMessage res = (ResultMessage) result;
				if (res == null) {
					Util.showTips(mContext, R.string.submit_error);
				} else if ("100200".equals(res.getCode())
						&& res.getData() != null) {
					mSupLay.setVisibility(View.GONE);
				} else {
					Util.showTips(mContext, res.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			// Uses the same lazy dialog and 150 ms delayed show as HealthDetailTask, so the two
			// tasks share one dialog.
			isRunning = true;
			if (mProgressDialog == null) {
				mProgressDialog = MyProgross.createLoadingDialog(mContext,
						mContext.getResources().getText(R.string.is_loading)
								.toString());
				mProgressDialog.setCancelable(false);
			}
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
		}
	}
}
