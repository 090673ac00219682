/*
 * A single recharge order record: mostly strings, plus a long money and an int moneyType.
 */
package com.renvitro.app.core.parser;

/**
 * 充值历史订单返回对象
 */
public class UserOrderParser extends SuperParser {


	public String id;
	
	public String userId;
	
	public String destId;
	
	public String orderNote;

	public String orderTitle;

	public String attributes;
	
	public long money;
	
	public String gmtCreated;
	
	public String gmtModified;
	
	public String isDeleted;
	
	public String orderStatus;
	
	public int moneyType;
	
	public String price;
	
	public String itemCount;
	
	@Override
	public String toString(){
		// Concatenates fields with no separators. It omits attributes, orderStatus, moneyType,
		// price and itemCount.
		return id+userId+destId+orderTitle+orderNote+money+gmtCreated+gmtModified+isDeleted;
	}
}
