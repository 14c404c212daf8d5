/*
 * Handles the contacts response for ContactsDefaultFragment. On success it copies the server's
 * paging meta into pagingState, turns each item into a ContactItem, replaces or extends the
 * fragment's list, and merges id, role and name into a "contacts_info" cache in PrefsStore. Every
 * failure and success path clears loading, firstLoad and refreshing and schedules
 * RefreshFinishTask, so the pull-down list stops spinning and more loads become possible.
 */
package com.garsania.functions.message.contacts.list;

import android.view.View;

import com.garsania.model.PageInfo;
import com.garsania.util.ChatLog;
import com.garsania.util.DateUtil;
import com.garsania.util.PrefsStore;
import com.garsania.widgets.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class ContactsLoadCallback extends com.loopj.android.http.JsonHttpResponseHandler {
    final ContactsDefaultFragment fragment;
    ContactsLoadCallback(ContactsDefaultFragment  fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onStart() {
        fragment.activity.showLoading();
        fragment.activity.showLoadingMessage("加载数据...");
        // Blocks onRefresh and onLoadMore until the success handler's finally block or a failure
        // handler clears it.
        fragment.pagingState.loading = true;
    }

    @Override
    public void onFinish() {
        fragment.activity.hideLoading();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Called for error bodies that are not JSON; it resets state exactly as the JSON overload
        // below does, but leaves the empty view unchanged.
        System.out.println(statusCode);
        ToastUtil.showError(fragment.activity,"加载联系人数据错误:" + statusCode);
        fragment.pagingState.loading = false;
        fragment.pagingState.firstLoad = false;
        fragment.pagingState.refreshing = false;
        fragment.finishRefreshDelayed();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        System.out.println(statusCode);
        ToastUtil.showError(fragment.activity,"加载联系人数据错误:" + statusCode );
        fragment.pagingState.loading = false;
        fragment.pagingState.firstLoad = false;
        fragment.pagingState.refreshing = false;
        fragment.finishRefreshDelayed();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        System.out.println(statusCode);
        try {
            // If _meta or items is missing, the NullPointerException that follows is caught below,
            // and finally still clears the flags.
            JSONObject meta = response.optJSONObject("_meta");
            // Server paging overwrites local state. currentPage drives the next page number.
            fragment.pagingState.pageCount = meta.optInt("pageCount", 0);
            fragment.pagingState.total = meta.optInt("totalCount", 0);
            // pageSize follows the server, so the next request asks for the server's perPage.
            fragment.pagingState.pageSize = meta.optInt("perPage", 0);
            fragment.pagingState.currentPage = meta.optInt("currentPage", 0);

            List<ContactItem> newContacts = new ArrayList<ContactItem>();
            JSONArray itemList = response.optJSONArray("items");
            //记录本地联系人data
            JSONArray oldArray=null;
            // Contact id to cache entry; cached entries are loaded first so that entries from this
            // response replace them.
            Map<Integer, PageInfo> map=new HashMap<Integer, PageInfo>();
            // The cache only grows: with cached id 5 named "Li" and id 5 named "Wang" in this
            // response, "Wang" is saved, and cached ids missing from the response stay.
            if(PrefsStore.prefs.contains("contacts_info")){
                oldArray=new JSONArray(PrefsStore.getString("contacts_info","{}"));
                ChatLog.logInfo("ContactsDefaultFragment", "oldArray" + oldArray);
                for(int j=0;j<oldArray.length();j++){
                    JSONObject oldObject=oldArray.optJSONObject(j);
                    PageInfo oldEntry=new PageInfo();
                    oldEntry.id = oldObject.optInt("id", 0);
                    ChatLog.logInfo("ContactsDefaultFragment", "Cid=" + oldEntry.id);
                    oldEntry.role = oldObject.optInt("role", 0);
                    oldEntry.name = oldObject.optString("realname");
                    map.put(oldEntry.id, oldEntry);
                }
            }
            for (int i = 0, l = itemList.length(); i < l; i++) {
                JSONObject itemData = itemList.optJSONObject(i);
                ContactItem item = new ContactItem();
                item.contactId = itemData.optInt("id", 0);
                // Role comes from the fragment's request, not from the item.
                item.role = fragment.role;
                item.setName(itemData.optString("realname", ""));
                item.mobile = itemData.optString("mobile", "");
                item.portrait = itemData.optString("portrait", "");
                // Gender defaults to 1 when absent.
                item.gender = itemData.optInt("gender", 1);
                item.classLeaderFlag = itemData.optInt("is_class_admin", 0);
                item.updateTime = itemData.optString("utime", "");
                item.createTime = itemData.optString("ctime", "");
                item.subject = itemData.optString("subject_name", "");
                item.school = itemData.optString("school_name", "");
                // Shows the creation time formatted by DateUtil.formatWeekDate with the argument
                // "000".
                item.createDate = DateUtil.formatWeekDate(item.createTime,"000");
                newContacts.add(item);

                // 拼接添加老数据
                PageInfo newEntry=new PageInfo();
                ChatLog.logInfo("ContactsDefaultFragment", "newContact=" + item.contactId);
                newEntry.id = item.contactId;
                newEntry.role = item.role;
                newEntry.name = item.getName();
                map.put(item.contactId, newEntry);
            }
            // A refresh or first load replaces the list; otherwise this page is a load-more and is
            // appended.
            if (fragment.pagingState.refreshing || fragment.pagingState.firstLoad) fragment.contacts.clear();
            fragment.contacts.addAll(newContacts);
            // Contacts are already updated here, so an exception while saving the cache below
            // leaves the new list shown but the cache unsaved.
            fragment.updateList();
            fragment.adapter.notifyDataSetChanged();

            ChatLog.logInfo("ContactsDefaultFragment", "map=" + map);
            JSONArray baseArray=new JSONArray();
            // The saved array follows HashMap iteration order, not id or response order.
            for (PageInfo entry:map.values()) {
                JSONObject object=new JSONObject();
                object.put("id", entry.id);
                object.put("role",entry.role);
                object.put("realname", entry.name);
                baseArray.put(object);
            }
            PrefsStore.saveString("contacts_info", baseArray.toString());
        } catch (Exception ex) {
            // Any parse or storage error is only printed, and the finally block still runs.
            ex.printStackTrace();

        }finally {
            fragment.pagingState.loading = false;
            fragment.pagingState.firstLoad = false;
            fragment.pagingState.refreshing = false;

            fragment.finishRefreshDelayed();
            // The empty view follows the server's totalCount, not the number of rows the list
            // holds.
            fragment.emptyView.setVisibility(fragment.pagingState.total > 0 ? View.GONE : View.VISIBLE);
        }

    }
}
