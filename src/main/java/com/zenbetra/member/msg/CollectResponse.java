/*
 * Serializable holder for one string flag, collectFlg, which reports whether a collect request
 * succeeded.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

/**
 * 描述：收藏是否成功.
 */
public class CollectResponse implements Serializable {

    private static final long serialVersionUID = -418667243611038973L;

    public String collectFlg;

    public String getCollectFlg() {
        return collectFlg;
    }

    public void setCollectFlg(String collectFlg) {
        this.collectFlg = collectFlg;
    }

}
