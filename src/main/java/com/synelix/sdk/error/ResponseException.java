/*
 * SDK exception for response parsing failures, optionally carrying a message.
 */
package com.synelix.sdk.error;

/**
 * 描述: 响应解析异常.
 */
public class ResponseException extends  SdkException {
	public ResponseException() {
	}

	public ResponseException(String detailMessage) {
		super(detailMessage);
	}
}
