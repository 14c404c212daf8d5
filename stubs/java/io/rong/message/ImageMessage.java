package io.rong.message;

import io.rong.imlib.RongIMClient;

/** Stand-in for the chat service's image message. */
public class ImageMessage extends RongIMClient.MessageContent {
}
