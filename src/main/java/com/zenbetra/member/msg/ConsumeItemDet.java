/*
 * Serializable bean for one consumed item: its name, a remote picture URL, a local URL, and a
 * count. Every field is a plain string set and read through accessors.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

/**
 * 消费明细类.
 */
public class ConsumeItemDet implements Serializable {

    private static final long serialVersionUID = 5411376402211298189L;

    private String itemDetName;
    private String itemDetPicUrl;
    private String itemDetLocalUrl;
    /**
     * Held as a string rather than a number, so callers must parse it before doing arithmetic.
     */
    private String consumeCount;


    public String getItemDetName() {
        return itemDetName;
    }

    public void setItemDetName(String itemDetName) {
        this.itemDetName = itemDetName;
    }

    public String getItemDetPicUrl() {
        return itemDetPicUrl;
    }

    public void setItemDetPicUrl(String itemDetPicUrl) {
        this.itemDetPicUrl = itemDetPicUrl;
    }

    public String getItemDetLocalUrl() {
        return itemDetLocalUrl;
    }

    public void setItemDetLocalUrl(String itemDetLocalUrl) {
        this.itemDetLocalUrl = itemDetLocalUrl;
    }

    public String getConsumeCount() {
        return consumeCount;
    }

    public void setConsumeCount(String consumeCount) {
        this.consumeCount = consumeCount;
    }

}
