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
		SubjectModel list = new SubjectModel();
		list.subject = source.readString();
		list.score = source.readString();
		return list;
	}

	public SubjectModel[] newSubjectArray(int size) {
		return new SubjectModel[size];
	}
}
