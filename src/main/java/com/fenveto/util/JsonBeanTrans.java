/*
 * Wraps one shared Gson instance that turns JSON text into objects of a reflected Type and turns
 * objects back into text.
 */
package com.fenveto.util;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Turns JSON into beans and beans into JSON with Gson; the type says what to build or how to
 * write, generic arguments included (a TypeToken's getType()).
 */
public class JsonBeanTrans {
	/**
	 * Gson instances are thread-safe, so this one static copy serves every caller.
	 */
	private static final Gson GSON = new Gson();

	/**
	 * Returns null for empty text and for text that is not JSON of that type.
	 */
	public static Object json2bean(String json, Type type) {
		try {
			return GSON.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static String bean2json(Object bean, Type type) {
		return GSON.toJson(bean, type);
	}
}
