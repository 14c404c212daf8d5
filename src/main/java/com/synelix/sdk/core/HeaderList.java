/*
 * Stores HTTP request headers as two parallel lists, names and values, matched by index, plus an
 * optional action string. Each list starts with content-type set to XML in UTF-8, so getCount is
 * at least one until that header is removed. Duplicate names are allowed, and lookups by name find
 * the first one.
 */
package com.synelix.sdk.core;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * http头信息列表.
 */
public class HeaderList {
	/**
	 * Invariant: names and values always have the same length, and index i in each belongs to the
	 * same header.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> values = new ArrayList<String>();
	private String action = null;
	
	/**
	 * 构造函数.
	 */
	public HeaderList() {
		names.add("content-type");
		values.add("application/xml;charset=utf-8");
	}

	/**
	 * 添加一个http请求头字段.
	 * @param name 请求头名称
	 * @param value 请求头字段值
	 */
	public void addHeader(String name, String value){
		// A header with a null or empty name or value is silently skipped. For example, a missing
		// validate value adds nothing.
		if(TextUtils.isEmpty(name) || TextUtils.isEmpty(value)){
			return;
		}
		names.add(name);
		values.add(value);
	}
	
	/**
	 * 删除一个http请求头字段.
	 * @param name 要删除的请求头名称
	 */
	public void removeHeader(String name){
		// Removes only the first header with this name; later duplicates stay.
		int index = names.indexOf(name);
		if(index >= 0){
			names.remove(index);
			values.remove(index);
		}
	}
	
	/**
	 * 查找指定http请求头字段名称的索引.
	 * @param name 字段名称
	 * @return 索引，不存在时为-1
	 */
	private int findName(String name){ return names.contains(name) ? names.indexOf(name) : -1; }

	/**
	 * 获取指定索引http请求头字段名称.
	 * @param i 索引
	 * @return 请求头字段名称
	 */
	public String getName(int i){
		// Out of range gives an empty string here, while the value getters give null.
		return i < 0 || i >= names.size() ? "" : names.get(i);
	}
	
	/**
	 * 获取指定请求头字段的值.
	 * @param name 字段名称
	 * @return 请求头字段的值
	 */
	public String getValue(String name){
		int i = findName(name);
		return i < 0 || i >= names.size() ? null : values.get(i);
	}
	
	/**
	 * 获取指定索引http请求头字段的值.
	 * @param i 索引
	 * @return 请求头字段的值
	 */
	public String getValueAt(int i){
		return i < 0 || i >= names.size() ? null : values.get(i);
	}
	
	/**
	 * 获取http请求头字段的数量.
	 * @return 请求头字段的数量
	 */
	public int getCount(){ return names.size(); }
	
	/**
	 * 获取http请求资源地址.
	 * @return http请求资源地址
	 */
	public String getAction() { return action; }
	
	/**
	 * 设置http请求资源地址.
	 * @param action http请求资源地址
	 */
	public void setAction(String action) { this.action = action; }
}
