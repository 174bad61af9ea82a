/*
 * Has no accessors at all: the three fields are read and written only by reflection, so renaming a
 * field changes its JSON key.
 */
package com.zenbetra.member.msg;

/**
 * The WeChat user that login/weixinLogin signs in: Gson fills it from WeChat's userinfo reply
 * and writes it as the request's data, under the names that reply uses.
 */
public class WeiXinLoginInfoRequest {
	private String openid;
	private String nickname;
	private String headimgurl;
}
