/*
 * Base checked exception of the SDK, built with a message, a cause, or neither.
 */
package com.synelix.sdk.error;

/**
 * 描述: 自定义SDK异常类.
 */
public class SdkException extends Exception {

	public SdkException(String message) {
		super(message);
	}

	public SdkException(Throwable throwable) {
		super(throwable);
	}

	public SdkException() {
	}
}
