/*
 * Handles the JSON callbacks of PeopleActivity's class list request. onSuccess copies the _meta
 * paging fields into pageInfo, refills classList from the items array, and then replaces or
 * extends the adapter's items with it. Both failure callbacks show the status code in a toast.
 * Every success and failure path clears loading, firstLoad and refreshing and calls finishRefresh,
 * which ends the pull-down list's refresh and load-more state.
 */
package com.garsania.functions.message.contacts;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.model.ClassInfo;
import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class ClassResponseHandler extends JsonHttpResponseHandler {
     final PeopleActivity activity;

     ClassResponseHandler(PeopleActivity peopleactivity) {
        super();
        activity = peopleactivity;
    }

    @Override
    public void onStart() {
        activity.showLoading();
        activity.showLoadingMessage("加载班级数据...");
    }

    @Override
    public void onFinish() {
        activity.hideLoading();
    }

    @Override
    public void onFailure(int statusCode, Header headers[], String responseString, Throwable throwable) {
        ToastUtil.showErrorToast(activity, (new StringBuilder("加载班级数据错误")).append(statusCode).toString());
        // Unlike the official notice handler's failure path, firstLoad is cleared here too. After
        // a failed first load, the next success that is not a refresh appends to the empty list.
        activity.pageInfo.loading = false;
        activity.pageInfo.firstLoad = false;
        activity.pageInfo.refreshing = false;
        activity.finishRefresh();
    }

    @Override
    public void onFailure(int statusCode, Header headers[], Throwable throwable, JSONObject errorResponse) {
        ToastUtil.showErrorToast(activity, (new StringBuilder("加载班级数据失败")).append(statusCode).toString());
        activity.pageInfo.loading = false;
        activity.pageInfo.firstLoad = false;
        activity.pageInfo.refreshing = false;
        activity.finishRefresh();
    }

    @Override
    public void onSuccess(int statusCode, Header headers[], JSONObject response) {
        try {
            JSONObject meta = response.optJSONObject("_meta");
            // totalCount maps to total and perPage to pageSize. currentPage is what loadClasses
            // uses for the next page.
            activity.pageInfo.pageCount = meta.optInt("pageCount", 0);
            activity.pageInfo.total = meta.optInt("totalCount", 0);
            activity.pageInfo.pageSize = meta.optInt("perPage", 0);
            activity.pageInfo.currentPage = meta.optInt("currentPage", 0);
            // classList holds only the page just received. It is emptied on each success before
            // the new items are added.
            activity.classList.clear();
            JSONArray items = response.optJSONArray("items");
            int count = items.length();
            for (int index = 0; index < count; index++) {
                JSONObject item = items.optJSONObject(index);
                ClassInfo classinfo = new ClassInfo();
                classinfo.className = item.optString("classname", "");
                classinfo.createTime = item.optString("ctime", "");
                classinfo.description = item.optString("description", "");
                classinfo.classId = item.optString("id", "");
                classinfo.schoolId = item.optInt("school_id", 0);
                classinfo.status = item.optInt("status", 0);
                classinfo.updateTime = item.optString("utime", "");
                activity.classList.add(classinfo);
            }

            // A refresh or first load replaces the adapter's items with this page, and load more
            // extends them. For example, 20 items plus a 20-item page gives 40.
            if (activity.pageInfo.refreshing || activity.pageInfo.firstLoad) {
                activity.adapter.getItems().clear();
            }
            activity.adapter.getItems().addAll(activity.classList);
            activity.adapter.notifyDataSetChanged();
            return;
        } catch (Exception exception) {
            // The adapter's items are touched only after the loop. A parse error inside the loop
            // leaves them unchanged, though classList may be left partly filled.
            exception.printStackTrace();
            return;
        } finally {
            // This block runs on the normal return and after a caught exception alike, so the
            // flags and the empty view are always updated.
            activity.pageInfo.loading = false;
            activity.pageInfo.firstLoad = false;
            activity.pageInfo.refreshing = false;
            activity.finishRefresh();
            // The empty view shows only when totalCount is 0 or below.
            activity.findViewById(android.R.id.empty).setVisibility(activity.pageInfo.total <= 0 ? View.VISIBLE : View.GONE);
        }
    }
}
