/*
 * Shows the amounts due for a health plan and runs a WeChat payment for it. onCreate reads the
 * plan id and the fund and self amounts from the launching intent. It then starts
 * HealthDetailTask, whose success starts BusinessOrderTask, which stores the server's prepay data
 * in mPayVo. The ok button hands mPayVo to the WeChat app. The result returns as a local
 * broadcast, and on success mHandler starts PayOkTask to mark the plan paid and open its detail
 * screen. All tasks share one loading dialog, shown by a delayed handler message, and a saved user
 * is required or the login screen opens.
 */
package com.zenbetra.member.health;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.msg.HealthDetailVo;
import com.zenbetra.member.msg.PayVo;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.user.LoginActivity;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.Util;
import com.fenveto.view.MyProgross;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The tasks' doInBackground methods read mDesc, mHpid, mFund, mSelf and mHealthDetailVo off the
 * main thread. These are all set earlier, in onCreate or in a prior onPostExecute. Every other
 * field is touched only on the main thread.
 */
public class PayActivity extends Activity implements OnClickListener {
	/**
	 * MSG_PAY_OK makes mHandler start PayOkTask, and MSG_DLG_SHOW makes it show the loading
	 * dialog. REQ_LOGIN is the request code passed to LoginActivity and matched in
	 * onActivityResult.
	 */
	private static final int MSG_PAY_OK = 102;
	private static final int MSG_DLG_SHOW = 101;
	private static final int REQ_LOGIN = 103;
	private ImageView mLeftBtn;
	private TextView mTitle;

	private Context mContext;
	private TextView mWeixin;
	private String mDesc;
	/**
	 * Set by HealthDetailTask on a "100200" reply. BusinessOrderTask reads its goods name,
	 * description and product type, so it must be set before that task starts.
	 */
	public HealthDetailVo mHealthDetailVo;
	private String mHpid;
	private TextView mHealthFund;
	private TextView mSelfProject;
	private TextView mSumMoney;
	private TextView mPaidMoney;
	/**
	 * Come from the "fund" and "self" extras and default to 0 when absent. The sum is shown and is
	 * sent as BusinessOrderTask's amount; for example, fund 30.5 and self 20 give 50.5.
	 */
	private float mFund;
	private float mSelf;
	/**
	 * Null until an order task gets code "100200" with non-null data. While it is null, the ok
	 * button only shows a tip.
	 */
	private PayVo mPayVo;

	/**
	 * Starts true to match the selected background set in onCreate. Each tap on weixin_lay flips
	 * it.
	 */
	private boolean isWeixin = true;
	/**
	 * Built during field initialisation with the activity as context. registerApp in onCreate runs
	 * before wxPay can call sendReq.
	 */
	private IWXAPI api = WXAPIFactory.createWXAPI(this, null);
	private PayReceiver mPayReceiver = new PayReceiver();
	/**
	 * One dialog shared by every task. The first onPreExecute creates it and later tasks reuse it.
	 */
	private Dialog mProgressDialog;
	/**
	 * Each onPreExecute sets isRunning and each onPostExecute clears it. MSG_DLG_SHOW shows
	 * nothing while isPaused is true.
	 */
	private boolean isRunning = false;
	private boolean isPaused = false;
	private MyLogger mLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);

		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.pay);
		mLeftBtn.setOnClickListener(this);

		View ok = findViewById(R.id.ok);
		ok.setOnClickListener(this);
		mHealthFund = (TextView) findViewById(R.id.health_fund);
		mSelfProject = (TextView) findViewById(R.id.self_project);
		mSumMoney = (TextView) findViewById(R.id.sum_money);
		mPaidMoney = (TextView) findViewById(R.id.paid_money);

		View weixinLay = findViewById(R.id.weixin_lay);
		mWeixin = (TextView) findViewById(R.id.weixin);
		weixinLay.setOnClickListener(this);
		// Missing string extras leave mDesc and mHpid null, and the tasks then send them as
		// request fields anyway.
		mDesc = getIntent().getStringExtra("title");
		mHpid = getIntent().getStringExtra("hp_id");
		mFund = getIntent().getFloatExtra("fund", 0f);
		mSelf = getIntent().getFloatExtra("self", 0f);
		mHealthFund.setText("￥" + Util.formatFloat1(mFund));
		mSelfProject.setText("￥" + Util.formatFloat1(mSelf));
		mSumMoney.setText("￥" + Util.formatFloat1(mSelf + mFund));
		mPaidMoney.setText("￥0");

		mWeixin.setBackgroundResource(R.drawable.order_select);
		api.registerApp("YOUR_WECHAT_APP_ID");
		// Only broadcasts sent through this app's LocalBroadcastManager with this action reach
		// PayReceiver. It is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("com.zenbetra.member.action.weix_pay");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mPayReceiver, filter);

		// The "" argument is ignored, because doInBackground never reads params.
		HealthDetailTask task = new HealthDetailTask();
		task.execute("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Login has returned, so the user table is checked again. If it is still empty, the
		// activity closes instead of staying on an order it cannot place.
		if (REQ_LOGIN == requestCode) {
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
			UserDao dao = daoSession.getUserDao();
			List<User> userlist = dao.loadAll();
			if (userlist == null || userlist.size() == 0) {
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		// This runs on every resume, including returning from the WeChat app, so a user removed
		// meanwhile also triggers login.
		DaoSession daoSession = MyApplication.getDaoSession(mContext);
		UserDao dao = daoSession.getUserDao();
		List<User> userlist = dao.loadAll();
		if (userlist == null || userlist.size() == 0) {
			Intent intent = new Intent(PayActivity.this, LoginActivity.class);
			startActivityForResult(intent, REQ_LOGIN);
		}
		// Umeng page tracking. It is paired with onPageEnd and onPause in onPause.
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
	protected void onDestroy() {
		// mPayReceiver is assigned at construction, so this always unregisters what onCreate
		// registered.
		if (mPayReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPayReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weixin_lay:
			isWeixin = !isWeixin;
			if (isWeixin) {
				mWeixin.setBackgroundResource(R.drawable.order_select);
			} else {
				mWeixin.setBackgroundResource(R.drawable.order_unselect);
			}
			break;
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.ok:
			// Paying needs both WeChat selected and a loaded mPayVo. Otherwise a tip is shown and
			// nothing is sent.
			if (!isWeixin) {
				Util.showTips(mContext, "请选择支付方式");
			} else {
				if (mPayVo == null) {
					Util.showTips(mContext, "获取订单失败，请稍候再试。");
				} else {
					wxPay(mPayVo);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the server's prepay reply into a PayReq and hands it to the WeChat app through
	 * api.sendReq. The outcome comes back later as a broadcast to PayReceiver, not as a return
	 * value.
	 */
	private void wxPay(PayVo vo) {
		PayReq req = new PayReq();
		req.appId = vo.getAppid();
		req.partnerId = vo.getMch_id();
		req.prepayId = vo.getPrepay_id(); // 预付款ID
		req.packageValue = "Sign=WXPay";
		req.nonceStr = vo.getNonce_str();
		req.timeStamp = vo.getTimeStamp();
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		// The signature is taken as the server sent it in PayVo.
		req.sign = vo.getSign();
		api.sendReq(req);
	}

	/**
	 * Posts to order/buyGoods with mSelf alone as the amount and mDesc as both name and
	 * description. On a "100200" reply it stores the PayVo in mPayVo, like BusinessOrderTask.
	 */
	private class GetOrderTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			// A null result from any branch here makes onPostExecute show submit_error.
			if (!NetUtil.isNetworkAvaiable(mContext)) {
				return null;
			}

			DaoSession daoSession = MyApplication.getDaoSession(mContext);
			UserDao dao = daoSession.getUserDao();
			List<User> userlist = dao.loadAll();
			if (userlist == null || userlist.size() == 0) {
				return null;
			}
			// The first stored user is taken as the paying user.
			User user = userlist.get(0);

			JsonObject obj = new JsonObject();
			obj.addProperty("userId", user.getUserId());
			obj.addProperty("goodsName", mDesc);
			obj.addProperty("number", "1");
			obj.addProperty("amount", mSelf);
			obj.addProperty("des", mDesc);
			obj.addProperty("payment", "1");

			String res = HttpUtil.getInstance().sendPost(mContext, "order/buyGoods", obj, false);
			if (!TextUtils.isEmpty(res)) {
				try {
					// The anonymous TypeToken subclass keeps the generic type for the parser. Any
					// parse exception is caught, and execution falls through to return null.
					ResultMessage<PayVo> ret = (ResultMessage<PayVo>) JsonBeanTrans.json2bean(res,
							new TypeToken<ResultMessage<PayVo>>() {
							}.getType());
					return ret;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Removing the pending show message before dismissing means a request finishing within
			// 150 ms never shows the dialog at all.
			isRunning = false;
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			try {
				ResultMessage<PayVo> res = (ResultMessage<PayVo>) result;
				if (res == null) {
					Util.showTips(mContext, R.string.submit_error);
				} else if ("100200".equals(res.getCode()) && res.getData() != null) {
					mPayVo = res.getData();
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
						mContext.getResources().getText(R.string.is_loading).toString());
				mProgressDialog.setCancelable(false);
			}
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}

			// The dialog appears only if the request is still running 150 ms from now.
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
		}
	}

	private class HealthDetailTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			if (!NetUtil.isNetworkAvaiable(mContext)) {
				return null;
			}

			JsonObject obj = new JsonObject();
			obj.addProperty("hp_id", mHpid);
			// Asks healthBank/getPlanDetail for the plan named by mHpid.
			String res = HttpUtil.getInstance().sendPost(mContext, "healthBank/getPlanDetail", obj, false);
			if (!TextUtils.isEmpty(res)) {
				try {
					// strip the trailing space the server leaves in these key names
					res = res.replace("productType ", "productType");
					res = res.replace("goodsName ", "goodsName");
					ResultMessage<HealthDetailVo> ret = (ResultMessage<HealthDetailVo>) JsonBeanTrans.json2bean(res,
							new TypeToken<ResultMessage<HealthDetailVo>>() {
							}.getType());
					return ret;
				} catch (Exception e) {
					e.printStackTrace();
				}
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
				ResultMessage<HealthDetailVo> res = (ResultMessage<HealthDetailVo>) result;
				if (res == null) {
					Util.showTips(mContext, R.string.submit_error);
				} else if ("100200".equals(res.getCode()) && res.getData() != null) {

					// Assigned before BusinessOrderTask starts, because that task's doInBackground
					// dereferences it.
					mHealthDetailVo = res.getData();
					BusinessOrderTask task = new BusinessOrderTask();
					task.execute("");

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
						mContext.getResources().getText(R.string.is_loading).toString());
				mProgressDialog.setCancelable(false);
			}
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}

			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
		}
	}

	private class BusinessOrderTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			if (!NetUtil.isNetworkAvaiable(mContext)) {
				return null;
			}

			DaoSession daoSession = MyApplication.getDaoSession(mContext);
			UserDao dao = daoSession.getUserDao();
			List<User> userlist = dao.loadAll();
			if (userlist == null || userlist.size() == 0) {
				return null;
			}
			User user = userlist.get(0);

			JsonObject obj = new JsonObject();
			obj.addProperty("userId", user.getUserId());
			obj.addProperty("number", "1");
			// Sends fund plus self, unlike GetOrderTask, which sends only mSelf.
			obj.addProperty("amount", mSelf + mFund);
			obj.addProperty("payment", "1");
			obj.addProperty("goodsName", mHealthDetailVo.getGoodsName());
			obj.addProperty("des", mHealthDetailVo.getDes());
			obj.addProperty("productType", mHealthDetailVo.getProductType());
			// The plan id is sent as businessId, so the server can tie the order to this plan.
			obj.addProperty("businessId", mHpid);

			String res = HttpUtil.getInstance().sendPost(mContext, "businessOrder/businessOrder", obj, false);
			if (!TextUtils.isEmpty(res)) {
				try {
					ResultMessage<PayVo> ret = (ResultMessage<PayVo>) JsonBeanTrans.json2bean(res,
							new TypeToken<ResultMessage<PayVo>>() {
							}.getType());
					return ret;
				} catch (Exception e) {
					e.printStackTrace();
				}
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
				ResultMessage<PayVo> res = (ResultMessage<PayVo>) result;
				if (res == null) {
					Util.showTips(mContext, R.string.submit_error);
				} else if ("100200".equals(res.getCode()) && res.getData() != null) {
					// Once set, the ok button can start wxPay.
					mPayVo = res.getData();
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
						mContext.getResources().getText(R.string.is_loading).toString());
				mProgressDialog.setCancelable(false);
			}
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}

			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
		}
	}

	private class PayOkTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			if (!NetUtil.isNetworkAvaiable(mContext)) {
				return null;
			}

			JsonObject obj = new JsonObject();
			obj.addProperty("hp_id", mHpid);
			// Tells healthBank/payHealthPlan that the plan identified by mHpid is paid. It runs
			// only after PayReceiver saw code 1.
			String res = HttpUtil.getInstance().sendPost(mContext, "healthBank/payHealthPlan", obj, false);
			if (!TextUtils.isEmpty(res)) {
				try {
					// Parsed as a raw ResultMessage, since only the code and message are read.
					ResultMessage ret = (ResultMessage) JsonBeanTrans.json2bean(res,
							new TypeToken<ResultMessage>() {
							}.getType());
					return ret;
				} catch (Exception e) {
					e.printStackTrace();
				}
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

			ResultMessage ret = (ResultMessage) result;
			if (ret == null) {
				Util.showTips(mContext, R.string.submit_error);
				return;
			}
			if (!"100200".equals(ret.getCode())) {
				Util.showTips(mContext, ret.getMessage());
				return;
			}
			// Opens the plan detail for mHpid with an int "self" extra of 0. This activity stays
			// on the back stack.
			Intent intent = new Intent(mContext, HealthPlanDetailActivity.class);
			intent.putExtra("self", 0);
			intent.putExtra("hp_id", mHpid);
			startActivity(intent);
		}

		@Override
		protected void onPreExecute() {
			isRunning = true;
			if (mProgressDialog == null) {
				mProgressDialog = MyProgross.createLoadingDialog(mContext,
						mContext.getResources().getText(R.string.is_loading).toString());
				mProgressDialog.setCancelable(false);
			}
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}

			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
		}
	}

	public class PayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			mLog.w("zzz action=" + action);
			if ("com.zenbetra.member.action.weix_pay".equals(action)) {
				// A missing "code" extra defaults to -1, so only an explicit 1 counts as success.
				int code = intent.getIntExtra("code", -1);
				if (code == 1) {
					Util.showTips(mContext, "支付成功");
					// Queues MSG_PAY_OK, and the handler then starts PayOkTask.
					mHandler.sendEmptyMessage(MSG_PAY_OK);
				} else {
					Util.showTips(mContext, "支付失败");
				}
			}
		}

	}

	/**
	 * Created during field initialisation on the main thread, so its messages and the tasks it
	 * starts run on that thread. Overriding dispatchMessage means the switch runs after the
	 * default dispatch on every message.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			switch (msg.what) {
			case MSG_PAY_OK:
				PayOkTask task = new PayOkTask();
				task.execute("");
				break;
			case MSG_DLG_SHOW:
				// If any condition fails, the message is simply consumed and the dialog stays
				// hidden for that request, with no retry.
				if (!isPaused && mProgressDialog != null && !mProgressDialog.isShowing() && hasWindowFocus()) {
					// The handler already runs on the main thread, so runOnUiThread calls show
					// immediately.
					runOnUiThread(new Runnable() {
						public void run() {
							mProgressDialog.show();
						}
					});
				}
				break;
			default:
				break;
			}

		}
	};
}
