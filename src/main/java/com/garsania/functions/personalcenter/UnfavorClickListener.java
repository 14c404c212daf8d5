/*
 * When the unfavorite dialog is confirmed, sends a GET to v2/article/favor with favor set to 0 for
 * the article at the holder's position, and passes the reply to UnfavorResponseHandler.
 */
package com.garsania.functions.personalcenter;

import android.content.DialogInterface;

import com.loopj.android.http.RequestParams;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;

class UnfavorClickListener implements DialogInterface.OnClickListener {
    final FavorActivity.FavorAdapter.FavorViewHolder holder;

    UnfavorClickListener(FavorActivity.FavorAdapter.FavorViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RequestParams params = new RequestParams();
        params.put("access-token", UserInfo.TokenInfo.getAccessToken());
        // The position is read when the button is clicked. The which argument is ignored, so any
        // dialog button this listener is attached to sends the request.
        params.put("id", this.holder.adapter.getFavorItem(this.holder.position).articleId);
        params.put("favor", 0);
        ApiClient.get("v2/article/favor", params, new UnfavorResponseHandler(this));
    }
}
