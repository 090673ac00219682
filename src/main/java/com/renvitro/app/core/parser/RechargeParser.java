/*
 * Adds one payUrl string to SuperParser for a recharge result.
 */
package com.renvitro.app.core.parser;

/**
 * 充值返回内容
 */
public class RechargeParser extends SuperParser {

	public String payUrl;
}
