package com.garsania.util;

import org.apache.http.Header;
import org.json.JSONObject;

class ClassResponseHandler extends com.c.a.a.l{
    @Override
    public void a(int statusCode, Header[] headers,
                      JSONObject response) {
        PrefsStore.saveString("global_class", response.optString("items"));
    }
}
