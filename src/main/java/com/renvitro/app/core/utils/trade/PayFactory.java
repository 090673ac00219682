/*
 * Holds payment constants and converts cash amounts between decimal strings and whole units at
 * RATE units per one; subclasses supply pay().
 */
package com.renvitro.app.core.utils.trade;

import java.text.DecimalFormat;

public abstract class PayFactory {

	public static final String SP_ID = "1";
	public static final int RATE = 100;
	
	//支付方式
	/**
	 * U币
	 */	
	public static final int PAY_TYPE_U = 1;
	/**
	 * 现金
	 */
	public static final int PAY_TYPE_CASH = 2;
	/**
	 * 银联
	 */
	public static final int PAY_TYPE_UNION = 3;
	
	// 充值类型
	public static final String HANDLER_RECHARGE = "ucoinHandler";
	
	// 交易模式
	/** 收入 */
	public static final int TRADE_MODE_EARN = 1;
	/** 支出 */
	public static final int TRADE_MODE_EXPENSE = 2;

	// 叫卖订单订单类型
	/** 即买即卖 */
	public static final int ORDER_TYPE_NOW = 1;
	/** 预约卖（IMU币类型） */
	public static final int ORDER_TYPE_DELAY = 2;
	
	/**
	 * Parses the decimal string and rounds to the nearest whole unit, e.g. "3.456" gives 345.6 and
	 * then 346; a non-numeric string throws NumberFormatException.
	 */
	public static long cashString2Long(String cash) {
		return Math.round(Double.valueOf(cash) * RATE);
	}
	
	/**
	 * Reverses the conversion with at most two decimals and no trailing zeros: 1250 gives "12.5",
	 * 1200 gives "12".
	 */
	public static String cashLong2String(long cash) {
		DecimalFormat df = new DecimalFormat("#.##");
		return df.format(cash / (RATE * 1.0));
	}
	
	public abstract void pay();
}
