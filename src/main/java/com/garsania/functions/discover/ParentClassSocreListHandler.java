/*
 * Turns one class score record into expandable subject groups for ParentClassSocreListActivity.
 * onStart shows the loading dialog and onFinish hides it; either failure callback prints the HTTP
 * status code and shows it in an error toast. On success, each key of the "scores" object becomes
 * a group, and that key's subject-to-score pairs become its children. The parsed groups are
 * appended to the activity's adapter and every group is expanded. The empty view is shown whenever
 * the adapter holds no groups afterwards.
 */
package com.garsania.functions.discover;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.functions.discover.ParentClassSocreListActivity.ParentClassScoreInfo;
import com.garsania.functions.discover.ParentClassSocreListActivity.ParentClassSubjectGroup;
import com.garsania.functions.discover.ParentClassSocreListActivity.ParentClassSubjectScore;
import com.garsania.widgets.ToastUtil;

class ParentClassSocreListHandler extends JsonHttpResponseHandler {
	final ParentClassSocreListActivity activity;
	ParentClassSocreListHandler(ParentClassSocreListActivity activity) {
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
		// The adapter and the empty view are left untouched on failure; only the status code is
		// printed and shown.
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
			ParentClassScoreInfo item = activity.new ParentClassScoreInfo();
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
			List<ParentClassSubjectGroup> groups = new ArrayList<ParentClassSubjectGroup>();
			// A missing "scores" gives null from optJSONObject, so keys() throws here; the catch
			// logs it and finally still updates the empty view.
			for(Iterator<?> r = scores.keys(); r.hasNext();){
				ParentClassSubjectGroup group = activity.new ParentClassSubjectGroup();
				group.groupName = r.next().toString();
				// A group value that is not a JSON object makes getJSONObject throw, ending the
				// parse; groups collected so far stay in the local list and never reach the
				// adapter.
				JSONObject subs = scores.getJSONObject(group.groupName);
				ParentClassSubjectScore tot = null;
				for(Iterator<?> subIT = subs.keys(); subIT.hasNext();){
					ParentClassSubjectScore sub = activity.new ParentClassSubjectScore();
					sub.subjectName = subIT.next().toString();
					sub.score = subs.getString(sub.subjectName);
					// Example: {"数学":"95","总分":"180","英语":"85"} yields children 数学, 英语, 总分, since
					// 总分 is kept in tot and appended after the inner loop.
					if("总分".equals(sub.subjectName))
						tot = sub;
					else group.subjects.add(sub);
				}
				if(tot!=null)
					group.subjects.add(tot);
				groups.add(group);
			}
			// Adds to the existing groups instead of replacing them, so repeated successes
			// accumulate.
			activity.adapter.getGroups().addAll(groups);
			activity.adapter.notifyDataSetChanged();
			int count = activity.adapter.getGroups().size();
			// Runs after notifyDataSetChanged, so count already includes the groups just added.
			for(int i=0;i<count;i++)
				activity.listView.expandGroup(i);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// In finally so it also runs when parsing throws, keeping the empty view in line with
			// the adapter.
			activity.findViewById(android.R.id.empty).setVisibility(activity.adapter.getGroups().size()>0?View.GONE:View.VISIBLE);
		}
	}
}
