package com.garsania.functions.personalcenter;

import com.c.a.a.l;
import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Feedback submission handler: shows a processing dialog, and on success thanks the user and
 * closes SuggestionActivity.
 */
class SuggestionResponseHandler extends l {
    final SuggestionActivity activity;

    SuggestionResponseHandler(SuggestionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void a() {
        this.activity.showLoading();
        this.activity.showLoadingMessage("处理中...");
    }

    @Override
    public void b() {
        this.activity.hideLoading();
    }

    /**
     * Both failure paths hide the dialog and leave the activity open; only success calls finish().
     */
    @Override
    public void a(int statusCode, Header[] headers, String responseString, Throwable err) {
        this.activity.hideLoading();
        ToastUtil.showNotice(this.activity, "反馈失败" + statusCode);
    }

    @Override
    public void a(int statusCode, Header[] headers, Throwable err, JSONObject errorResponse) {
        this.activity.hideLoading();
        ToastUtil.showNotice(this.activity, "反馈失败" + statusCode);
    }

    @Override
    public void a(int statusCode, Header[] headers, JSONObject response) {
        ToastUtil.showToast(this.activity, "感谢您的反馈！");
        this.activity.finish();
    }
}
