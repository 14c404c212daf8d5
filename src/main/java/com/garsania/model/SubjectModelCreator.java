/*
 * Rebuilds SubjectModel objects from a Parcel for Android's Parcelable machinery. The two untyped
 * interface methods hand off to typed helpers, so code in this package can get SubjectModel
 * results without casting.
 */
package com.garsania.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads subject, then score; the writer must write them in that order.
 */
class SubjectModelCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return readSubject(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newSubjectArray(size);
	}

	public SubjectModel readSubject(Parcel source) {
		SubjectModel model = new SubjectModel();
		model.subject = source.readString();
		model.score = source.readString();
		return model;
	}

	public SubjectModel[] newSubjectArray(int size) {
		return new SubjectModel[size];
	}
}
