/*
 * Base support fragment with the same per-instance click debounce as the base activities, plus
 * MobclickAgent page start and end reporting on resume and pause. Subclasses supply getPageName,
 * which names the page in both events.
 */
package com.garsania.common;

import android.support.v4.app.Fragment;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	private long lastClickTime = 0;
	
	/**
	 * 判断两次点击之间是否小于间隔时长
	 * 
	 * @param interval
	 *            间隔时间
	 * @return true为小于间隔，false大于间隔
	 */
	protected boolean isFastClick(long interval) {
		boolean isFast;
		if (System.currentTimeMillis() - this.lastClickTime < interval) {
			isFast = true;
		} else {
			lastClickTime = System.currentTimeMillis();
			isFast = false;
		}
		return isFast;
	}

	/**
	 * 判断是否重复点击，默认间隔时间800毫秒
	 */
	protected boolean isFastClick() {
		return isFastClick(800);
	}
	
	/**
	 * Called on every resume and pause; it should return the same value both times so the start
	 * and end events pair up.
	 */
	protected abstract String getPageName();
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getPageName());
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getPageName());
	}
}
