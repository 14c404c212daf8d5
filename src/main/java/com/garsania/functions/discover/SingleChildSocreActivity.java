/*
 * Shows one student's score sheet built only from data in the starting Intent: string extras for
 * title, name and total, plus a parcelable list of subject scores. initViews copies the strings
 * into the header views and loads the subject list into SingleScoreAdapter, which draws each
 * subject as a row with alternating background colors. Each row's view holder is stored as the row
 * view's tag, so recycled rows reuse their looked-up text views. The back button in the title bar
 * closes the screen.
 */
package com.garsania.functions.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.SubjectModel;

import java.util.ArrayList;

public class SingleChildSocreActivity extends BaseActivity {
	private SingleScoreAdapter adapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover_single_score);

		// initViews must run after setContentView, since every findViewById call needs the
		// inflated layout.
		initViews(savedInstanceState);
	}

	protected void initViews(Bundle savedInstanceState) {
		((TextView)findViewById(R.id.titlebar_title)).setText("成绩单");
		findViewById(R.id.titlebar_back).setOnClickListener(this);
		
		Intent intent=getIntent();
		String title=intent.getStringExtra("title");
		((TextView)findViewById(R.id.single_title)).setText(title);		
		
		String name=intent.getStringExtra("name");
		((TextView)findViewById(R.id.single_name)).setText(name);
		
		String sum=intent.getStringExtra("sum");
		((TextView)findViewById(R.id.single_sumscore)).setText(sum + "分");
		
		ArrayList<SubjectModel> subjects = intent.getParcelableArrayListExtra("subjects");
				
		listView = (ListView)findViewById(R.id.listview);
		// The adapter constructor sets itself as listView's adapter, so filling its list
		// afterwards is enough to show the rows.
		adapter = new SingleScoreAdapter(this, listView);
		// Clearing before addAll replaces the contents rather than appending, and
		// notifyDataSetChanged makes the ListView query getCount and getView again.
		adapter.getItems().clear();
		adapter.getItems().addAll(subjects);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {   // 重写父类方法
		// A click that isFastClick reports as too soon is dropped before the switch runs.
		if (isFastClick()) {
			return;
		}
		switch (v.getId()) {
   	        case R.id.titlebar_back: {
		        finish();
		        break;
	        }	       	        
        }
	}
	
	public class SingleScoreAdapter extends BaseAdapter 
	{
		private LayoutInflater inflater;
		private SingleChildSocreActivity activity;
		/**
		 * The list that getCount, getSubject and getView read; callers change it through getItems
		 * and must call notifyDataSetChanged afterwards.
		 */
		private ArrayList<SubjectModel> items = new ArrayList<SubjectModel>();

		public SingleScoreAdapter(SingleChildSocreActivity activity, ListView listView) {
			this.activity = activity;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			listView.setAdapter(this);
		}

		public ArrayList<SubjectModel> getItems() {
			return items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getSubject(position);
		}

		public SubjectModel getSubject(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleScoreViewHolder holder = null;
			// A non-null convertView is a recycled row whose tag already holds its holder, set in
			// the holder constructor.
			if (convertView == null) {
				holder = new SingleScoreViewHolder();
			} else {
				holder = (SingleScoreViewHolder)convertView.getTag();
			}
			holder.bind(position);
			return holder.rootView;
		}

		public class SingleScoreViewHolder {
			/**
			 * Field initializers run before the constructor body, so rootView already exists when
			 * the constructor calls setTag and findViewById on it.
			 */
			View rootView = inflater.inflate(R.layout.activity_discover_single_score_listview_item, null);
			TextView subjectText;
			TextView scoreText;
			int position;

			public SingleScoreViewHolder() {
				rootView.setTag(this);
				subjectText = (TextView)rootView.findViewById(R.id.listitem_subject);
				scoreText = (TextView)rootView.findViewById(R.id.listitem_score);
			}

			public void bind(int position) {
				this.position = position;
				// Even positions get single_score_bg2 and odd ones single_score_bg: position 0
				// uses bg2, position 1 uses bg, position 2 uses bg2 again.
				rootView.setBackgroundColor(SingleChildSocreActivity.this.getResources().getColor(position % 2 == 0 ? R.color.single_score_bg2 : R.color.single_score_bg));
				SubjectModel item = getSubject(position);
				// Both values are shown with a leading space, e.g. a score of 90 displays as "
				// 90".
				subjectText.setText(" " + item.subject);
				scoreText.setText(" " + item.score);
			}
		}
	}

}
