/*
 * Builds REST URLs from the static account config: the base URL for the current scheme, a fixed
 * version segment, the item and the VoIP account. config must be assigned before any call.
 */
package com.synelix.sdk.core;

import com.synelix.sdk.common.NetStatusUtil;
import com.synelix.sdk.core.setup.AccountConfig;

/**
 * REST风格的URL拼接规则.
 */
public abstract class UrlBuilder {
	
	static AccountConfig config;
	
	public static StringBuilder buildUrl(String item) {
		return newBaseUrl().append(item).append("/").append(config.getVoipAccount());
	}
	
	public static final StringBuilder newBaseUrl() {
		StringBuilder baseUrl = new StringBuilder(config.getBaseUrl(getScheme()));
		baseUrl.append('/').append("2013-12-26").append('/');
		return baseUrl;
	}
	
	/**
	 * Uses http when NetStatusUtil says so for the SdkContext context, otherwise https.
	 */
	public final static String getScheme() { 
		return NetStatusUtil.useHttp(SdkContext.getInstance().getContext()) 
				? "http" : "https"; 
	}
	
}
