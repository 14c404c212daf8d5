/*
 * Shows the class list for contacts. onCreate sets up the pull-down list and adapter, then
 * loadClasses posts the v1/class request with the access token, page size, next page number and a
 * status filter. ClassResponseHandler then fills pageInfo and the adapter. Pull-to-refresh and
 * load more both go through loadClasses, guarded by pageInfo's loading and refreshing flags. The
 * adapter shows each class as a teacher row and a parent row, and tapping a row logs an analytics
 * event and opens ContactsActivity.
 */
package com.garsania.functions.message.contacts;

import android.app.Activity;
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
import com.garsania.model.ClassInfo;
import com.garsania.model.SettingsModel;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.widgets.PullDownListView;
import com.garsania.widgets.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PeopleActivity extends BaseActivity implements
		PullDownListView.RefreshListener {
	private ListView innerListView;
	PullDownListView pullDownListView;
	ClassAdapter adapter;

	/**
	 * pageInfo is the shared paging state: ClassResponseHandler writes its _meta fields and flags,
	 * and loadClasses reads them.
	 */
	SettingsModel pageInfo = new SettingsModel();
	/**
	 * classList holds the page most recently received. ClassResponseHandler refills it on each
	 * success.
	 */
	ArrayList<ClassInfo> classList = new ArrayList<ClassInfo>();
	private JsonHttpResponseHandler responseHandler = new ClassResponseHandler(this);

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_contacts_class);
		initViews(bundle);
		initLoadingDialog(this);
		// initViews runs first because the response handler and finishRefresh use adapter and
		// pullDownListView.
		loadClasses();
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
		default:
			break;
		}
	}

	protected void initViews(Bundle bundle) {
		((TextView) findViewById(R.id.titlebar_title)).setText("通讯录");
		findViewById(R.id.titlebar_back).setOnClickListener(this);
		pullDownListView = (PullDownListView) findViewById(R.id.pulldownlistview);
		pullDownListView.setRefreshListioner(this);
		innerListView = pullDownListView.listView;
		adapter = new ClassAdapter(this, innerListView);
	}

	private void loadClasses() {
		// Without a network, refreshing is cleared and finishRefresh stops the list's spinner, so
		// another pull can start.
		if (!DateUtil.isNetworkConnected(this)) {
			ToastUtil.showContextToast(this, "没有网络");
			pageInfo.refreshing = false;
			finishRefresh();
			return;
		}
		// A refresh or reset sets currentPage to 0, so the next request asks for page 1.
		if (pageInfo.refreshing || pageInfo.firstLoad) {
			pageInfo.total = 0;
			pageInfo.currentPage = 0;
		}
		pageInfo.filter = "{\"status\":1}";
		RequestParams requestParams = new RequestParams();
		requestParams.put("access-token", UserInfo.TokenInfo.getAccessToken());
		requestParams.put("per-page", pageInfo.pageSize);
		// currentPage holds the last page returned, so this asks for the next page. For example,
		// after page 2 it requests page 3.
		requestParams.put("page", pageInfo.currentPage + 1);
		requestParams.put("filter", pageInfo.filter);
		ApiClient.post("v1/class", requestParams, responseHandler);
	}

	final void finishRefresh() {
		// The stop is posted 100 ms later through the list view. PeopleRefreshRunnable then ends
		// refresh and load more and sets hasMore by comparing the class count with total.
		pullDownListView.postDelayed(new PeopleRefreshRunnable(this), 100L);
	}

	@Override
	public void onRefresh() {
		// A refresh is ignored while refreshing or loading is set. refreshing is cleared in the
		// response handler's finally block or failure handlers, or when there is no network.
		if (!pageInfo.loading && !pageInfo.refreshing) {
			pageInfo.refreshing = true;
			loadClasses();
		}
	}

	@Override
	public void onLoadMore() {
		// Loading more leaves refreshing unset, so the response appends instead of replacing.
		if (!pageInfo.loading && !pageInfo.refreshing) {
			loadClasses();
		}
	}

	public class ClassAdapter extends BaseAdapter {
		private ArrayList<ClassInfo> items = new ArrayList<ClassInfo>();
		private Activity activity;
		private LayoutInflater inflater;

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		public ClassAdapter(Activity activity, ListView listView) {
			this.activity = activity;
			this.inflater = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The constructor attaches the adapter to the list view, so creating it is enough to
			// show its rows.
			listView.setAdapter(this);
		}

		public ArrayList<ClassInfo> getItems() {
			return items;
		}

		@Override
		public int getCount() {
			// With two rows per class, 3 classes give 6 rows.
			return items.size() * 2;
		}

		// Each class is listed twice: even rows for teachers, odd rows for parents
		public ClassInfo getItemAt(int position) {
			// Integer division maps rows back to classes. For example, rows 4 and 5 both show
			// items[2].
			return items.get(position / 2);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClassViewHolder classHolder;
			// A new holder inflates its own row and stores itself in the row's tag. A recycled
			// view returns that holder, and bind then points it at the new position.
			if (convertView == null) {
				classHolder = new ClassViewHolder();
			} else {
				classHolder = (ClassViewHolder) convertView.getTag();
			}
			classHolder.bind(position);
			return classHolder.rootView;
		}

		public class ClassViewHolder implements View.OnClickListener {
			public ClassViewHolder() {
				rootView.setTag(this);
				classNameView = (TextView) rootView.findViewById(R.id.txt_class);
				countView = (TextView) rootView.findViewById(R.id.txt_num_people);
				rootView.findViewById(R.id.rippleview).setOnClickListener(this);
			}

			/**
			 * Field initializers run before the constructor body, so rootView is already inflated
			 * when the constructor tags it and looks up child views.
			 */
			View rootView = inflater.inflate(
					R.layout.activity_contacts_class_listview_itemview, null);
			TextView classNameView;
			TextView countView;
			int position;

			public void bind(int position) {
				this.position = position;
				ClassInfo classInfo = getItemAt(position);
				classNameView.setText((new StringBuilder(String.valueOf(classInfo.className)))
						.append(position % 2 != 0 ? "家长" : "老师").toString());
			}

			@Override
			public void onClick(View view) {
				// Even rows open contacts with role 2 and odd rows with role 3, matching the
				// labels set in bind.
				int role = position % 2 == 0 ? 2 : 3;
				Map map = new HashMap();
				map.put("user_id", UserInfo.getUserId());
				map.put("id", getItemAt(position).classId);
				// The event name ends with the role, for example contact_2, and carries the user
				// id and class id as attributes.
				com.umeng.analytics.MobclickAgent.onEvent(PeopleActivity.this, "contact_" + role, map);
				Intent intent = new Intent(PeopleActivity.this,
						ContactsActivity.class);
				intent.putExtra("class_id", getItemAt(position).classId);
				intent.putExtra("role", role);
				startActivity(intent);
			}
		}
	}

}
