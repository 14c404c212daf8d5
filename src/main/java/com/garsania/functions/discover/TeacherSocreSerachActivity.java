/*
 * Shows score records in an expandable list of ClassGroup entries inside a pull-down refresh view.
 * loadScores posts a paged request to "v1/score" handled by TeacherSearchResponseHandler.
 * listState carries the loading, refreshing and firstLoad flags and the paging counters that
 * onRefresh, onLoadMore and loadScores read and set. Tapping a subject row logs a MobclickAgent
 * event and opens ClassSocreListActivity with that record's scoreId. onCreate starts the first
 * load and then shows a class selection dialog.
 */
package com.garsania.functions.discover;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

public class TeacherSocreSerachActivity extends BaseActivity implements PullDownListView.RefreshListener{

	PullDownListView refreshListView;
	/**
	 * Paging state and flags shared by loadScores, onRefresh and onLoadMore; each page request
	 * reads its pageSize and currentPage.
	 */
	SettingsModel listState = new SettingsModel();
	ExpandableListView expandableListView;
	ScoreExpandableAdapter scoreAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_socreserach_list);
		initViews(savedInstanceState);
		initLoadingDialog(this);
		
		// The first request is sent before the selection dialog below is built.
		loadScores();
		
		{
			// Fills the dialog with two entries, "class+0" and "class+1".
			String[] strs = new String[2];
			for (int i = 0; i < strs.length; i++) {
				strs[i] = "class+" + i;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择班级");
			builder.setIcon(R.drawable.logo);
		    AlertDialog dialog = builder.create();
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setAttributes(lp);
			window.setGravity(Gravity.TOP|Gravity.LEFT);
			// The chosen entry goes to NoOpClickListener; with setCancelable(false), back presses
			// and outside taps do not close the dialog, only picking an item does.
			builder.setItems(strs,new NoOpClickListener(this));
			builder.setCancelable(false);
			builder.show();
		}
	}

	protected void initViews(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.titlebar_title)).setText("成绩查询");
		findViewById(R.id.titlebar_back).setOnClickListener(this);
		refreshListView = (PullDownListView) this.findViewById(R.id.pulldownlistview);
		refreshListView.setRefreshListioner(this);
		expandableListView = (ExpandableListView)findViewById(R.id.expandablelistview);
		// The adapter constructor attaches itself to expandableListView, so no separate setAdapter
		// call is made here.
		scoreAdapter = new ScoreExpandableAdapter(this,expandableListView);
	}
	
	
	
	@Override
	public void onClick(View v) {
		if(isFastClick()) return;
		switch (v.getId()) {
		case R.id.titlebar_back:
			TeacherSocreSerachActivity.this.finish();
			break;
		
		default:
			break;
		}
	}
	
	final void delayRefresh(){
		// Posts TeacherSearchRefreshTask on refreshListView to run 100 ms later, after the current
		// call has returned.
		refreshListView.postDelayed(new TeacherSearchRefreshTask(this), 100);
	}
	
	/**
	 * Groups are the ClassGroup entries in the list returned by getGroups, and children are each
	 * group's subjects. getGroups returns the live list, so changes made to it appear after
	 * notifyDataSetChanged.
	 */
	public class ScoreExpandableAdapter extends BaseExpandableListAdapter{
		private LayoutInflater inflater;
		private List<ClassGroup> groups = new ArrayList<TeacherSocreSerachActivity.ClassGroup>();
		
		public List<ClassGroup> getGroups() {
			return groups;
		}
		
		public ClassGroup getGroupItem(int groupPosition) {
			return groups.get(groupPosition);
		}
		
		public ScoreItem getChildItem(int groupPosition, int childPosition) {
			return groups.get(groupPosition).subjects.get(childPosition);
		}
		
		private TeacherSocreSerachActivity activity;
		
		public ScoreExpandableAdapter(TeacherSocreSerachActivity activity,ExpandableListView expandableListView){
			this.activity = activity;
			// Inflater used by both view holders to build fresh rows when no recycled view is
			// supplied.
			inflater = (LayoutInflater)activity.getSystemService(LAYOUT_INFLATER_SERVICE);
			expandableListView.setAdapter(this);
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChildItem(groupPosition, childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Every child reports id 0 and groups report their position; hasStableIds returns
			// false, so the list does not rely on these ids across changes.
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View view, ViewGroup viewgroup) {
			ChildViewHolder holder;
			// A recycled row carries its holder in its tag, set in the holder's initializer, so
			// only a null view inflates a new row.
			if(view == null)
				holder = new ChildViewHolder();
			else
				holder = (ChildViewHolder) view.getTag();
			holder.bind(groupPosition,childPosition);
			return  holder.childView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).subjects.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getGroupItem(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View view,
				ViewGroup viewgroup) {
			GroupViewHolder holder;
			if((view == null))
				holder = new GroupViewHolder();
			else 
				holder = (GroupViewHolder) view.getTag();
			holder.bind(groupPosition,isExpanded);
			return holder.groupView;
		}
		
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		
		public class GroupViewHolder {
			/**
			 * Field initializers and the instance block run at construction, so each holder
			 * inflates its own row and tags it before bind is first called.
			 */
			View groupView = inflater.inflate(
					R.layout.activity_message_socreserach_expandable_list_item_1, null);
			private TextView nameText;
			private View groupSplitBlock;
			private int groupIndex;
			{
				groupView.setTag(this);
				nameText = (TextView) groupView.findViewById(R.id.txt_classname);
				groupSplitBlock = groupView.findViewById(R.id.item_splite_block);
			}
			public void bind(int groupPosition,boolean isExpanded){
				groupIndex = groupPosition;
				ClassGroup group = getGroupItem(groupPosition);
				nameText.setText(group.className);
				// Shows the separator under collapsed groups only; for an expanded group the last
				// child's own separator takes that place.
				groupSplitBlock.setVisibility(isExpanded?View.GONE:View.VISIBLE);
			}
		}
		
		public class ChildViewHolder implements View.OnClickListener{
			View childView = inflater.inflate(
					R.layout.activity_message_socreserach_expandable_list_item_2, null);
			private View childSplitBlock;
			private TextView subjectText;
			private int groupPosition;
			private int childPosition;
			{
				childView.setTag(this);
				childSplitBlock = childView.findViewById(R.id.item_splite_block);
				subjectText = (TextView) childView.findViewById(R.id.txt_subject);
				childView.findViewById(R.id.rippleview).setOnClickListener(this);
			}
			public void bind(int groupPosition,int childPosition){
				this.groupPosition = groupPosition;
				this.childPosition = childPosition;
				ScoreItem scoreItem = getChildItem(groupPosition, childPosition);
				subjectText.setText(scoreItem.subjectName);
				// Separator only on the last child: with 3 subjects, childPosition 2 gives 3-1==2
				// and shows it, while positions 0 and 1 hide it.
				childSplitBlock.setVisibility(getChildrenCount(groupPosition)-1==childPosition?View.VISIBLE:View.GONE);
			}
			@Override
			public void onClick(View v) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("user_id", UserInfo.getUserId());
				map.put("id", getChildItem(groupPosition, childPosition).scoreId);
				MobclickAgent.onEvent(activity, "class_socre_detail", map);
				Intent intent = new Intent(activity, ClassSocreListActivity.class);
				intent.putExtra("id", getChildItem(groupPosition, childPosition).scoreId);
				activity.startActivity(intent);
			}
		}
	}
	
	/**
	 * 班级成绩列表
	 */
	public class ClassGroup {
		String className = "";
		List<ScoreItem> subjects = new ArrayList<ScoreItem>();
	}
	/**
	 * 班级成绩信息
	 */
	@SuppressWarnings("unused")
	public class ScoreItem {
		String courseId = "";
		String userId = "";
		/**
		 * The value sent as the "id" extra and as the analytics "id" when a subject row is tapped.
		 */
		String scoreId = "";
		String classId = "";
		String subjectName = "";
		int published = 0;
		String createTime = "";
		String updateTime = "";
		String className = "";
		int status = 1;
		int version = 1;
	}
	
	/**
	 * Created once with this activity, so every page request reuses the same handler instance.
	 */
	private JsonHttpResponseHandler scoreHandler = new TeacherSearchResponseHandler(this);
	
	/**
	 * Offline, this only shows a toast and ends a refresh. If refreshing or firstLoad is set,
	 * total, currentPage and loadedCount reset to 0 before the request.
	 */
	public void loadScores() {
		// When offline, delayRefresh still runs so the pull view leaves its refreshing state;
		// loading and firstLoad keep their values and no counters reset.
		if(!DateUtil.isNetworkConnected(this)){
			ToastUtil.show(this, "没有网络");
			listState.refreshing = false;
			delayRefresh();
			return;
		}
		// On a refresh or first load the counters restart, so currentPage 0 makes the request
		// below ask for page 1 and loadedCount counts from zero again.
		if (listState.refreshing || listState.firstLoad) {
			listState.total = 0;
			listState.currentPage = 0;
			listState.loadedCount = 0;
		}
		// Filter sent as a single JSON string field, limiting results to records whose status is
		// 1.
		listState.filter="{\"status\":1}";
		RequestParams p = new RequestParams();
		p.put("access-token", UserInfo.TokenInfo.getAccessToken());
		// per-page takes listState.pageSize as it stands; nothing in this class sets it.
		p.put("per-page", listState.pageSize);
		// Pages are 1-based and currentPage holds the last loaded page. currentPage 0 requests
		// page 1, and currentPage 2 requests page 3.
		p.put("page", listState.currentPage + 1);
		p.put("filter", listState.filter);
		// The request is a POST, and its response goes to scoreHandler.
		ApiClient.post("v1/score", p, scoreHandler);
	}

	@Override
	public void onRefresh() {
		// Skipped while listState.loading or refreshing is set.
		if (listState.loading)
			return;
		if (listState.refreshing)
			return;
		// Set before loadScores so its reset branch clears the paging counters; loadScores itself
		// clears the flag only on the offline path.
		listState.refreshing = true;
		loadScores();
	}

	@Override
	public void onLoadMore() {
		if (listState.loading)
			return;
		if (listState.refreshing)
			return;
		// Same guards as onRefresh, but refreshing is left unset, so loadScores keeps the paging
		// counters.
		loadScores();
	}
	
}
