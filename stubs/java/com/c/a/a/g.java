package com.c.a.a;

import com.loopj.android.http.JsonHttpResponseHandler;

/** Stand-in under the code's obfuscated name: the served JSON response handler. */
public abstract class g extends JsonHttpResponseHandler {
}
