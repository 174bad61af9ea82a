/*
 * Holds one tag per instance and forwards messages at four levels to android.util.Log under that
 * tag.
 */
package com.fenveto.util;

import android.util.Log;

/** A tagged logger over android.util.Log. */
public class MyLogger {
	private String mTag;

	private MyLogger(String tag) {
		mTag = tag;
	}

	/**
	 * Every call builds a new instance; none is cached per tag.
	 */
	public static MyLogger getLogger(String tag) {
		return new MyLogger(tag);
	}

	public void d(String msg) {
		Log.d(mTag, msg);
	}

	public void i(String msg) {
		Log.i(mTag, msg);
	}

	public void w(String msg) {
		Log.w(mTag, msg);
	}

	public void e(String msg) {
		Log.e(mTag, msg);
	}
}
