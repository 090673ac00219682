/*
 * Models a paged trade-detail response. coinDetailList is a Content page with paging counts and a
 * list of detail records. It starts as an empty Content, not null.
 */
package com.renvitro.app.core.parser;

import java.util.ArrayList;
import java.util.Date;

public class TradeDetailParser extends SuperParser{
	 public Content coinDetailList = new Content();
	 
	 public static class detail{
		 public String id;
		public String userId;
		public String tradeTitle;
		public String tradeNote;
		public long amount;
		public int tradeType;
		public int refId;	
		public int isDeleted;	
		public int detailType;	
		public Date gmtCreated;	
		public Date gmtModified;
		
	 }
	 
	 public static class Content{
		
		 public int pageNo;
		 public int pageSize;
		 public int totalCount;		
		 public ArrayList<detail> list = new ArrayList<detail>();
	 }
}
