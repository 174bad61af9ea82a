/*
 * Groups two lists of MyOrderResponse, one under the pay name and one under the no-pay name, into
 * one serializable object.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.List;

public class OrderDetail implements Serializable {
	private static final long serialVersionUID = 7615601255651923047L;
	private List<MyOrderResponse> payorderList;
	private List<MyOrderResponse> noPayorderList;
	public List<MyOrderResponse> getPayorderList() {
		return payorderList;
	}
	/**
	 * Nothing here checks which list an order goes into; each setter stores the given reference
	 * unchanged.
	 */
	public void setPayorderList(List<MyOrderResponse> payorderList) {
		this.payorderList = payorderList;
	}
	public List<MyOrderResponse> getNoPayorderList() {
		return noPayorderList;
	}
	public void setNoPayorderList(List<MyOrderResponse> noPayorderList) {
		this.noPayorderList = noPayorderList;
	}
}
