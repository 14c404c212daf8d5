/*
 * Turns one class score record into expandable subject groups for ClassSocreListActivity. onStart
 * shows the loading dialog and onFinish hides it, and both failure callbacks print the HTTP status
 * code and show it in an error toast. onSuccess reads the "scores" object: each of its keys
 * becomes a group whose children are that key's subject-to-score pairs. All parsed groups are
 * appended to the activity's adapter and expanded, and the empty view appears whenever the adapter
 * ends up with no groups.
 */
package com.garsania.functions.discover;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.functions.discover.ClassSocreListActivity.ClassScoreInfo;
import com.garsania.functions.discover.ClassSocreListActivity.ClassSubjectGroup;
import com.garsania.functions.discover.ClassSocreListActivity.ClassSubjectScore;
import com.garsania.widgets.ToastUtil;

class ClassSocreListHandler extends JsonHttpResponseHandler {
	final ClassSocreListActivity activity;
	ClassSocreListHandler(ClassSocreListActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onStart() {
		activity.showLoading();
		activity.showLoadingMessage("加载数据...");
	}

	@Override
	public void onFinish() {
		activity.hideLoading();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		System.out.println(statusCode);
		// A failure leaves the adapter and the empty view as they were; only the status code is
		// reported.
		ToastUtil.showError(activity, "" + statusCode);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		System.out.println(statusCode);
		ToastUtil.showError(activity, "" + statusCode);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		System.out.println(statusCode);
		try {
			ClassScoreInfo item = activity.new ClassScoreInfo();
			item.id = response.optString("id", "0");
			item.userId = response.optString("uid", "0");
			item.status = response.optInt("status", 0);
			item.published = response.optInt("is_published", 0);
			item.courseId = response.optString("cid", "0");
			item.updateTime = response.optString("utime", "");
			item.createTime = response.optString("ctime", "");
			item.classId = response.optString("classid", "");
			item.className = response.optString("class_name", "");
			item.subjectName = response.optString("name", "");
			// the total score ("总分") is added after the other subjects of its group
			JSONObject scores = response.optJSONObject("scores");
			List<ClassSubjectGroup> groups = new ArrayList<ClassSubjectGroup>();
			// If "scores" is missing, optJSONObject gives null and keys() throws here; the catch
			// logs it and finally still sets the empty view.
			for(Iterator<?> r = scores.keys(); r.hasNext();){
				ClassSubjectGroup group = activity.new ClassSubjectGroup();
				group.groupName = r.next().toString();
				// getJSONObject throws if a group value is not a JSON object, which aborts the
				// whole parse, so groups already built in the local list are never added.
				JSONObject subs = scores.getJSONObject(group.groupName);
				ClassSubjectScore tot = null;
				for(Iterator<?> subIT = subs.keys(); subIT.hasNext();){
					ClassSubjectScore sub = activity.new ClassSubjectScore();
					sub.subjectName = subIT.next().toString();
					sub.score = subs.getString(sub.subjectName);
					// Example: a group {"语文":"90","总分":"270","数学":"88"} yields children 语文, 数学,
					// 总分, because 总分 is held back and appended after the loop.
					if("总分".equals(sub.subjectName))
						tot = sub;
					else group.subjects.add(sub);
				}
				if(tot!=null)
					group.subjects.add(tot);
				groups.add(group);
			}
			// Appends rather than replaces, so a second successful response adds its groups after
			// the first.
			activity.adapter.getGroups().addAll(groups);
			activity.adapter.notifyDataSetChanged();
			int count = activity.adapter.getGroups().size();
			for(int i=0;i<count;i++)
				activity.listView.expandGroup(i);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Placed in finally so the empty view matches the adapter even when parsing throws
			// part way.
			activity.findViewById(android.R.id.empty).setVisibility(activity.adapter.getGroups().size()>0?View.GONE:View.VISIBLE);
		}
	}
}
