/*
 * Read-only, Serializable plan detail, so it can pass between screens. plan and projects describe
 * the plan; goodsName, des and productType are text for the order.
 */
package com.zenbetra.member.msg;

import java.io.Serializable;
import java.util.List;

/**
 * A health plan with its projects, and the order details that paying for it needs; the reply of
 * healthBank/getPlanDetail.
 */
public class HealthDetailVo implements Serializable {
	private static final long serialVersionUID = -5909023086933712803L;
	private HealthPlan plan;
	private List<HealthPlanProject> projects;
	private String goodsName;
	private String des;
	private String productType;
	
	public HealthPlan getPlan() {
		return plan;
	}
	public List<HealthPlanProject> getProjects() {
		return projects;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public String getDes() {
		return des;
	}
	public String getProductType() {
		return productType;
	}
}
