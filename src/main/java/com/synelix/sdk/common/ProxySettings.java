/*
 * Reads the system-wide default http proxy.
 */
package com.synelix.sdk.common;

import android.net.Proxy;
import android.text.TextUtils;

import org.apache.http.HttpHost;

public class ProxySettings {

	/**
	 * 系统当前的http代理, 没有代理时为null.
	 */
	public static HttpHost getProxy() {
		String host = Proxy.getDefaultHost();
		// TextUtils.isEmpty treats null and "" alike, so either one gives null; otherwise the host
		// and the default port form the HttpHost.
		return TextUtils.isEmpty(host) ? null : new HttpHost(host, Proxy.getDefaultPort());
	}
}
