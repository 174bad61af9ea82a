/*
 * Serializable bean holding two counts for the user's mall, goods bought and goods sold, each as a
 * string.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;

/**
 * 描述：我的商城数据类.
 */
public class GoodVo implements Serializable{

    private static final long serialVersionUID = 5025471111577540466L;

    /**
     * 购买商品数量.
     */
    private String buyGoodsNum;

    /**
     * 出售商品数量.
     */
    private String sellGoodsNum;

    /**
     * Counts are strings, so callers must parse them before comparing or summing.
     */
    public String getBuyGoodsNum() {
        return buyGoodsNum;
    }

    public void setBuyGoodsNum(String buyGoodsNum) {
        this.buyGoodsNum = buyGoodsNum;
    }

    public String getSellGoodsNum() {
        return sellGoodsNum;
    }

    public void setSellGoodsNum(String sellGoodsNum) {
        this.sellGoodsNum = sellGoodsNum;
    }

}
