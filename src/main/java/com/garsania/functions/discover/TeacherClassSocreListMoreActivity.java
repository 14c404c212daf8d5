/*
 * Shows per-subject figures for the score record whose id arrives in the starting Intent: each row
 * gives a subject name, an average and a pass rate. loadScores posts the access token to the score
 * endpoint for that id, and the reply goes to TeacherClassMoreResponseHandler. SubjectScoreAdapter
 * draws its SubjectAverage items through view holders kept as each row's tag. onClick finishes the
 * screen for titlebar_back or im_select.
 */
package com.garsania.functions.discover;

import android.content.Context;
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
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.ChatLog;
import com.garsania.util.DateUtil;
import com.garsania.widgets.ToastUtil;

import java.util.ArrayList;

public class TeacherClassSocreListMoreActivity extends BaseActivity {
	SubjectScoreAdapter adapter;
	private ListView listView;
	/**
	 * One handler, built with this activity, serves the request sent from onCreate.
	 */
	private JsonHttpResponseHandler responseHandler = new TeacherClassMoreResponseHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_classsocrelist_lsmore);

		initViews(savedInstanceState);
		initLoadingDialog(this);
		// The request is sent once the views, the adapter and the loading dialog exist.
		loadScores();
	}

	protected void initViews(Bundle savedInstanceState) {
		((TextView)findViewById(R.id.titlebar_title)).setText("成绩详情");
		findViewById(R.id.titlebar_back).setOnClickListener(this);

		listView = (ListView)findViewById(R.id.listview);
		// The adapter constructor attaches itself to listView.
		adapter = new SubjectScoreAdapter(this, listView);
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
	        case R.id.im_select: {
		        finish();
		        break;
	        }
        }
	}

	private void loadScores() {
        String id = getIntent().getStringExtra("id");	
		// A null or empty id returns silently, with no request and no message.
		if("".equals(id) || id==null) {
			return;
		}
		// Without network a toast is shown and nothing is sent; no retry follows.
		if (!DateUtil.isNetworkConnected(this)) {
			ToastUtil.showToast(this, "没有网络");
			return;
		}
		RequestParams params = new RequestParams();
		// Only the token's length is logged, not the token text.
		ChatLog.logInfo("TeacherClassSocreListMoreActivity", "getAccess_token=" +UserInfo.tokenInfo.getAccessToken().length());
        params.put("access-token", UserInfo.tokenInfo.getAccessToken());
        // The id forms the last path segment of the endpoint.
        ApiClient.post("v1/score/" + id, params, responseHandler);
	}

	/**
	 * passRate is displayed with a "%" suffix; for example, 85 shows as " 85%".
	 */
	public class SubjectAverage { // 平均值
		String subject = "";
		int average = 0;
		int passRate = 0;  
	}

	public class SubjectScoreAdapter extends BaseAdapter 
	{
		private LayoutInflater inflater;
		private TeacherClassSocreListMoreActivity activity;
		/**
		 * getCount, getItemAt and getView read this list; callers fill it through getItems and
		 * must then notify the adapter.
		 */
		private ArrayList<SubjectAverage> items = new ArrayList<SubjectAverage>();
		private ArrayList<String> titles = new ArrayList<String>();

		public SubjectScoreAdapter(TeacherClassSocreListMoreActivity activity, ListView listView) {
			this.activity = activity;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			listView.setAdapter(this);
		}

		public ArrayList<SubjectAverage> getItems() {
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

		public SubjectAverage getItemAt(int position) {
			// Positions come from the ListView and stay below getCount, so items.get stays in
			// range.
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SubjectScoreViewHolder holder = null;
			if (convertView == null) {
				holder = new SubjectScoreViewHolder();
			} else {
				// A recycled row carries its SubjectScoreViewHolder as the tag set in the holder
				// constructor.
				holder = (SubjectScoreViewHolder)convertView.getTag();
			}
			holder.bind(position);
			return holder.rootView;
		}

		public class SubjectScoreViewHolder implements View.OnClickListener {
			/**
			 * The field initializer inflates the row before the constructor body tags it.
			 */
			View rootView = inflater.inflate(R.layout.activity_discover_teacherscoremore_listview_itemview, null);
			TextView subjectText;
			TextView averageText;
			TextView numText;
			int position;

			public SubjectScoreViewHolder() {
				rootView.setTag(this);
				subjectText = (TextView)rootView.findViewById(R.id.listitem_subject);
				averageText = (TextView)rootView.findViewById(R.id.listitem_avg);
				numText = (TextView)rootView.findViewById(R.id.listitem_num);
			}

			public void bind(int position) {
				this.position = position;
				SubjectAverage item = getItemAt(position);
				subjectText.setText(" " + item.subject);
				// The average is an int, shown after a leading space, e.g. 72 displays as " 72".
				averageText.setText(" " + item.average);
				numText.setText(" " + item.passRate + "%");
			}

			@Override
			public void onClick(View v) {
			}
		}
	}

	/**
	 * A name and total with their ScoreEntry subject-and-score pairs, all held as strings.
	 */
	public class ScoreReport {
		String name = "";
		String total = "";
		ArrayList<ScoreEntry> entries = new ArrayList<ScoreEntry>();
	}

	public class ScoreEntry {
		String subject = "";
		String score = "";
	}

	public class MoreScoreQuery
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
}
