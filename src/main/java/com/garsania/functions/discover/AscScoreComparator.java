/*
 * Orders class score items by ascending sum, as the second option of SortOptionClickListener;
 * compare subtracts the sums, so 80 against 95 gives -15 and 80 sorts first.
 */
package com.garsania.functions.discover;

import java.util.Comparator;

class AscScoreComparator implements Comparator {

	final SortOptionClickListener parent;
	
	AscScoreComparator(SortOptionClickListener listener) {
		parent = listener;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareScores((TeacherClassSocreListActivity.ClassScoreItem) o1, (TeacherClassSocreListActivity.ClassScoreItem) o2);
	}

	public int compareScores(TeacherClassSocreListActivity.ClassScoreItem o1, TeacherClassSocreListActivity.ClassScoreItem o2) {
        return o1.sum - o2.sum;
    }
}
