/*
 * Reports the result of an unfavorite request with a notice on the favorites screen. The activity
 * is reached through the confirm listener, its view holder and then the adapter. No loading
 * overlay is shown for this request.
 */
package com.garsania.functions.personalcenter;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.widgets.ToastUtil;

import org.apache.http.Header;
import org.json.JSONObject;

class UnfavorResponseHandler extends JsonHttpResponseHandler {
    final UnfavorClickListener confirmListener;

    UnfavorResponseHandler(UnfavorClickListener confirmListener) {
        super();
        this.confirmListener = confirmListener;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable err) {
        // Neither failure changes the list, so the row stays until a later refresh.
        ToastUtil.showNotice(this.confirmListener.holder.adapter.activity, "取消收藏错误" + statusCode);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable err, JSONObject errorResponse) {
        ToastUtil.showNotice(this.confirmListener.holder.adapter.activity, "取消收藏失败" + statusCode);
    }

    /**
     * On success the list reloads from page 1 via onRefresh rather than dropping one row locally.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        ToastUtil.showNotice(this.confirmListener.holder.adapter.activity, "取消收藏成功");
        ((FavorActivity) this.confirmListener.holder.adapter.activity).onRefresh();
    }
}
