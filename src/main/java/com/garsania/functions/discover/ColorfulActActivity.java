/*
 * Shows banners in a pull-to-refresh list that loads page by page. onRefresh and onLoadMore check
 * pageState and then call loadBanners. loadBanners posts the token, page size, page number and a
 * JSON filter to v2/banner, with ColorfulActHandler as the callback. pageState is the paging state
 * shared by both entry points and by loadBanners. The early exits in loadBanners clear refreshing
 * and call postRefresh, which schedules ColorfulActRefresher. ColorfulAdapter holds the BannerItem
 * rows and draws each one as a rounded image with a status label.
 */
package com.garsania.functions.discover;

import android.app.Activity;
import android.content.Context;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.BannerItem;
import com.garsania.model.SettingsModel;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.widgets.PullDownListView;
import com.garsania.widgets.ToastUtil;

import java.util.ArrayList;

// 精彩活动界面
public class ColorfulActActivity extends BaseActivity implements PullDownListView.RefreshListener {
    
    /**
     * Created with this activity while the activity is being constructed. Each request from
     * loadBanners reuses this one instance.
     */
    private JsonHttpResponseHandler responseCallback = new ColorfulActHandler(this);
    
    PullDownListView pullList;
    private ListView listView;
    ColorfulAdapter adapter;
    /**
     * Shared paging state. loading and refreshing block new requests, currentPage and total are
     * reset when paging restarts, and pageSize and filter go into each request.
     */
    SettingsModel pageState = new SettingsModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_colorfulact);
        initViews(savedInstanceState);
        initLoadingDialog(this);
        // refreshing is not yet set on this first call, so firstLoad alone decides whether paging
        // starts over.
        loadBanners();
    }

    protected void initViews(Bundle savedInstanceState) {
        TextView titleBarTitle = (TextView) findViewById(R.id.titlebar_title);
        titleBarTitle.setText("精彩活动");
        findViewById(R.id.titlebar_back).setOnClickListener(this);
        
        pullList = (PullDownListView)this.findViewById(R.id.pulldownlistview);
        pullList.setRefreshListioner(this);
        // The adapter binds to the ListView inside the pull widget, not to the widget itself.
        this.listView = pullList.listView;
        adapter = new ColorfulAdapter(this , listView);
    }

    @Override
    public void onClick(View v) {
        if (isFastClick())
            return;
            
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
        }
    }
    
    private void loadBanners() {
        if(!DateUtil.isNetworkConnected(this)) {
            ToastUtil.show(this , "没有网络");
            // refreshing is cleared before postRefresh so that the next onRefresh or onLoadMore
            // can pass its guard.
            pageState.refreshing = false;
            postRefresh();
            return ;
        }
        // On refresh, or when firstLoad is set, total and currentPage are zeroed, so this request
        // asks for page 1.
        if(pageState.refreshing || pageState.firstLoad) {
            pageState.total = 0;
            pageState.currentPage = 0;//当前页
        }
        String accessToken = UserInfo.tokenInfo.getAccessToken();
        // With no token, nothing is sent and the list keeps its current rows; the refresh ends.
        if(accessToken == null || "".equals(accessToken)) {
            pageState.refreshing = false;
            postRefresh();
            return ;
        }
        // Set again on every call, replacing any earlier value. It is sent as JSON text in the
        // filter parameter.
        pageState.filter = "{\"position\":3}";
        RequestParams params = new RequestParams();
        params.put("access-token", UserInfo.tokenInfo.getAccessToken());
        // pageSize is passed through from pageState unchanged as the number of rows per page.
        params.put("per-page", pageState.pageSize);
        // currentPage is 0-based while the request is 1-based; currentPage 0 sends page 1.
        params.put("page", pageState.currentPage + 1);
        params.put("filter", pageState.filter);
        // Unlike the early exits, this path neither clears refreshing nor calls postRefresh.
        ApiClient.post("v2/banner", params, responseCallback);
    }
    
    final void postRefresh() {
        // Posts ColorfulActRefresher through the pull list's view, so it runs on the UI thread 100
        // ms later, after the current call has returned.
        pullList.postDelayed(new ColorfulActRefresher(this), 100);
    }
    
    /**
     * Ignored while loading or refreshing is set. refreshing is set before loading so
     * loadBanners restarts paging.
     */
    @Override
    public void onRefresh() {
       if(pageState.loading || pageState.refreshing)
           return ;
       pageState.refreshing = true;
       loadBanners();      
    }

    /**
     * Leaves refreshing alone, so the next page after currentPage is requested.
     */
    @Override
    public void onLoadMore() {
        if(pageState.loading || pageState.refreshing )
            return ;
        loadBanners();
    }
    
    public class ColorfulAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private DisplayImageOptions imageOptions;
        /**
         * The rows this adapter draws. getItems returns this same list, not a copy.
         */
        private ArrayList<BannerItem> items = new ArrayList<BannerItem>();

        /**
         * Constructor, sets this adapter on the list
         */
        public ColorfulAdapter(Activity activity, ListView listview) {
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listview.setAdapter(this);
            // Images are cached in memory and on disk, turned according to their EXIF data, and
            // drawn with corners rounded to a radius of 10 pixels.
            imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(10))
                    .build();
        }
        public ArrayList<BannerItem> getItems() {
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

        public BannerItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ColorfulItemHolder holder;
            if (convertView == null) {
                holder = new ColorfulItemHolder();
            } else {
                // A recycled row brings its holder back through the tag set in the holder
                // constructor, so only bind runs again.
                holder = (ColorfulItemHolder) convertView.getTag();
            }
            holder.bind(position);
            return holder.rootView;
        }

        public class ColorfulItemHolder {

            View rootView;
            ImageView imageView;
            TextView titleView;
            int position;

            public ColorfulItemHolder() {
                rootView = inflater.inflate(R.layout.activity_discover_colorfulact_listview_itemview, null);
                rootView.setTag(this);
                imageView = (ImageView) rootView.findViewById(R.id.discover_list_img);
                titleView = (TextView) rootView.findViewById(R.id.discover_list_txt);
            }

            public void bind(int p) {
                position = p;
                BannerItem bi = getItemAt(position);
                // Loads bi.url in the background into this row's ImageView, using the cached,
                // rounded display options.
                ImageLoader.getInstance().displayImage(bi.url, imageView, imageOptions);
                // Only status 1 shows 即将开始 ("about to start"). Any other value, such as 0 or 2,
                // shows 已结束 ("ended").
                titleView.setText(bi.status == 1 ? "即将开始" : "已结束");
            }
        }
    }
}
