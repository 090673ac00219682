package com.renvitro.app.core.error;

/**
 * Base of the exceptions raised by the IEasy HTTP calls.
 */
public class IEasyException extends Exception {
	private static final long serialVersionUID = 1L;

	public IEasyException(String detailMessage) {
		super(detailMessage);
	}
}
