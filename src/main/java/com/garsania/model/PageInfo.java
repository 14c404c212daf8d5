package com.garsania.model;

/**
 * A cached contact: its id, role and name.
 */
public class PageInfo {
	public String name = "";
	public int id = 0;
	public int role = 0;
}
