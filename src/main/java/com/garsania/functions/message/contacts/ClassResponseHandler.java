package com.garsania.functions.message.contacts;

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
    public void onFailure(int i, Header headers[], String s, Throwable throwable) {
        ToastUtil.showErrorToast(activity, (new StringBuilder("加载班级数据错误")).append(i).toString());
        activity.pageInfo.visible = false;
        activity.pageInfo.enabled = false;
        activity.pageInfo.selected = false;
        activity.finishRefresh();
    }

    @Override
    public void onFailure(int i, Header headers[], Throwable throwable, JSONObject jsonobject) {
        ToastUtil.showErrorToast(activity, (new StringBuilder("加载班级数据失败")).append(i).toString());
        activity.pageInfo.visible = false;
        activity.pageInfo.enabled = false;
        activity.pageInfo.selected = false;
        activity.finishRefresh();
    }

    @Override
    public void onSuccess(int i, Header headers[], JSONObject jsonobject) {
        try {
            JSONObject jsonobject1 = jsonobject.optJSONObject("_meta");
            // The _meta fields map as pageCount to page, totalCount to total, perPage to pageSize,
            // and currentPage to status. status is what loadClasses uses for the next page.
            activity.pageInfo.page = jsonobject1.optInt("pageCount", 0);
            activity.pageInfo.total = jsonobject1.optInt("totalCount", 0);
            activity.pageInfo.pageSize = jsonobject1.optInt("perPage", 0);
            activity.pageInfo.status = jsonobject1.optInt("currentPage", 0);
            // classList holds only this response's page. The adapter's items build up across pages
            // until a refresh clears them.
            activity.classList.clear();
            JSONArray jsonarray = jsonobject.optJSONArray("items");
            // A missing "items" array throws and is caught below. The adapter stays unchanged, but
            // the flags are still reset.
            int j = jsonarray.length();
            for (int k = 0; k < j; k++) {
                JSONObject jsonobject2 = jsonarray.optJSONObject(k);
                ClassInfo classinfo = new ClassInfo();
                classinfo.className = jsonobject2.optString("classname", "");
                classinfo.createTime = jsonobject2.optString("ctime", "");
                classinfo.description = jsonobject2.optString("description", "");
                classinfo.classId = jsonobject2.optString("id", "");
                classinfo.schoolId = jsonobject2.optInt("school_id", 0);
                classinfo.status = jsonobject2.optInt("status", 0);
                classinfo.updateTime = jsonobject2.optString("utime", "");
                activity.classList.add(classinfo);
            }

            // A refresh or reset replaces the shown classes. Any other load appends this page.
            if (activity.pageInfo.selected || activity.pageInfo.enabled) {
                activity.adapter.getItems().clear();
            }
            activity.adapter.getItems().addAll(activity.classList);
            activity.adapter.notifyDataSetChanged();
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        } finally {
            activity.pageInfo.visible = false;
            activity.pageInfo.enabled = false;
            activity.pageInfo.selected = false;
            activity.finishRefresh();
            // 0 is View.VISIBLE and 8 is View.GONE. The empty view shows only when totalCount is 0
            // or below.
            activity.findViewById(android.R.id.empty).setVisibility(activity.pageInfo.total <= 0 ? 0 : 8);
        }
    }
}
