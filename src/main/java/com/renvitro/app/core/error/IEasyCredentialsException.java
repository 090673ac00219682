package com.renvitro.app.core.error;

/**
 * IEasyException subtype that only forwards a detail message to its parent.
 */
public class IEasyCredentialsException extends IEasyException {
	private static final long serialVersionUID = 1L;

	public IEasyCredentialsException(String detailMessage) {
		super(detailMessage);
	}
}
