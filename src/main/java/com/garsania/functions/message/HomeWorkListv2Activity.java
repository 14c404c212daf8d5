/*
 * Shows homework in a pull-down list, loads it page by page from v1/homework, and filters the
 * loaded rows by subject name as the search box changes. Create, pull-down, pull-up and a publish
 * result all lead into loadHomework. It reads and resets the shared SettingsModel paging state and
 * posts the request with requestCallback. Search works on a snapshot (allItems) of the adapter's
 * rows, guarded by lock, and writes the matches back into the adapter's own list. Each row holder
 * re-binds to its current position, colours itself from the adapter's readIds and colorMap, opens
 * a detail screen on click and copies the content on long click.
 */
package com.garsania.functions.message;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.HomeWork;
import com.garsania.model.SettingsModel;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.util.SchoolDataManager;
import com.garsania.widgets.PullDownListView;
import com.garsania.widgets.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @description: 家庭作业
 *
 */
public class HomeWorkListv2Activity extends BaseActivity implements PullDownListView.RefreshListener{

	ListView listView;
	
	HomeWorkListAdapter adapter;
	Handler handler;
	
	PullDownListView pullDownListView;
	
	
	/**
	 * Paging and flag state shared by onRefresh, onLoadMore, onActivityResult and loadHomework:
	 * refreshing, loading, firstLoad, total, currentPage, pageSize and filter.
	 */
	SettingsModel state = new SettingsModel();
	
	String searchKeyword = "";
	ArrayList<String> readIds = new ArrayList<String>();
	
    /**
     * One handler instance is built at field init with this activity and reused for every list
     * page request.
     */
    private com.loopj.android.http.JsonHttpResponseHandler requestCallback = new HomeWorkListResponseHandler(this);
    /**
     * 过滤的文字区域
     */
    private EditText searchView;
    /**
     * 清除按钮
     */
    
    ImageView clearButton;
    /**
     * 全部item
     */
    private ArrayList<HomeWork> allItems;
    /**
     * Monitor taken around each copy to or from allItems in filterList.
     */
    private final Object lock = new Object();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);						
		setContentView(R.layout.activity_message_schoolnotice);
		// initViews must run before loadHomework, because the no-network branch posts to
		// pullDownListView and the adapter has to exist.
		initViews(savedInstanceState);
		initLoadingDialog(this);
		loadHomework();
		// Sets searchView, which onClick, onRefresh and onLoadMore read, so none of those may run
		// before this.
		initSearch();
	}
	
	private void initSearch(){
		clearButton = (ImageView) findViewById(R.id.img_clear);
		clearButton.setOnClickListener(this);
		searchView = (EditText) findViewById(R.id.search_view);
		searchView.addTextChangedListener(new HomeWorkSearchWatcher(this));
	}
	
	protected void initViews(Bundle savedInstanceState){		
		((TextView)findViewById(R.id.titlebar_title)).setText("家庭作业");
		findViewById(R.id.titlebar_back).setOnClickListener(this);
		// Only role 2 gets a working publish button. Other roles get INVISIBLE, which hides it but
		// keeps its layout space.
		if(UserInfo.getRole() == 2){
			findViewById(R.id.titlebar_edit).setOnClickListener(this);
			findViewById(R.id.titlebar_edit).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.titlebar_edit).setVisibility(View.INVISIBLE);
		}
		pullDownListView = (PullDownListView)findViewById(R.id.pulldownlistview);
		pullDownListView.setRefreshListioner(this);
		// 获得可下拉的ListView
        listView = pullDownListView.listView;
        listView.setTextFilterEnabled(true);
        // The adapter constructor attaches itself to listView, so no separate setAdapter call is
        // needed.
        adapter = new HomeWorkListAdapter(this, listView);        
        handler = new HomeWorkListHandler(this);
	}
	
	@Override
	public void onClick(View v){
		// Clicks that isFastClick reports as too quick are dropped before any case runs.
		if(isFastClick())
			return;
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		    case R.id.titlebar_edit:
			    publishHomework();
			    break;
		    case R.id.img_clear:
		    	// setText fires the HomeWorkSearchWatcher added in initSearch, so clearing the box
		    	// re-runs the search path.
		    	searchView.setText("");		    	
			default:
				break;
		}
	}
	
	/**
	 * Logs a publish_homework analytics event with the user id, then opens the publish screen with
	 * request code 1, so its result comes back to onActivityResult.
	 */
	private void publishHomework(){
		Map<String, String> map = new HashMap<String, String>();
        map.put("user_id", UserInfo.getUserId());
        com.umeng.analytics.MobclickAgent.onEvent(this, "publish_homework", map);
        Intent toPublish = new Intent(this, PublishHomeWorkActivity.class);
		startActivityForResult(toPublish, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is used by both the publish screen and the detail screen. Result 1 forces
		// a reload from page 1 by setting refreshing. Result 10 only restarts the read-id loader
		// without refetching the list.
		if (1 == requestCode && 1 == resultCode) {			
			state.refreshing = true;
			loadHomework();
		}
		else if(1 == requestCode && 10 == resultCode){
			startBackgroundLoad();
		}
		else super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 启动后台线程
	 */
	private void startBackgroundLoad(){
		// Builds a ReadIdLoader around this activity and starts it; loadHomework and
		// onActivityResult both call this.
		ReadIdLoader loader = new ReadIdLoader(this);
		loader.start();
	}
	
	private void loadHomework(){
		// Without a network only a toast is shown: no request is sent and the pull is ended, so a
		// later one can load.
		if (!DateUtil.isNetworkConnected(this)) {
			ToastUtil.show(this,"没有网络");			
			state.refreshing = false;
			scheduleRefresh();
		}
		else
		{
			// The read-id loader is restarted on every load that has a network, before any paging
			// reset.
			startBackgroundLoad();
			// Only a pull-down or the first load zeroes total and currentPage; a pull-up keeps
			// them so the next page is fetched.
			if (state.refreshing || state.firstLoad) {
				state.total = 0;
				state.currentPage = 0;
			}			
			// The subject request goes out with every list load and has its own handler, separate
			// from requestCallback.
			ApiClient.post("v1/subject" + "?access-token=" + UserInfo.tokenInfo.getAccessToken(), null, new SubjectColorResponseHandler(this));
			// The filter is set to the same status 1 JSON on every load before it is added to the
			// params.
			state.filter = "{\"status\":1}";
			com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
			params.put("access-token", UserInfo.tokenInfo.getAccessToken());
			params.put("per-page", state.pageSize);
			// Page is state.currentPage + 1; after a reset currentPage is 0, so page 1 is
			// requested.
			params.put("page", state.currentPage + 1);
			params.put("filter", state.filter);
			ApiClient.post("v1/homework", params, requestCallback);
		}
	}
	
	
	/**
	 * 
	 * @description: 延迟100毫秒执行刷新任务
	 */
	final void scheduleRefresh() {
        // Posted on the list view's queue, so HomeWorkListRefreshRunnable runs on the UI thread
        // about 100 ms later.
        pullDownListView.postDelayed(new HomeWorkListRefreshRunnable(this), 100);
	}
	/**
	 * 下拉刷新方法
	 */
	@Override
	public void onRefresh() {
		// While loading or refreshing is set, the pull is ignored. refreshing is set before
		// loading, so repeated pulls send one request until the flag is cleared.
		if (state.loading || state.refreshing) return;
		state.refreshing = true;			
		loadHomework();
		// Checking for empty first means the text watcher fires only when there is a search to
		// clear.
		if(! TextUtils.isEmpty(searchView.getText().toString())){
			searchView.setText("");
   	     }
	}
	/**
	 * 上拉刷新方法
	 */
	@Override
	public void onLoadMore() {
		// Unlike onRefresh this leaves refreshing unset, so paging continues from
		// state.currentPage instead of resetting.
		if (state.loading || state.refreshing) return;		
		loadHomework();
		if(! TextUtils.isEmpty(searchView.getText().toString())){
			searchView.setText("");
   	     }
	}
	
	/**
	 * 过滤方法
	 * @param prefix
	 */
	protected void filterList(CharSequence prefix) {

		// Ends up as either the full snapshot or the matching subset, and then replaces the
		// adapter's rows.
		ArrayList<HomeWork> filtered = new ArrayList<HomeWork>();

		// allItems is captured from the adapter when a search starts from an empty box, so rows
		// loaded since the last search are in it. Every filter until the box is empty again,
		// including the empty one, works from that copy.
		if (TextUtils.isEmpty(searchKeyword)) {//第一次使用时new一个新的对象用来同步信息
			synchronized (lock) {
				allItems = new ArrayList<HomeWork>(adapter.getItems());
			}
		}
		// 通过前缀值
		if (prefix == null || prefix.length() == 0) {

			synchronized (lock) {
				filtered = new ArrayList<HomeWork>(allItems);
			}
		} else {
			// Matching is case-sensitive. Example: subjectName "Math Homework" with prefix "Hom"
			// fails the whole-string test, splits into "Math" and "Homework", matches the second
			// word, and is added once because of the break.
			String prefixString = prefix.toString();
			ArrayList<HomeWork> values;
			synchronized (lock) {
				values = new ArrayList<HomeWork>(allItems);
			}

			final int count = values.size();
			final ArrayList<HomeWork> newValues = new ArrayList<HomeWork>();

			for (int i = 0; i < count; i++) {
				final HomeWork value = values.get(i);
				// Every item needs a non-null subjectName, since startsWith is called on it
				// directly.
				final String valueString = value.subjectName;

				// 匹配整体前缀，或以空格分隔的单词前缀
				if (valueString.startsWith(prefixString)) {
					newValues.add(value);
				} else {
					final String[] words = valueString.split(" ");
					final int wordCount = words.length;

					for (int k = 0; k < wordCount; k++) {
						if (words[k].startsWith(prefixString)) {
							newValues.add(value);
							break;
						}
					}
				}
			}
			filtered = newValues;
		}
		//清空所有的值
		adapter.getItems().clear();	
		adapter.getItems().addAll(filtered);
		int count = filtered.size();
		// With rows left the view redraws through notifyDataSetChanged; with none it is told the
		// data is invalid.
		if (count > 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetInvalidated();
		}

	}
	
	
	/**
	 * 作业列表适配器
	 */
	public class HomeWorkListAdapter extends  BaseAdapter{
		/**
		 * Backing list for every row. filterList and getItems callers change it directly and then
		 * notify.
		 */
		private ArrayList<HomeWork> items = new ArrayList<HomeWork>();
		private LayoutInflater inflater;
		/**
		 * Subject id to background colour for each row's colour bar, read in bind and exposed
		 * through getColorMap.
		 */
		private HashMap<Integer,Integer> colorMap = new HashMap<Integer,Integer>();
		/**
		 * Ids of entries already opened; bind switches the title and body colours for these.
		 */
		ArrayList<String> readIds = new ArrayList<String>();
		
		@Override
		public Object getItem(int position) {
		    return getEntry(position);
		}
		
		public HomeWorkListAdapter(Activity activity, ListView mListView) {
			super();
			this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mListView.setAdapter(this);
		}

		public HashMap<Integer,Integer> getColorMap() {
			return colorMap;
		}
		public ArrayList<String> getReadIds() {
			return readIds;
		}
		/**
		 * 
		 * @description: 获得作业信息
		 */
		public ArrayList<HomeWork> getItems() {
		    return items;
		}
		
		/**
		 * 
		 * @description: 获得作业信息的个数
		 */
		@Override
		public int getCount() {
		    return items.size();
		}
		
		/**
		 * 获得指定位置的作业
		 */
		public HomeWork getEntry(int position) {
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
		    // The row id is simply its position, so ids change whenever the list is filtered or
		    // reloaded.
		    return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder ;
			// A new holder inflates its row and tags the row with itself; a recycled row gives its
			// holder back through that tag.
			if(convertView == null){
				holder =new ItemHolder();
			}
			else{
				holder= (ItemHolder) convertView.getTag();
			}
			holder.bind(position);
			return holder.rowView;
		}
			
		public class ItemHolder implements View.OnClickListener,View.OnLongClickListener {
	        View rowView;
	        TextView fromView;
	        TextView subjectView;
	        TextView bodyView;
	        TextView dateView;
	        TextView updateTimeView;
	        View colorBar;
	        
	        /**
	         * Set on every bind so the click and long-click handlers act on the row's current
	         * entry, not the one it was first built for.
	         */
	        int position;
	        
	        public ItemHolder() {
	            rowView = inflater.inflate(R.layout.activity_message_homeworkv2_listview_itemview, null); 
	 
	            // The click and long-click listeners sit on notice_container, not on the whole
	            // row.
	            rowView.findViewById(R.id.notice_container).setOnLongClickListener(this);
	            rowView.setTag(this);
	 	        
	 	        View contentView = rowView.findViewById(R.id.notice_container);
	 	        
		        contentView.setOnClickListener(this);	        

		        subjectView = (TextView) rowView.findViewById(R.id.school_subject_name);
		        
		        fromView = (TextView) rowView.findViewById(R.id.txt_notice_from);
		        bodyView = (TextView) rowView.findViewById(R.id.txt_notice_body);
		        dateView = (TextView) rowView.findViewById(R.id.txt_notice_date);
		        updateTimeView = (TextView) rowView.findViewById(R.id.txt_notice_update_time);
		        colorBar = rowView.findViewById(R.id.school_subject_color);
	        }
	        
		    public void bind(int position) {
				this.position = position;
				
				HomeWork entry = getEntry(position);
				subjectView.setText(entry.subjectName);
				// 如果点过，标题颜色改变
				if(readIds.contains(entry.id)){
					subjectView.setTextColor(getResources().getColor(R.color.app_text_noenable));
				}else{
					subjectView.setTextColor(getResources().getColor(R.color.tab_label_def));
				}
				// 如果点过，内容文字颜色改变
				if(readIds.contains(entry.id)){
					bodyView.setTextColor(getResources().getColor(R.color.app_text_def));
				}else{
					bodyView.setTextColor(getResources().getColor(R.color.app_text_read));
				}
				fromView.setText("来自："+SchoolDataManager.getClassDisplayName(entry.classId));
				bodyView.setText(entry.content);
				// The same assigned and due time string is rebuilt in onClick for the detail
				// screen.
				String timeStr = "布置时间： "+DateUtil.formatMonthDay(entry.ctime, "000")
					+"  上交时间：" +DateUtil.formatMonthDay(entry.stime, "000");
				dateView.setText(timeStr);
				updateTimeView.setText(DateUtil.formatDayOnly(entry.utime, "000"));
				
				// If colorMap has no entry for the subject, get returns null and unboxing throws.
				// The catch then leaves the bar with whatever colour the recycled view already
				// had.
				try {
					colorBar.setBackgroundColor(colorMap.get(entry.subjectId));
				} catch (Exception e) {										
				}
				
		    }
		    @Override
		    public void onClick(View v) {
		    	HomeWork entry = getEntry(position);
		    	// The detail screen gets type 3, the id, subject name, time string and content,
		    	// and is started with request code 1 so its result reaches onActivityResult.
		    	Intent toHomeWorkDetail = new Intent(HomeWorkListv2Activity.this, NoticeDetailActivity.class);
		    	toHomeWorkDetail.putExtra("type", 3);
		    	toHomeWorkDetail.putExtra("id", entry.id);
		    	toHomeWorkDetail.putExtra("title", entry.subjectName);
		    	String timeStr = "布置时间： "+DateUtil.formatMonthDay(entry.ctime, "000")
	        				+"  上交时间：" +DateUtil.formatMonthDay(entry.stime, "000");
		    	toHomeWorkDetail.putExtra("time", timeStr);
		    	toHomeWorkDetail.putExtra("content", entry.content);
		    	startActivityForResult(toHomeWorkDetail, 1);
		    }		    		   
		    /**
		     * 复制作业内容到剪切板
		     */
		    @Override
		    public boolean onLongClick(View v) {
		    	HomeWork item = getEntry(position);
		    	// Copies the entry's content as plain text with the label schoolNotice. Returning
		    	// true consumes the long press, so no click follows it.
		    	ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);  
		    	cmb.setPrimaryClip(ClipData.newPlainText("schoolNotice", item.content));
		    	ToastUtil.show("已将作业内容复制到剪贴板！");
		    	return true;
		    }
		    
		}
		
	}
}
