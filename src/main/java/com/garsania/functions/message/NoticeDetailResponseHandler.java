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
    public void onFailure(int i, Header headers[], String s, Throwable throwable) {
        ToastUtil.showToast((new StringBuilder("加载数据错误")).append(i).toString());
    }

    @Override
    public void onFailure(int i, Header headers[], Throwable throwable, JSONObject jsonobject) {
        ToastUtil.showToast((new StringBuilder("加载数据失败")).append(i).toString());
    }

    @Override
    public void onSuccess(int i, Header headers[], JSONObject jsonobject) {
        // Any exception, such as a missing "items" array, is only printed. Notices already shown
        // stay on screen.
        try {
            JSONArray jsonarray = jsonobject.optJSONArray("items");
            int j = jsonarray.length();
            for (int k = 0; k < j; k++) {
                JSONObject jsonobject1 = jsonarray.optJSONObject(k);
                String s = jsonobject1.optString("ctime", "");
                String s1 = jsonobject1.optString("content", "");
                // The same formatted ctime is used for every type. Type 3 also formats "stime" for
                // its submission time.
                String s2 = DateUtil.formatDayOnly(s, "000");
                // Types other than 1, 2 and 3 show nothing for the item.
                switch (activity.type) {
                    case 1:
                        activity.showNotice("官方公告", s2, s1);
                        continue;
                    case 2:
                        activity.showNotice("学校通知", s2, s1);
                        continue;

                    // Type 3 uses "subject_name" as its heading, and its second line combines the
                    // assigned time and the submission time.
                    case 3:
                        String s3 = DateUtil.formatDayOnly(jsonobject1.optString("stime", ""), "000");
                        String s4 = jsonobject1.optString("subject_name", "");
                        activity.showNotice(s4, (new StringBuilder("布置时间： ")).append(s2).append("  上交时间：").append(s3).toString(), s1);
                        break;
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }
}
