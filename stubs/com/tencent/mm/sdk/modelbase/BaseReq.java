// Stand-in for the old WeChat SDK's BaseReq: a request sent to WeChat through IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

/**
 * The SDK's BaseReq also has a transaction field and an abstract checkArgs, which this stub leaves
 * out.
 */
public abstract class BaseReq {
	public String openId;

	public abstract int getType();
}
