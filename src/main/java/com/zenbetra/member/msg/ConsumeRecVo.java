/*
 * Serializable bean for one row of a consumption list: order, time, venue name and venue picture.
 * Each field is a plain string accessor pair with no checks.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

/**
 * 消费记录列表类.
 */
public class ConsumeRecVo implements Serializable {

    private static final long serialVersionUID = 6805212912020876405L;

    private String consumeOrder;

    /**
     * Kept as a string; no date format is imposed here, so the display text is whatever was set.
     */
    private String consumeTime;

    private String venueName;

    private String venuePicUrl;

    public String getConsumeOrder() {
        return consumeOrder;
    }

    public void setConsumeOrder(String consumeOrder) {
        this.consumeOrder = consumeOrder;
    }

    public String getConsumeTime() {
        return consumeTime;
    }

    public void setConsumeTime(String consumeTime) {
        this.consumeTime = consumeTime;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public String getVenuePicUrl() {
        return venuePicUrl;
    }

    public void setVenuePicUrl(String venuePicUrl) {
        this.venuePicUrl = venuePicUrl;
    }

}
