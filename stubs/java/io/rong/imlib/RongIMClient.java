/*
 * Models a connect callback with an integer error code, and a conversation record whose getters
 * return its constructor values.
 */
package io.rong.imlib;

/** Stand-in for the chat service's client types that the app uses (the chat service can't be had). */
public class RongIMClient {

	public interface ConnectCallback {
		void onSuccess(String userId);

		void onError(ErrorCode errorCode);

		class ErrorCode {
			private final int value;

			public ErrorCode(int value) {
				this.value = value;
			}

			public int getValue() {
				return value;
			}
		}
	}

	public abstract static class MessageContent {
	}

	public static class Conversation {
		final String targetId;
		MessageContent latestMessage;
		long sentTime;
		int unreadMessageCount;

		public Conversation(String targetId, MessageContent latestMessage, long sentTime, int unreadMessageCount) {
			this.targetId = targetId;
			this.latestMessage = latestMessage;
			this.sentTime = sentTime;
			this.unreadMessageCount = unreadMessageCount;
		}

		public String getTargetId() {
			return targetId;
		}

		public MessageContent getLatestMessage() {
			return latestMessage;
		}

		public long getSentTime() {
			return sentTime;
		}

		public int getUnreadMessageCount() {
			return unreadMessageCount;
		}
	}
}
