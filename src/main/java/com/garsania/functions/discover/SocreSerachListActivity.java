/*
 * Fetches score records page by page and shows them as groups with child entries in an expandable
 * list inside a pull-down list that offers refresh and load-more. onCreate builds the views and
 * sends the first request; onRefresh and onLoadMore both end in loadScores, which posts paging and
 * filter parameters to the score endpoint with one shared response handler. searchState carries
 * the page counters and the loading, refreshing and firstLoad flags between these calls.
 * ScoreListAdapter reads ScoreGroup headers, each holding ScoreItem children, and tapping a child
 * opens a per-record score screen chosen by the user's role.
 */
package com.garsania.functions.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.SettingsModel;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.widgets.PullDownListView;
import com.garsania.widgets.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocreSerachListActivity extends BaseActivity implements PullDownListView.RefreshListener {

	ScoreListAdapter adapter;
	ExpandableListView expandableListView;
	PullDownListView pullDownListView;
	/**
	 * Holds paging counters and the loading, refreshing and firstLoad flags that onRefresh,
	 * onLoadMore and loadScores read and set.
	 */
	SettingsModel searchState = new SettingsModel();

	/**
	 * A single handler, built with this activity, receives the reply of every request this screen
	 * sends.
	 */
	private JsonHttpResponseHandler responseHandler = new ScoreSearchResponseHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_socreserach_list);

		initViews(savedInstanceState);
		// The loading dialog is set up before the first request goes out.
		initLoadingDialog(this);
		// Whether this first request resets paging depends on searchState's refreshing and
		// firstLoad flags.
		loadScores();
	}

	protected void initViews(Bundle savedInstanceState) {
		((TextView)findViewById(R.id.titlebar_title)).setText("成绩查询");
		findViewById(R.id.titlebar_back).setOnClickListener(this);

		pullDownListView = (PullDownListView)findViewById(R.id.pulldownlistview);
		// Registers this activity for the pull-down list's onRefresh and onLoadMore callbacks.
		pullDownListView.setRefreshListioner(this);

		expandableListView = (ExpandableListView)findViewById(R.id.expandablelistview);
		// The adapter constructor attaches itself to expandableListView.
		adapter = new ScoreListAdapter(this, expandableListView);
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
        }
	}

	final void scheduleRefresh() {
		// Posts a ScoreSearchRefreshTask on the pull-down view's queue to run 100 ms later;
		// loadScores uses it when there is no network.
		pullDownListView.postDelayed(new ScoreSearchRefreshTask(this), 100);
	}

	@Override
	public void onRefresh() {
		// A set loading or refreshing flag blocks any new request. refreshing also marks the
		// coming load as a refresh.
		if (searchState.loading) {
			return;
		}
		if (searchState.refreshing) {
			return;
		}

		// Setting refreshing before loadScores makes that call reset the page counters to the
		// first page.
		searchState.refreshing = true;
		loadScores();
	}

	@Override
	public void onLoadMore() {         
		// The same guards as onRefresh apply, but refreshing stays false, so unless firstLoad is
		// set the counters carry over and the request uses the current currentPage.
		if (searchState.loading) {
			return;
		}
		if (searchState.refreshing) {
			return;
		}

		loadScores();
	}

	private void loadScores() {
		// Without network a toast is shown and no request is sent. A refresh ends, so the next
		// one is taken.
		if (!DateUtil.isNetworkConnected(this)) {
			ToastUtil.showToast(this, "没有网络");
			searchState.refreshing = false;
			scheduleRefresh();
			return;
		}

		// A refresh (refreshing) or firstLoad resets paging. With currentPage back at 0, the
		// request asks for page 1.
		if (searchState.refreshing || searchState.firstLoad) {
			searchState.total = 0;
			searchState.currentPage = 0;
			searchState.loadedCount = 0;
		}

		// Every request sends the same JSON filter string asking for status 1.
		searchState.filter = "{\"status\":1}";

		RequestParams params = new RequestParams();
		// The access token comes from the global UserInfo.tokenInfo.
		params.put("access-token", UserInfo.tokenInfo.getAccessToken());
		// Page size comes from searchState.pageSize.
		params.put("per-page", searchState.pageSize);
		// The server page is 1-based: currentPage 0 sends page 1, and currentPage 2 sends page 3.
		params.put("page", searchState.currentPage + 1);
		params.put("filter", searchState.filter);
		// The reply goes to responseHandler.
		ApiClient.post("v1/score", params, responseHandler);
	}

	/**
	 * One header row of the expandable list: the className shown in the group view and the
	 * ScoreItem children listed under it.
	 */
	public class ScoreGroup {
		String className = "";
		List<ScoreItem> items = new ArrayList<ScoreItem>();
	}

	/**
	 * One child entry; the child view shows subjectName, and a tap sends id on to the next screen.
	 */
	public class ScoreItem {
		String courseId = "";
		String userId = "";
		String id = "";
		String classId = "";
		String subjectName = "";

		int published = 0;
		String createTime = "";

		String updateTime = "";
		String className = "";

		int status = 1;
		int pageSize = 1;
	}

	public class ScoreListAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;
		private SocreSerachListActivity activity;
		/**
		 * Every count and lookup method reads this list; callers fill it through getGroups and
		 * must then notify the adapter.
		 */
		private List<ScoreGroup> groups = new ArrayList<ScoreGroup>();

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChildAt(groupPosition, childPosition);
		}

		public ScoreListAdapter(SocreSerachListActivity activity, ExpandableListView listView) {
			this.activity = activity;
			inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			listView.setAdapter(this);
		}

		public List<ScoreGroup> getGroups() {
			return groups;
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).items.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getGroupAt(groupPosition);
		}

		public ScoreGroup getGroupAt(int groupPosition) {
			return groups.get(groupPosition);
		}

		public ScoreItem getChildAt(int groupPosition, int childPosition) {
			return groups.get(groupPosition).items.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Every child reports id 0, and hasStableIds returns false.
			return 0;
		}

		@Override	
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder holder = null;
			if (convertView == null) {
				holder = new GroupViewHolder();
			} else {
				// A recycled group view carries its GroupViewHolder as the tag set in the holder
				// constructor.
				holder = (GroupViewHolder)convertView.getTag();
			}
			holder.bind(groupPosition, isExpanded);
			return holder.rootView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder = null;
			if (convertView == null) {
				holder = new ChildViewHolder();
			} else {
				holder = (ChildViewHolder)convertView.getTag();
			}
			holder.bind(groupPosition, childPosition);
			return holder.rootView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		public class GroupViewHolder {
			View rootView = inflater.inflate(R.layout.activity_message_socreserach_expandable_list_item_1, null);
			TextView nameText;
			View divider;
			int groupPosition;

			public GroupViewHolder() {
				rootView.setTag(this);
				nameText = (TextView)rootView.findViewById(R.id.txt_classname);
				divider = rootView.findViewById(R.id.item_splite_block);
			}

			public void bind(int groupPosition, boolean isExpanded) {
				this.groupPosition = groupPosition;
				ScoreGroup group = getGroupAt(groupPosition);
				nameText.setText(group.className);
				// The divider under a group header shows only while the group is collapsed and
				// hides once it is expanded.
				divider.setVisibility(isExpanded ? View.GONE : View.VISIBLE);				
			}
		}

		public class ChildViewHolder implements View.OnClickListener {
			View rootView = inflater.inflate(R.layout.activity_message_socreserach_expandable_list_item_2, null);
			TextView subjectText;
			View divider;
			int groupPosition;
			int childPosition;

			public ChildViewHolder() {
				rootView.setTag(this);
				divider = rootView.findViewById(R.id.item_splite_block);
				subjectText = (TextView)rootView.findViewById(R.id.txt_subject);
				// The click listener sits on the rippleview child of the row, not on rootView
				// itself.
				rootView.findViewById(R.id.rippleview).setOnClickListener(this);
			}

			public void bind(int groupPosition, int childPosition) {
				this.groupPosition = groupPosition;
				this.childPosition = childPosition;
				ScoreItem item = getChildAt(groupPosition, childPosition);
				subjectText.setText(item.subjectName);
				// Only the last child of a group shows its divider: with 3 children, childPosition
				// 2 shows it while 0 and 1 hide it.
				divider.setVisibility((getChildrenCount(groupPosition) - 1 == childPosition) ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onClick(View v) {
				// Records an analytics event carrying the user id and the tapped item's id before
				// leaving the screen.
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", UserInfo.getUserId());
				map.put("id", getChildAt(groupPosition, childPosition).id);
				MobclickAgent.onEvent(activity, "class_socre_detail", map);
				
				Intent intent;
				// Role 2 opens TeacherClassSocreListActivity and every other role opens
				// ClassSocreListActivity; both receive the item id as the "id" extra.
				if(UserInfo.getRole()==2) {
					intent = new Intent(activity, TeacherClassSocreListActivity.class);
				} else {
					intent = new Intent(activity, ClassSocreListActivity.class);
				}
				intent.putExtra("id", getChildAt(groupPosition, childPosition).id);
				activity.startActivity(intent);
			}
		}
	}
}
