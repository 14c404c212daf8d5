/*
 * Loads pages of score records for ParentSocreSerachActivity and groups them by class name.
 * onStart marks pageState as loading. onSuccess copies the "_meta" paging numbers, builds a
 * SearchScore per item and attaches it to a SearchGroup found through groupMap; only groups new to
 * this response are appended to the adapter. Every outcome clears loading, firstLoad and
 * refreshing and calls postRefresh; the refresher then compares loadedCount with totalCount to
 * decide whether more pages exist.
 */
package com.garsania.functions.discover;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.functions.discover.ParentSocreSerachActivity.SearchGroup;
import com.garsania.functions.discover.ParentSocreSerachActivity.SearchScore;
import com.garsania.widgets.ToastUtil;

class ParentSocreSerachHandler extends JsonHttpResponseHandler {
	final ParentSocreSerachActivity activity;
	/**
	 * Maps class name to its group across all pages handled by this instance; it is emptied only
	 * when a response arrives during a refresh or first load.
	 */
	public HashMap<String, SearchGroup> groupMap = new HashMap<String, ParentSocreSerachActivity.SearchGroup>();
	ParentSocreSerachHandler(ParentSocreSerachActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onStart() {
		activity.showLoading();
		activity.showLoadingMessage("加载数据...");
		activity.pageState.loading = true;
	}

	@Override
	public void onFinish() {
		activity.hideLoading();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		System.out.println(statusCode);
		// Both failure callbacks reset the three flags just as the success finally block does,
		// then post the completion step so the pull list stops its spinner.
		ToastUtil.showError(activity, "" + statusCode);
		activity.pageState.loading = false;
		activity.pageState.firstLoad = false;
		activity.pageState.refreshing = false;
		activity.postRefresh();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		System.out.println(statusCode);
		ToastUtil.showError(activity, "" + statusCode);
		activity.pageState.loading = false;
		activity.pageState.firstLoad = false;
		activity.pageState.refreshing = false;
		activity.postRefresh();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		System.out.println(statusCode);
		try {
			if (activity.pageState.refreshing || activity.pageState.firstLoad) {
				// Emptied before the loop so a refresh groups items from scratch instead of
				// attaching them to groups of the list being replaced.
				groupMap.clear();
			}
			JSONObject meta = response.optJSONObject("_meta");
			activity.pageState.pageCount = meta.optInt("pageCount", 0);
			// Example: totalCount 45 with perPage 20 and currentPage 1 means 20 items arrive now
			// and the refresher will allow more until loadedCount reaches 45.
			activity.pageState.total = meta.optInt("totalCount", 0);
			activity.pageState.pageSize = meta.optInt("perPage", 0);
			activity.pageState.currentPage = meta.optInt("currentPage", 0);
			List<SearchGroup> groups = new ArrayList<SearchGroup>();
			JSONArray items = response.optJSONArray("items");
			// A missing "items" array throws here after pageState was already updated; the catch
			// logs it and finally still clears the flags.
			for (int i = 0, l = items.length(); i < l; i++) {
				JSONObject item = items.optJSONObject(i);
				SearchScore score = activity.new SearchScore();
				score.id = item.optString("id", "0");
				score.userId = item.optString("uid", "0");
				score.status = item.optInt("status", 0);
				score.published = item.optInt("is_published", 0);
				score.courseId = item.optString("cid", "0");
				score.updateTime = item.optString("utime", "");
				score.createTime = item.optString("ctime", "");
				score.classId = item.optString("classid", "");
				score.className = item.optString("class_name", "");
				score.subjectName = item.optString("name", "");
				
				SearchGroup group = null;
				// Only unseen class names add to groups. Items for a known class go into a
				// group already in the adapter, so page 2 items for class A attach to page 1's
				// group A.
				if (groupMap.containsKey(score.className)) {
					group = groupMap.get(score.className);
				} else {
					group = activity.new SearchGroup();
					group.groupName = score.className;
					groups.add(group);
					groupMap.put(score.className, group);
				}
				group.subjects.add(score);
				// loadedCount counts items received, not groups. The refresher compares it to
				// totalCount.
				activity.pageState.loadedCount++;
			}
			if (activity.pageState.refreshing || activity.pageState.firstLoad) {
				// Cleared only after the loop, so a parse failure earlier leaves the shown groups
				// in place.
				activity.adapter.getGroups().clear();
			}
			// groups holds only classes first seen in this response, so appending adds each class
			// once; items for classes already shown were put straight into their existing groups.
			activity.adapter.getGroups().addAll(groups);
			activity.adapter.notifyDataSetChanged();
			// Only a first load (firstLoad) expands the first group.
			if(activity.pageState.firstLoad && groups.size()>0)
				activity.listView.expandGroup(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			activity.pageState.loading = false;
			activity.pageState.firstLoad = false;
			activity.pageState.refreshing = false;
			activity.postRefresh();
			// Driven by totalCount from "_meta", not by the adapter, so a response reporting 0
			// shows the empty view.
			activity.findViewById(android.R.id.empty).setVisibility(activity.pageState.total <= 0?View.VISIBLE:View.GONE);
		}
	}
}
