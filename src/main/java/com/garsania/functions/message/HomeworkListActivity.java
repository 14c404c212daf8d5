/*
 * Shows homework grouped under expandable headers inside a pull-down list, loading pages from
 * v1/homework with the access token and no filter. onCreate, pull-down, pull-up and a publish
 * result all call loadHomework, which reads and resets the shared SettingsModel paging state
 * before posting with requestCallback. GroupedListAdapter exposes its GroupModel list through
 * getGroups; each group holds the HomeWork items shown as its children. Tapping a child logs an
 * analytics event and opens HomeworkTextActivity with that homework's id.
 */
package com.garsania.functions.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.GroupModel;
import com.garsania.model.HomeWork;
import com.garsania.model.SettingsModel;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.util.PrefsStore;
import com.garsania.widgets.PullDownListView;
import com.garsania.widgets.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @description: 家庭作业
 *
 */
public class HomeworkListActivity extends BaseActivity implements PullDownListView.RefreshListener{

	ExpandableListView listView;
	GroupedListAdapter adapter;
	PullDownListView pullDownListView;
	
	/**
	 * Paging and flag state read by onRefresh, onLoadMore and loadHomework: refreshing, loading,
	 * firstLoad, total, currentPage, loadedCount and pageSize.
	 */
	SettingsModel state = new SettingsModel();
	
    /**
     * One handler is built at field init and reused for every page request.
     */
    private com.loopj.android.http.JsonHttpResponseHandler requestCallback = new HomeworkListResponseHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		
		// 加载布局文件
		setContentView(R.layout.activity_message_homework_list);
		
		// 初始化资源
		initViews(savedInstanceState);
		
		// 初始化遮罩
		initLoadingDialog(this);
		
		// 读取数据
		loadHomework();
	}
	
	/**
	 * Must run before loadHomework in onCreate, because the no-network branch posts to
	 * pullDownListView.
	 */
	protected void initViews(Bundle savedInstanceState) {
		// 初始化Title标题控件
		((TextView)findViewById(R.id.titlebar_title)).setText("家庭作业");
		findViewById(R.id.titlebar_back).setOnClickListener(this);
		
		pullDownListView = (PullDownListView) findViewById(R.id.pulldownlistview);
		pullDownListView.setRefreshListioner(this);
		// 初始化列表控件
		listView = (ExpandableListView) findViewById(R.id.expandablelistview);
		adapter = new GroupedListAdapter(this, listView);
		// 只有角色为2时显示发布入口
		if(UserInfo.getRole() == 2){
			findViewById(R.id.titlebar_edit).setVisibility(View.VISIBLE);
			findViewById(R.id.titlebar_edit).setOnClickListener(this);
		}
		else{
			findViewById(R.id.titlebar_edit).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.titlebar_edit:
			publishHomework();
			break;
		default:
			break;
		}		
	}
	
	
	/**
	 * Logs a publish_homework analytics event with the user id, then opens the publish screen with
	 * request code 1.
	 */
	private void publishHomework(){
		// 统计
		Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", UserInfo.getUserId());
        com.umeng.analytics.MobclickAgent.onEvent(this, "publish_homework", map);
        
        Intent toPublish = new Intent(this, PublishHomeWorkActivity.class);
		startActivityForResult(toPublish, 1);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a publish result of 1 reloads from page 1. super.onActivityResult runs for every
        // result, including that one.
        if (1 == requestCode && 1 == resultCode) {
            //下拉刷新
    	    state.refreshing = true;
            loadHomework();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * 
	 * @description: 延迟100毫秒执行刷新任务
	 */
	final void refreshDelayed() {
        // Posts HomeworkListRefreshRunnable on the list view's queue to run on the UI thread about
        // 100 ms later.
        pullDownListView.postDelayed(new HomeworkListRefreshRunnable(this), 100);
	}
	
	@Override
	public void onRefresh() {
		// While loading or refreshing is set, the pull is ignored. refreshing is set before
		// loading, so repeated pulls send one request until the flag is cleared.
		if (state.loading || state.refreshing) return;
		state.refreshing = true;
		loadHomework();
	}

	@Override
	public void onLoadMore() {
		// refreshing stays unset, so paging continues from state.currentPage instead of
		// resetting.
		if (state.loading || state.refreshing) return;
		loadHomework();
	}

	private void loadHomework(){
		// Without a network only a toast is shown; the pull is ended so a later one can load.
		if(!DateUtil.isNetworkConnected(this)){
		    // 没有网络就不加载数据
		    ToastUtil.show(this, "没有网络");
		    state.refreshing = false;
		    refreshDelayed();
		}
	    else{
		    // A reset here also zeroes loadedCount, which the other list screen does not touch.
		    if (state.refreshing || state.firstLoad) {
	            state.total = 0;
	            state.currentPage = 0;
	            state.loadedCount = 0;
	        }
	        
	        // Unlike the v2 list, no filter parameter is sent, so the server's default set is
	        // requested.
	        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
	        params.put("access-token", UserInfo.tokenInfo.getAccessToken());
	        params.put("per-page", state.pageSize);
	        // Page is state.currentPage + 1, so currentPage 0 requests page 1.
	        params.put("page", state.currentPage + 1);
	        // Both a reset reload and a next-page load go through this one call, told apart only
	        // by the page value.
	        ApiClient.post("v1/homework", params, requestCallback);
		}
	}
	
	
	
	/**
	 * 
	 * @description: 分组适配器
	 */
	public class GroupedListAdapter extends BaseExpandableListAdapter{
		
		private HomeworkListActivity activity;
		/**
		 * Group list filled through getGroups. Each GroupModel carries a title and its items list
		 * of HomeWork.
		 */
		private List<GroupModel> groups;
		private LayoutInflater inflater;
		
		public GroupedListAdapter(HomeworkListActivity activity, ExpandableListView listView) {
			super();
			this.groups = new ArrayList<GroupModel>();			
			this.activity = activity;
			this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			listView.setAdapter(this);
		}

		/**
		 * 
		 * @description: 获得作业信息
		 */
		public List<GroupModel> getGroups() {
		    return groups;
		}
		
		/**
		 * 
		 * @description: 获得作业信息的个数
		 * @see android.widget.ExpandableListAdapter#getGroupCount()
		 */
		@Override
		public int getGroupCount() {
		    return groups.size();
		}
		
		/**
		 * 
		 * @description: 获得分组子项的个数
		 * @param groupPosition 分组实际的位置
		 * @see android.widget.ExpandableListAdapter#getChildrenCount(int)
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
		    // Throws if groupPosition is outside groups, so the list view must be notified
		    // whenever groups changes.
		    return groups.get(groupPosition).items.size();
		}
		
		/**
		 * 
		 * @description: 根据索引获得分组的对象
		 */
		public GroupModel groupAt(int groupPosition) {
		    return groups.get(groupPosition);
		}
		
		/**
		 * 
		 * @description: 根据分组、子项索引获得相应的作业对象
		 */
		public HomeWork childAt(int groupPosition, int childPosition) {
		    // Children are read directly from the group's items list by index, with no copy.
		    return groups.get(groupPosition).items.get(childPosition);
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
		    return childAt(groupPosition, childPosition);
		}
		@Override
		public Object getGroup(int groupPosition) {
		    return groupAt(groupPosition);
		}
		@Override
		public long getGroupId(int groupPosition) {
		    return groupPosition;
		}
		@Override
		public long getChildId(int groupPosition, int childPosition) {
		    // Every child gets id 0, and hasStableIds is false, so the list view does not rely on
		    // ids.
		    return 0;
		}
		@Override
		public boolean hasStableIds() {
		    return false;
		}
	
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder ;
			// A null convertView means a new holder that inflates and tags its own row; otherwise
			// the tagged holder is reused.
			if(convertView == null){
				holder =new GroupHolder();
			}
			else{
				holder= (GroupHolder) convertView.getTag();
			}
			holder.bind(groupPosition, isExpanded);
			return holder.rowView;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder holder ;
			if(convertView == null){
				holder =new ChildHolder();
			}
			else{
				holder= (ChildHolder) convertView.getTag();
			}
			holder.bind(groupPosition, childPosition);
			return holder.rowView;
		}
	
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children report as not selectable; taps are handled by the rippleview listener that
			// ChildHolder sets.
			return false;
		}
		
		public class GroupHolder{
			View rowView;
			int groupPosition;
			
			TextView titleView;
			View dividerView;
			
			ImageView arrowView;

			public GroupHolder() {
				rowView = inflater.inflate(R.layout.activity_message_homework_expandable_list_item_1, null); 
		        
		        rowView.setTag(this);
		        
		        titleView = (TextView) rowView.findViewById(R.id.txt_groupname);
		        dividerView = rowView.findViewById(R.id.item_splite_block);
		        arrowView = (ImageView) rowView.findViewById(R.id.img_more);
			}
			
		    public void bind(int groupPosition, boolean isExpanded) {
				this.groupPosition = groupPosition;
				
				GroupModel group = groupAt(groupPosition);
				titleView.setText(group.title);
				// When expanded, the divider is hidden and the arrow points up; when collapsed,
				// the divider shows and the arrow uses more2.
				dividerView.setVisibility(isExpanded? View.GONE: View.VISIBLE);
				arrowView.setImageResource(isExpanded? R.drawable.moreup:R.drawable.more2);
		    }
		}
		
		public class ChildHolder implements View.OnClickListener {
			View rowView;
			int groupPosition;
			int childPosition;
			View dividerView;
			ImageView iconView;
			TextView subjectView;
			TextView dateView;
			TextView descView;
			
			public ChildHolder() {
		        rowView = inflater.inflate(R.layout.activity_message_homework_expandable_list_item_2, null); 
		        rowView.setTag(this);
		        
		        dividerView = rowView.findViewById(R.id.item_splite_block);
		        iconView = (ImageView) rowView.findViewById(R.id.img_subject);
		    	subjectView = (TextView) rowView.findViewById(R.id.txt_subject);
		    	dateView = (TextView) rowView.findViewById(R.id.txt_complate_date);
		    	descView = (TextView) rowView.findViewById(R.id.txt_sub_desc);
		    	
		    	// 点击该区域才能触发事件
		    	View rippleView = rowView.findViewById(R.id.rippleview);
		    	rippleView.setOnClickListener(this);
		        
			}
			
			public void bind(int groupPosition, int childPosition) {
				this.groupPosition = groupPosition;
				this.childPosition = childPosition;
				
				HomeWork child = childAt(groupPosition, childPosition);
				
				// 显示图标
				Integer resId = PrefsStore.subjectIcons.get(child.subjectName);
				if (null != resId) {
					iconView.setImageResource(resId);
				} else {
					iconView.setImageResource(R.drawable.other);
				}
				// 显示内容信息
				dateView.setText(child.stimeText);
				subjectView.setText(child.subjectName);
				descView.setText(child.content);
									
				// The divider shows only under the last child. With 3 children, position 2 gives 3
				// - 1 == 2, so it is visible; positions 0 and 1 hide it.
				dividerView.setVisibility(getChildrenCount(groupPosition) - 1 == childPosition ? View.VISIBLE:View.GONE);
		    }

			@Override
			
			public void onClick(View v) {
				// 统计
				Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", UserInfo.getUserId());
                map.put("id", childAt(groupPosition, childPosition).id);
                com.umeng.analytics.MobclickAgent.onEvent(activity, "homework_detail", map);
				
				// Started with startActivity, not for a result, so returning from the detail never
				// triggers onActivityResult here.
				Intent toDetailIntent = new Intent(activity, HomeworkTextActivity.class);
				toDetailIntent.putExtra("id", childAt(groupPosition, childPosition).id);
				activity.startActivity(toDetailIntent);				
			}
		}
	}
}
