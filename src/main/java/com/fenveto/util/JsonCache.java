/*
 * Process-wide in-memory cache of JSON strings keyed by string, held in a static LRU cache that is
 * created on the first getInstance call.
 */
package com.fenveto.util;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

public class JsonCache {
	
	private static volatile JsonCache mInstance;
	private static LruCache<String, String> mMemoryCache;
	public static JsonCache getInstance(Context context){
		if (mInstance == null) {
			synchronized (JsonCache.class) {
				if (mInstance == null) {
					// The budget is a tenth of the heap limit, counted in characters because
					// sizeOf returns the string length; for example, a 268,435,456-byte limit
					// gives 26,843,545.
					final int cacheSize = (int)Runtime.getRuntime().maxMemory()/10;
					
					mMemoryCache = new LruCache<String,String>(cacheSize){
						@Override
						protected int sizeOf(String key, String value) {
							return value.length();
						}
					};
					mInstance = new JsonCache();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * 清除全部缓存
	 */
	public void clearCache(){
		if(mMemoryCache != null){
			mMemoryCache.evictAll();
		}
	}
	
	/**
	 * 将jsonString加入缓存
	 * @param key 缓存唯一键值
	 * @param jsonString json字符串
	 */
	public void addJsonToCache(String key,String jsonString){
		if(mMemoryCache == null)
			return ;
		// An existing key is never overwritten, so the first value stored stays until it is
		// evicted or cleared.
		if( !TextUtils.isEmpty(key) && 
			!TextUtils.isEmpty(jsonString) && 
			  getJsonFromCache(key)==null){
			mMemoryCache.put(key, jsonString);
		}
	}
	
	/**
	 * 从缓存中读取jsonString
	 * @param key 缓存唯一键值
	 * @return json字符串
	 */
	public String getJsonFromCache(String key){
		return mMemoryCache == null?null:mMemoryCache.get(key);
	}

}
