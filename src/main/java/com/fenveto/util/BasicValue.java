/*
 * A plain mutable pair of strings; both fields stay null until their setters are called.
 */
package com.fenveto.util;

/** A key and its value, e.g. a URL and its cached reply in HttpUtil. */
public class BasicValue {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
