/*
 * Shows the score list for one record whose id comes from the starting Intent, as numbered rows
 * each with a name and a total. loadScores posts to the score endpoint with that id appended and
 * hands the reply to TeacherClassScoreResponseHandler, while ClassScoreAdapter draws the rows.
 * Tapping a row opens SingleChildSocreActivity with the title field and that row's name, total and
 * subject list. The title bar button opens a dialog with two sort choices, and the more button
 * opens TeacherClassSocreListMoreActivity for the same id.
 */
package com.garsania.functions.discover;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.SubjectModel;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.ChatLog;
import com.garsania.util.DateUtil;
import com.garsania.widgets.ToastUtil;

import java.util.ArrayList;

public class TeacherClassSocreListActivity extends BaseActivity {
	ClassScoreAdapter adapter;
	private ListView listView;
	/**
	 * Starts empty; each row tap passes its current value on as the "title" extra.
	 */
	String title = "";

	private JsonHttpResponseHandler responseHandler = new TeacherClassScoreResponseHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_classsocrelist_ls);

		initViews(savedInstanceState);
		initLoadingDialog(this);
		loadScores();
	}

	protected void initViews(Bundle savedInstanceState) {
		((TextView)findViewById(R.id.titlebar_title)).setText("考试详情");
		findViewById(R.id.titlebar_back).setOnClickListener(this);

		listView = (ListView)findViewById(R.id.listview);
		adapter = new ClassScoreAdapter(this, listView);

		// The more button and the title bar button both route to this activity's onClick.
		findViewById(R.id.teacher_score_btn_more).setOnClickListener(this);

		findViewById(R.id.titlebar_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {   // 重写父类方法
		if (isFastClick()) {
			return;
		}
		switch (v.getId()) {
   	        case R.id.titlebar_back: {
		        finish();
		        break;
	        }	       
	        case R.id.titlebar_button: {
	        	// Two sort choices; the tapped index goes to SortOptionClickListener.
	        	String[] sortOptions = new String[] {
                        "按总分从高到低",
                        "按总分从低到高"};
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	builder.setIcon(R.drawable.logo);
                builder.setItems(sortOptions, new SortOptionClickListener(this));
                // With setCancelable(false), the back key and touches outside the dialog do not
                // dismiss it, so a choice must be tapped.
                builder.setCancelable(false);
        	    builder.show();
        	    break;
	        }
	        case R.id.teacher_score_btn_more: {
	        	// A null or empty id leaves the switch without opening anything; otherwise the
	        	// same id is forwarded.
	        	String id = getIntent().getStringExtra("id");
				if("".equals(id) || id==null) {
					break;
				}
	        	Intent intent = new Intent(this, TeacherClassSocreListMoreActivity.class);
	        	intent.putExtra("id", id); 
				// As the last case, it ends the switch without a break.
				startActivity(intent);
	        }
        }
	}

	private void loadScores() {
        String id = getIntent().getStringExtra("id");	
		// The id is logged before the check, so a null id is logged as "ID=null".
		ChatLog.logInfo("TeacherClassSocreListActivity", "ID=" + id);	
		// Without an id no request is sent and no message is shown, so the list stays empty.
		if("".equals(id) || id==null) {
			return;
		}
		// Without network only a toast appears; nothing is sent and no retry is scheduled.
		if (!DateUtil.isNetworkConnected(this)) {
			ToastUtil.showToast(this, "没有网络");
			return;
		}
		RequestParams params = new RequestParams();
        params.put("access-token", UserInfo.tokenInfo.getAccessToken());
        // The record id forms the last path segment, e.g. id "15" posts to "v1/score/15".
        ApiClient.post("v1/score/" + id, params, responseHandler);
	}

	/**
	 * One row: a name, an integer total, and the SubjectModel list later passed on as a parcelable
	 * extra.
	 */
	public class ClassScoreItem {
		String name = "";
		int sum = 0;
		ArrayList<SubjectModel> subjects = new ArrayList<SubjectModel>();
	}

	public class ScoreQuery
	{
		String courseId = "";
		String userId = "";
		String scoreId = "";
		String classId = "";
		String subjectName = "";
		int published = 0;
		String createTime = "";
		String updateTime = "";
		String className = "";
		int status = 1;
		int pageSize = 1;
	}
	
	public class ClassScoreAdapter extends BaseAdapter {
		private ArrayList<ClassScoreItem> items = new ArrayList<ClassScoreItem>();
		private LayoutInflater inflater;
		private TeacherClassSocreListActivity activity;

		public ClassScoreAdapter(TeacherClassSocreListActivity activity, ListView listView) {
			this.activity = activity;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			listView.setAdapter(this);
		}

		public ArrayList<ClassScoreItem> getItems() {
			return items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		public ClassScoreItem getItemAt(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClassScoreViewHolder holder = null;
			if (convertView == null) {
				holder = new ClassScoreViewHolder();
			} else {
				holder = (ClassScoreViewHolder)convertView.getTag();
			}
			holder.bind(position);
			return holder.rootView;
		}

		public class ClassScoreViewHolder implements View.OnClickListener {
			View rootView = inflater.inflate(R.layout.activity_discover_teacherscore_listview_itemview, null);
			TextView nameText;
			TextView sumText;
			int position;

			public ClassScoreViewHolder() {
				rootView.setTag(this);
				// Taps are caught on the ll_listitem child view and handled by this holder.
				rootView.findViewById(R.id.ll_listitem).setOnClickListener(this);
				nameText = (TextView)rootView.findViewById(R.id.listitem_name);
				sumText = (TextView)rootView.findViewById(R.id.listitem_sumscore);
			}

			public void bind(int position) {
				this.position = position;
				ClassScoreItem item = getItemAt(position);
				// Rows are numbered from 1: position 0 shows "1. " before the name, position 4
				// shows "5. ".
				nameText.setText((position + 1) + ". " + item.name);
				sumText.setText(item.sum + "分");
			}
			
			@Override
			public void onClick(View v) {				
				// Uses the position saved by the latest bind, so a recycled holder opens the row
				// it currently shows.
				ClassScoreItem item = getItemAt(position); 
				Intent intent = new Intent(activity, SingleChildSocreActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("name", item.name);
				// The total is sent as a string because SingleChildSocreActivity reads "sum" with
				// getStringExtra.
				intent.putExtra("sum", "" + item.sum);
				intent.putParcelableArrayListExtra("subjects", item.subjects);				
				activity.startActivity(intent);
			}
		}
	}
	
}
