package com.synelix.sdk;

/**
 * 事件分发器. ControlManager只持有和释放它.
 */
public class EventDispatcher {
}
