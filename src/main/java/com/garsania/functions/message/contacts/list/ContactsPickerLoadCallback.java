/*
 * Handles the contacts response for ContactsPickerActivity, sharing the activity's paging state.
 * onStart marks a load in progress. Success copies the server's paging meta, builds one
 * ContactItem per item, then replaces or extends the activity's list and refreshes it. Every path
 * clears loading, firstLoad and refreshing and calls scheduleListReset; unlike the fragment's
 * handler, it writes no local cache.
 */
package com.garsania.functions.message.contacts.list;

import android.view.View;

import com.garsania.model.PageInfo;
import com.garsania.util.ChatLog;
import com.garsania.util.DateUtil;
import com.garsania.widgets.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class ContactsPickerLoadCallback extends com.loopj.android.http.JsonHttpResponseHandler {
    final ContactsPickerActivity activity;
    ContactsPickerLoadCallback(ContactsPickerActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onStart() {
        activity.showLoading();
        activity.showLoadingMessage("加载数据...");
        // Blocks new loads until the finally block or a failure handler clears it.
        activity.paging.loading = true;
    }

    @Override
    public void onFinish() {
        activity.hideLoading();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        System.out.println(statusCode);
        // This toast is shown without the activity as context.
        ToastUtil.showMessage("加载联系人数据错误:" + statusCode);
        activity.paging.loading = false;
        activity.paging.firstLoad = false;
        activity.paging.refreshing = false;
        activity.scheduleListReset();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        System.out.println(statusCode);
        ToastUtil.showMessage("加载联系人数据错误:" + statusCode );
        activity.paging.loading = false;
        activity.paging.firstLoad = false;
        activity.paging.refreshing = false;
        activity.scheduleListReset();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        System.out.println(statusCode);
        try {
            JSONObject meta = response.optJSONObject("_meta");
            // Server paging overwrites local state.
            activity.paging.pageCount = meta.optInt("pageCount", 0);
            // totalCount is later compared with the adapter count to decide whether load-more
            // stays enabled.
            activity.paging.total = meta.optInt("totalCount", 0);
            activity.paging.pageSize = meta.optInt("perPage", 0);
            activity.paging.currentPage = meta.optInt("currentPage", 0);

            List<ContactItem> newContacts = new ArrayList<ContactItem>();
            JSONArray itemList = response.optJSONArray("items");

            // Parsing matches the fragment's callback; role again comes from the activity's
            // request rather than the item.
            for (int i = 0, l = itemList.length(); i < l; i++) {
                JSONObject itemData = itemList.optJSONObject(i);
                ContactItem item = new ContactItem();
                item.contactId = itemData.optInt("id", 0);
                item.role = activity.role;
                item.setName(itemData.optString("realname", ""));
                item.mobile = itemData.optString("mobile", "");
                item.portrait = itemData.optString("portrait", "");
                item.gender = itemData.optInt("gender", 1);
                item.classLeaderFlag = itemData.optInt("is_class_admin", 0);
                item.updateTime = itemData.optString("utime", "");
                item.createTime = itemData.optString("ctime", "");
                item.subject = itemData.optString("subject_name", "");
                item.school = itemData.optString("school_name", "");
                item.createDate = DateUtil.formatWeekDate(item.createTime,"000");
                newContacts.add(item);

                PageInfo newEntry=new PageInfo();
                ChatLog.logInfo("ContactsPickerActivity", "newContact=" + item.contactId);
                newEntry.id = item.contactId;
                newEntry.role = item.role;
                newEntry.name = item.getName();
            }
            // A refresh or first load replaces the list; a load-more appends to it.
            if (activity.paging.refreshing || activity.paging.firstLoad) activity.contacts.clear();
            activity.contacts.addAll(newContacts);
            activity.refreshList();
            activity.adapter.notifyDataSetChanged();

        } catch (Exception ex) {
            ex.printStackTrace();

        }finally {
            // Cleared even after an exception, so a later refresh or load-more is not blocked.
            activity.paging.loading = false;
            activity.paging.firstLoad = false;
            activity.paging.refreshing = false;

            activity.scheduleListReset();
            // The empty view depends on totalCount; when _meta is missing, total keeps its earlier
            // value.
            activity.emptyView.setVisibility(activity.paging.total > 0 ? View.GONE : View.VISIBLE);
        }

    }
}
