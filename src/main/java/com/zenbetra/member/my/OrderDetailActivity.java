/*
 * Shows one order passed in the launching Intent and lets the buyer pay for it through WeChat Pay.
 * onCreate fills the header fields and inflates one row per order item, summing unit price times
 * count into the total. Tapping the payment view starts BusinessOrderTask, which posts the first
 * item to the server off the main thread; on a success reply wxPay hands the returned prepay data
 * to the WeChat API. The payment result comes back as a local broadcast, which PayReceiver turns
 * into a tip; the receiver is registered in onCreate and removed in onDestroy. mHandler delays the
 * progress dialog so that it only appears when the request takes longer than 150 ms.
 */
package com.zenbetra.member.my;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.msg.MyFcOrder;
import com.zenbetra.member.msg.MyOrderResponse;
import com.zenbetra.member.msg.PayVo;
import com.zenbetra.member.msg.ResultMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.fenveto.util.DeviceUtil;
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

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderDetailActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Message codes for mHandler: MSG_DLG_SHOW asks it to show the progress dialog, and MSG_PAY_OK
     * is sent after a successful payment broadcast.
     */
    private static final int MSG_DLG_SHOW = 101;
    private static final int MSG_PAY_OK = 102;

    private Context mContext;
    private DisplayMetrics dm;
    private MyLogger mLog;
    private ImageView mLeftBtn;

    /**
     * Image options for item pictures, caching each image in memory and on disk and honoring EXIF
     * orientation.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .displayer(new SimpleBitmapDisplayer()).build();
    //信息部分
    private TextView mStatus, mDate, mSeller, mBuyer, mNum, mMoney;
    private LinearLayout mOrderlay;
    private TextView mOrderNo, mOrderDate;
    private TextView mPayment, mTitle;
    /**
     * Order being shown, read from the "vo" extra; when it is null the screen keeps its layout
     * text and a payment tap does nothing.
     */
    private MyOrderResponse mMyOrderResponse;
    /**
     * Payment data from the latest successful server reply, set in onPostExecute just before
     * wxPay.
     */
    private PayVo mPayVo;

    /**
     * WeChat API handle created with the activity; onCreate registers it with the app id before
     * any payment tap can reach wxPay.
     */
    private IWXAPI api = WXAPIFactory.createWXAPI(this, null);
    private PayReceiver mPayReceiver = new PayReceiver();
    /**
     * Loading dialog, created on the first payment tap and reused for later ones.
     */
    private Dialog mProgressDialog;
    private boolean isRunning = false;
    private boolean isPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetail);
        mContext = this;
        mLog = MyLogger.getLogger(getLocalClassName());

        mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
        mTitle = (TextView) findViewById(R.id.top_title);
        dm = DeviceUtil.getDisplayMetrics(mContext);
        mTitle.setText(R.string.myorder_detail);
        mLeftBtn.setOnClickListener(this);

        mMyOrderResponse = (MyOrderResponse)getIntent().getSerializableExtra("vo");

        mStatus = (TextView)findViewById(R.id.status);
        mDate = (TextView)findViewById(R.id.date);
        mSeller = (TextView)findViewById(R.id.seller);
        mBuyer = (TextView)findViewById(R.id.buyer);
        mNum = (TextView)findViewById(R.id.num);
        mMoney = (TextView)findViewById(R.id.money);
        mOrderNo = (TextView)findViewById(R.id.order_no);
        mOrderDate = (TextView)findViewById(R.id.order_date);

        mPayment = (TextView)findViewById(R.id.payment);
        mPayment.setOnClickListener(this);
        View buy_lay = findViewById(R.id.buy_lay);

        mOrderlay = (LinearLayout)findViewById(R.id.order_lay);

        //微信支付
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Payment results arrive as this local action; PayReceiver checks the same string again,
        // so both must change together.
        IntentFilter filter = new IntentFilter("com.zenbetra.member.action.weix_pay");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mPayReceiver, filter);

        if (mMyOrderResponse != null) {
            // Only the exact status "未付款" keeps the payment area visible; any other value,
            // including null, counts as paid and hides buy_lay.
            if ("未付款".equals(mMyOrderResponse.getStatus())) {
                mStatus.setText("等待买家付款");
            }
            else {
                mStatus.setText("已付款");
                buy_lay.setVisibility(View.GONE);
            }
            mSeller.setText("卖家" + "  " + mMyOrderResponse.getVenueName());
            DaoSession daoSession = MyApplication.getDaoSession(mContext);
            UserDao dao = daoSession.getUserDao();
            // The buyer name comes from the first stored User; with no stored user the buyer field
            // keeps its layout text.
            List<User> users = dao.loadAll();
            if (users!=null && users.size()>0) {
                User user = users.get(0);
                mBuyer.setText("买家" + "  " + user.getNickName());
            }
            float total = 0;
            List<MyFcOrder> orderList = mMyOrderResponse.getOrderList();
            int num = 0;    //数量
            if (orderList != null) {
                num = orderList.size();
            }
            // Each item inflates its own row into mOrderlay, and no shown code removes rows, so
            // this fill runs once per activity instance.
            for (int i=0; i<num; i++) {
                MyFcOrder orderVo = orderList.get(i);

                LayoutInflater inflater = LayoutInflater.from(mContext);
                View view = inflater.inflate(R.layout.myorder_item, null);
                mOrderlay.addView(view);

                ImageView img = (ImageView)view.findViewById(R.id.portrait);
                // Only URLs starting with "http" are loaded; any other value leaves the row's
                // layout image in place.
                if (!TextUtils.isEmpty(orderVo.getFcPicUrl())
                        && orderVo.getFcPicUrl().startsWith("http")) {
                    ImageLoader.getInstance().displayImage(orderVo.getFcPicUrl(), img, options);
                }
                TextView name = (TextView)view.findViewById(R.id.name);
                name.setText(orderVo.getFcName());
                TextView price = (TextView)view.findViewById(R.id.price);
                float unit = 0;
                // Empty price or count strings count as 0, so such an item adds nothing to the
                // total; for example price "12.5" and count "2" add 25.0 and show "￥12.5" and
                // "x2".
                if (!TextUtils.isEmpty(orderVo.getUnitPrice())) {
                    unit = Float.parseFloat(orderVo.getUnitPrice());
                }
                int buyCount = 0;
                if (!TextUtils.isEmpty(orderVo.getBuyCount())) {
                    buyCount = Integer.parseInt(orderVo.getBuyCount());
                }
                total += unit * buyCount;
                price.setText("￥" + unit);
                TextView number = (TextView)view.findViewById(R.id.number);
                number.setText("x" + buyCount);

                //分隔线
                if (i != num-1) {
                    View divider = new View(mContext);
                    divider.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            Util.dip2px(mContext, 1)));
                    mOrderlay.addView(divider);
                }
                //第一条订单显示基本信息
                if (i == 0) {
                    mDate.setText(orderVo.getCreateTime());
                    mOrderNo.setText("单号" + "  " + orderVo.getOrderNum());
                    mOrderDate.setText("下单时间" + "  " + orderVo.getCreateTime());
                }
            }
            // Quantity shown is the number of item rows, not the sum of buy counts; the total
            // prints as a float, such as "￥25.0".
            mNum.setText("数量" + "  " + num);
            mMoney.setText("金额" + "  ￥" + total);
        }
    }

    @Override
    protected void onResume() {
        // Analytics page tracking starts here and ends in onPause, so each visible period is
        // counted once.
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
        // Unregisters the receiver added in onCreate so that broadcasts arriving after the screen
        // closes do not reach a finished activity.
        if (mPayReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mPayReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_btn_left:
                finish();
                break;
            case R.id.payment:
                //微信支付
                if (mMyOrderResponse != null) {
                    // The task takes no real argument; doInBackground reads mMyOrderResponse
                    // directly.
                    BusinessOrderTask task = new BusinessOrderTask();
                    task.execute("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills a PayReq from the server reply and sends it to the WeChat app; the signature is the
     * one the server computed, and packageValue is the fixed value the SDK uses for app payments.
     */
    private void wxPay(PayVo payVo) {
        PayReq req = new PayReq();

        req.appId = payVo.getAppid();
        req.partnerId = payVo.getMch_id();
        req.prepayId = payVo.getPrepay_id();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = payVo.getNonce_str();
        req.timeStamp = payVo.getTimeStamp();

        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

        req.sign = payVo.getSign();
        api.sendReq(req);
    }

    //订单结算
    private class BusinessOrderTask extends AsyncTask {

        @Override
        protected void onPostExecute(Object o) {
            isRunning = false;
            // Removing the pending show message means that a reply arriving within 150 ms never
            // shows the dialog at all.
            if (mHandler.hasMessages(MSG_DLG_SHOW)) {
                mHandler.removeMessages(MSG_DLG_SHOW);
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            try {
                ResultMessage<PayVo> result = (ResultMessage<PayVo>)o;
                // Null covers no network, no stored user, no items, an empty reply or unparsable
                // JSON, and all of these get the same submit_error tip.
                if (result == null) {
                    Util.showTips(mContext, R.string.submit_error);
                }
                else {
                    String code = result.getCode();
                    // Only code "100200" with non-null data starts payment; any other code shows
                    // the server's message to the buyer.
                    if ("100200".equals(code) && result.getData() != null) {//请求成功
                        mPayVo = result.getData();
                        wxPay(mPayVo);
                    }
                    else {
                        Util.showTips(mContext, "提示：" + result.getMessage());
                    }
                }
            }
            catch (Exception e) {
                // A result of another type fails the cast above and lands here, where it is only
                // printed and the buyer sees nothing.
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            isRunning = true;
            if (mProgressDialog == null) {
                mProgressDialog = MyProgross.createLoadingDialog(mContext, mContext.getResources().getText(R.string.is_loading).toString());
                // Not cancelable, so the buyer cannot dismiss it while the request runs.
                mProgressDialog.setCancelable(false);
            }
            if (mHandler.hasMessages(MSG_DLG_SHOW)) {
                mHandler.removeMessages(MSG_DLG_SHOW);
            }
            // The 150 ms delay avoids flashing the dialog for fast replies; any show message still
            // pending is removed first, so only one is ever queued.
            mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            Object o = null;
            // Without a network the task returns null and skips the database and the request.
            if (NetUtil.isNetworkAvaiable(mContext)) {
                String result = null;
                DaoSession daoSession = MyApplication.getDaoSession(mContext);
                UserDao dao = daoSession.getUserDao();
                List<User> users = dao.loadAll();
                if (users!=null && users.size()>0) {
                    User user = users.get(0);
                    List<MyFcOrder> orderList = mMyOrderResponse.getOrderList();
                    //取一条
                    if (orderList != null && orderList.size() > 0) {
                        // Only the first item is sent; amount is its unit price times count, so
                        // "9.9" and "3" give about 29.7 as a float, while number carries the raw
                        // count string.
                        MyFcOrder orderVo = orderList.get(0);
                        float unit = TextUtils.isEmpty(orderVo.getUnitPrice()) ? 0 : Float.parseFloat(orderVo.getUnitPrice());
                        int buyCount = TextUtils.isEmpty(orderVo.getBuyCount()) ? 0 : Integer.parseInt(orderVo.getBuyCount());
                        //订单结算(统一下单)
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("userId", user.getUserId());
                        jsonObject.addProperty("number", orderVo.getBuyCount());
                        jsonObject.addProperty("amount", unit * buyCount);
                        jsonObject.addProperty("payment", "1");
                        jsonObject.addProperty("goodsName", orderVo.getFcName());
                        jsonObject.addProperty("des", orderVo.getDescription());
                        jsonObject.addProperty("productType", orderVo.getProductType());
                        jsonObject.addProperty("businessId", orderVo.getFcId());

                        HttpUtil httpUtil = HttpUtil.getInstance();
                        result = httpUtil.sendPost(mContext, "businessOrder/businessOrder", jsonObject, false);
                    }
                }
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // TypeToken keeps the generic PayVo argument, so json2bean can build a
                        // ResultMessage<PayVo> rather than a raw type.
                        Type type = new TypeToken<ResultMessage<PayVo>>() {}.getType();
                        o = JsonBeanTrans.json2bean(result, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return o;
        }
    }

    /**
     * Created with the activity on the main thread, so its messages are handled on that thread's
     * looper.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_DLG_SHOW:
                    // The dialog shows only if it exists, is not already up, the screen is not
                    // paused and the window has focus; otherwise the message is dropped and not
                    // retried.
                    if (!isPaused && mProgressDialog != null && !mProgressDialog.isShowing()
                            && hasWindowFocus()) {
                        runOnUiThread(new Runnable() {
                            @Override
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

    /**
     * Receives the local payment-result broadcast registered in onCreate and reports the outcome
     * with a tip.
     */
    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            mLog.w("zzz action="+action);
            if ("com.zenbetra.member.action.weix_pay".equals(action)) {
                // A missing code defaults to -1 and counts as failure; only 1 counts as success.
                int code = intent.getIntExtra("code", -1);
                if (code == 1) {//成功
                    Util.showTips(mContext, "支付成功");
                    mHandler.sendEmptyMessage(MSG_PAY_OK);
                }
                else {
                    Util.showTips(mContext, "支付失败");
                }
            }
        }
    }

}
