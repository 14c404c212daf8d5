/*
 * Orders class score items by descending sum, as the first option of SortOptionClickListener;
 * compare returns o2.sum minus o1.sum, so 95 comes before 80.
 */
package com.garsania.functions.discover;

import java.util.Comparator;

class DescScoreComparator implements Comparator {
	final SortOptionClickListener parent;
	
	DescScoreComparator(SortOptionClickListener listener) {
		parent = listener;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareScores((TeacherClassSocreListActivity.ClassScoreItem) o1, (TeacherClassSocreListActivity.ClassScoreItem) o2);
	}

	public int compareScores(TeacherClassSocreListActivity.ClassScoreItem o1, TeacherClassSocreListActivity.ClassScoreItem o2) {
        return o2.sum - o1.sum;
    }
}
