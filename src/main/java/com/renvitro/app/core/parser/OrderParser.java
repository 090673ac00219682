/*
 * Adds one order string to SuperParser for order responses.
 */
package com.renvitro.app.core.parser;

/**
 * 订单信息
 */
public class OrderParser extends SuperParser {

	public String order;
}
