// Stand-in for the old WeChat SDK's SendAuth: the sign-in request and its answer (type 1, sign-in).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return 1;
		}
	}

	public static class Resp extends BaseResp {
		/**
		 * The SDK's Resp also carries state, url, lang and country; this stub gives only code.
		 */
		public String code;

		@Override
		public int getType() {
			return 1;
		}
	}
}
