/*
 * Handles the user-info reply for MyInfoActivity. On success the JSON is written into the shared
 * UserInfo model and then the activity is asked to showUserInfo. On either failure the dialog is
 * hidden and a notice is shown, and the activity stays open.
 */
package com.garsania.functions.personalcenter;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.model.UserInfo;
import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Handles the user-info request for MyInfoActivity; onStart() shows a wait dialog and onFinish() hides it.
 */
class MyInfoResponseHandler extends JsonHttpResponseHandler {
    final MyInfoActivity activity;

    MyInfoResponseHandler(MyInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onStart() {
        this.activity.showLoading();
        this.activity.showLoadingMessage("请稍候...");
    }

    @Override
    public void onFinish() {
        this.activity.hideLoading();
    }

    /**
     * Both failure paths hide the dialog themselves as well as in onFinish().
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable err) {
        this.activity.hideLoading();
        // The plain-text failure adds the HTTP status code to the notice, while the JSON failure
        // shows a fixed message with no code.
        ToastUtil.showNotice(this.activity, "请求用户数据失败" + statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable err, JSONObject errorResponse) {
        this.activity.hideLoading();
        ToastUtil.showNotice(this.activity, "请求用户数据错误");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        UserInfo.updateFromJson(response);
        this.activity.showUserInfo();
    }
}
