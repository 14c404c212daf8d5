/*
 * Plain holder for one class entry, filled from JSON by UserInfo.updateClasses.
 */
package com.garsania.model;

public class ClassInfo {
	public String classId;
	public String createTime;
	public String description;
	public int schoolId;
	public int status;
	public String updateTime;
	public String className;
}
