/*
 * Plain holder for one cached row: a string key, a string payload and a long time value, each read
 * and written only through its getter and setter, and mapped to the CACHE_DATA table by
 * CacheDataDao.
 */
package com.zenbetra.member.dao;

/**
 * 网络数据缓存
 */
public class CacheData {

    /** 缓存键 */
    private String key;
    /** 缓存内容 */
    private String data;
    /** 写入时间（毫秒） */
    private long expired_time;

    public CacheData() {
    }

    public CacheData(String key, String data, long expired_time) {
        this.key = key;
        this.data = data;
        this.expired_time = expired_time;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getExpired_time() {
        return expired_time;
    }

    public void setExpired_time(long expired_time) {
        this.expired_time = expired_time;
    }

}
