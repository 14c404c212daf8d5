/*
 * Parcelable snapshot of a device's state, built by ECDeviceImpl.getDeviceState; all fields are
 * final.
 */
package com.synelix.sdk.core.impl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备状态: VoIP帐号、是否已取得软交换地址及其连接信息.
 */
public class ECDeviceStateInfo implements Parcelable {
	public static final Parcelable.Creator CREATOR = new DeviceStateInfoCreator();

	private final String voipAccount;
	private final boolean connected;
	private final String connectInfo;

	public ECDeviceStateInfo(String voipAccount, boolean connected, String connectInfo) {
		this.voipAccount = voipAccount;
		this.connected = connected;
		this.connectInfo = connectInfo;
	}

	ECDeviceStateInfo(Parcel in) {
		// Reads in the order writeToParcel writes: account, the flag as 1 or 0, then connect info.
		this(in.readString(), in.readInt() == 1, in.readString());
	}

	public String getVoipAccount() {
		return voipAccount;
	}

	public boolean isConnected() {
		return connected;
	}

	public String getConnectInfo() {
		return connectInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(voipAccount);
		// The boolean is stored as an int; any value other than 1 reads back as false.
		dest.writeInt(connected ? 1 : 0);
		dest.writeString(connectInfo);
	}
}
