/*
 * Applies the choice from a sort dialog to the class score list: index 0 sorts the adapter's items
 * by descending sum, index 1 by ascending sum, and any other index changes nothing.
 */
package com.garsania.functions.discover;

import android.content.DialogInterface;

import java.util.Collections;

class SortOptionClickListener implements DialogInterface.OnClickListener {
	final TeacherClassSocreListActivity activity;
	
	SortOptionClickListener(TeacherClassSocreListActivity classScoreActivity) {
		activity = classScoreActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
        case 0:
            // The adapter's own list is sorted in place, so notifying it is enough to redraw.
            Collections.sort(activity.adapter.getItems(), new DescScoreComparator(this));
            activity.adapter.notifyDataSetChanged();
            break;
        case 1:
            Collections.sort(activity.adapter.getItems(), new AscScoreComparator(this));
            activity.adapter.notifyDataSetChanged();
            break;
        }
	}
}
