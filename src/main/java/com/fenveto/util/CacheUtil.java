/*
 * Stores and reads string payloads in a local greenDAO table keyed by a string, using the session
 * that MyApplication provides.
 */
package com.fenveto.util;

import android.content.Context;

import com.zenbetra.member.MyApplication;
import com.zenbetra.member.dao.CacheData;
import com.zenbetra.member.dao.CacheDataDao;
import com.zenbetra.member.dao.DaoSession;

public class CacheUtil {

	public static void saveCache(Context ctx, String key, String data){
		DaoSession daoSession = MyApplication.getDaoSession(ctx);
		CacheDataDao cacheDataDao = daoSession.getCacheDataDao();
		// Deleting first makes a save replace any earlier row with the same key, so the insert
		// does not clash with it.
		cacheDataDao.deleteByKey(key);
		CacheData cacheData = new CacheData();
		cacheData.setData(data);
		cacheData.setKey(key);
		// This stamps the time of saving. getCache never reads it and returns the data whatever
		// its age.
		cacheData.setExpired_time(System.currentTimeMillis());
		cacheDataDao.insert(cacheData);
	}
	
	public static String getCache(Context ctx, String key){
		DaoSession daoSession = MyApplication.getDaoSession(ctx);
		CacheDataDao cacheDataDao = daoSession.getCacheDataDao();
		// load returns null when no row has this key, and getCache then returns null.
		CacheData cache = cacheDataDao.load(key);
		if(cache != null)
			return cache.getData();
		
		return null;
	}
}
