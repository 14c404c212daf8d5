/*
 * Titled group of HomeWork items; both fields start empty but never null.
 */
package com.garsania.model;

import java.util.ArrayList;
import java.util.List;

public class GroupModel {
	public String title = "";
	public List<HomeWork> items = new ArrayList<HomeWork>();
}
