/*
 * Loads one class's contacts from the server page by page into a pull-down list, groups them into
 * letter sections for a side letter bar, and filters them by search text. onCreateView wires the
 * views, calls loadContacts and then initViews, which builds the adapter. loadContacts reads
 * class_id and role from the host activity's intent and posts to v2/contact; ContactsLoadCallback
 * puts the results into contacts and calls updateList. pagingState is shared with that callback
 * and with RefreshFinishTask: its flags gate new requests and decide whether results replace or
 * extend the list, and its total decides whether more pages are offered. onAttach must run first,
 * since it sets activity.
 */
package com.garsania.functions.message.contacts.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garsania.R;
import com.garsania.functions.message.contacts.ContactsActivity;
import com.garsania.model.SettingsModel;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.widgets.PullDownListView;
import com.garsania.widgets.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContactsDefaultFragment extends ContactsFragmentBase implements PullDownListView.RefreshListener {
    /**
     * The same list instance is handed to ContactsAdapter in initViews, and ContactsLoadCallback
     * clears or appends to it.
     */
    List<ContactItem> contacts = new ArrayList<ContactItem>();
    PinnedHeaderListView contactListView;
    private BladeView letterBar;
    /**
     * Distinct section keys in sorted order; "#" collects every sort key that does not start with
     * a Latin letter.
     */
    private List<String> sectionLetters = new ArrayList<String>();
    /**
     * Section key to the names in that section; only the list sizes are used to compute offsets.
     */
    private Map<String, List<String>> sectionContacts = new HashMap<String, List<String>>();
    /**
     * Starting row of each section, in the same order as sectionLetters, passed to the adapter.
     */
    private List<Integer> sectionOffsets = new ArrayList<Integer>();
    /**
     * Section key to starting row, read by ContactsLetterListener to jump the list when a letter
     * is tapped.
     */
    Map<String, Integer> sectionPositions = new HashMap<String, Integer>();
    /**
     * Its loading and refreshing flags both block new requests in onRefresh and onLoadMore.
     */
    SettingsModel pagingState = new SettingsModel();
    ContactsAdapter adapter;
    TextView emptyView;
    PullDownListView listView;
    ContactsActivity activity;
    String searchText = "";

    private String classId;
    int role;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sent as per-page on the first request; each successful response overwrites it with the
        // server's perPage.
        pagingState.pageSize = 200;
        View content = createContentView(inflater, container);
        emptyView = (TextView) content.findViewById(R.id.empty);
        letterBar=(BladeView)content.findViewById(R.id.letter);
        listView=(PullDownListView)content.findViewById(R.id.pulldownlistview);
        listView.setRefreshListioner(this);
        contactListView=(PinnedHeaderListView)listView.listView;

        activity.initLoading();
        loadContacts();
        initViews();
        return content;
    }

    /**
     * Rebuilds the sections and the letter bar after contacts change, showing the bar only when
     * there is at least one contact.
     */
    final void updateList() {
        letterBar.setVisibility(contacts.isEmpty() ? View.GONE : View.VISIBLE);
        buildSections();
        letterBar.setSection(sectionLetters);
        Collections.sort(contacts);
        adapter.notifyDataSetChanged();
    }

    /**
     * Recomputes all four section collections from contacts, grouping by the upper-cased sort key.
     */
    private void buildSections() {
        sectionLetters.clear();
        sectionContacts.clear();
        sectionOffsets.clear();
        sectionPositions.clear();
        // Clearing before this return means an empty contact list leaves every section collection
        // empty.
        if (contacts == null || contacts.size() < 1) return;

        for (int i = 0; i < contacts.size(); i++) {
            final String sortKey = contacts.get(i).getSortKey();
            if (sortKey.length() < 1) continue;
            // The whole upper-cased sort key is the section key, so a sort key longer than one
            // character gives a section of its own.
            String key = sortKey.toUpperCase(Locale.getDefault());
            // Keys starting with a Latin letter form their own section; anything else, such as
            // "7x", is grouped under "#".
            if (key.matches("[a-zA-Z].*$")) {
                if (sectionLetters.contains(key)) {
                    sectionContacts.get(key).add(contacts.get(i).getName());
                } else {
                    sectionLetters.add(key);
                    final List<String> contacts = new ArrayList<String>();
                    contacts.add(this.contacts.get(i).getName());
                    sectionContacts.put(key, contacts);
                }
            } else {
                if (sectionLetters.contains("#")) {
                    sectionContacts.get("#").add(contacts.get(i).getName());
                } else {
                    sectionLetters.add("#");
                    final List<String> contacts = new ArrayList<String>();
                    contacts.add(this.contacts.get(i).getName());
                    sectionContacts.put("#", contacts);
                }
            }
        }
        // In plain string order "#" sorts before any upper-case letter, so the "#" section comes
        // first.
        Collections.sort(sectionLetters);

        // Offsets are running sums of section sizes: sections "#", "A" and "B" holding 1, 3 and 2
        // names start at rows 0, 1 and 4.
        int position = 0;
        for (int i = 0; i < sectionLetters.size(); i++) {
            sectionPositions.put(sectionLetters.get(i), position);
            sectionOffsets.add(position);
            position += sectionContacts.get(sectionLetters.get(i)).size();
        }
    }

    /**
     * Runs right after loadContacts, so it builds sections from whatever contacts holds at that
     * moment.
     */
    private void initViews() {
        letterBar.setOnItemClickListener(new ContactsLetterListener(this));
        buildSections();
        letterBar.setSection(sectionLetters);
        adapter = new ContactsAdapter(activity, contacts, sectionLetters, sectionOffsets);
        contactListView.setAdapter(adapter);
        contactListView.setOnScrollListener(adapter);
        contactListView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.item_content_header,contactListView, false));
        // Kept hidden until updateList finds contacts to show.
        letterBar.setVisibility(View.GONE);

        contactListView.setTextFilterEnabled(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host is finished, and this.activity stays null.
        if (activity instanceof ContactsActivity) {
            this.activity = (ContactsActivity) activity;
        } else {
            activity.finish();
        }
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.contact_picker_content, null);
    }

    @Override
    public void filterContacts(String filterString, boolean immediate) {
        if (contactListView != null) {
            // Repeating the current text does nothing; before onCreateView sets contactListView,
            // filtering is ignored.
            if (TextUtils.equals(filterString, searchText)) return;
            if (TextUtils.isEmpty(filterString)) {
                adapter.setSearchMode(false);
            } else {
                adapter.setSearchMode(true);
            }
            adapter.filterData(filterString.toString());
            searchText = filterString.toString();
        }
    }

    @Override
    public void onRefresh() {
        // Starts a reload only when nothing is in flight. Setting refreshing makes loadContacts
        // restart from page 1.
        if (!pagingState.loading && !pagingState.refreshing) {
            pagingState.refreshing = true;
            loadContacts();
        }
    }

    @Override
    public void onLoadMore() {
        if (!pagingState.loading && !pagingState.refreshing) {
            loadContacts();
        }
    }

    private void loadContacts() {

        // class_id and role are read again on every load, so a refresh always asks for the same
        // class and role.
        Intent intent=activity.getIntent();
        classId=intent.getStringExtra("class_id");
        // Without a class_id, or with role 0, there is nothing to query, so the host activity is
        // closed.
        if (classId == null || "".equals(classId)) { activity.finish(); return; }
        role=intent.getIntExtra("role", 0);
        if (role== 0 || "".equals(role)) { activity.finish(); return; }
        // When offline, only refreshing is cleared and the pull-down animation is stopped; loading
        // was never set, so a retry is allowed at once.
        if ( !DateUtil.isNetworkConnected(activity))
        {
            ToastUtil.show(activity, "没有网络");
            pagingState.refreshing = false;
            finishRefreshDelayed();
            return;
        }
        // On refresh or first load, total and currentPage are reset, so the page sent is 1.
        if (pagingState.refreshing || pagingState.firstLoad) {
            pagingState.total = 0;
            pagingState.currentPage = 0;
        }
        // class_id is spliced into the JSON text without quotes, next to the fixed status 1 and
        // the role number.
        pagingState.filter = "{\"status\":1"
                + ",\"class_id\":" + classId
                + ",\"roles\":" + role
                + "}";


        RequestParams params = new RequestParams();
        params.put("access-token", UserInfo.tokenInfo.getAccessToken());
        params.put("per-page", pagingState.pageSize);
        // currentPage is the last page the server reported, so this asks for the next page.
        params.put("page", pagingState.currentPage + 1);
        params.put("filter", pagingState.filter);
        // The response goes to the single shared responseHandler.
        ApiClient.post("v2/contact", params, responseHandler);
    }

    /**
     * One handler instance serves every request this fragment makes.
     */
    private com.loopj.android.http.JsonHttpResponseHandler responseHandler = new ContactsLoadCallback(this);

    /**
     * Posting through listView delays the reset by 100 ms on the list's UI thread.
     */
    final void finishRefreshDelayed() {
        listView.postDelayed(new RefreshFinishTask(this), 100);
    }
}
