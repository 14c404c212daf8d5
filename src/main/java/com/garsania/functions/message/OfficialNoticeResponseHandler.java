/*
 * Handles the JSON callbacks of the paged notice list request in OfficialNoticeActivity. onStart
 * shows the loading indicator and marks the request in flight. onSuccess copies the _meta paging
 * fields into pageState, turns each item into a NoticeItem, and then either replaces or extends
 * the adapter's notices. Both failure callbacks show the status code in a toast. Every exit from
 * success or failure clears loading and refreshing and calls scheduleRefresh, so pull-to-refresh
 * ends and a new request can start.
 */
package com.garsania.functions.message;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.widgets.ToastUtil;
import com.garsania.util.DateUtil;

class OfficialNoticeResponseHandler extends JsonHttpResponseHandler {
    final OfficialNoticeActivity activity;

    OfficialNoticeResponseHandler(OfficialNoticeActivity officialnoticeactivity) {
        super();
        activity = officialnoticeactivity;
    }

    @Override
    public void onStart() {
        activity.showLoading();
        activity.showLoadingMessage("加载数据...");
        // loading marks a request as in flight. The finally block of the success callback and
        // the failure callbacks set it back to false.
        activity.pageState.loading = true;
    }

    @Override
    public void onFinish() {
        activity.hideLoading();
    }

    @Override
    public void onFailure(int statusCode, Header headers[], String responseString, Throwable throwable) {
        ToastUtil.showErrorToast(activity, (new StringBuilder("加载数据错误")).append(statusCode).toString());
        // firstLoad is left as it was, so after a failed first load the next success still
        // replaces the list.
        activity.pageState.loading = false;
        activity.pageState.refreshing = false;
        activity.scheduleRefresh();
    }

    @Override
    public void onFailure(int statusCode, Header headers[], Throwable throwable, JSONObject errorResponse) {
        // This overload differs from the other failure callback only in its toast text. The state
        // reset is the same.
        ToastUtil.showErrorToast(activity, (new StringBuilder("加载数据失败")).append(statusCode).toString());
        activity.pageState.loading = false;
        activity.pageState.refreshing = false;
        activity.scheduleRefresh();
    }

    @Override
    public void onSuccess(int statusCode, Header headers[], JSONObject response) {
        try {
            JSONObject meta = response.optJSONObject("_meta");
            // Two _meta fields land under other names: totalCount in total and perPage in pageSize.
            activity.pageState.pageCount = meta.optInt("pageCount", 0);
            activity.pageState.total = meta.optInt("totalCount", 0);
            activity.pageState.pageSize = meta.optInt("perPage", 0);
            activity.pageState.currentPage = meta.optInt("currentPage", 0);
            // Items go into a separate list first, so the adapter's notices change only after
            // every item has parsed.
            java.util.List notices = new ArrayList();
            JSONArray items = response.optJSONArray("items");
            int count = items.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = items.optJSONObject(i);
                // NoticeItem is an inner class of the activity, so it is created through the
                // activity instance.
                OfficialNoticeActivity.NoticeItem noticeitem = activity. new NoticeItem();
                noticeitem.id = item.optString("id", "0");
                // cid goes to sourceId.
                noticeitem.status = item.optInt("status", 0);
                noticeitem.type = item.optInt("type", 0);
                noticeitem.sourceId = item.optString("cid", "0");
                noticeitem.body = item.optString("content", "");
                noticeitem.utime = item.optString("utime", "");
                noticeitem.date = item.optString("ctime", "");
                // updateTime is derived from utime by DateUtil.formatWeekDate, and the raw utime
                // is kept as well.
                noticeitem.updateTime = DateUtil.formatWeekDate(noticeitem.utime, "000");
                notices.add(noticeitem);
            }

            // When refreshing or firstLoad is set, this page replaces the list. Otherwise it is
            // appended, as when loading more.
            if (activity.pageState.refreshing || activity.pageState.firstLoad) {
                activity.adapter.getNotices().clear();
            }
            activity.adapter.getNotices().addAll(notices);
            activity.adapter.notifyDataSetChanged();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        } finally {
            activity.pageState.loading = false;
            activity.pageState.firstLoad = false;
            activity.pageState.refreshing = false;
            activity.scheduleRefresh();
            // The empty view shows only when totalCount is 0 or below.
            activity.findViewById(android.R.id.empty).setVisibility(activity.pageState.total <= 0 ? View.VISIBLE : View.GONE);
        }
    }
}
