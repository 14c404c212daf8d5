/*
 * Turns a JSON banner response into BannerItem objects in the owner page's shared banners list,
 * then has the page rebuild its banner views and refresh its adapter. The start and finish
 * callbacks do nothing, and both failure callbacks only show an error toast with the HTTP status
 * code, so the existing banners stay in place.
 */
package com.garsania.functions.news;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.model.BannerItem;
import com.garsania.widgets.ToastUtil;

class BannerHandler extends JsonHttpResponseHandler {
    final NewsTabPage owner;

    BannerHandler(NewsTabPage owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        ToastUtil.showError(this.owner.activity, "加载数据错误" + statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        ToastUtil.showError(this.owner.activity, "加载数据失败" + statusCode);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            // The list is cleared before parsing. A response that fails part-way keeps only the
            // banners parsed so far. A missing "items" array makes optJSONArray return null, so
            // length() throws and the list stays empty without initBanner being called.
            this.owner.banners.clear();
            JSONArray items = response.optJSONArray("items");
            int count = items.length();

            for(int index = 0; index < count; ++index) {
                JSONObject itemJson = items.optJSONObject(index);
                BannerItem banner = new BannerItem();
                banner.id = itemJson.optInt("id", 0);
                banner.banner = itemJson.optInt("Banner", 0);
                banner.fileId = itemJson.optString("file_id", "");
                banner.url = itemJson.optString("url");
                banner.status = itemJson.optInt("status", 0);
                banner.ctime = itemJson.optString("ctime", "");
                banner.utime = itemJson.optString("utime", "");
                this.owner.banners.add(banner);
            }

            // initBanner runs after the list is filled and before the adapter is notified. An
            // empty items array still reaches this point and then triggers the no-data toast
            // below.
            this.owner.initBanner();
            this.owner.bannerAdapter.notifyDataSetChanged();
            if(this.owner.banners.isEmpty()) {
                ToastUtil.showError(this.owner.activity, "没有图片数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
