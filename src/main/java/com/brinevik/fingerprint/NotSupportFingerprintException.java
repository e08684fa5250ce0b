/*
 * An unchecked exception whose four constructors only pass an optional message and cause to
 * RuntimeException, so throwing it needs no throws clause.
 */
package com.brinevik.fingerprint;

public class NotSupportFingerprintException extends RuntimeException {

  public NotSupportFingerprintException() {
  }

  public NotSupportFingerprintException(String detailMessage) {
    super(detailMessage);
  }

  public NotSupportFingerprintException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public NotSupportFingerprintException(Throwable throwable) {
    super(throwable);
  }
}
