/*
 * Root checked exception of the safe package: YTCipherException and YTSignatureException extend
 * it, and each constructor only forwards to Exception.
 */
package com.brinevik.safe.exception;

/**
 * 安全异常总类（签名、加密等均属于安全异常）
 */
public class YTSafeException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public YTSafeException() {

	}

	public YTSafeException(String message, Throwable cause) {
		super(message, cause);

	}

	public YTSafeException(String message) {
		super(message);

	}

	public YTSafeException(Throwable cause) {
		super(cause);

	}

}
