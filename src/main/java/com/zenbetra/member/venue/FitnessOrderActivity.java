/*
 * Shows the checkout screen for one fitness card passed in the "vo" extra and pays for it through
 * the WeChat SDK. onCreate fills in the card's prices and registers a local receiver for payment
 * results, while onResume sends the user to LoginActivity until a User row is stored. Tapping ok
 * with the WeChat option selected runs BusinessOrderTask, which posts the order and hands the
 * returned PayVo to wxPay. The outcome comes back later as a "com.zenbetra.member.action.weix_pay"
 * broadcast to PayReceiver. isRunning and the delayed MSG_DLG_SHOW message are shared between the
 * task and mHandler to block double submits and to show the progress dialog late.
 */
package com.zenbetra.member.venue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.msg.FitnessCardDetails;
import com.zenbetra.member.msg.Order;
import com.zenbetra.member.msg.PayVo;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.user.LoginActivity;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.Util;
import com.fenveto.view.MyProgross;
import com.fenveto.view.OrderView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 填写订单信息
 * 
 */
public class FitnessOrderActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Request code for LoginActivity; onActivityResult matches it to decide whether the screen can
	 * stay open.
	 */
	private static final int REQ_LOGIN = 103;
	/**
	 * Posted 150 ms after a submit starts; a request that ends sooner removes it, so its dialog
	 * never appears.
	 */
	private static final int MSG_DLG_SHOW = 101;

	private Context mContext;
	private ImageView mLeftBtn;
	private TextView mTitle;
	private Dialog mProgressDialog;
	private MyLogger mLog;

	private TextView mName;
	private TextView mPrice;
	private TextView mOldPrice;
	private TextView mTotal;
	private OrderView mOrderView;

	private TextView mWeixin;

	private FitnessCardDetails mFitnessCard;
	/**
	 * Parsed unit price; it stays 0 when the card has no price or the text does not parse, and
	 * then every total shown is 0.
	 */
	private float mCurPrice = 0;
	private float mFund = 0;
	private String mDesc;
	/**
	 * Per-unit base of the amount sent to the server, which adds mFund to it.
	 */
	private float mSelf = 0;

	/**
	 * Toggled by weixin_lay; the ok button only submits while this is true.
	 */
	private boolean isWeixin = true;

	private static final int MSG_PAY_OK = 102;

	private IWXAPI api = WXAPIFactory.createWXAPI(this, null);
	private PayVo mPayVo;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it hears results only while the
	 * activity exists.
	 */
	private PayReceiver mPayReceiver = new PayReceiver();

	private Order mOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addorder);
		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.add_order);
		mLeftBtn.setOnClickListener(this);

		mName = (TextView) findViewById(R.id.name);

		mPrice = (TextView) findViewById(R.id.price);
		mOldPrice = (TextView) findViewById(R.id.old_price);

		mTotal = (TextView) findViewById(R.id.total);
		mOrderView = (OrderView) findViewById(R.id.OrderView);

		View weixinLay = findViewById(R.id.weixin_lay);
		mWeixin = (TextView) findViewById(R.id.weixin);
		View ok = findViewById(R.id.ok);

		// The app has to be registered with the SDK before wxPay's sendReq.
		api.registerApp("YOUR_WX_APP_ID");

		// The action string must match the one PayReceiver compares against, or results are
		// ignored.
		IntentFilter filter = new IntentFilter("com.zenbetra.member.action.weix_pay");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mPayReceiver, filter);

		mFitnessCard = (FitnessCardDetails) getIntent().getSerializableExtra(
				"vo");
		mOrderView.initValue(1, 999, 1);
		isWeixin = true;
		mWeixin.setBackgroundResource(R.drawable.order_select);
		weixinLay.setOnClickListener(this);
		ok.setOnClickListener(this);

		if (mFitnessCard != null) {
			mName.setText(mFitnessCard.getFcName());
			mPrice.setText("￥" + mFitnessCard.getCurrentPrice());
			mOldPrice.setText("￥" + mFitnessCard.getCostPrice());
			// Strikes through the cost price so it reads as the old price.
			mOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			mTotal.setText("" + mFitnessCard.getCurrentPrice());

			mDesc = mFitnessCard.getFcName();
			// A bad price string only logs the exception, leaving mCurPrice and mSelf at 0.
			if (!TextUtils.isEmpty(mFitnessCard.getCurrentPrice())) {
				try {
					mCurPrice = Float.parseFloat(mFitnessCard.getCurrentPrice());
					mSelf = mCurPrice;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}

		mOrderView.setListener(new OrderView.MyListener() {

			@Override
			public void onValueChanged(int num) {
				// Recomputed on every count change, e.g. 3 × 29.9 shows about 89.7 in float text.
				mTotal.setText("" + num * mCurPrice);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.ok:
			if (isWeixin) {// 微信支付
				// isRunning is set in onPreExecute and cleared in onPostExecute, so taps during a
				// request start no second order.
				if (mFitnessCard != null && !isRunning) {
					BusinessOrderTask task = new BusinessOrderTask();
					task.execute("");
				}
			} else {
				Util.showTips(mContext, "请先选择支付方式");
			}
			break;
		case R.id.weixin_lay:
			isWeixin = !isWeixin;
			if (isWeixin) {
				mWeixin.setBackgroundResource(R.drawable.order_select);
			} else {
				mWeixin.setBackgroundResource(R.drawable.order_unselect);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If login came back with still no stored user, finish; otherwise onResume would open the
		// login screen again.
		if (REQ_LOGIN == requestCode) {// 登录
			DaoSession daoSession = MyApplication
					.getDaoSession(mContext);
			UserDao dao = daoSession.getUserDao();
			List<User> userlist = dao.loadAll();
			if (userlist == null || userlist.size() == 0) {
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		//登陆处理
		DaoSession daoSession = MyApplication
				.getDaoSession(mContext);
		UserDao dao = daoSession.getUserDao();
		List<User> userlist = dao.loadAll();
		// onActivityResult runs before onResume, so the isFinishing check keeps a screen that is
		// closing from launching login once more.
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

	@Override
	protected void onDestroy() {
		if (mPayReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPayReceiver);
		}
		super.onDestroy();
	}

	public class PayReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			mLog.w("zzz action=" + action);
			if ("com.zenbetra.member.action.weix_pay".equals(action)) {
				// Only code 1 counts as paid; a missing extra defaults to -1 and is reported as a
				// failure.
				int errorCode = intent.getIntExtra("code", -1);
				if(errorCode == 1){
					Util.showTips(mContext, "支付成功");
					mHandler.sendEmptyMessage(MSG_PAY_OK);
				}else{
					Util.showTips(mContext, "支付失败");
				}
			}
		}
	}
	/**
	 * Copies the server-prepared prepay fields into a PayReq; the signature is taken from the
	 * server unchanged and the package value is fixed.
	 */
	private void wxPay(PayVo vo) {
		PayReq req = new PayReq();

		req.appId = vo.getAppid();
		req.partnerId = vo.getMch_id();
		req.prepayId = vo.getPrepay_id();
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

		req.sign = vo.getSign();

		// Returns at once; the payment result arrives later through PayReceiver.
		api.sendReq(req);
	}

	private boolean isRunning = false;
	private boolean isPaused = false;
	/**
	 * 提交订单
	 *
	 */
	private class BusinessOrderTask extends AsyncTask {

		/**
		 * Runs off the UI thread and returns null when offline, when no user is stored or when the
		 * reply is empty or can't be parsed; onPostExecute shows submit_error for any of these.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			ResultMessage<PayVo> res = null;
			if (!NetUtil.isNetworkAvaiable(mContext)) {
				return res;
			}
			DaoSession daoSession = MyApplication
					.getDaoSession(mContext);
			UserDao dao = daoSession.getUserDao();
			List<User> list = dao.loadAll();
			if (list == null || list.size() == 0) {
				return res;
			}
			// The order is always made for the first stored user.
			User user = list.get(0);
			JsonObject json = new JsonObject();
			json.addProperty("userId", user.getUserId());
			json.addProperty("number", "" + mOrderView.getValue());
			// mFund is not assigned here, so with mSelf 29.9 and count 2 the amount is 59.8.
			json.addProperty("amount", (mSelf + mFund) * mOrderView.getValue());
			json.addProperty("payment", "1");
			json.addProperty("goodsName", mFitnessCard.getFcName());
			json.addProperty("des", mFitnessCard.getIntroducetion());
			json.addProperty("productType", mFitnessCard.getProductType());
			json.addProperty("businessId", mFitnessCard.getFcId());
			String response = HttpUtil.getInstance().sendPost(mContext,
					"businessOrder/businessOrder", json, false);
			if (!TextUtils.isEmpty(response)) {
				try {
					// A parse exception is only logged and leaves res null.
					res = (ResultMessage<PayVo>) JsonBeanTrans.json2bean(response,
							new TypeToken<ResultMessage<PayVo>>() {
							}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return res;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Clears the flag and cancels a pending dialog show before the result is handled, so a
			// fast reply never shows the dialog.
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
				} else {
					// Payment starts only when the code equals "100200" and data is present; any
					// other reply shows the server message.
					if("100200".equals(res.getCode()) && res.getData() != null){
						mPayVo = res.getData();
						wxPay(mPayVo);
					}else{
						Util.showTips(mContext, "提示：" + res.getMessage());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			isRunning = true;
			// Built once and reused for later submits; it can't be cancelled by the back key.
			if (mProgressDialog == null) {
				mProgressDialog = MyProgross
						.createLoadingDialog(
								mContext,
								mContext.getResources()
										.getText(R.string.is_loading)
										.toString());
				mProgressDialog.setCancelable(false);
			}
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
		}
	}
	

	/**
	 * Created at field initialisation on the UI thread, so its messages run on the main looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_DLG_SHOW:
				// The dialog is shown only if the task still exists, is not yet showing and the
				// window has focus.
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

}
