/*
 * Callback for the article detail request. onStart and onFinish show and hide the activity's
 * loading dialog, and either failure shows a toast with the HTTP status. On success it loads the
 * content URL into the activity's webView and, when a token is valid, chains the favourites query,
 * whose FavorStatusHandler reaches the activity through this handler's activity field.
 */
package com.garsania.functions.news;

import com.loopj.android.http.RequestParams;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

class ArticleLoadHandler extends com.loopj.android.http.JsonHttpResponseHandler {
    /**
     * Package-private so FavorStatusHandler can reach the activity through its parent.
     */
    final ArticleActivity activity;

    ArticleLoadHandler(ArticleActivity act) {
        activity = act;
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
    public void onFailure(int status, Header[] headers, String data, Throwable throwable) {
        ToastUtil.showMessage(activity, "加载数据错误" + status);
    }

    @Override
    public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        ToastUtil.showMessage(activity, "加载数据失败" + status);
    }

    @Override
    public void onSuccess(int status, Header[] headers, JSONObject response) {
        try {

            // The content field holds the page URL; a missing field yields "".
            String pageUrl = response.optString("content", "");
            // The network is checked again; if it is gone, articleUrl stays unset and nothing
            // loads, but the favourites check below still runs.
            if (com.garsania.util.DateUtil.isNetworkConnected(activity)) {
                activity.articleUrl = pageUrl;
                activity.webView.loadUrl(pageUrl);
            }
        } catch(Exception ignore) { ignore.printStackTrace(); }

        //加载是否已收藏
        if(UserInfo.isTokenValid()) {
            RequestParams params = new RequestParams();
            params.put("access-token", UserInfo.TokenInfo.getAccessToken());
            // The filter is JSON text built by concatenation, e.g. id 12 gives {"id":12}.
            params.put("filter", "{\"id\":" + activity.articleId + "}");

            ApiClient.post("v2/article/favorites", params, new FavorStatusHandler(this));
        }
    }
}
