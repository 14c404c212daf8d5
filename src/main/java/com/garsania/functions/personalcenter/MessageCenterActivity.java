/*
 * Shows a list of messages, each with a title and content, in a pull-down list. The adapter starts
 * empty. MessageListLoader is posted to the list view 200 ms after setup and is the only load
 * started here, since onRefresh and onLoadMore do nothing. Pulling or scrolling down therefore
 * starts no request from this class.
 */
package com.garsania.functions.personalcenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.widgets.PullDownListView;

import java.util.ArrayList;

public class MessageCenterActivity extends BaseActivity implements PullDownListView.RefreshListener {
    MessageCenterActivity.MessageAdapter adapter;
    private PullDownListView pullDownList;
    private ListView listView;

    public MessageCenterActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_personalcenter_messagecenter);
        this.setupViews(savedInstanceState);
    }

    protected void setupViews(Bundle savedInstanceState) {
        ((TextView)this.findViewById(R.id.titlebar_title)).setText("消息");
        this.findViewById(R.id.titlebar_back).setOnClickListener(this);
        this.pullDownList = (PullDownListView)this.findViewById(R.id.pulldownlistview);
        this.pullDownList.setRefreshListioner(this);
        this.listView = this.pullDownList.listView;
        this.adapter = new MessageCenterActivity.MessageAdapter(this, this.listView);
        // Because the loader is posted, the first load runs after onCreate returns rather than
        // inside it.
        this.listView.postDelayed(new MessageListLoader(this), 200L);
    }

    @Override
    public void onClick(View view) {
        if(!this.isFastClick()) {
            switch(view.getId()) {
                case R.id.titlebar_back:
                    this.finish();
            }
        }

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Keeps the messages in an in-memory list. Rows are inflated once per new view, and their
     * holders are stored in the view tags for reuse.
     */
    public class MessageAdapter extends BaseAdapter {
        private ArrayList<MessageCenterActivity.MessageItem> items = new ArrayList();
        private Activity activity;
        private LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return this.getMessage(position);
        }

        public MessageAdapter(Activity activity, ListView listView) {
            this.activity = activity;
            this.inflater = (LayoutInflater)activity.getSystemService("layout_inflater");
            listView.setAdapter(this);
        }

        /**
         * Returns the live list. Rows added through it appear after notifyDataSetChanged.
         */
        public ArrayList<MessageCenterActivity.MessageItem> getItems() {
            return this.items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        public MessageCenterActivity.MessageItem getMessage(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position is used as the id, so ids change when rows are inserted or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageCenterActivity.MessageAdapter.MessageViewHolder holder;
            // Only a new row inflates a layout; a recycled row brings its holder in its tag.
            if(convertView == null) {
                holder = this.new MessageViewHolder();
            } else {
                holder = (MessageCenterActivity.MessageAdapter.MessageViewHolder)convertView.getTag();
            }

            holder.bind(position);
            return holder.root;
        }

        /**
         * Holds a row's two text views. It has no click handling, so rows only display.
         */
        public class MessageViewHolder {
            int position;
            TextView content;
            TextView title;
            /**
             * Inflated without a parent view, so the item root's layout parameters are not
             * resolved here.
             */
            View root = MessageAdapter.this.inflater.inflate(R.layout.activity_personalcenter_messagecenter_listview_itemview, null);

            public MessageViewHolder() {
                this.root.setTag(this);
                this.content = (TextView)this.root.findViewById(R.id.txt_content);
                this.title = (TextView)this.root.findViewById(R.id.txt_title);
            }

            public void bind(int position) {
                this.position = position;
                MessageItem item = MessageAdapter.this.getMessage(position);
                this.content.setText(item.content);
                // The title is shown after a fixed prefix, the same one the favorites list uses.
                this.title.setText("文章: " + item.title);
            }
        }
    }

    /**
     * One message row. Both fields default to empty strings, so a row with unset fields shows
     * blank text.
     */
    public class MessageItem {
        String content = "";
        String title = "";

        public MessageItem() {
        }
    }
}
