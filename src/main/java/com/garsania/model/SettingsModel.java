package com.garsania.model;

/**
 * Defaults: ten per page, enabled, not selected, not visible.
 */
public class SettingsModel {
	public int page = 0;
	public int total = 0;
	public int pageSize = 10;
	public int status = 0;
	public int type = 0;
	public String message = "";
	public boolean selected = false;
	public boolean enabled = true;
	public boolean visible = false;
}
