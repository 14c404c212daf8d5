/*
 * Rebuilds Response objects from a Parcel for Response.CREATOR. The untyped Creator methods
 * delegate to the typed helpers.
 */
package com.synelix.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

class ResponseCreator implements Parcelable.Creator {
	
	@Override
	public Object createFromParcel(Parcel source) {
		return createResponse(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newResponseArray(size);
	}
	
	public Response createResponse(Parcel source) {
		return new Response(source);
	}

	public Response[] newResponseArray(int size) {
		return new Response[size];
	}
	
}
