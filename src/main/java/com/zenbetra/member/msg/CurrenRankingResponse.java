/*
 * Serializable response carrying a type name and two raw lists of interaction data, one for the
 * user and one for others, exposed through plain accessors.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：好友互动返回类.
 */
public class CurrenRankingResponse implements Serializable {

    private static final long serialVersionUID = -6764553688670369568L;

    /**
     * 类型名称.
     */
    public String typeName;

    /**
     * 自己好友互动数据.
     */
    public List myself;

    /**
     * 他人好友互动数据.
     */
    public List other;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * A raw List, so element types are unchecked and callers must cast each entry to the type they
     * expect.
     */
    public List getMyself() {
        return myself;
    }

    public void setMyself(List myself) {
        this.myself = myself;
    }

    public List getOther() {
        return other;
    }

    public void setOther(List other) {
        this.other = other;
    }

}
