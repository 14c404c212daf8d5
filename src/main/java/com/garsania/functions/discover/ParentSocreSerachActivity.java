/*
 * Loads a paged list of score records from v1/score into an expandable list, with pull-to-refresh
 * and load-more driven by pageState. onRefresh and onLoadMore check the loading and refreshing
 * flags and then call loadSearch. loadSearch resets paging on a refresh or first load and posts
 * the token, page size, page number and a JSON filter; ParentSocreSerachHandler receives the
 * reply. SearchAdapter shows groups named by groupName, each with subject rows. Tapping a row logs
 * an analytics event and opens ClassSocreListActivity with that record's id as the "id" extra,
 * which that screen reads to fetch the detail.
 */
package com.garsania.functions.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 成绩查询搜索-2
public class ParentSocreSerachActivity extends BaseActivity implements PullDownListView.RefreshListener {
    
    /**
     * Built with this activity during construction. Every loadSearch call passes this same
     * instance.
     */
    private JsonHttpResponseHandler responseCallback = new ParentSocreSerachHandler(this);
    
    PullDownListView pullList;
    ExpandableListView listView;
    SearchAdapter adapter;
    /**
     * Paging state shared by the refresh and load-more callbacks and by loadSearch.
     */
    SettingsModel pageState = new SettingsModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_socreserach_list);
        initViews(savedInstanceState);
        initLoadingDialog(this);
        // On this first call refreshing is still unset, so whether paging is reset depends on
        // firstLoad.
        loadSearch();
    }

    protected void initViews(Bundle savedInstanceState) {
        TextView titleBarTitle = (TextView) findViewById(R.id.titlebar_title);
        titleBarTitle.setText("成绩查询2");
        findViewById(R.id.titlebar_back).setOnClickListener(this);
        
        pullList = (PullDownListView)this.findViewById(R.id.pulldownlistview);
        pullList.setRefreshListioner(this);
        // The expandable list is found in the activity layout by its own id, separately from the
        // pull widget, and the adapter is set on it directly.
        listView = (ExpandableListView) findViewById(R.id.expandablelistview);
        adapter = new SearchAdapter(this, listView);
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
    
    final void postRefresh() {
        // Posts ParentSocreSerachRefresher through the pull widget, so it runs on the UI thread
        // 100 ms later, after the current call has returned.
        pullList.postDelayed(new ParentSocreSerachRefresher(this), 100);
    }
    
    /**
     * Refresh is skipped while loading or refreshing is set. Setting refreshing before loading
     * makes loadSearch restart from the first page.
     */
    @Override
    public void onRefresh() {
       if(pageState.loading || pageState.refreshing)
           return ;
       pageState.refreshing = true;
       loadSearch();      
    }

    /**
     * Load more leaves refreshing untouched, so loadSearch asks for the page after
     * currentPage.
     */
    @Override
    public void onLoadMore() {
        if(pageState.loading || pageState.refreshing )
            return ;
        loadSearch();
    }
    
    private void loadSearch() {
        if(!DateUtil.isNetworkConnected(this)) {
            ToastUtil.show(this, "没有网络");
            pageState.refreshing = false;
            // Clearing refreshing and then scheduling the refresher ends the attempt without a
            // request and lets the next refresh pass its guard.
            postRefresh();
            return;
        }
        // On refresh, or when firstLoad is set, paging restarts: total, currentPage and loadedCount
        // are zeroed, so the next request asks for page 1.
        if(pageState.refreshing || pageState.firstLoad) {
            pageState.total = 0;
            pageState.currentPage = 0;//当前页
            pageState.loadedCount = 0;
        }
        
        // Set again on every call, so each page request carries the same JSON filter text.
        pageState.filter = "{\"status\":1}";
        RequestParams params = new RequestParams();
        params.put("access-token", UserInfo.tokenInfo.getAccessToken());
        params.put("per-page", pageState.pageSize);
        // currentPage counts pages from 0 while the request counts from 1; currentPage 0 sends
        // page 1 and currentPage 2 sends page 3.
        params.put("page", pageState.currentPage + 1);
        params.put("filter", pageState.filter);
        // This path keeps refreshing as it was and does not call postRefresh.
        ApiClient.post("v1/score", params, responseCallback);
    }
    
    public class SearchAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;
        
        /**
         * getGroups returns this list itself, so edits to it change what is shown once the adapter
         * is notified.
         */
        private List<SearchGroup> groups = new ArrayList<SearchGroup>();
        /**
         * Used as the context for the analytics event and for starting the detail screen in
         * SearchChildHolder.onClick.
         */
        private ParentSocreSerachActivity activity;
 
        public List<SearchGroup> getGroups() {
            return groups;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildAt(groupPosition, childPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupAt(groupPosition);
        }

        /**
         * Constructor, sets this adapter on the list
         */
        public SearchAdapter(ParentSocreSerachActivity activity, ExpandableListView listview) {
            this.activity = activity;
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            listview.setAdapter(this);
        }

        /**
         * 组的数量
         */
        @Override
        public int getGroupCount() {
            return groups.size();
        }

        /**
         * 组内条目数量
         */
        @Override
        public int getChildrenCount(int position) {
            // ArrayList.get throws for a group position outside groups. The list asks only for
            // positions below getGroupCount.
            return groups.get(position).subjects.size();
        }

        /**
         * 取得组
         */
        public SearchGroup getGroupAt(int position) {
            return groups.get(position);
        }

        /**
         * 取得组内条目
         */
        public SearchScore getChildAt(int groupPosition, int childPosition) {
            return groups.get(groupPosition).subjects.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every child reports id 0. Because hasStableIds returns false, rows are not tracked
            // by id.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * 头部加载
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            SearchGroupHolder holder;
            if (convertView == null) {
                holder = new SearchGroupHolder();
            } else {
                // A recycled view returns the holder stored in its tag, so only bind runs again.
                holder = (SearchGroupHolder) convertView.getTag();
            }
            holder.bind(groupPosition, isExpanded);
            return holder.rootView;
        }

        /**
         * 加载每条标签
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SearchChildHolder holder;
            if (convertView == null) {
                holder = new SearchChildHolder();
            } else {
                holder = (SearchChildHolder) convertView.getTag();
            }
            holder.bind(groupPosition, childPosition);
            return holder.rootView;
        }

        /**
         * Wraps one group header: the class-name text and a split block whose visibility follows
         * the expanded state.
         */
        public class SearchGroupHolder {

            View rootView;

            TextView classNameView;
            int groupPosition;
            View splitView;

            public SearchGroupHolder() {
                rootView = inflater.inflate(R.layout.activity_message_socreserach_expandable_list_item_1, null);
                this.rootView.setTag(this);
                classNameView = (TextView) rootView.findViewById(R.id.txt_classname);
                splitView = rootView.findViewById(R.id.item_splite_block);
            }

            public void bind(int position, boolean isExpanded) {
                groupPosition = position;
                SearchGroup group = getGroupAt(position);
                classNameView.setText(group.groupName);
                // The split block shows under a collapsed group and hides once the group opens.
                // Together with SearchChildHolder.bind, it appears once: under the header when
                // collapsed, or under the last child when expanded.
                splitView.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * One child row. The holder is also the click listener, so a tap uses the positions saved
         * by the most recent bind.
         */
        public class SearchChildHolder implements View.OnClickListener {
            View rootView;
            TextView subjectView;
            View splitView;
            
            int groupPosition;
            int childPosition;
            
            public SearchChildHolder() {
                rootView = inflater.inflate(R.layout.activity_message_socreserach_expandable_list_item_2, null);
                this.rootView.setTag(this);
                splitView = rootView.findViewById(R.id.item_splite_block);
                subjectView = (TextView) rootView.findViewById(R.id.txt_subject);
                // The listener is set on the rippleview child, not on the row. Because
                // isChildSelectable returns false, this holder's onClick handles row taps.
                rootView.findViewById(R.id.rippleview).setOnClickListener(this);
            }

            public void bind(int groupposition, int childposition) {
                groupPosition = groupposition;
                childPosition = childposition;
                
                SearchScore scores = getChildAt(groupPosition, childPosition);
                subjectView.setText(scores.subjectName);

                // Shown only on the last child. With 3 children, 3 - 1 = 2, so child 2 shows the
                // block and children 0 and 1 hide it. It is set on every bind because a recycled
                // row may have shown it before.
                splitView.setVisibility(getChildrenCount(groupposition) - 1 == childPosition ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onClick(View view) {
                // groupPosition and childPosition come from the last bind, so a recycled row opens
                // the record it currently displays.
                Map<String, String> att = new HashMap<String, String>();
                att.put("user_id", UserInfo.getUserId());
                att.put("id", getChildAt(groupPosition, childPosition).id);
                // Sends a Umeng event named class_socre_detail, with the user id and record id as
                // attributes, before navigating.
                com.umeng.analytics.MobclickAgent.onEvent(activity, "class_socre_detail", att);
                Intent actIntent = new Intent(activity, ClassSocreListActivity.class);
                // ClassSocreListActivity reads this extra in loadScores. An empty id makes that
                // screen return without sending a request.
                actIntent.putExtra("id", getChildAt(groupPosition, childPosition).id);
                activity.startActivity(actIntent);
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // False here; taps are handled by the rippleview listener in SearchChildHolder
            // instead.
            return false;
        }
    }
    
    /**
     * Inner, non-static classes created through an activity instance. An unfilled group shows a
     * blank name and no subject rows.
     */
    public class SearchGroup {
        String groupName = "";//组名
        List<SearchScore> subjects = new ArrayList<>();
    }

    /**
     * One score record. id is what a tap forwards to ClassSocreListActivity, and subjectName is
     * the row text. The other fields default to empty strings, 0 or 1.
     */
    public class SearchScore {
        String courseId = "";//课程编号
        String userId = "";//用户编号
        String id = "";//编号
        String classId = "";//班级编号
        String subjectName = "";//科目名称
        int published = 0;//是否发布
        String createTime = "";//创建时间
        String updateTime = "";//更新时间
        String className = "";//班级名称
        int status = 1;
        int pageSize = 1;
    }
}
