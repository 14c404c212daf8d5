/*
 * Shows the school notice list with pull-to-refresh, load-more paging and a local text search.
 * loadNotices posts a paged request to /v2/note/school whose reply goes to
 * SchoolNoticeListHandler, and each load also starts a thread for read-notice ids; queryState
 * holds the paging flags these pieces share. The adapter colours rows by whether their id is in
 * its readIds, and a row opens a detail screen whose return reloads read ids. Search rewrites the
 * adapter's rows in place and keeps a snapshot in allNotices so an empty query can restore them.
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

import java.util.ArrayList;

public class SchoolNoticeActivity extends BaseActivity implements
		PullDownListView.RefreshListener {

	/**
	 * Plain row record; each field keeps its default until it is assigned.
	 */
	class Notice {
		String id = "0";
		String sender = "0";
		int type = 0;
		String title = "通知";
		String classId = "0";
		String content = "";
		String time = "";
		String date = "";
		String utime = "";
		int state = 1;
	}

	// 通知列表项目数据适配器
	public class NoticeAdapter extends BaseAdapter {

		public class NoticeViewHolder implements View.OnClickListener,
				View.OnLongClickListener {
			View itemView;
			TextView bodyText;
			TextView titleText;
			TextView dateText;
			TextView updateTimeText;
			int position;

			public void bind(int position) {
				this.position = position;
				Notice notice = getNotice(position);
				titleText.setText(notice.title);
				// Title and body colours depend on whether the notice id is in readIds, so read
				// and unread rows look different.
				if (readIds.contains(notice.id)) {
					titleText.setTextColor(getResources().getColor(
							R.color.app_text_noenable));
				} else {
					titleText.setTextColor(getResources().getColor(
							R.color.tab_label_def));
				}
				if (readIds.contains(notice.id)) {
					bodyText.setTextColor(getResources().getColor(
							R.color.app_text_def));
				} else {
					bodyText.setTextColor(getResources().getColor(
							R.color.app_text_read));
				}

				bodyText.setText(notice.content);
				dateText.setText(DateUtil.formatDayOnly(notice.date, "000"));
				updateTimeText.setText(notice.time);
			}

			@Override
			public void onClick(View v) {// 单击事件
				Notice notice = getNotice(position);
				Intent intent = new Intent(SchoolNoticeActivity.this,
						NoticeDetailActivity.class);
				// Request code 2 pairs with onActivityResult, where result 10 reloads read ids.
				intent.putExtra("type", 2);
				intent.putExtra("id", notice.id);
				intent.putExtra("title", "学校通知");
				intent.putExtra("time", notice.time);
				intent.putExtra("content", notice.content);
				SchoolNoticeActivity.this.startActivityForResult(intent, 2);
			}

			@Override
			public boolean onLongClick(View v) {
				 // 长按复制学校通知到剪贴板
				 Notice notice = getNotice(position);
				 ClipboardManager clip = (ClipboardManager)
				 getSystemService(Context.CLIPBOARD_SERVICE);
				 clip.setPrimaryClip(ClipData.newPlainText("schoolNotice",
				 notice.content));
				 ToastUtil.showToast("已将通知内容复制到剪贴板！");
				// Returning true consumes the long press, so the container's click listener does
				// not also open the detail.
				return true;
			}

			public NoticeViewHolder() {
				// The view is inflated without a parent and tagged with this holder so getView can
				// reuse it for recycled rows.
				itemView = NoticeAdapter.this.inflater
						.inflate(
								R.layout.activity_message_officialnotice_listview_itemview,
								null);
				itemView.setTag(this);
				itemView.findViewById(R.id.notice_container)
						.setOnClickListener(this);
				itemView.findViewById(R.id.notice_container)
						.setOnLongClickListener(this);
				titleText = ((TextView) itemView
						.findViewById(R.id.txt_notice_title));
				bodyText = ((TextView) itemView
						.findViewById(R.id.txt_notice_body));
				dateText = ((TextView) itemView
						.findViewById(R.id.txt_notice_date));
				updateTimeText = ((TextView) itemView
						.findViewById(R.id.txt_notice_update_time));
			}
		}

		private LayoutInflater inflater;
		private ArrayList<Notice> notices = new ArrayList<Notice>();

		public ArrayList<String> getReadIds() {
			return readIds;
		}

		/**
		 * Ids of notices already read. This list is separate from the activity's readNoticeIds.
		 */
		private ArrayList<String> readIds = new ArrayList<String>();

		public NoticeAdapter(Activity activity, ListView listView) {
			this.inflater = ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			// The adapter attaches itself to the list as it is constructed.
			listView.setAdapter(this);
		}

		@Override
		public long getItemId(int position) {
			// Ids are row positions, so they change when a search shortens the list.
			return position;
		}

		@Override
		public Object getItem(int position) {
			return getNotice(position);
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			NoticeViewHolder holder;
			// A recycled view carries its holder in the tag; only a fresh row builds a new holder.
			if (view == null) {
				holder = new NoticeViewHolder();
			} else {
				holder = (NoticeViewHolder) view.getTag();
			}
			holder.bind(position);
			return holder.itemView;
		}

		@Override
		public int getCount() {
			return this.notices.size();
		}

		/**
		 * Throws for a position outside the current rows, for example after a filter has shrunk
		 * the list.
		 */
		public Notice getNotice(int position) {
			return this.notices.get(position);
		}

		public ArrayList<Notice> getNotices() {
			return this.notices;
		}
	}

	/**
	 * Wrapper that provides the pull and load-more gestures; list holds its inner ListView.
	 */
	PullDownListView listView;
	ListView list;
	NoticeAdapter adapter;
	Handler handler;
	/**
	 * Paging state shared with the handlers: refreshing, loading and firstLoad flags, current
	 * page, page size, total and filter.
	 */
	SettingsModel queryState = new SettingsModel();
	/**
	 * Previous search text. While it is empty, the next filter call snapshots the adapter's rows.
	 */
	String lastQuery = "";
	
	private JsonHttpResponseHandler noticeHandler = new SchoolNoticeListHandler(this);
	ArrayList<String> readNoticeIds = new ArrayList<String>();
	
	ImageView clearButton;
	private EditText searchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_schoolnotice);
		initViews(savedInstanceState);
		initLoadingDialog(this);
		loadNotices();
		initSearch();
	}

	private void initSearch() {
		clearButton = ((ImageView) findViewById(R.id.img_clear));
		clearButton.setOnClickListener(this);
		searchEdit = ((EditText) findViewById(R.id.search_view));
		searchEdit.addTextChangedListener(new SchoolNoticeSearchWatcher(this));
	}

	protected void initViews(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.titlebar_title)).setText("学校通知");
		findViewById(R.id.titlebar_back).setOnClickListener(this);
		// Only roles 2 and 6 get the publish button. Other roles get INVISIBLE, so the button is
		// hidden but still takes up its space.
		if ((UserInfo.getRole() == 2) || (UserInfo.getRole() == 6)) {
			findViewById(R.id.titlebar_edit).setOnClickListener(this);
			findViewById(R.id.titlebar_edit).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.titlebar_edit).setVisibility(View.INVISIBLE);
		}
		this.listView = (PullDownListView) findViewById(R.id.pulldownlistview);
		this.listView.setRefreshListioner(this);
		this.list = listView.listView;
		list.setTextFilterEnabled(true);
		this.adapter = new NoticeAdapter(this, list);
		this.handler = new SchoolNoticeRefreshHandler(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks that isFastClick flags are dropped.
		if (!isFastClick()) {
			switch (v.getId()) {
			case R.id.titlebar_back:
				finish();
				break;
			case R.id.titlebar_edit:
				openPublish();
				break;
			case R.id.img_clear:
				searchEdit.setText("");
				break;
			default:
				break;
			}
		}
	}

	private void openPublish() {
		Intent intent = new Intent(this, PublishSchoolNoticeActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == 1) && (resultCode == 1)) // 发布通知并返回
		{
			// Setting refreshing makes loadNotices restart from page 1.
			this.queryState.refreshing = true;
			loadNotices();
			// As on a pull-refresh, the search box is cleared so the next search starts from the
			// reloaded list.
			this.searchEdit.setText("");
		} else if ((requestCode == 2) && (resultCode == 10)) // 阅读通知并返回
		{
			loadReadIds();
		} else {
			// Any other result goes to BaseActivity's handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void loadNotices() {
		// Without network the refresh flag is cleared and a delayed SchoolNoticeListRefresher is
		// posted, so the list's pending refresh state is still handled.
		if (!DateUtil.isNetworkConnected(this)) {
			ToastUtil.showToast(this, "没有网络");
			queryState.refreshing = false;
			scheduleRefresh();
			return;
		}
		loadReadIds();
		// When either flag is set, paging restarts, so the next request asks for page 1
		// (currentPage + 1).
		if (queryState.refreshing || queryState.firstLoad) {
			queryState.total = 0;
			queryState.currentPage = 0;
		}
		// The filter is the JSON text {"status":1}, sent with every page.
		queryState.filter = "{\"status\":" + 1 + "}";
		
		RequestParams params = new RequestParams();
		params.put("access-token", UserInfo.tokenInfo.getAccessToken());
		params.put("per-page", queryState.pageSize);
		// The requested page is currentPage + 1, e.g. currentPage 2 asks for page 3.
		params.put("page", queryState.currentPage + 1);
		params.put("filter", queryState.filter);
		ApiClient.post("/v2/note/school", params, noticeHandler);
	}
	
	private void loadReadIds() { // 加载所有已经读的Ids信息
		// Each call starts a new thread and nothing waits for it, so rows can bind before the read
		// ids arrive.
		SchoolNoticeReadIdsThread thread = new SchoolNoticeReadIdsThread(this);
		thread.start();
	}
	
	final void scheduleRefresh() {
		// Posted on the list view with a 100 ms delay.
		this.listView.postDelayed(new SchoolNoticeListRefresher(this), 100L);
	}

	@Override
	public void onRefresh() {
		// Ignored while queryState.loading or refreshing is set. Setting refreshing here also
		// makes loadNotices restart from page 1.
		if (queryState.loading || queryState.refreshing) {
			return;
		}
		queryState.refreshing = true;
		loadNotices();
		// A non-empty search box is cleared after the reload has started.
		if (!TextUtils.isEmpty(this.searchEdit.getText().toString())) {
			this.searchEdit.setText("");
		}
	}

	@Override
	public void onLoadMore() {
		// Unlike pull-refresh, this leaves refreshing unset, so loadNotices continues from the
		// current page.
		if (queryState.loading || queryState.refreshing) {
			return;
		}
		loadNotices();
		if (!TextUtils.isEmpty(this.searchEdit.getText().toString())) {
			this.searchEdit.setText("");
		}
	}

	/**
	 * Snapshot of the unfiltered rows, guarded by lock; null until a search first copies it.
	 */
	private ArrayList<Notice> allNotices;
	private final Object lock = new Object();

	/**
	 * Matching is a case-sensitive prefix test: a notice matches if its title or content starts
	 * with the query, or if any space-separated word in them does. For example, the query "day"
	 * matches the title "Sports day" through the word "day".
	 */
	protected void filterNotices(CharSequence constraint) {
		ArrayList<Notice> filterList = new ArrayList<Notice>();

		// The full list is copied when a search starts from an empty box. Later calls filter this
		// copy, not the adapter's current rows, because the adapter is overwritten with filtered
		// results.
		if (TextUtils.isEmpty(lastQuery)) {
			synchronized (this.lock) {
				this.allNotices = new ArrayList<Notice>(this.adapter.getNotices());
			}
		}
		ArrayList<Notice> values;
		if ((constraint != null) && (constraint.length() != 0)) {
			String prefixString = constraint.toString();
			
			synchronized (this.lock) {
				values = new ArrayList<Notice>(this.allNotices);
			}
			
			int count = values.size();
			ArrayList newValues = new ArrayList();
			for (int j = 0; j < count; j++) {
				Notice notice = values.get(j);
				String title = notice.title;
				if (title.startsWith(prefixString)) {
					newValues.add(notice);
				} else {
					String[] words = title.split(" ");
					int wordCount = words.length;
					for (int i = 0; i < wordCount; i++) {
						String word = words[i];
						if (word.startsWith(prefixString)) {
							newValues.add(notice);
							break;
						}
					}
				}

				// already matched by its title
				if (newValues.contains(notice)) {
					continue;
				}

				String content = notice.content;
				if (content.startsWith(prefixString)) {
					newValues.add(notice);
				} else {
					String[] words = content.split(" ");
					int wordCount = words.length;
					for (int i = 0; i < wordCount; i++) {
						String word = words[i];
						if (word.startsWith(prefixString)) {
							newValues.add(notice);
							break;
						}
					}
				}
			}
			filterList = newValues;
		} else {
			synchronized (this.lock) {
				// An empty query restores the full snapshot.
				filterList = new ArrayList<SchoolNoticeActivity.Notice>(this.allNotices);
			}
		}
		// The adapter's own list is refilled in place, so the same ArrayList instance keeps
		// backing the view.
		this.adapter.getNotices().clear();
		this.adapter.getNotices().addAll(filterList);
		// An empty result invalidates the data set instead of reporting a change.
		if (filterList.size() > 0) {
			this.adapter.notifyDataSetChanged();
		} else {
			this.adapter.notifyDataSetInvalidated();
		}
	}
}
