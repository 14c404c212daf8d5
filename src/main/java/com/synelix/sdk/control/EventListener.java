/*
 * Callback interface through which the SDK reports each error as an ErrorEvent.
 */
package com.synelix.sdk.control;

import com.synelix.sdk.ErrorEvent;

/**
 * SDK事件监听, 在主线程回调.
 */
public interface EventListener {

	void onError(ErrorEvent event);
}
