/*
 * Soft-switch response. Server addresses are collected in arrival order, and only those with both
 * ip and port count. The first such address gives the switch address. All of them, plus p2p and
 * control, go into the connector XML handed on as connect info.
 */
package com.synelix.sdk.core.setup;

import android.text.TextUtils;

import com.synelix.sdk.core.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 软交换返回的服务地址.
 */
public class SoftSwitch extends Response {
	/**
	 * Arrival order decides which address getSwitchUrl returns.
	 */
	private final List<ServerAddress> addresses = new ArrayList<ServerAddress>();
	private String p2p;
	private String control;
	private String nwgid;

	public static class ServerAddress {
		private String ip;
		private String port;

		public void setIp(String ip) {
			this.ip = ip;
		}

		public void setPort(String port) {
			this.port = port;
		}

		boolean isValid() {
			// TextUtils.isEmpty treats null and empty alike, so an address missing either part is
			// skipped everywhere.
			return !TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port);
		}

		@Override
		public String toString() {
			return ip + ":" + port;
		}
	}

	public void addServerAddress(ServerAddress address) {
		addresses.add(address);
	}

	public void setP2p(String p2p) {
		this.p2p = p2p;
	}

	public void setControl(String control) {
		this.control = control;
	}

	public void setNwgid(String nwgid) {
		this.nwgid = nwgid;
	}

	public String getNetworkGroupId() {
		return nwgid;
	}

	/**
	 * 有带ip和端口的地址时可用.
	 */
	public boolean isAvailable() {
		// False when no address has both ip and port, including when none were added.
		return getSwitchUrl() != null;
	}

	/**
	 * 第一个带ip和端口的地址, ip:port.
	 */
	public String getSwitchUrl() {
		for (ServerAddress address : addresses) {
			if (address.isValid()) {
				return address.toString();
			}
		}
		return null;
	}

	/**
	 * 交给底层引擎的连接信息: 所有地址及p2p、control服务.
	 */
	public String getConnectInfo() {
		StringBuilder xml = new StringBuilder("<connector>");
		for (ServerAddress address : addresses) {
			if (address.isValid()) {
				// Values are appended as they are. For example, ip a, port 1 and p2p p give
				// <connector><server><ip>a</ip><port>1</port></server><p2p>p</p2p></connector>.
				xml.append("<server><ip>").append(address.ip).append("</ip><port>").append(address.port).append("</port></server>");
			}
		}
		// p2p and control are left out when null, but not when empty.
		if (p2p != null) {
			xml.append("<p2p>").append(p2p).append("</p2p>");
		}
		if (control != null) {
			xml.append("<control>").append(control).append("</control>");
		}
		return xml.append("</connector>").toString();
	}
}
