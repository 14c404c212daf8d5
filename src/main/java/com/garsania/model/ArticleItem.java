/*
 * Plain data holder for one news article; ids start as "0" and text fields as empty strings rather
 * than null.
 */
package com.garsania.model;

/**
 * One article of a news list, as the article list returns it.
 */
public class ArticleItem {
	public String id = "0";
	public String cid = "0";
	public String title = "";
	public String thumb = "";
	public String description = "";
	public String content = "";
	public String utime = "";
	public String ctime = "";
	public int status = 0;
}
