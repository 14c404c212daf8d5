package com.synelix.sdk;

/**
 * SDK客户端. ControlManager只持有和释放它.
 */
public class SdkClient {
}
