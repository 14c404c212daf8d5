/*
 * Orders class score items by descending sum; TeacherClassScoreResponseHandler sorts the parsed
 * students with it before filling its adapter, and comparing 80 with 95 returns 15, so 95 goes
 * first.
 */
package com.garsania.functions.discover;

import java.util.Comparator;

class ClassScoreDescComparator implements Comparator {
	final TeacherClassScoreResponseHandler outer;
	
	ClassScoreDescComparator(TeacherClassScoreResponseHandler parent) {
		outer = parent;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareScores((TeacherClassSocreListActivity.ClassScoreItem) o1, (TeacherClassSocreListActivity.ClassScoreItem) o2);
	}

	public int compareScores(TeacherClassSocreListActivity.ClassScoreItem o1, TeacherClassSocreListActivity.ClassScoreItem o2) {
        return o2.sum - o1.sum;
    }
}
