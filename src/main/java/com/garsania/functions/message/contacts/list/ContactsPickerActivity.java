/*
 * Lets the user tick contacts of one class and role and returns the choice to the calling screen.
 * loadContacts posts a paged request, with the class and role from the launching intent, to the
 * contact endpoint, and ContactsPickerLoadCallback receives the reply. refreshList rebuilds the
 * section index, hands the titles to the letter bar, sorts the contacts and redraws. The inner
 * adapter reads the same contact and section list instances the activity owns, which is why
 * buildSectionIndex clears and refills them instead of replacing them. Pull-down and pull-up
 * gestures call onRefresh and onLoadMore, which reload only while no request is pending.
 */
package com.garsania.functions.message.contacts.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContactsPickerActivity extends BaseActivity implements PullDownListView.RefreshListener {
    PullDownListView listView;
    PinnedHeaderListView contactList;
    TextView emptyView;
    int role;
    private BladeView letterBar;
    private String classId;
    /**
     * Paging state shared by the load methods: loading and refreshing block new requests, and
     * currentPage, total and firstLoad decide which page is asked for next.
     */
    SettingsModel paging = new SettingsModel();
    ContactsPickerAdapter adapter;
    List<ContactItem> contacts = new ArrayList<ContactItem>();
    private List<String> sectionTitles = new ArrayList<String>();
    /**
     * Maps each section title to the names filed under it; only the list sizes feed the offsets.
     */
    private Map<String, List<String>> sectionContacts = new HashMap<String, List<String>>();
    private List<Integer> sectionOffsets = new ArrayList<Integer>();
    /**
     * Maps each section title to the row where that section starts, and is filled together with
     * sectionOffsets.
     */
    Map<String, Integer> sectionPositions = new HashMap<String, Integer>();
    /**
     * True when the select-all control is on; the edit button then returns result 0 instead of the
     * ticked lists.
     */
    private boolean allSelected = false;

    private com.loopj.android.http.JsonHttpResponseHandler responseListener = new ContactsPickerLoadCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 200 contacts are asked for per page.
        paging.pageSize = 200;
        setContentView(R.layout.contact_picker);
        initViews(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // isFastClick comes from BaseActivity; when it reports true the click is dropped.
        if (isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.titlebar_edit:
                Intent intent = new Intent();
                // Without select-all, the ticked contacts are returned as parallel name and id
                // lists under result 1; an empty choice shows a toast and keeps the screen open.
                if (!allSelected) {
                    intent.putExtra("result", 1);
                    ArrayList<String> nameList = new ArrayList<String>();
                    ArrayList<Integer> idList = new ArrayList<Integer>();
                    for (ContactItem contact : adapter.contacts) {
                        if (contact.selected) {
                            nameList.add(contact.getName());
                            idList.add(contact.contactId);
                        }
                    }
                    if (nameList.size() == 0) {
                        ToastUtil.show("请选择！");
                        return;
                    }
                    intent.putStringArrayListExtra("names", nameList);
                    intent.putIntegerArrayListExtra("ids", idList);
                } else {
                    intent.putExtra("result", 0);
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.contacts_picker_selectall:
                // The image's toggled selected state becomes allSelected and is copied onto every
                // contact before the rows redraw.
                ImageView selectAll = (ImageView) findViewById(R.id.content_item_select_img);
                selectAll.setSelected(!selectAll.isSelected());
                allSelected = selectAll.isSelected();
                for (ContactItem item : adapter.contacts) {
                    item.selected = allSelected;
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Keeps allSelected and the select-all image in step; a row tap calls it after the selection
     * changes.
     */
    private void setAllSelected(boolean selected) {
        allSelected = selected;
        ImageView selectAll = (ImageView) findViewById(R.id.content_item_select_img);
        selectAll.setSelected(allSelected);
    }

    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.titlebar_back).setOnClickListener(this);
        findViewById(R.id.titlebar_edit).setOnClickListener(this);
        findViewById(R.id.contacts_picker_selectall).setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.empty);
        letterBar = (BladeView) findViewById(R.id.letter);
        listView = (PullDownListView) findViewById(R.id.pulldownlistview);
        listView.setRefreshListioner(this);
        // The pull-down widget's inner list is cast to PinnedHeaderListView, so the layout must
        // supply that type.
        contactList = (PinnedHeaderListView) listView.listView;
        initLoading();
        loadContacts();
        setupAdapter();
    }

    public void initLoading() {
        initLoadingDialog(this);
    }

    /**
     * Dereferences adapter, so it may run only after setupAdapter. The index is built before
     * sorting, which works because offsets depend only on section sizes; the sort then puts
     * contacts in the same order as the titles, with non-letter keys first, just as "#" sorts
     * before "A".
     */
    final void refreshList() {
        letterBar.setVisibility(contacts.isEmpty() ? View.GONE
                : View.VISIBLE);
        buildSectionIndex();
        letterBar.setSection(sectionTitles);
        Collections.sort(contacts);
        adapter.notifyDataSetChanged();
    }

    private void buildSectionIndex() {
        sectionTitles.clear();
        sectionContacts.clear();
        sectionOffsets.clear();
        sectionPositions.clear();
        // With no contacts, every index list stays empty.
        if (contacts == null || contacts.size() < 1) {
            return;
        }
        for (int i = 0; i < contacts.size(); i++) {
            String title = contacts.get(i).getSortKey();
            // Contacts with an empty key join no section and are not counted in any offset.
            if (title.length() < 1) {
                continue;
            }
            title = title.toUpperCase(Locale.getDefault());
            // A key starting with a letter is its own section title; every other key is filed
            // under "#".
            if (title.matches("[a-zA-Z].*$")) {
                if (sectionTitles.contains(title)) {
                    sectionContacts.get(title).add(contacts.get(i).getName());
                } else {
                    sectionTitles.add(title);
                    List<String> value = new ArrayList<String>();
                    value.add(contacts.get(i).getName());
                    sectionContacts.put(title, value);
                }
            } else {
                if (sectionTitles.contains("#")) {
                    sectionContacts.get("#").add(contacts.get(i).getName());
                } else {
                    sectionTitles.add("#");
                    List<String> value = new ArrayList<String>();
                    value.add(contacts.get(i).getName());
                    sectionContacts.put("#", value);
                }
            }
        }
        // Natural string order puts "#" before the letters. The offsets then add up the section
        // sizes: keys A, B, A and # give titles [#, A, B], sizes 1, 2, 1 and offsets [0, 1, 3].
        Collections.sort(sectionTitles);
        int offset = 0;
        for (int i = 0; i < sectionTitles.size(); i++) {
            sectionPositions.put(sectionTitles.get(i), offset);
            sectionOffsets.add(offset);
            offset += sectionContacts.get(sectionTitles.get(i)).size();
        }
    }

    private void setupAdapter() {
        letterBar.setOnItemClickListener(new ContactsPickerLetterListener(this));
        // Built from whatever contacts already holds, which may be empty at this point.
        buildSectionIndex();
        letterBar.setSection(sectionTitles);
        // Passes the activity's own lists, so later rebuilds by buildSectionIndex reach the
        // adapter without replacing it.
        adapter = new ContactsPickerAdapter(this, contacts, sectionTitles, sectionOffsets);
        contactList.setAdapter(adapter);
        // The adapter doubles as scroll listener so scrolling keeps the pinned header in step;
        // setAdapter comes before setPinnedHeaderView because a layout with a header set queries
        // the adapter.
        contactList.setOnScrollListener(adapter);
        contactList.setPinnedHeaderView(LayoutInflater.from(this).inflate(
                R.layout.item_content_header, contactList, false));
        // Hidden until refreshList finds contacts.
        letterBar.setVisibility(View.GONE);
        contactList.setTextFilterEnabled(true);
    }

    /**
     * 下拉多页加载数据
     */
    @Override
    public void onRefresh() {
        // The paging flags guard against a second request while one is pending. refreshing marks
        // a manual refresh, so the next load restarts from the first page.
        if (!paging.loading && !paging.refreshing) {
            paging.refreshing = true;
            loadContacts();
        }
    }

    /**
     * 上拉多页加载数据
     */
    @Override
    public void onLoadMore() {
        // refreshing is not set here, so the paging counters are kept and the next page is
        // requested.
        if (!paging.loading && !paging.refreshing) {
            loadContacts();
        }
    }

    private void loadContacts() {
        // Class and role are read from the intent again on every load.
        classId = getIntent().getStringExtra("class_id");
        if (classId != null) {
            "".equals(classId);
        }
        role = getIntent().getIntExtra("role", 0);
        if (role != 0) {
            "".equals(role);
        }
        // With no network, no request is sent; the refresh flag is cleared and
        // ContactsPickerRefreshTask is scheduled.
        if (!DateUtil.isNetworkConnected(this)) {
            ToastUtil.showWithContext(this, "没有网络");
            paging.refreshing = false;
            scheduleListReset();
            return;
        }
        // 若是第一次进入或者手动刷新消息时，重新设置页数
        if (paging.refreshing || paging.firstLoad) {
            paging.total = 0;
            paging.currentPage = 0;
        }
        // The class id is inserted without quotes: class_id "12" and role 2 give
        // {"status":1,"class_id":12,"roles":2}.
        paging.filter = "{\"status\":1,\"class_id\":" + classId + ",\"roles\":" + role + "}";
        RequestParams params = new RequestParams();
        params.put("access-token", UserInfo.tokenInfo.getAccessToken());
        params.put("per-page", paging.pageSize);
        // currentPage + 1 is sent, so after a reset to 0, page 1 is requested.
        params.put("page", paging.currentPage + 1);
        params.put("filter", paging.filter);
        ApiClient.post("v2/contact", params, responseListener);
    }

    final void scheduleListReset() {
        // Posts ContactsPickerRefreshTask to the list view's queue to run after 100 ms.
        listView.postDelayed(new ContactsPickerRefreshTask(this), 100L);
    }

    /**
     * Uses the same section lookup and pinned-header logic as ContactsAdapter but has no search
     * mode, and each row carries a tick box that edits the contact's selected flag.
     */
    public class ContactsPickerAdapter extends SearchableContactAdapter implements AbsListView.OnScrollListener,
            SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {
        private ContactsPickerActivity activity;
        private int lastPinnedSection = -1;
        private List<String> sectionTitles;
        private List<Integer> sectionOffsets;
        private LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return getContact(position);
        }

        public ContactsPickerAdapter(ContactsPickerActivity activity, List<ContactItem> contacts,
                                     List<String> sectionTitles, List<Integer> sectionOffsets) {
            super(contacts);
            this.sectionTitles = sectionTitles;
            this.sectionOffsets = sectionOffsets;
            this.activity = activity;
            inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            return contacts.size();
        }

        public ContactItem getContact(int index) {
            return contacts.get(index);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PickerViewHolder holder;
            if (convertView == null) {
                holder = new PickerViewHolder();
            } else {
                holder = (PickerViewHolder) convertView.getTag();
            }
            holder.bind(position);
            return holder.itemView;
        }

        public class PickerViewHolder implements View.OnClickListener {
            View itemView;
            LinearLayout headerLayout;
            TextView headerTitle;
            TextView nameText;
            TextView summaryText;
            ImageView avatar;
            ImageView selectBox;
            int position;

            public PickerViewHolder() {
                itemView = inflater.inflate(R.layout.item_contacts_picker_list, null);
                itemView.setTag(this);
                itemView.findViewById(R.id.rippleview).setOnClickListener(this);
                headerLayout = (LinearLayout) itemView
                        .findViewById(R.id.content_item_header_parent);
                headerTitle = (TextView) itemView
                        .findViewById(R.id.content_item_header_title);
                nameText = (TextView) itemView
                        .findViewById(R.id.content_item_header_text);
                summaryText = (TextView) itemView
                        .findViewById(R.id.content_item_header_summury);
                avatar = (ImageView) itemView.findViewById(R.id.content_item_header_img);
                selectBox = (ImageView) itemView.findViewById(R.id.content_item_select_img);
            }

            public void bind(int pos) {
                this.position = pos;
                int section = getSectionForPosition(pos);
                ContactItem currentContact = getContact(pos);
                // With no search mode, the first row of each section always shows its title.
                if (getPositionForSection(section) == pos) {
                    headerLayout.setVisibility(View.VISIBLE);
                    headerTitle.setText(sectionTitles.get(section));
                } else {
                    headerLayout.setVisibility(View.GONE);
                }
                nameText.setText(currentContact.getName());
                if (currentContact.role == 3) {
                    avatar.setImageResource(R.drawable.jztx);
                } else if (currentContact.role == 2) {
                    avatar.setImageResource(R.drawable.lstx);
                }
                // Restores the tick from the contact, since a reused row may still show the
                // previous contact's state.
                selectBox.setSelected(currentContact.selected);
            }

            @Override
            public void onClick(View view) {
                // Toggles the row's box and copies the result onto the bound contact.
                selectBox.setSelected(!selectBox.isSelected());
                getContact(position).selected = selectBox.isSelected();
                // Ends with select-all on only if every contact is ticked: with three contacts and
                // only the first two ticked, the first two passes set it on, and the third sets it
                // off and stops.
                for (int i = 0; i < ContactsPickerAdapter.this.contacts.size(); i++) {
                    if (!ContactsPickerAdapter.this.contacts.get(i).selected) {
                        setAllSelected(false);
                        break;
                    }
                    setAllSelected(true);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (view instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
            }
        }

        @Override
        public int getPositionForSection(int section) {
            if (section < 0 || section >= sectionTitles.size()) {
                return -1;
            }
            return sectionOffsets.get(section);
        }

        @Override
        public int getSectionForPosition(int position) {
            if (position < 0 || position >= getCount()) {
                return -1;
            }
            int index = Arrays.binarySearch(sectionOffsets.toArray(), Integer.valueOf(position));
            return index >= 0 ? index : -index - 2;
        }

        @Override
        public Object[] getSections() {
            return sectionTitles.toArray();
        }

        @Override
        public int getPinnedHeaderState(int position) {
            if (position < 0 || lastPinnedSection != -1 && lastPinnedSection == position) {
                return 0;
            }
            lastPinnedSection = -1;
            // Start of the next section, or -1 for the last section; the row just before it
            // reports state 2 so the header is pushed out.
            int sectionStart = getPositionForSection(getSectionForPosition(position) + 1);
            if (sectionStart != -1 && position == sectionStart - 1) {
                return 2;
            }
            return 1;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            int section = getSectionForPosition(position);
            if (section != -1) {
                String title = (String) getSections()[section];
                ((TextView) header.findViewById(R.id.content_item_header_title)).setText(title);
            }
        }
    }

}
