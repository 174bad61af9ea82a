/*
 * Holds one search entry: a nullable Long id that SearchDao fills in from the SQLite rowId after
 * insert, the search text, and a Date that SearchDao stores as epoch milliseconds. Only the full
 * constructor exists.
 */
package com.zenbetra.member.dao;

/**
 * 场馆搜索历史
 */
public class Search {

    /** 主键 */
    private Long id;
    /** 搜索词 */
    private String name;
    /** 搜索时间 */
    private java.util.Date createDate;

    public Search(Long id, String name, java.util.Date createDate) {
        this.id = id;
        this.name = name;
        this.createDate = createDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public java.util.Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(java.util.Date createDate) {
        this.createDate = createDate;
    }

}
