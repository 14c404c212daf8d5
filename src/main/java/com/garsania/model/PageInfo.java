package com.garsania.model;

/**
 * Paging request parameters; zero until a caller sets them.
 */
public class PageInfo {
	public String name = "";
	public int page = 0;
	public int pageSize = 0;
}
