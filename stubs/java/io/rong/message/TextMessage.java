/*
 * Holds text fixed at construction.
 */
package io.rong.message;

import io.rong.imlib.RongIMClient;

/** Stand-in for the chat service's text message. */
public class TextMessage extends RongIMClient.MessageContent {
	private final String content;

	public TextMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
