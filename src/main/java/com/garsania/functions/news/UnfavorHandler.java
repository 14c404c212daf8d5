/*
 * Callback for the favor=0 request. Success shows a toast and disables iv_favour, so
 * ArticleActivity.toggleFavour treats the article as not favoured and sends favor=1 next time. The
 * two onFailure overloads cover non-JSON and JSON error bodies; each shows a toast with the status
 * and keeps the icon enabled.
 */
package com.garsania.functions.news;

import com.garsania.R;
import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

class UnfavorHandler extends com.loopj.android.http.JsonHttpResponseHandler {
    final ArticleActivity activity;

    UnfavorHandler(ArticleActivity act) {
        activity = act;
    }

    @Override
    public void onFailure(int status, Header[] headers, String data, Throwable throwable) {
        ToastUtil.showMessage(activity, "取消收藏错误" + status);
    }

    @Override
    public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        ToastUtil.showMessage(activity, "取消收藏失败" + status);
    }

    @Override
    public void onSuccess(int status, Header[] headers, JSONObject response) {
        ToastUtil.showMessage(activity, "取消收藏成功");
        activity.findViewById(R.id.iv_favour).setEnabled(false);
    }
}
