/*
 * Exposes a page of recharge orders held in a private orders object. Its paging counts are
 * strings, converted to int on each getter call.
 */
package com.renvitro.app.core.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值历史订单返回对象解析类
 */
public class UserOrderListParser extends SuperParser {

	 private UserOrderListDataParser orders;

	 /**
	  * Needs orders to be set beforehand, since the field has no initializer here.
	  */
	 public List<UserOrderParser> getUserOrderList(){
		 return orders.list;
	 }
	 
	 public int getTotalCount(){
		 // Integer.valueOf parses the stored text, so "20" gives 20. Null or non-numeric text
		 // throws NumberFormatException.
		 return Integer.valueOf(orders.totalCount);
	 }
	 
	 public int getPageSize(){
		 return Integer.valueOf(orders.pageSize);
	 }
	 
	 public int getPageNo(){
		 return Integer.valueOf(orders.pageNo);
	 }
	 
	 private class UserOrderListDataParser{
		 
		 String totalCount;
		 
		 String pageSize;
		 
		 String pageNo;
		 
		 List<UserOrderParser> list = new ArrayList<UserOrderParser>();
		 
		 @Override
		 public String toString(){
			 return "totalCount:"+totalCount+pageSize+pageNo+"List: "+list.toString();
		 }
	 }

}
