/*
 * Plain data holder for one homework item; ids are kept as text starting at "0", and stimeText is
 * stored as a separate field next to stime, both starting empty.
 */
package com.garsania.model;

/**
 * One homework item; times are epoch seconds as text.
 */
public class HomeWork {
	public String id = "0";
	public String uid = "0";
	public int status = 0;
	public String cid = "0";
	public String content = "";
	public String utime = "";
	public String ctime = "";
	public String stime = "";
	public String stimeText = "";
	public String subjectName = "";
	public String teacherUserId = "";
	public String teacherName = "";
	public String teacherId = "";
	public int subjectId = 0;
	public int classId = 0;
}
