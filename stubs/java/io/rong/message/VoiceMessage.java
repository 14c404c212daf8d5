package io.rong.message;

import io.rong.imlib.RongIMClient;

/** Stand-in for the chat service's voice message. */
public class VoiceMessage extends RongIMClient.MessageContent {
}
