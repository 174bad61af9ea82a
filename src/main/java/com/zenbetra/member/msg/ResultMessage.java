/*
 * Has getters only, so a JSON parser fills it. UserInfoActivity parses replies as
 * ResultMessage<Object> and compares code as text.
 */
package com.zenbetra.member.msg;

/**
 * The server's reply: code "100200" is success, message says why otherwise, data is the
 * payload.
 */
public class ResultMessage<T> {
	private String code;
	private String message;
	private T data;
	
	public String getCode() {
		return code;
	}
	public String getMessage() {
		return message;
	}
	public T getData() {
		return data;
	}
}
