// Stand-in for the old WeChat SDK's PayResp: the answer to a PayReq (type 5, pay by WeChat), as
// wxapi/WXPayEntryActivity checks it.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Unlike the SDK's PayResp, no prepayId, returnKey or extData is carried.
 */
public class PayResp extends BaseResp {
	@Override
	public int getType() {
		return 5;
	}
}
