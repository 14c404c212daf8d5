/*
 * Holds the status code and message of a server reply and can travel in a Parcel through
 * ResponseCreator. Only a code that parses to zero counts as success.
 */
package com.synelix.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.synelix.sdk.log.Logger;

/**
 * response message model
 * 
 *
 */
public class Response implements Parcelable {
	/** the result if request failed . */
	public String statusCode;
	/** the message if request failed. */
	public String statusMsg;
	
	public void reset() {
		this.statusCode = null;
		this.statusMsg = null;
	}
	
	/**
	 * 是否有错误.
	 * @return 是否有错误：true 有错误 ， false 无错误.
	 */
	public boolean hasError() {
		// Starts as an error and clears only when statusCode parses to zero. Null or non-numeric
		// codes fall into the empty catch and stay errors, while "000" counts as success.
		boolean error = true;
		try {
			if (Integer.valueOf(statusCode) == 0) {
				error = false;
			}
		} catch (Exception e) {
		}
		return error;
	}
	
	public void logFailure() {
		// A null or empty code counts as an error but is not logged.
		if (!hasError() || TextUtils.isEmpty(statusCode)) {
			return;
		}
		Logger.error("ECSDK", "The request failed , Cause of failed :" + statusMsg + "(" + statusCode + ")");
	}
	
	public static final Parcelable.Creator<Response> CREATOR = new ResponseCreator();
	
	/**
	 * 构造函数.
	 */
	public Response() {}
	
	/**
	 * Fields must be read in the same order writeToParcel writes them.
	 */
	Response(Parcel in){
		statusCode = in.readString();
		statusMsg = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(statusCode);
		dest.writeString(statusMsg);
	}
}
