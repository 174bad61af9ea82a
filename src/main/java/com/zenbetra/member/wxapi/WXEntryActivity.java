/*
 * Receives WeChat SDK callbacks for a login authorization and turns the result into an app-local
 * broadcast. onCreate and onNewIntent both hand the current intent to the SDK with this activity
 * as handler, and the SDK then calls onReq or onResp. onResp packs a success flag and the
 * authorization code into an intent with action com.zenbetra.member.action.weix_login, then
 * finishes the activity.
 */
package com.zenbetra.member.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.zenbetra.member.R;
import com.fenveto.util.MyLogger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements View.OnClickListener,IWXAPIEventHandler{
	private WXEntryActivity mContext;
	private MyLogger mLog;
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mLog = MyLogger.getLogger(this.getLocalClassName());
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);  
		api.registerApp("YOUR_WX_APP_ID");
		
		api.handleIntent(getIntent(), this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent() current when a running instance is reused, before the new
		// intent goes to the SDK.
		setIntent(intent);
		api.handleIntent(intent, this);
		mLog.w("zz onNewIntent");
	}
	@Override
	public void onReq(BaseReq req) {
		// Requests are only logged.
		mLog.w("zz wx onReq="+req.getType()+" "+req.openId);
	}
	@Override
	public void onResp(BaseResp resp) {
		mLog.w("zz wx onResp="+resp.errCode+" "+resp.openId);
		int res = 0;
		String code = "";
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			res = 1;
			// Only the success branch casts to SendAuth.Resp and reads the code, and res becomes 1
			// to mark success.
			SendAuth.Resp authResp = (SendAuth.Resp) resp; 
			code = authResp.code;
			mLog.w("zz wx onResp code="+code);
			break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            break;
        case BaseResp.ErrCode.ERR_UNSUPPORT:
            break;
        default:
            break;
		}
		// The broadcast is always sent, even on cancel or denial: res stays 0 and code stays
		// empty. It is sent within this app only, through LocalBroadcastManager.
		Intent intent = new Intent();
		intent.putExtra("res", res); 
		intent.putExtra("code", code); 
		intent.setAction("com.zenbetra.member.action.weix_login");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		finish();
	}
}
