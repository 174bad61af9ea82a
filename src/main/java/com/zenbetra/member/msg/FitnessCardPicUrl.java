/*
 * Serializable bean for one fitness card picture: its id, its URL, and a default-picture flag,
 * each held as a string.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

/**
 * 健身卡图片类.
 */
public class FitnessCardPicUrl implements Serializable {

    private static final long serialVersionUID = -5494513440739435115L;

    /**
     * 健身卡图片ID
     */
    private String fcpId;

    /**
     * 健身卡图片URL.
     */
    private String fcPicUrl;

    /**
     * 是否为默认图片.
     */
    private String isdefault;

    public String getFcpId() {
        return fcpId;
    }

    public void setFcpId(String fcpId) {
        this.fcpId = fcpId;
    }

    public String getFcPicUrl() {
        return fcPicUrl;
    }

    public void setFcPicUrl(String fcPicUrl) {
        this.fcPicUrl = fcPicUrl;
    }

    /**
     * A string flag, not a boolean; the values that mark the default picture are not defined here.
     */
    public String getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(String isdefault) {
        this.isdefault = isdefault;
    }

}
