/*
 * Shows a single score record as groups of subject and score rows. The record id arrives in the
 * intent extra "id", and loadScores posts it with the access token to v1/score/<id>, handing the
 * reply to ParentClassSocreListHandler. ParentClassScoreAdapter attaches itself to the
 * ExpandableListView in its constructor and draws headers and children from its groups list, which
 * getGroups hands out directly. The row layouts are the same ones ClassSocreListActivity inflates.
 * Only the screen layout, the title and the handler differ.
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
public class ParentClassSocreListActivity extends BaseActivity {
    
    /**
     * Constructed together with the activity and given this instance. loadScores passes it to
     * ApiClient.post.
     */
    private JsonHttpResponseHandler responseCallback = new ParentClassSocreListHandler(this);
    
    ExpandableListView listView;
    ParentClassScoreAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede initViews; without this layout, the title, back button and list lookups
        // return null.
        setContentView(R.layout.activity_message_classsocrelist_jz);
        initViews(savedInstanceState);
        // The loading dialog is prepared before the request is sent, so it already exists when
        // loadScores runs.
        initLoadingDialog(this);
        loadScores();
    }

    protected void initViews(Bundle savedInstanceState) {
        TextView titleBarTitle = (TextView) findViewById(R.id.titlebar_title);
        titleBarTitle.setText("成绩单");
        // Back taps reach onClick through the activity, which is the listener.
        findViewById(R.id.titlebar_back).setOnClickListener(this);
        
        listView = (ExpandableListView) findViewById(R.id.expandablelistview);
        // Creating the adapter also sets it on the list. Keeping it in a field lets its groups be
        // reached through adapter.getGroups().
        adapter = new ParentClassScoreAdapter(this, listView);
    }
    
    @Override
    public void onClick(View v) {
        // Calls that isFastClick flags are ignored before the switch runs.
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
        // A null or empty id stops here with no request and no message, so the list stays empty.
        // Putting "".equals first is still null-safe.
        if("".equals(scoreid) || scoreid == null) return ;
        
        // Without a network, a toast is shown and the method returns. Nothing is retried later.
        if(!DateUtil.isNetworkConnected(this)) {
            ToastUtil.show(this, "没有网络");
            return;
        }
        
        RequestParams params = new RequestParams();
        params.put("access-token", UserInfo.tokenInfo.getAccessToken());
        // The id goes into the path as it is; an id of "7" posts to v1/score/7. The token is sent
        // as the access-token request parameter.
        ApiClient.post("v1/score/" + scoreid, params, responseCallback);
    }
    
    
    public class ParentClassScoreAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;
        
        /**
         * Exposed directly through getGroups. After it changes, the adapter must be notified,
         * because the list does not observe this collection.
         */
        private ArrayList<ParentClassSubjectGroup> groups = new ArrayList<ParentClassSubjectGroup>();
        private ParentClassSocreListActivity activity;
 
        public ArrayList<ParentClassSubjectGroup> getGroups() {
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
        public ParentClassScoreAdapter(ParentClassSocreListActivity activity, ExpandableListView listview) {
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
            // An index outside groups makes ArrayList.get throw. The list asks only for indexes
            // below getGroupCount.
            return groups.get(position).subjects.size();
        }

        /**
         * 取得组
         */
        public ParentClassSubjectGroup getGroupAt(int position) {
            return groups.get(position);
        }

        /**
         * 取得组内条目
         */
        public ParentClassSubjectScore getChildAt(int groupPosition, int childPosition) {
            // An out-of-range group or child index throws rather than yielding null.
            return groups.get(groupPosition).subjects.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // All children share id 0. With hasStableIds returning false, the list does not use
            // ids to match rows after data changes.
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
            ParentClassGroupHolder holder;
            // A fresh holder inflates its row. A recycled view returns its holder from the tag, so
            // only bind does any work.
            if (convertView == null) {
                holder = new ParentClassGroupHolder();
            } else {
                holder = (ParentClassGroupHolder) convertView.getTag();
            }
            holder.bind(groupPosition, isExpanded);
            // Set on every call, reused rows included, so the header view takes its own touches.
            holder.rootView.setClickable(true);
            return holder.rootView;
        }

        /**
         * 加载每条标签
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ParentClassChildHolder holder;
            if (convertView == null) {
                holder = new ParentClassChildHolder();
            } else {
                holder = (ParentClassChildHolder) convertView.getTag();
            }
            holder.bind(groupPosition, childPosition);
            return holder.rootView;
        }

        /**
         * Wraps one header row and its title view. The holder and the row view point at each other
         * through the view tag.
         */
        public class ParentClassGroupHolder {

            View rootView;

            TextView titleView;
            int groupPosition;

            public ParentClassGroupHolder() {
                // Inflated with no parent; the returned view is attached by the list.
                rootView = inflater.inflate(R.layout.activity_message_classsocrelist_expandable_list_item_1, null);
                this.rootView.setTag(this);
                titleView = (TextView) rootView.findViewById(R.id.txt_name);
            }

            public void bind(int position, boolean isExpanded) {
                groupPosition = position;
                ParentClassSubjectGroup group = getGroupAt(position);
                titleView.setText(group.groupName);
            }
        }

        /**
         * Keeps the subject, score and background views of one child row, so bind only sets text
         * and a color.
         */
        public class ParentClassChildHolder {
            View rootView;
            TextView subjectView;
            TextView scoreView;
            View bodyLayout;
            
            int groupPosition;
            int childPosition;
            
            public ParentClassChildHolder() {
                rootView = inflater.inflate(R.layout.activity_message_classsocrelist_expandable_list_item_2, null);
                this.rootView.setTag(this);
                subjectView = (TextView) rootView.findViewById(R.id.txt_subject);
                scoreView = (TextView) rootView.findViewById(R.id.txt_socre);
                bodyLayout = rootView.findViewById(R.id.layout_body);
            }

            public void bind(int groupposition, int childposition) {
                groupPosition = groupposition;
                childPosition = childposition;
                
                ParentClassSubjectScore scores = getChildAt(groupPosition, childPosition);
                subjectView.setText(scores.subjectName);
                // Because score is a String, the CharSequence overload is chosen. Passing an int
                // would make setText look it up as a string resource id.
                scoreView.setText(scores.score);

                // Striping by child index within the group: even rows stay transparent, odd rows
                // use Color.WHITE (0xFFFFFFFF, opaque white). For example, rows 1 and 3 are white.
                bodyLayout.setBackgroundColor(childPosition % 2 == 0 ? Color.TRANSPARENT : Color.WHITE);
            }

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
    
    /**
     * Inner, non-static classes: each instance holds a reference to the activity and is created
     * through an activity instance. With its empty defaults, an unfilled group renders a blank
     * header and no rows.
     */
    public class ParentClassSubjectGroup {
        String groupName = "";//组名
        ArrayList<ParentClassSubjectScore> subjects = new ArrayList<>();
    }

    public class ParentClassSubjectScore {
        String subjectName = "";//科目名称
        String score = "";//成绩
    }
    
    /**
     * Field holder whose strings default to empty and whose status and pageSize start at 1, so a
     * field that is never set reads as one of these values instead of null.
     */
    public class ParentClassScoreInfo {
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
