/*
 * One news list tab: a pull-to-refresh list of articles for one category, with a banner ViewPager
 * in the list header. The constructor fixes both JSON filters from the category id. TabPage runs
 * initViews once, which builds the header and adapter and sends the first loadArticles; loadData
 * starts a ReadHistoryLoader. loadArticles posts the page request to NewsListHandler and, only
 * when an access token exists, the banner request to BannerHandler. query holds the paging
 * counters and the loading, refreshing and firstLoad flags shared by those handlers and the
 * refresh callbacks.
 */
package com.garsania.functions.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garsania.R;
import com.garsania.functions.MainActivity;
import com.garsania.functions.discover.DiscoverPagerAdapter;
import com.garsania.model.ArticleItem;
import com.garsania.model.BannerItem;
import com.garsania.model.SettingsModel;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.widgets.PullDownListView;
import com.garsania.widgets.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NewsTabPage extends TabPage implements PullDownListView.RefreshListener {
    PullDownListView pullDownListView;
    private ListView listView;

    private View headerView;
    ArticleListAdapter adapter;

    /**
     * Holds the article filter, page size and counters, and the loading, refreshing and firstLoad
     * flags.
     */
    SettingsModel query = new SettingsModel();
    private String bannerFilter = "";

    ArrayList<String> readArticleIds = new ArrayList<String>();

    List<BannerItem> banners = new ArrayList<BannerItem>();
    /**
     * Shared banner adapter; initBanner replaces its views on each run.
     */
    DiscoverPagerAdapter bannerAdapter = new DiscoverPagerAdapter();
    private List<View> bannerViews = new ArrayList<View>();
    int bannerIndex = 0;

    private com.loopj.android.http.JsonHttpResponseHandler articleHandler = new NewsListHandler(this);
    private com.loopj.android.http.JsonHttpResponseHandler bannerHandler = new BannerHandler(this);

    Handler handler;

    public NewsTabPage(MainActivity act, int categoryId) {
        super(act, R.layout.fragment_news_tabpage0);

        // Example: categoryId 2 gives {"status":1,"cid":2}.
        query.filter = "{\"status\":1,\"cid\":" + categoryId + "}";
        bannerFilter = "{\"status\":1,\"position\":"+categoryId+"}";
        // Banners use position equal to the category id, except category 4, which uses position 3.
        if(categoryId == 4) bannerFilter="{\"status\":1,\"position\":3}";
        handler = new UiRefreshHandler(this);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void initViews() {
        pullDownListView = (PullDownListView) rootView.findViewById(R.id.pulldownlistview);
        // This page implements RefreshListener, so pulls and load-more requests arrive at
        // onRefresh and onLoadMore.
        pullDownListView.setRefreshListioner(this);
        pullDownListView.setAutoLoadMore(false);
        listView = pullDownListView.listView;

        headerView = View.inflate(activity, R.layout.fragment_news_tabpage0_headerview, null);
        // At this point banners may still be empty, giving zero pages and zero dots; initBanner
        // clears bannerViews and the dot group first, so running it again rebuilds them rather
        // than appending.
        initBanner();

        // The header is added before ArticleListAdapter's constructor calls listView.setAdapter;
        // on older Android versions addHeaderView after setAdapter throws.
        listView.addHeaderView(headerView);

        adapter = new ArticleListAdapter(activity, listView);

        System.out.println("loadData:"+query.filter);
        loadArticles();
    }


    final void initBanner() {
        final ViewPager vp = (ViewPager) headerView.findViewById(R.id.vp_adv_show);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();

        bannerViews.clear();
        for (int i = 0; i < banners.size(); i++) {
            View v = LayoutInflater.from(activity).inflate(R.layout.item_adv_body, null);
            bannerViews.add(v);
            ImageView iv = (ImageView) v.findViewById(R.id.iv_adv_img);

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            int screenWidth = dm.widthPixels;
            // Height is 268/720 of the screen width, e.g. 720 px gives 268 and 1080 gives 402.
            iv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth * 268 / 720));

            ImageLoader.getInstance().displayImage(banners.get(i).url, iv, options);
        }
        bannerAdapter.setViews(bannerViews);

        vp.setAdapter(bannerAdapter);
        ViewGroup group = (ViewGroup) headerView.findViewById(R.id.ll_adv_dotgroup);

        // 滚动时改变的点
        int length = bannerViews.size();

        group.removeAllViews();
        // One dot per banner view; adv_img_selector changes the dot's look with its selected
        // state, and only the first starts selected.
        ImageView[] bannerViewDots = new ImageView[length];
        for (int i = 0; i < length; i++) {
            bannerViewDots[i] = new ImageView(activity);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.setMargins(2, 0, 2, 0);

            bannerViewDots[i].setLayoutParams(lParams);
            bannerViewDots[i].setImageResource(R.drawable.adv_img_selector);
            group.addView(bannerViewDots[i], i);
        }

        if (bannerViewDots.length > 0) bannerViewDots[0].setSelected(true);

        // Both listeners get this page; DotIndicatorListener also gets the dots array so it can
        // move the selection.
        vp.setOnClickListener(new BannerClickListener(this));
        vp.setOnPageChangeListener(new DotIndicatorListener(this, bannerViewDots));
    }

    private void loadArticles() {
        if(!DateUtil.isNetworkConnected(activity)) {
            ToastUtil.showWarning(activity, "没有网络");
            // The empty view is shown only while no articles are counted (total 0); refreshing is
            // cleared and refreshLater schedules RefreshFinisher so the pull state ends.
            rootView.findViewById(android.R.id.empty).setVisibility(query.total > 0 ? View.GONE : View.VISIBLE);
            TextView emptyText = (TextView) rootView.findViewById(android.R.id.empty);
            query.refreshing = false;
            refreshLater();
            emptyText.setText("没有网络"); return;
        }

        // When refreshing or firstLoad is set, the counters reset so the request below asks for
        // page 1.
        if (query.refreshing || query.firstLoad) {
            query.total = 0;
            query.currentPage = 0;
        }

        RequestParams params = new RequestParams();
        params.put("per-page", query.pageSize);
        // The requested page is currentPage + 1, which is page 1 after the reset above.
        params.put("page", query.currentPage + 1);
        params.put("filter", query.filter);

        // The article request goes out before the token check, so articles load even for a
        // signed-out user.
        ApiClient.post("v1/article", params, articleHandler);

        //load banner
        final String token = UserInfo.TokenInfo.getAccessToken();
        // Without an access token no banner request is sent.
        if (token == null || "".equals(token)) return;

        RequestParams bannerParams = new RequestParams();
        bannerParams.put("access-token", token);
        // At most 3 banners, from the first page.
        bannerParams.put("per-page", 3);
        bannerParams.put("page", 1);
        bannerParams.put("filter", bannerFilter);
        ApiClient.post("v2/banner", bannerParams, bannerHandler);
    }

    @Override
    protected void loadData() {
        // Runs on every TabPage.getView call and once more after initViews, starting a new
        // ReadHistoryLoader each time.
        new ReadHistoryLoader(this).start();
    }

    final void refreshLater() {
        // RefreshFinisher is posted on the list view with a 100 ms delay.
        pullDownListView.postDelayed(new RefreshFinisher(this), 100);
    }

    @Override
    public void onRefresh() {
        // refreshing marks a refresh in progress. Another pull during it, or while loading is set,
        // is ignored.
        if (!query.loading && !query.refreshing) {
            query.refreshing = true;
            loadArticles();
        }
    }

    @Override
    public void onLoadMore() {
        // Same guard as onRefresh, but refreshing stays false, so unless firstLoad is set the
        // counters are kept and page currentPage + 1 is asked for.
        if (!query.loading && !query.refreshing) {
            loadArticles();
        }
    }

    /**
     * Adapter over articles and readIds; the getters return these same list objects, so callers
     * that change them change what the list shows. The constructor attaches the adapter to the
     * given list, item ids are positions, and getItem returns the ArticleItem.
     */
    class ArticleListAdapter extends BaseAdapter {
        private ArrayList<ArticleItem> articles = new ArrayList<ArticleItem>();
        private ArrayList<String>      readIds = new ArrayList<String>();
        private LayoutInflater inflater;
        private Activity activity;
        private DisplayImageOptions imageOptions;

        @Override
        public Object getItem(int position) {
            return getArticle(position);
        }

        public ArticleListAdapter(Activity act, ListView listView) {
            activity = act;
            inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listView.setAdapter(this);

            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(10))
                    .build();
        }

        public ArrayList<ArticleItem> getArticles() {
            return articles;
        }

        public ArrayList<String> getReadIds() {
            return readIds;
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        public ArticleItem getArticle(int position) {
            return articles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArticleItemHolder holder;

            // A new holder inflates its own row and stores itself in the row's tag; a recycled row
            // gives back that holder, and bind points it at the new position.
            if (convertView == null) {
                holder = new ArticleItemHolder();
            } else {
                holder = (ArticleItemHolder) convertView.getTag();
            }

            holder.bind(position);

            return holder.itemView;
        }

        public class ArticleItemHolder implements View.OnClickListener {
            int position;

            /**
             * Field initializers run before the constructor body, so itemView exists when the
             * constructor tags it.
             */
            View itemView     = inflater.inflate(R.layout.fragment_news_tabpage0_itemview, null);
            TextView titleView;
            TextView descView;

            ImageView iconView;

            public ArticleItemHolder() {
                itemView.setTag(this);
                itemView.setOnClickListener(this);

                titleView = (TextView) itemView.findViewById(R.id.txt_title);
                descView  = (TextView) itemView.findViewById(R.id.txt_desc);
                iconView  = (ImageView) itemView.findViewById(R.id.img_icon);
            }

            public void bind(int pos) {
                position = pos;

                ArticleItem article = getArticle(pos);
                this.titleView.setText(article.title);
                this.descView.setText(article.description);
                ImageLoader.getInstance().displayImage(article.thumb, this.iconView, imageOptions);

                // Read articles (id in readIds) get title colour app_text_noenable and description
                // colour app_text_def; unread ones get tab_label_def and app_text_read.
                if(readIds.contains(article.id)) {
                    this.titleView.setTextColor(
                            activity.getResources().getColor(R.color.app_text_noenable));
                } else {
                    this.titleView.setTextColor(
                            activity.getResources().getColor(R.color.tab_label_def));
                }

                if(readIds.contains(article.id)) {
                    this.descView.setTextColor(
                            activity.getResources().getColor(R.color.app_text_def));
                } else {
                    this.descView.setTextColor(
                            activity.getResources().getColor(R.color.app_text_read));
                }
            }

            @Override
            public void onClick(View v) {
                // position is the one set by the last bind, so the click opens the article the row
                // is showing now.
                ArticleItem article = getArticle(position);

                Map<String, String> map = new HashMap<String, String>();
                map.put("article_id", article.id);
                map.put("user_id", UserInfo.getUserId());
                // Sends a view_article analytics event with the article id and user id.
                com.umeng.analytics.MobclickAgent.onEvent(activity, "view_article", map);

                Intent intent = new Intent(activity, ArticleActivity.class);
                intent.putExtra("id", article.id);
                // Request code 5 is the value NewsFragment.onActivityResult checks before
                // notifying its adapter.
                activity.startActivityForResult(intent, 5);
            }
        }
    }
}
