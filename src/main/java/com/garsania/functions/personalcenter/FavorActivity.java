/*
 * Shows the user's favorite articles in a pull-down list, loaded page by page from
 * v2/article/favorites with the access token, page size, page number and a fixed favor filter.
 * Paging state lives in a SettingsModel: onRefresh and onLoadMore both check its loading and
 * refreshing flags, and loadFavorites turns a refresh or first load into a request for page 1.
 * Responses go to FavorLoadHandler. An edit mode, toggled from the title bar, shows a delete icon
 * on each row and changes a row tap from opening the article to asking for removal.
 */
package com.garsania.functions.personalcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.functions.news.ArticleActivity;
import com.garsania.model.SettingsModel;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.widgets.PullDownListView;
import com.garsania.widgets.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FavorActivity extends BaseActivity implements PullDownListView.RefreshListener {
    FavorActivity.FavorAdapter adapter;
    /**
     * Paging and busy state read by onRefresh, onLoadMore and loadFavorites.
     */
    SettingsModel state = new SettingsModel();
    PullDownListView pullDownList;
    private ListView listView;
    private boolean editMode = false;
    /**
     * One handler instance serves every favorites request, including refreshes and load-mores.
     */
    private JsonHttpResponseHandler callback = new FavorLoadHandler(this);

    public FavorActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_personalcenter_favor);
        this.setupViews(savedInstanceState);
    }

    protected void setupViews(Bundle savedInstanceState) {
        ((TextView)this.findViewById(R.id.titlebar_title)).setText("我的收藏");
        this.findViewById(R.id.titlebar_back).setOnClickListener(this);
        this.pullDownList = (PullDownListView)this.findViewById(R.id.pulldownlistview);
        this.pullDownList.setRefreshListioner(this);
        this.pullDownList.setAutoLoadMore(true);
        this.listView = this.pullDownList.listView;
        // The adapter attaches itself to the list view in its constructor.
        this.adapter = new FavorActivity.FavorAdapter(this, this.listView);
        this.findViewById(R.id.titlebar_back).setOnClickListener(this);
        this.findViewById(R.id.titlebar_edit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(!this.isFastClick()) {
            switch(view.getId()) {
                case R.id.titlebar_back:
                    this.finish();
                    break;
                case R.id.titlebar_edit:
                    // notifyDataSetChanged rebinds the visible rows, so bind shows or hides each
                    // delete icon for the new mode.
                    if(this.editMode) {
                        this.editMode = false;
                        this.adapter.notifyDataSetChanged();
                        ((TextView)this.findViewById(R.id.titlebar_button)).setText("编辑");
                    } else {
                        this.editMode = true;
                        this.adapter.notifyDataSetChanged();
                        ((TextView)this.findViewById(R.id.titlebar_button)).setText("完成");
                    }
            }
        }

    }

    final void scheduleReload() {
        // Called on the no-network path. The task is posted to the list view and runs on the UI
        // thread after 100 ms.
        this.pullDownList.postDelayed(new FavorRefreshTask(this), 100L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first. Unless a load is already in progress, the
        // list reloads from page 1 each time the screen returns.
        this.onRefresh();
    }

    @Override
    public void onRefresh() {
        // Ignored while loading or refreshing is set; refreshing then marks this load as a reset.
        if(!this.state.loading && !this.state.refreshing) {
            this.state.refreshing = true;
            this.loadFavorites();
        }

    }

    @Override
    public void onLoadMore() {
        // Unlike onRefresh, this does not set refreshing, so it asks for the page after the current
        // one.
        if(!this.state.loading && !this.state.refreshing) {
            this.loadFavorites();
        }

    }

    final void loadFavorites() {
        // When offline, the request is skipped and refreshing is cleared, so the guard in
        // onRefresh does not block a later refresh.
        if(!DateUtil.isNetworkConnected(this)) {
            ToastUtil.show(this, "没有网络");
            this.state.refreshing = false;
            this.scheduleReload();
        } else {
            // A reset zeroes total and currentPage, so the request below asks for page 1.
            if(this.state.refreshing || this.state.firstLoad) {
                this.state.total = 0;
                this.state.currentPage = 0;
            }

            this.state.filter = "{\"favor\":true}";
            RequestParams params = new RequestParams();
            params.put("access-token", UserInfo.TokenInfo.getAccessToken());
            params.put("per-page", this.state.pageSize);
            // The request asks for page currentPage + 1, for example page 3 when currentPage is
            // 2.
            params.put("page", this.state.currentPage + 1);
            params.put("filter", this.state.filter);
            ApiClient.post("v2/article/favorites", params, this.callback);
        }
    }

    /**
     * One favorite row holding the article id, category id and title, all defaulting to empty
     * strings.
     */
    public class FavorItem {
        String articleId = "";
        String categoryId = "";
        String title = "";

        public FavorItem() {
        }
    }

    /**
     * Backs the favorites list with an in-memory list of FavorItem rows. It creates one view
     * holder per inflated row and keeps it in the row's tag for reuse.
     */
    public class FavorAdapter extends BaseAdapter {
        private ArrayList<FavorActivity.FavorItem> items = new ArrayList();
        Activity activity;
        private LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return this.getFavorItem(position);
        }

        public FavorAdapter(Activity activity, ListView listView) {
            this.activity = activity;
            this.inflater = (LayoutInflater)activity.getSystemService("layout_inflater");
            listView.setAdapter(this);
        }

        /**
         * Returns the live list. Changes made through it appear only after notifyDataSetChanged.
         */
        public ArrayList<FavorActivity.FavorItem> getItems() {
            return this.items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        public FavorActivity.FavorItem getFavorItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids do not stay stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FavorActivity.FavorAdapter.FavorViewHolder holder;
            // A recycled row already carries its holder in its tag, so only a new row inflates a
            // layout.
            if(convertView == null) {
                holder = this.new FavorViewHolder();
            } else {
                holder = (FavorActivity.FavorAdapter.FavorViewHolder)convertView.getTag();
            }

            holder.bind(position);
            return holder.root;
        }

        /**
         * Holds one row's views and acts as its click listener. Position is updated on each bind,
         * so a recycled row acts on the item it currently shows.
         */
        public class FavorViewHolder implements View.OnClickListener {
            int position;
            FavorAdapter adapter = FavorAdapter.this;
            TextView title;
            ImageView deleteButton;
            /**
             * Inflated without a parent view, so the root element's layout parameters are not
             * resolved at this point.
             */
            View root = FavorAdapter.this.inflater.inflate(R.layout.activity_personalcenter_favor_listview_itemview_v2, null);

            public FavorViewHolder() {
                this.root.setTag(this);
                this.title = (TextView)this.root.findViewById(R.id.tv_collect_title);
                this.deleteButton = (ImageView)this.root.findViewById(R.id.iv_collect_del);
                this.root.findViewById(R.id.LL_collect).setOnClickListener(this);
            }

            public void bind(int position) {
                this.position = position;
                FavorItem item = FavorAdapter.this.getFavorItem(position);
                this.title.setText("文章: " + item.title);
                if(FavorActivity.this.editMode) {
                    this.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the icon's space, so the row layout does not shift when edit
                    // mode is toggled.
                    this.deleteButton.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onClick(View view) {
                if(!FavorActivity.this.editMode) {
                    // Outside edit mode, a tap logs a view_article analytics event with the
                    // article and user ids, then opens ArticleActivity with the article id as the
                    // "id" extra.
                    FavorItem item = FavorAdapter.this.getFavorItem(this.position);
                    Map eventParams = new HashMap();
                    eventParams.put("article_id", "" + item.articleId);
                    eventParams.put("user_id", UserInfo.getUserId());
                    com.umeng.analytics.MobclickAgent.onEvent(FavorAdapter.this.activity, "view_article", eventParams);
                    Intent intent = new Intent(FavorAdapter.this.activity, ArticleActivity.class);
                    intent.putExtra("id", item.articleId);
                    FavorAdapter.this.activity.startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FavorActivity.this);
                    builder.setMessage("是否删除？");
                    builder.setNegativeButton(android.R.string.cancel, null);
                    // Cancel only closes the dialog. OK is handled by UnfavorClickListener, which
                    // is given this holder.
                    builder.setPositiveButton(android.R.string.ok, new UnfavorClickListener(this));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

            }
        }
    }
}
