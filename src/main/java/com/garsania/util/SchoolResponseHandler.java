package com.garsania.util;

import org.apache.http.Header;
import org.json.JSONObject;

class SchoolResponseHandler  extends com.c.a.a.l{
    @Override
    public void a(int statusCode, Header[] headers,
                      JSONObject response) {
        PrefsStore.saveString("global_school", response.optString("items"));
    }
}
