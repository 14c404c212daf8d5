/*
 * SDK exception that pairs its message with an integer error code, returned by getErrorCode.
 */
package com.synelix.sdk.error;

/**
 * 描述: 自定义带错误码异常类.
 */
public class CodedException extends SdkException {

	private final int errorCode;

	public CodedException(String detailMessage, int code) {
		super(detailMessage);
		errorCode = code;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
