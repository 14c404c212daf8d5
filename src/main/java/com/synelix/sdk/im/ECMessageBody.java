package com.synelix.sdk.im;

/**
 * 消息体: 文本或文件.
 */
public abstract class ECMessageBody {
}
