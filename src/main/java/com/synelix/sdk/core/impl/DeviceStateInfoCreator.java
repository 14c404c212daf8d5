/*
 * Parcelable creator for ECDeviceStateInfo; the untyped createFromParcel and newArray delegate to
 * the typed methods below.
 */
package com.synelix.sdk.core.impl;

import android.os.Parcel;
import android.os.Parcelable;

class DeviceStateInfoCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel source) {
		return newDeviceStateInfo(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newDeviceStateInfoArray(size);
	}

	public ECDeviceStateInfo newDeviceStateInfo(Parcel source) {
		return new ECDeviceStateInfo(source);
	}

	/**
	 * The new array holds only nulls.
	 */
	public ECDeviceStateInfo[] newDeviceStateInfoArray(int size) {
		return new ECDeviceStateInfo[size];
	}
}
