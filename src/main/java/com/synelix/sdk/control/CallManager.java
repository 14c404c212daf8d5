/*
 * Single-method interface; implementations free their call resources in release.
 */
package com.synelix.sdk.control;

/**
 * 呼叫管理. 注销时释放呼叫资源.
 */
public interface CallManager {

	void release();
}
