// Stand-in for the old WeChat SDK's WXAPIFactory (a sign-in and billing service that no registry serves; not
// rebuilt). The IWXAPI it makes plays the WeChat app's part: sendReq answers at once by starting the app's own
// callback activity (<package>.wxapi.WXEntryActivity for SendAuth.Req, <package>.wxapi.WXPayEntryActivity for
// PayReq) with the answer in the Intent, and handleIntent turns that Intent into the BaseResp for onResp.
// Sign-in answers ERR_AUTH_DENIED and payment answers ERR_USER_CANCEL (unpaid).
// Test switch: only a test calls WXAPIFactory.approveNextRequest(code); the next sendReq then answers ERR_OK
// (sign-in with that code, payment paid), and the answers after it are the defaults again.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String EXTRA_TYPE = "wxstub_type";
	private static final String EXTRA_ERR_CODE = "wxstub_errCode";
	private static final String EXTRA_CODE = "wxstub_code";

	private static boolean approveNext;
	private static String approvedCode;

	/** For tests only: the next request is answered OK, a sign-in with the given code. */
	public static void approveNextRequest(String code) {
		approveNext = true;
		approvedCode = code;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * appId and checkSignature are both ignored here, where the SDK keeps the appId and, when
	 * checkSignature is true, checks the WeChat app's signature before talking to it.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {
		// Called from field initialisers before the activity is attached: the context is used only in sendReq.
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			// Always true without registering anything, where the SDK registers the appId with the
			// WeChat app.
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			String entry;
			int errCode;
			if (req instanceof SendAuth.Req) {
				entry = ".wxapi.WXEntryActivity";
				errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
			} else if (req instanceof PayReq) {
				entry = ".wxapi.WXPayEntryActivity";
				errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			} else {
				// Other request types, such as message sharing, which the SDK passes on to WeChat,
				// are refused here with false.
				return false;
			}
			Intent intent = new Intent();
			intent.setClassName(context.getPackageName(), context.getPackageName() + entry);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra(EXTRA_TYPE, req.getType());
			intent.putExtra(EXTRA_ERR_CODE, approveNext ? BaseResp.ErrCode.ERR_OK : errCode);
			if (approveNext) {
				intent.putExtra(EXTRA_CODE, approvedCode);
			}
			approveNext = false;
			approvedCode = null;
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
				return false;
			}
			BaseResp resp;
			// 5: pay by WeChat, as PayReq.getType() gives; else a sign-in.
			if (intent.getIntExtra(EXTRA_TYPE, 0) == 5) {
				resp = new PayResp();
			} else {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_CODE);
				resp = auth;
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			handler.onResp(resp);
			return true;
		}
	}
}
