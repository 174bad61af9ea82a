/*
 * Serializable bean pairing a venue picture URL with a list of ConsumeRecordDet entries. It has
 * plain getters and setters with no checks, so both fields stay null until set.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.List;

/**
 * 消费详细.
 */
public class ConsumeInfo implements Serializable {

    private static final long serialVersionUID = 6990009316959724254L;

    /**
     * 场馆图片URL.
     */
    private String venuePicUrl;

    /**
     * 消费详细列表.
     */
    private List<ConsumeRecordDet> crdList;

    public String getVenuePicUrl() {
        return venuePicUrl;
    }

    public void setVenuePicUrl(String venuePicUrl) {
        this.venuePicUrl = venuePicUrl;
    }

    /**
     * Returns the stored list itself, so a caller that edits it changes this object's contents.
     */
    public List<ConsumeRecordDet> getCrdList() {
        return crdList;
    }

    public void setCrdList(List<ConsumeRecordDet> crdList) {
        this.crdList = crdList;
    }
}
