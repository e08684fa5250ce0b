/*
 * Checked exception for encryption failures; it extends YTSafeException, so a catch of that type
 * also catches this one.
 */
package com.brinevik.safe.exception;

/**
 * 加密异常总类
 */
public class YTCipherException extends YTSafeException {

	private static final long serialVersionUID = 1L;

	public YTCipherException() {

	}

	public YTCipherException(String message, Throwable cause) {
		super(message, cause);

	}

	public YTCipherException(String message) {
		super(message);

	}

	public YTCipherException(Throwable cause) {
		super(cause);

	}

}
