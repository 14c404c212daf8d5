package com.synelix.sdk.core.setup;

import com.synelix.sdk.core.Response;

/**
 * SDK子账号
 */
public class SubAccount extends Response {
}
