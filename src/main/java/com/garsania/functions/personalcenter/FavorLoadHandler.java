/*
 * Receives the favorites page request for FavorActivity and drives its shared state object.
 * onStart raises the loading flag, each failure clears loading and refreshing, and onSuccess
 * parses the pagination metadata and article rows into the adapter, then clears loading, firstLoad
 * and refreshing in a finally block. The refreshing and firstLoad flags decide whether a page
 * replaces the list or is appended to it. Every outcome after onStart calls scheduleReload on the
 * activity, and onFinish hides the overlay that onStart showed.
 */
package com.garsania.functions.personalcenter;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.widgets.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class FavorLoadHandler extends JsonHttpResponseHandler {
    final FavorActivity activity;

    FavorLoadHandler(FavorActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Shows the loading overlay and sets state.loading, which the failure callbacks and the finally
     * block below reset.
     */
    @Override
    public void onStart() {
        this.activity.showLoading();
        this.activity.showLoadingMessage("加载数据...");
        this.activity.state.loading = true;
    }

    @Override
    public void onFinish() {
        this.activity.hideLoading();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable err) {
        System.out.println(statusCode);
        ToastUtil.showNotice(this.activity, "加载数据错误" + statusCode);
        // Only loading and refreshing are reset here and firstLoad stays set, so if the first
        // request fails, the next successful one still clears the list instead of appending to it.
        this.activity.state.loading = false;
        this.activity.state.refreshing = false;
        this.activity.scheduleReload();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable err, JSONObject errorResponse) {
        System.out.println(statusCode);
        ToastUtil.showNotice(this.activity, "加载数据失败" + statusCode);
        this.activity.state.loading = false;
        this.activity.state.refreshing = false;
        this.activity.scheduleReload();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        System.out.println(statusCode);
        try {
            // optJSONObject returns null when _meta is absent, so the next line then throws. The
            // catch below swallows that exception and leaves the adapter as it was, and the
            // finally block still resets the flags.
            JSONObject _meta = response.optJSONObject("_meta");
            this.activity.state.pageCount = _meta.optInt("pageCount", 0);
            this.activity.state.total = _meta.optInt("totalCount", 0);
            this.activity.state.pageSize = _meta.optInt("perPage", 0);
            this.activity.state.currentPage = _meta.optInt("currentPage", 0);
            List<FavorActivity.FavorItem> pageItems = new ArrayList<>();
            JSONArray items = response.optJSONArray("items");
            int i = 0;
            for (int len = items.length(); i < len; i++) {
                JSONObject itemJson = items.optJSONObject(i);
                // FavorItem is an inner class, so it is created through the activity instance. A
                // missing id or title falls back to the string "0".
                FavorActivity.FavorItem item = this.activity.new FavorItem();
                item.articleId = itemJson.optString("id", "0");
                item.title = itemJson.optString("title", "0");
                pageItems.add(item);
            }
            // A refresh or the first load replaces the rows. Any other response is a load-more
            // page and is appended, so page 2's items follow page 1's.
            if (this.activity.state.refreshing || this.activity.state.firstLoad) {
                this.activity.adapter.getItems().clear();
            }
            this.activity.adapter.getItems().addAll(pageItems);
            this.activity.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.activity.state.loading = false;
            this.activity.state.firstLoad = false;
            this.activity.state.refreshing = false;
            this.activity.scheduleReload();
            // the empty view is only shown when there are no favorites
            int emptyVisibility = this.activity.state.total <= 0 ? View.VISIBLE : View.GONE;
            // For example, totalCount 0 shows it and totalCount 12 hides it.
            this.activity.findViewById(android.R.id.empty).setVisibility(emptyVisibility);
        }
    }
}
