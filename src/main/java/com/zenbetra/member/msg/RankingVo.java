/*
 * A generic ranking page. The fields are public, and only typeName and other have setters, so
 * myself is assigned directly or by reflection.
 */
package com.zenbetra.member.msg;

import java.util.List;

/**
 * A ranking of one type: the user's own rows and the others', with rows of type T. Its JSON is
 * that of CurrenRankingResponse.
 */
public class RankingVo<T> {
	public String typeName;
	public List<T> myself;
	public List<T> other;
	
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public void setOther(List<T> other) {
		this.other = other;
	}
}
