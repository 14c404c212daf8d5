/*
 * Lists official notices from a paged server endpoint in a pull-down list, colours each by whether
 * its id is in the read list, and filters by a typed prefix. onCreate builds the views and
 * adapter, then loadNotices posts a page request answered by OfficialNoticeResponseHandler and
 * starts a ReadIdsLoader thread to reload read ids. The pageState flags gate onRefresh and
 * onLoadMore, so a new request starts only when neither loading nor refreshing is set. Tapping a
 * row opens NoticeDetailActivity with request code 2. When it returns result 10, the read ids are
 * reloaded. Filtering replaces the adapter's own list in place and keeps a full copy in
 * allNotices.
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
import com.garsania.model.SettingsModel;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.widgets.PullDownListView;
import com.garsania.widgets.ToastUtil;

import java.util.ArrayList;

//官方通知
public class OfficialNoticeActivity extends BaseActivity implements PullDownListView.RefreshListener {
    /**
     * Holds the notices being shown and the ids marked read. getNotices returns the live list, so
     * callers that change it change what the list view shows.
     */
    public class NoticeAdapter extends BaseAdapter {
        /**
         * Each holder inflates its row once and stores itself as the row's tag, so a recycled row
         * reuses it. bind refreshes position so the click handlers act on the row's current
         * notice.
         */
        public class NoticeViewHolder implements View.OnClickListener, View.OnLongClickListener {
            TextView titleView;
            TextView dateView;
            /** 正文 */
            TextView bodyView;
            TextView updateTimeView;
            View itemView;
            int position;

            public NoticeViewHolder() {
                this.itemView = inflater.inflate(R.layout.activity_message_officialnotice_listview_itemview, null);
                itemView.setTag(this);
                itemView.findViewById(R.id.notice_container).setOnClickListener(this);
                itemView.findViewById(R.id.notice_container).setOnLongClickListener(this);
                titleView = (TextView) itemView.findViewById(R.id.txt_notice_title);
                bodyView = (TextView) itemView.findViewById(R.id.txt_notice_body);
                dateView = (TextView) itemView.findViewById(R.id.txt_notice_date);
                updateTimeView = (TextView) itemView.findViewById(R.id.txt_notice_update_time);
            }

            public void bind(int position) {
                this.position = position;
                NoticeItem notice = getNotice(position);
                titleView.setText(notice.title);
                // Membership in readIds picks the colours of both title and body; contains is a
                // linear search over the list.
                if (readIds.contains(notice.id)) {
                    titleView.setTextColor(getResources().getColor(R.color.app_text_noenable));
                } else {
                    titleView.setTextColor(getResources().getColor(R.color.tab_label_def));
                }
                if (readIds.contains(notice.id)) {
                    bodyView.setTextColor(getResources().getColor(R.color.app_text_def));
                } else {
                    bodyView.setTextColor(getResources().getColor(R.color.app_text_read));
                }
                bodyView.setText(notice.body);
                dateView.setText(DateUtil.formatDayOnly(notice.date, "000"));
                updateTimeView.setText(notice.updateTime);
            }

            @Override
            public void onClick(View view) {
                NoticeItem notice = getNotice(position);
                Intent intent = new Intent(OfficialNoticeActivity.this, NoticeDetailActivity.class);
                // Type 1 makes the detail screen use the "read_1" key and the /v2/note endpoint;
                // no "notice" extra is set, so it shows these extras.
                intent.putExtra("type", 1);
                intent.putExtra("id", notice.id);
                intent.putExtra("title", "官方公告");
                intent.putExtra("time", notice.updateTime);
                intent.putExtra("content", notice.body);
                // Request code 2 is matched in onActivityResult.
                startActivityForResult(intent, 2);
            }

            @Override
            public boolean onLongClick(View view) {
                NoticeItem notice = getNotice(position);
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("schoolNotice", notice.body));
                ToastUtil.show("已将通知内容复制到剪贴板！");
                // Returning true consumes the long press, so the click handler does not also open
                // the detail.
                return true;
            }
        }

        private ArrayList<NoticeItem> notices = new ArrayList<OfficialNoticeActivity.NoticeItem>();
        private LayoutInflater inflater;
        /**
         * Ids of read notices; bind only tests membership, and getReadIds exposes the same list
         * object.
         */
        ArrayList<String> readIds = new ArrayList<String>();

        /**
         * The adapter attaches itself to the list view, so building it is enough to show its data.
         */
        public NoticeAdapter(Activity context, ListView listView) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listView.setAdapter(this);
        }

        public ArrayList<NoticeItem> getNotices() {
            return this.notices;
        }

        public ArrayList<String> getReadIds() {
            return this.readIds;
        }

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            return getNotice(position);
        }

        public NoticeItem getNotice(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id, so ids shift when the list is filtered.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            NoticeViewHolder holder;
            // A null view means no row is being recycled, so a new holder inflates one; otherwise
            // the holder comes from the row's tag.
            if (view == null) {
                holder = new NoticeViewHolder();
            } else {
                holder = (NoticeViewHolder) view.getTag();
            }

            holder.bind(position);
            return holder.itemView;
        }
    }

    /**
     * The field defaults, such as id "0" and title "公告", remain for any value not assigned.
     */
    protected class NoticeItem {
        String id = "0";
        String senderId = "0";
        int type = 0;
        String sourceId = "0";
        String title = "公告";
        String body = "";
        /**
         * 发布时间
         */
        String date = "";
        String updateTime = "";
        String utime = "";
        int status = 1;
    }

    /**
     * Shared paging state: page size, current page, total, filter, and the loading, refreshing and
     * firstLoad flags.
     */
    SettingsModel pageState = new SettingsModel();
    /**
     * 列表拉动控件
     */
    PullDownListView pullDownListView;
    ListView listView;
    NoticeAdapter adapter;
    Handler handler;
    private EditText searchView;
    /**
     * 关键字搜索的清除按钮
     */
    ImageView clearButton;
    /**
     * Full list kept while a filter is active; it is only read or replaced inside the lock.
     */
    private ArrayList<NoticeItem> allNotices;
    /**
     * While this is empty, each filterNotices call re-captures the adapter's list as the full set.
     */
    String filterText = "";
    private com.loopj.android.http.JsonHttpResponseHandler listCallback = new OfficialNoticeResponseHandler(this);
    ArrayList<String> noticeIds = new ArrayList<String>();
    /**
     * Guards copying and replacing allNotices.
     */
    private final Object lock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_officialnotice);
        initViews(savedInstanceState); // 在调用布局之后
        initLoadingDialog(this);
        loadNotices();
        initSearch();
    }

    /**
     * //关键字搜索初始化
     */
    private void initSearch() {
        clearButton = (ImageView) this.findViewById(R.id.img_clear);
        clearButton.setOnClickListener(this);
        searchView = (EditText) this.findViewById(R.id.search_view);
        searchView.addTextChangedListener(new OfficialNoticeSearchWatcher(this));
    }

    protected void initViews(Bundle savedInstanceState) {
        TextView title = (TextView) this.findViewById(R.id.titlebar_title);
        title.setText("官方公告");
        View backBtn = this.findViewById(R.id.titlebar_back);
        backBtn.setOnClickListener(this);
        pullDownListView = (PullDownListView) findViewById(R.id.pulldownlistview);
        pullDownListView.setRefreshListioner(this);
        listView = pullDownListView.listView;
        listView.setTextFilterEnabled(true);
        adapter = new NoticeAdapter(this, listView);
        handler = new OfficialNoticeHandler(this);
    }

    // 请求列表(第一次和刷新)
    private void loadNotices() {
        // With no network, refreshing is cleared and a refresh task is posted after 100 ms, so the
        // pull-down gesture is not left set.
        if (!DateUtil.isNetworkConnected(this)) {
            ToastUtil.show(this, "没有网络");
            pageState.refreshing = false;
            scheduleRefresh();
        } else {
            // The read ids reload on a separate thread at the same time as the list request below.
            syncReadStatus();
            // This resets paging, so the request below asks for page currentPage + 1 = 1. A
            // load-more without these flags keeps currentPage and asks for the next page.
            if (pageState.refreshing || pageState.firstLoad) {
                pageState.total = 0;
                pageState.currentPage = 0;
            }
            // Only notices whose status is 1 are requested.
            pageState.filter = "{\"status\":1}";
            com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
            params.put("access-token", UserInfo.tokenInfo.getAccessToken());
            params.put("per-page", pageState.pageSize);
            // The server page is one-based and currentPage counts pages already loaded; with
            // currentPage 2, page 3 is requested.
            params.put("page", pageState.currentPage + 1);
            params.put("filter", pageState.filter);
            ApiClient.post("/v2/note/official", params, listCallback);
        }
    }

    /**
     * 同步已读记录信息
     */
    private void syncReadStatus() {
        // Reading the read ids runs off the UI thread inside ReadIdsLoader, which receives this
        // activity.
        java.lang.Thread th = new ReadIdsLoader(this);
        th.start();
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
            case R.id.img_clear:
                searchView.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Posted to the list view's message queue so the task runs on the UI thread 100 ms later.
     */
    final void scheduleRefresh() {
        pullDownListView.postDelayed(new OfficialNoticeRefreshTask(this), 100);
    }

    @Override
    public void onRefresh() {
        // Skipped while loading or refreshing is set. refreshing is set just below, so a second
        // pull-down is dropped until something clears it.
        if (this.pageState.loading || this.pageState.refreshing)
            return;
        pageState.refreshing = true;
        loadNotices();
        // After a refresh any search text is cleared so the new data is not shown filtered.
        if (!TextUtils.isEmpty(this.searchView.getText().toString()))
            this.searchView.setText("");
    }

    @Override
    public void onLoadMore() {
        if (this.pageState.loading || this.pageState.refreshing)
            return;
        // refreshing is not set here, so paging is not reset unless firstLoad is already true.
        loadNotices();
        if (!TextUtils.isEmpty(this.searchView.getText().toString()))
            this.searchView.setText("");
    }

    /**
     * 模糊搜索
     * 
     * @param prefix
     */
    protected void filterNotices(CharSequence prefix) {
        ArrayList<NoticeItem> values = new ArrayList<NoticeItem>();
        // The full list is captured from the adapter when a search starts from an empty box and
        // reused until it is empty again. The adapter list itself is overwritten below with the
        // result.
        if (TextUtils.isEmpty(filterText)) {
            synchronized (lock) {
                allNotices = new ArrayList<NoticeItem>(adapter.getNotices());
            }
        }

        // An empty prefix restores the whole captured list.
        if (prefix == null || prefix.length() == 0) {
            synchronized (lock) {
                values = new ArrayList<NoticeItem>(allNotices);
            }
        } else {
            String filterString = prefix.toString();
            ArrayList<NoticeItem> list;
            synchronized (lock) {
                list = new ArrayList<NoticeItem>(allNotices);
            }

            final int count = list.size();
            // Each notice is added at most once: a direct match breaks the inner loop and a word
            // match breaks out through the texts label.
            final ArrayList<NoticeItem> newValues = new ArrayList<NoticeItem>();

            for (int i = 0; i < count; i++) {
                final NoticeItem value = list.get(i);
                // Matches case-sensitively if the title or the body, or any space-separated word of
                // either, starts with the prefix. For example, the prefix "考" matches "期末 考试"
                // through its second word.
                texts:
                for (final String text : new String[] {value.title, value.body}) {
                    if (text.startsWith(filterString)) {
                        newValues.add(value);
                        break;
                    } else {
                        // Words are split on single spaces only, so tabs or repeated spaces leave
                        // extra or empty words.
                        final String[] words = text.split(" ");
                        final int wordCount = words.length;
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(filterString)) {
                                newValues.add(value);
                                break texts;
                            }
                        }
                    }
                }
            }
            values = newValues;
        }

        // The adapter's own list is emptied and refilled, so the filtered rows replace its data in
        // place.
        adapter.getNotices().clear();
        adapter.getNotices().addAll(values);
        // With no match the data set is invalidated rather than changed, which tells the list view
        // there is no current data to show.
        if (values.size() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the detail screen's back-button result, code 10 for request code 2, triggers a
        // reload of the read ids.
        if (2 == requestCode && 10 == resultCode) {
            syncReadStatus();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
