/*
 * Shows the user's messages in a pull-to-refresh list and opens one in FeedbackDetailActivity when
 * its row is tapped. loadFeedbacks posts to v1/message with the page size, a one-based page and a
 * fixed status filter, and FeedbackListResponseHandler receives the reply. PullDownListView's
 * pull-down and load-more callbacks start loads through onRefresh and onLoadMore. A reply sent
 * from the detail screen comes back as result 2, which forces a refresh.
 */
package com.garsania.functions.message;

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

import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.FeedbackMessage;
import com.garsania.model.SettingsModel;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.widgets.PullDownListView;
import com.garsania.widgets.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Paged feedback list. Paging state lives in SettingsModel fields: currentPage is zero-based,
 * and refreshing and loading gate new loads.
 */
public class FeedbackListActivity extends BaseActivity implements PullDownListView.RefreshListener {
    PullDownListView pullDownListView;
    private ListView listView;
    FeedbackAdapter adapter;
    /**
     * A single SettingsModel instance carries the page, total and loading flags for every load
     * this activity makes.
     */
    SettingsModel paging = new SettingsModel();

    private com.loopj.android.http.JsonHttpResponseHandler responseHandler = new FeedbackListResponseHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_feedbacklist);

        initView(savedInstanceState);
        initLoadingDialog(this);
        loadFeedbacks();
    }

    protected void initView(Bundle savedInstanceState) {
        String title = "";
        if (UserInfo.getRole() == 3) {
            title = "老师反馈";
        } else if (UserInfo.getRole() == 2) {
            title = "家长反馈";
        }
        ((TextView)findViewById(R.id.titlebar_title)).setText(title);
        findViewById(R.id.titlebar_back).setOnClickListener(this);

        pullDownListView = (PullDownListView) findViewById(R.id.pulldownlistview);
        pullDownListView.setRefreshListioner(this);
        listView = pullDownListView.listView;

        // The adapter's constructor attaches itself to listView, so no setAdapter call is needed
        // here.
        adapter = new FeedbackAdapter(this, listView);
    }

    @Override
    public void onClick(View v) {
        if (isFastClick()) return;

        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 请求接口，加载列表数据
     */
    private void loadFeedbacks() {
        if(!DateUtil.isNetworkConnected(this)) {
            ToastUtil.show(this, "没有网络");
            // With no network, refreshing is cleared so a later pull can start a new load, and
            // scheduleRefresh posts a FeedbackListRefresher.
            paging.refreshing = false;
            scheduleRefresh();
            return;
        }

        // When refreshing or firstLoad is set, total and currentPage reset to 0, so the request
        // asks for page 1.
        if (paging.refreshing || paging.firstLoad) {
            paging.total = 0;
            paging.currentPage = 0;
        }

        // The filter is overwritten on every call, so only status 1 messages are requested.
        paging.filter = "{\"status\":1}";

        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("access-token", UserInfo.tokenInfo.getAccessToken());
        params.put("per-page", paging.pageSize);
        // The page is sent one-based: currentPage 0 becomes page 1, currentPage 2 becomes page 3.
        params.put("page", paging.currentPage + 1);
        params.put("filter", paging.filter);

        ApiClient.post("v1/message", params, responseHandler);
    }

    public class FeedbackAdapter extends BaseAdapter {
        /**
         * items is owned by the adapter and exposed through getItems; the list shows exactly what
         * it holds, in order.
         */
        private ArrayList<FeedbackMessage> items = new ArrayList<FeedbackMessage>();
        private Activity activity;
        private LayoutInflater inflater;

        public ArrayList<FeedbackMessage> getItems() {
            return items;
        }

        public int getCount() {
            return items.size();
        }

        public FeedbackMessage getFeedback(int position) {
            return items.get(position);
        }

        public FeedbackAdapter(Activity activity, ListView listView) {
            this.activity = activity;
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listView.setAdapter(this);
        }

        public long getItemId(int position) {
            // Ids are positions, so they change when items are inserted or removed.
            return position;
        }

        public Object getItem(int position) {
            return getFeedback(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            FeedbackItemHolder holder = null;
            // A new holder inflates its row and stores itself as the view's tag, so a recycled
            // convertView made here yields its holder back.
            if (convertView == null) {
                holder = new FeedbackItemHolder();
            } else {
                holder = (FeedbackItemHolder) convertView.getTag();
            }
            // bind records the position, so a later click on a reused row reads the item currently
            // shown in it.
            holder.bind(position);
            return holder.itemView;
        }

        public class FeedbackItemHolder implements View.OnClickListener {
            int position;

            View itemView;

            TextView teacherView;
            TextView dateView;     // 发布时间
            TextView bodyView;     // 公告内容

            public FeedbackItemHolder() {
                itemView = inflater.inflate(R.layout.activity_message_feedbacklist_listview_itemview, null);
                itemView.setTag(this);

                teacherView = (TextView) itemView.findViewById(R.id.txt_teacher);
                dateView = (TextView) itemView.findViewById(R.id.txt_notice_date);
                bodyView = (TextView) itemView.findViewById(R.id.txt_notice_body);
                // The click listener sits on the rippleview child, not on the row view itself.
                itemView.findViewById(R.id.rippleview).setOnClickListener(this);
            }

            public void bind(int position) {
                this.position = position;
                FeedbackMessage item = FeedbackAdapter.this.getFeedback(position);
                teacherView.setText(item.fromName);
                dateView.setText(item.displayDate);
                bodyView.setText(item.content);
            }

            @Override
            public void onClick(View v) {
                //点击事件记录日志
                Map<String, String> map = new HashMap<String, String>();
                // An analytics event with the user id and message id is recorded before the detail
                // screen opens.
                map.put("user_id", UserInfo.getUserId());
                map.put("id", getFeedback(position).id);
                com.umeng.analytics.MobclickAgent.onEvent(FeedbackListActivity.this, "feedback_detail", map);

                Intent intent = new Intent(FeedbackListActivity.this, FeedbackDetailActivity.class);
                intent.putExtra("id", getFeedback(position).id);
                // Request code 1 matches the check in onActivityResult, which reloads when the
                // detail screen returns result 2.
                startActivityForResult(intent, 1);
            }
        }

    }

    final void scheduleRefresh() {
        // The refresher runs on the list view's message queue 100 ms later.
        pullDownListView.postDelayed(new FeedbackListRefresher(this), 100);
    }

    @Override
    public void onRefresh() {
        // Both onRefresh and onLoadMore do nothing while loading or refreshing is set. onRefresh
        // sets refreshing before loading.
        if (!paging.loading && !paging.refreshing) {
            paging.refreshing = true;
            loadFeedbacks();
        }
    }

    @Override
    public void onLoadMore() {
        // onLoadMore leaves refreshing unset, so currentPage is reset only if firstLoad is already
        // set.
        if (!paging.loading && !paging.refreshing) {
            loadFeedbacks();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 2 is what FeedbackDetailActivity sets after a reply is sent. refreshing is set so
        // the reload restarts at page 1.
        if (1 == requestCode && 2 == resultCode) {
            paging.refreshing = true;
            loadFeedbacks();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
