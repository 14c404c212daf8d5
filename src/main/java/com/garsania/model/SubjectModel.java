/*
 * Parcelable pair of subject name and score, both text.
 */
package com.garsania.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One subject and its score, passed between screens as a Parcelable.
 */
public class SubjectModel implements Parcelable {
	public static final Parcelable.Creator CREATOR = new SubjectModelCreator();

	public String subject = "";
	public String score = "";

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written subject first, then score; whatever reads the parcel back must read the two
		// strings in the same order.
		dest.writeString(subject);
		dest.writeString(score);
	}
}
