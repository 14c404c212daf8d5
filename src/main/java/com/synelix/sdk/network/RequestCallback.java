/*
 * Receives an asynchronous request's outcome: the response body or the failure.
 */
package com.synelix.sdk.network;

import com.synelix.sdk.error.SdkException;

/**
 * 描述: 请求结果回调接口.
 */
public interface RequestCallback {

	public void onSuccess(String result);

	public void onFailure(SdkException error);

}
