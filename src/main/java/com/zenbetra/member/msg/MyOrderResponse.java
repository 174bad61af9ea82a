/*
 * Read-only, Serializable group of one user's card orders at one venue; orderList holds MyFcOrder
 * rows.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.List;

/**
 * The orders of a user at one venue; status is a text such as "未付款".
 */
public class MyOrderResponse implements Serializable {
	private static final long serialVersionUID = 5218562756942053740L;
	private String venueName;
	private String status;
	private List<MyFcOrder> orderList;
	
	public String getVenueName() {
		return venueName;
	}
	public String getStatus() {
		return status;
	}
	public List<MyFcOrder> getOrderList() {
		return orderList;
	}
}
