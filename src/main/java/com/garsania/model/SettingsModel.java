package com.garsania.model;

/**
 * Defaults: ten per page, firstLoad set, refreshing and loading clear.
 */
public class SettingsModel {
	public int pageCount = 0;
	public int total = 0;
	public int pageSize = 10;
	public int currentPage = 0;
	public int loadedCount = 0;
	public String filter = "";
	public boolean refreshing = false;
	public boolean firstLoad = true;
	public boolean loading = false;
}
