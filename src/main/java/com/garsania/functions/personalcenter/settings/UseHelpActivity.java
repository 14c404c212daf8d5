/*
 * Shows a scrolling list of help images, one picture per row, choosing between two fixed sets of
 * twenty drawables by the user's role. initViews picks the set once when the activity is created
 * and hands it to HelpImageAdapter, which only maps list positions to resource ids, so the list
 * length is the array length. The role is not read again, so a role change while the screen is
 * open does not switch the images.
 */
package com.garsania.functions.personalcenter.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.UserInfo;

public class UseHelpActivity extends BaseActivity {
	private ListView listView;
	private HelpImageAdapter adapter;
	/**
	 * Order in the array is display order; rows are shown top to bottom by index.
	 */
	static final Integer[] teacherHelpImages = new Integer[] {
			R.drawable.teacher_use_help_01, R.drawable.teacher_use_help_02,
			R.drawable.teacher_use_help_03, R.drawable.teacher_use_help_04,
			R.drawable.teacher_use_help_05, R.drawable.teacher_use_help_06,
			R.drawable.teacher_use_help_07, R.drawable.teacher_use_help_08,
			R.drawable.teacher_use_help_09, R.drawable.teacher_use_help_10,
			R.drawable.teacher_use_help_11, R.drawable.teacher_use_help_12,
			R.drawable.teacher_use_help_13, R.drawable.teacher_use_help_14,
			R.drawable.teacher_use_help_15, R.drawable.teacher_use_help_16,
			R.drawable.teacher_use_help_17, R.drawable.teacher_use_help_18,
			R.drawable.teacher_use_help_19, R.drawable.teacher_use_help_20 };

	static final Integer[] parentHelpImages = new Integer[] {
			R.drawable.parent_use_help_01, R.drawable.parent_use_help_02,
			R.drawable.parent_use_help_03, R.drawable.parent_use_help_04,
			R.drawable.parent_use_help_05, R.drawable.parent_use_help_06,
			R.drawable.parent_use_help_07, R.drawable.parent_use_help_08,
			R.drawable.parent_use_help_09, R.drawable.parent_use_help_10,
			R.drawable.parent_use_help_11, R.drawable.parent_use_help_12,
			R.drawable.parent_use_help_13, R.drawable.parent_use_help_14,
			R.drawable.parent_use_help_15, R.drawable.parent_use_help_16,
			R.drawable.parent_use_help_17, R.drawable.parent_use_help_18,
			R.drawable.parent_use_help_19, R.drawable.parent_use_help_20 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalcenter_settings_usehelp);

		initViews(savedInstanceState);
	}

	protected void initViews(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.titlebar_title)).setText("使用帮助");
		findViewById(R.id.titlebar_back).setOnClickListener(this);
		listView = ((ListView) findViewById(R.id.listview));
		// role 2 gets the teacher help pages
		if (UserInfo.getRole() == 2) {
			adapter = new HelpImageAdapter(this, teacherHelpImages);
		} else {
			// Every role other than 2, including 0 as set on logout, falls through to the parent
			// pages.
			adapter = new HelpImageAdapter(this, parentHelpImages);
		}
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		if (isFastClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		}
	}

	/**
	 * Keeps the array reference it is given, so the row count and images always match the chosen
	 * static array.
	 */
	class HelpImageAdapter extends BaseAdapter {
		private Integer[] images = new Integer[] {};
		private LayoutInflater inflater;

		public HelpImageAdapter(Context context, Integer[] imgs) {
			images = imgs;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		public Integer getImage(int position) {
			return images[position];
		}

		@Override
		public Object getItem(int position) {
			return getImage(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids because the shown code never changes the array while the
			// adapter lives.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view;
			// A null convertView means no recycled row is available, so a new ImageView is
			// inflated; otherwise the recycled one is reused and only its image is swapped.
			if (convertView == null) {
				view = (ImageView) inflater.inflate(
						R.layout.activity_personalcenter_settings_usehelp_itemview,
						null);
			} else {
				view = (ImageView) convertView;
			}
			try {
				// If setting the image throws, the exception is ignored and the row keeps whatever
				// image it already had.
				view.setImageResource(images[position]);
			} catch (Exception e) {
			}
			return view;
		}
	}

}
