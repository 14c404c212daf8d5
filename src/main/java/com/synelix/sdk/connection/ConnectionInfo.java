package com.synelix.sdk.connection;

/**
 * 连接信息. ControlManager只持有和释放它.
 */
public class ConnectionInfo {
}
