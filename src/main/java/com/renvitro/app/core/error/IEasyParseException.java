package com.renvitro.app.core.error;

/**
 * Another IEasyException subtype, likewise only forwarding its detail message.
 */
public class IEasyParseException extends IEasyException {
	private static final long serialVersionUID = 1L;

	public IEasyParseException(String detailMessage) {
		super(detailMessage);
	}
}
