/*
 * Plain data holder for one banner; numbers start at 0 and text fields as empty strings rather
 * than null.
 */
package com.garsania.model;

/**
 * One banner image; url is the image address.
 */
public class BannerItem {
	public int id = 0;
	public int banner = 0;
	public String fileId = "";
	public String url = "";
	public int status = 0;
	public String ctime = "";
	public String utime = "";
}
