/*
 * An instant message of text or file type. The constructor is private, so the type is fixed at
 * creation through createECMessage. Body, id, sender, receiver, time and user data are filled in
 * afterwards through setters.
 */
package com.synelix.sdk.im;

import com.synelix.sdk.core.Response;

/**
 * 即时消息.
 */
public class ECMessage extends Response {

	public enum MessageType {
		TXT, FILE
	}

	private final MessageType type;
	/**
	 * Null until setBody is called.
	 */
	private ECMessageBody body;
	private String msgId;
	private String sender;
	private String receiver;
	private long msgTime;
	private String userData;

	private ECMessage(MessageType type) {
		this.type = type;
	}

	public static ECMessage createECMessage(MessageType type) {
		return new ECMessage(type);
	}

	public MessageType getType() {
		return type;
	}

	public ECMessageBody getBody() {
		return body;
	}

	public void setBody(ECMessageBody body) {
		this.body = body;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}
}
