/*
 * Shows one score record as an expandable list of groups, each holding subject and score rows.
 * loadScores reads the record id from the intent extra "id" and posts it with the access token to
 * v1/score/<id>. The reply goes to ClassSocreListHandler, which is built with this activity.
 * ClassScoreAdapter attaches itself to the ExpandableListView and draws headers and child rows
 * from its groups list, which getGroups returns as the live list. onCreate sets the layout first,
 * then builds the views and adapter, then the loading dialog, and only then starts the request.
 */
package com.garsania.functions.discover;

import android.content.Context;
import android.graphics.Color;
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
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.widgets.ToastUtil;

import java.util.ArrayList;

// 成绩详情
public class ClassSocreListActivity extends BaseActivity {
    
    /**
     * Built while the activity object is being constructed, before onCreate runs, so the handler
     * gets this activity before any view exists. The same instance is passed to ApiClient.post in
     * loadScores.
     */
    private JsonHttpResponseHandler responseCallback = new ClassSocreListHandler(this);
    
    ExpandableListView listView;
    ClassScoreAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, because the findViewById lookups there return null without
        // this layout.
        setContentView(R.layout.activity_message_classsocrelist);
        initViews(savedInstanceState);
        // The loading dialog is set up before loadScores sends the request, so it already exists
        // when the request goes out.
        initLoadingDialog(this);
        loadScores();
    }

    protected void initViews(Bundle savedInstanceState) {
        TextView titleBarTitle = (TextView) findViewById(R.id.titlebar_title);
        titleBarTitle.setText("成绩查询详情");
        // The activity is the back button's listener, so a tap ends up in onClick below.
        findViewById(R.id.titlebar_back).setOnClickListener(this);
        
        listView = (ExpandableListView) findViewById(R.id.expandablelistview);
        // The constructor calls setAdapter on the list itself. The field keeps the adapter
        // reachable, so its groups can be reached through adapter.getGroups().
        adapter = new ClassScoreAdapter(this, listView);
    }
    
    @Override
    public void onClick(View v) {
        // Taps that isFastClick reports are dropped before the view id is checked.
        if (isFastClick())
            return;
            
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
        }
    }
    
    private void loadScores() {
        String scoreid = getIntent().getStringExtra("id");
        // A missing or empty id ends the load silently: no toast, no request, and the list stays
        // empty. "".equals(null) is false, so checking the empty string first cannot throw.
        if("".equals(scoreid) || scoreid == null) return ;
        
        // When offline, only a toast is shown. Nothing is sent and no retry is scheduled.
        if(!DateUtil.isNetworkConnected(this)) {
            ToastUtil.show(this, "没有网络");
            return;
        }
        
        RequestParams params = new RequestParams();
        params.put("access-token", UserInfo.tokenInfo.getAccessToken());
        // The id is appended to the path unchanged, so an id of "42" posts to v1/score/42. The
        // token travels as the access-token request parameter.
        ApiClient.post("v1/score/" + scoreid, params, responseCallback);
    }
    
    
    public class ClassScoreAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;
        
        /**
         * The adapter reads only this list. Whoever fills it through getGroups must then notify
         * the adapter, because ExpandableListView does not watch the list for changes.
         */
        private ArrayList<ClassSubjectGroup> groups = new ArrayList<ClassSubjectGroup>();
        private ClassSocreListActivity activity;
 
        public ArrayList<ClassSubjectGroup> getGroups() {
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
        public ClassScoreAdapter(ClassSocreListActivity activity, ExpandableListView listview) {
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
            // ArrayList.get throws IndexOutOfBoundsException for a position outside groups. The
            // list asks only for positions below getGroupCount.
            return groups.get(position).subjects.size();
        }

        /**
         * 取得组
         */
        public ClassSubjectGroup getGroupAt(int position) {
            return groups.get(position);
        }

        /**
         * 取得组内条目
         */
        public ClassSubjectScore getChildAt(int groupPosition, int childPosition) {
            // Both indexes go through ArrayList.get, so a stale position throws instead of
            // returning null.
            return groups.get(groupPosition).subjects.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every child reports id 0. Because hasStableIds returns false, the list does not rely
            // on ids to follow rows across data changes.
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
            ClassGroupHolder holder;
            // A recycled row carries its holder in the tag set by the holder constructor. Reusing
            // it skips inflation and view lookups, and only bind runs again.
            if (convertView == null) {
                holder = new ClassGroupHolder();
            } else {
                holder = (ClassGroupHolder) convertView.getTag();
            }
            holder.bind(groupPosition, isExpanded);
            // This is applied on every call, including to reused rows, so the header view handles
            // its own touches.
            holder.rootView.setClickable(true);
            return holder.rootView;
        }

        /**
         * 加载每条标签
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ClassChildHolder holder;
            if (convertView == null) {
                holder = new ClassChildHolder();
            } else {
                holder = (ClassChildHolder) convertView.getTag();
            }
            holder.bind(groupPosition, childPosition);
            return holder.rootView;
        }

        /**
         * Wraps one inflated header row and its title view. The view tag links each row view to
         * exactly one holder.
         */
        public class ClassGroupHolder {

            View rootView;

            TextView titleView;
            int groupPosition;

            public ClassGroupHolder() {
                // Inflated without a parent; the list attaches the returned view itself.
                rootView = inflater.inflate(R.layout.activity_message_classsocrelist_expandable_list_item_1, null);
                this.rootView.setTag(this);
                titleView = (TextView) rootView.findViewById(R.id.txt_name);
            }

            public void bind(int position, boolean isExpanded) {
                groupPosition = position;
                ClassSubjectGroup group = getGroupAt(position);
                titleView.setText(group.groupName);
            }
        }

        /**
         * Caches the child row's subject, score and background views, so binding only sets text
         * and a color.
         */
        public class ClassChildHolder {
            View rootView;
            TextView subjectView;
            TextView scoreView;
            View bodyLayout;
            
            
            int groupPosition;
            int childPosition;
            
            public ClassChildHolder() {
                rootView = inflater.inflate(R.layout.activity_message_classsocrelist_expandable_list_item_2, null);
                this.rootView.setTag(this);
                subjectView = (TextView) rootView.findViewById(R.id.txt_subject);
                scoreView = (TextView) rootView.findViewById(R.id.txt_socre);
                bodyLayout = rootView.findViewById(R.id.layout_body);
            }

            public void bind(int groupposition, int childposition) {
                groupPosition = groupposition;
                childPosition = childposition;
                
                ClassSubjectScore scores = getChildAt(groupPosition, childPosition);
                subjectView.setText(scores.subjectName);
                // score is a String, so this call uses the CharSequence overload. An int here
                // would be read as a string resource id.
                scoreView.setText(scores.score);

                // Alternating rows: even children are transparent, odd ones get Color.WHITE
                // (0xFFFFFFFF, opaque white). Counting from 0 in each group, children 0 and 2
                // are clear and 1 and 3 are white.
                bodyLayout.setBackgroundColor(childPosition % 2 == 0 ? Color.TRANSPARENT : Color.WHITE);
            }

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
    
    /**
     * These are inner, non-static classes, so each instance holds a reference to the activity and
     * must be created through an activity instance. The empty defaults make an unfilled group show
     * a blank header and no children.
     */
    public class ClassSubjectGroup {
        String groupName = "";//组名
        ArrayList<ClassSubjectScore> subjects = new ArrayList<>();
    }

    public class ClassSubjectScore {
        String subjectName = "";//科目名称
        String score = "";//成绩
    }
    
    /**
     * Plain field holder. Its strings start empty and status and pageSize start at 1, so any field
     * that is never assigned reads as one of these values rather than null.
     */
    public class ClassScoreInfo {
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
