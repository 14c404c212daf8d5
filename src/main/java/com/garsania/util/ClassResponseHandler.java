/*
 * Saves the items field of a successful class-list response as a JSON string under "global_class",
 * the key getClassDisplayName reads for class names.
 */
package com.garsania.util;

import org.apache.http.Header;
import org.json.JSONObject;

class ClassResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler{
    @Override
    public void onSuccess(int statusCode, Header[] headers,
                      JSONObject response) {
        PrefsStore.saveString("global_class", response.optString("items"));
    }
}
