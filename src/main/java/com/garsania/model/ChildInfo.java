/*
 * Plain holder for one linked user, filled from JSON by UserInfo.updateChildren.
 */
package com.garsania.model;

public class ChildInfo {
	public String userId;
	public String mobile;
	public String realname;
	public String username;
	// 3: Parent , 2 : Teacher
	public int role;
}
