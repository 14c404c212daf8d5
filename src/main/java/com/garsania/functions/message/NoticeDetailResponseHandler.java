/*
 * Handles the HTTP JSON callbacks of NoticeDetailActivity's detail request. A loading indicator is
 * shown at start and hidden at finish, and either failure shows a toast with the status code. On
 * success, each element of the items array is passed to showNotice. The activity's type picks the
 * heading: 1 and 2 use fixed titles, while 3 uses the item's subject_name and puts both the
 * assigned and submit dates in the date line.
 */
package com.garsania.functions.message;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.widgets.ToastUtil;
import com.garsania.util.DateUtil;

class NoticeDetailResponseHandler extends JsonHttpResponseHandler {
    final NoticeDetailActivity activity;

    NoticeDetailResponseHandler(NoticeDetailActivity noticedetailactivity) {
        super();
        activity = noticedetailactivity;
    }

    @Override
    public void onStart() {
        activity.showLoading();
        activity.showLoadingMessage("加载数据...");
    }

    @Override
    public void onFinish() {
        activity.hideLoading();
    }

    @Override
    public void onFailure(int statusCode, Header headers[], String responseString, Throwable throwable) {
        ToastUtil.showToast((new StringBuilder("加载数据错误")).append(statusCode).toString());
    }

    @Override
    public void onFailure(int statusCode, Header headers[], Throwable throwable, JSONObject errorResponse) {
        ToastUtil.showToast((new StringBuilder("加载数据失败")).append(statusCode).toString());
    }

    @Override
    public void onSuccess(int statusCode, Header headers[], JSONObject response) {
        try {
            JSONArray items = response.optJSONArray("items");
            int count = items.length();
            for (int i = 0; i < count; i++) {
                JSONObject item = items.optJSONObject(i);
                String ctime = item.optString("ctime", "");
                String content = item.optString("content", "");
                String date = DateUtil.formatDayOnly(ctime, "000");
                // A type other than 1, 2 or 3 matches no case, so the item is not shown.
                switch (activity.type) {
                    case 1:
                        activity.showNotice("官方公告", date, content);
                        // Here continue and break have the same effect, because the switch is the
                        // last statement in the loop body.
                        continue;
                    case 2:
                        activity.showNotice("学校通知", date, content);
                        continue;

                    case 3:
                        String submitDate = DateUtil.formatDayOnly(item.optString("stime", ""), "000");
                        String subjectName = item.optString("subject_name", "");
                        activity.showNotice(subjectName, (new StringBuilder("布置时间： ")).append(date).append("  上交时间：").append(submitDate).toString(), content);
                        break;
                }
            }

        } catch (Exception exception) {
            // An exception stops the loop. Items already passed to showNotice stay on screen, and
            // the remaining items are not shown.
            exception.printStackTrace();
            return;
        }
    }
}
