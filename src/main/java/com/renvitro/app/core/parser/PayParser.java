/*
 * Adds one orderId string to SuperParser for a payment result.
 */
package com.renvitro.app.core.parser;

/**
 * 充值返回内容
 */
public class PayParser extends SuperParser {

	public String orderId;
}
