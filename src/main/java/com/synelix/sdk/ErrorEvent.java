/*
 * Immutable pair of error code and message, set once in the constructor and only read through the
 * getters.
 */
package com.synelix.sdk;

/**
 * 错误事件: 错误码与错误描述, 由EventListener.onError在主线程收到.
 */
public class ErrorEvent {
	private final String code;
	private final String message;

	public ErrorEvent(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
