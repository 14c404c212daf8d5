/*
 * Plain data holder for one feedback message; ids start as "0", text as empty, status as 1 and
 * isRead as 0 until filled in.
 */
package com.garsania.model;

/**
 * One feedback message between two users.
 */
public class FeedbackMessage {
	public String id = "0";
	public String fromUser = "";
	public String fromName = "";
	public String toUser = "";
	public String content = "";
	public int status = 1;
	public int isRead = 0;
	public String updateTime = "";
	public String createTime = "";
	public String subjectName = "";
	public String schoolName = "";
	public String displayDate = "";
}
