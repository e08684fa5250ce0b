/*
 * Checked exception for signature failures; it extends YTSafeException, and each constructor hands
 * whatever message or cause it takes straight to that parent.
 */
package com.brinevik.safe.exception;

/**
 * 签名异常总类
 */
public class YTSignatureException extends YTSafeException {
	
	private static final long serialVersionUID = 1L;

	public YTSignatureException() {

	}

	public YTSignatureException(String message, Throwable cause) {
		super(message, cause);

	}

	public YTSignatureException(String message) {
		super(message);

	}

	public YTSignatureException(Throwable cause) {
		super(cause);

	}

}
