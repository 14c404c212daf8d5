/*
 * Handles the reply to a suggestion submission, with a wait dialog covering the request. A failure
 * keeps SuggestionActivity open and shows a notice with the status code, so the user can send
 * again. A success thanks the user and closes the activity.
 */
package com.garsania.functions.personalcenter;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

class SuggestionResponseHandler extends JsonHttpResponseHandler {
    final SuggestionActivity activity;

    SuggestionResponseHandler(SuggestionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onStart() {
        this.activity.showLoading();
        this.activity.showLoadingMessage("处理中...");
    }

    @Override
    public void onFinish() {
        this.activity.hideLoading();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable err) {
        this.activity.hideLoading();
        ToastUtil.showNotice(this.activity, "反馈失败" + statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable err, JSONObject errorResponse) {
        this.activity.hideLoading();
        ToastUtil.showNotice(this.activity, "反馈失败" + statusCode);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        ToastUtil.showToast(this.activity, "感谢您的反馈！");
        // Finishing returns to the screen that opened suggestions, which PersonalCenterFragment
        // starts without expecting a result.
        this.activity.finish();
    }
}
