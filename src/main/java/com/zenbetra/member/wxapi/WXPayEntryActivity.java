/*
 * Receives WeChat SDK callbacks for a payment and forwards the outcome as an app-local broadcast
 * with action com.zenbetra.member.action.weix_pay. Intents from onCreate and onNewIntent are
 * handed to the SDK with this activity as handler.
 */
package com.zenbetra.member.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.fenveto.util.MyLogger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	private WXPayEntryActivity mContext;
	private MyLogger mLog;
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		mLog = MyLogger.getLogger(this.getLocalClassName());
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		mLog.w("zz wx onReq="+req.getType()+" "+req.openId);
	}

	@Override
	public void onResp(BaseResp resp) {
		mLog.w("zz wx onResp="+resp.errCode+" "+resp.openId+" "+resp.errStr);
		// 5: pay-by-WeChat response type
		if (resp.getType()==5){
			int code;
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					mLog.w("ZZ 支付成功");
					code = 1;
					break;
				default:
					// Failures pass the SDK error code through unchanged, so a cancel sends
					// ERR_USER_CANCEL as is. The extra is therefore 1 on success and the SDK's own
					// error code otherwise.
					code = resp.errCode;
					mLog.w("ZZ 支付失败，retcode=" + resp.errCode+" "+resp.errStr);
					break;
			}

			Intent intent = new Intent();
			intent.putExtra("code", code);
			intent.setAction("com.zenbetra.member.action.weix_pay");
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			finish();
		}
	}
}
