/*
 * Reads the favourites query response and enables iv_favour only when the first item's favor is 1.
 * A missing items array or an empty one throws inside the try and is swallowed, which leaves the
 * icon as it was. Failures are not overridden, so they show nothing.
 */
package com.garsania.functions.news;

import com.garsania.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class FavorStatusHandler extends com.loopj.android.http.JsonHttpResponseHandler {
    final ArticleLoadHandler parent;

    FavorStatusHandler(ArticleLoadHandler pt) {
        parent = pt;
    }

    @Override
    public void onSuccess(int status, Header[] headers, JSONObject response) {
        try {
            JSONArray articleStatuses = response.optJSONArray("items");
            JSONObject articleStatus = articleStatuses.optJSONObject(0);

            int favor = articleStatus.optInt("favor", 0);
            parent.activity.findViewById(R.id.iv_favour).setEnabled(favor == 1);
        } catch (Exception ignore) { }
    }
}
