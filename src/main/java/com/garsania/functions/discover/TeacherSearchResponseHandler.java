/*
 * Handles one page of a paged teacher score search and merges it into an expandable list of class
 * groups. onStart marks the shared listState as loading. onSuccess stores the paging metadata,
 * turns each entry into a score item, attaches it to the class group with the same name (creating
 * one when needed), and appends only the new groups to scoreAdapter. The success path and both
 * failure paths reset the loading, firstLoad and refreshing flags and call delayRefresh. The
 * groupsByClassName map belongs to this instance, so later pages join earlier groups only when the
 * same handler is reused.
 */
package com.garsania.functions.discover;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import android.view.View;

import com.garsania.widgets.ToastUtil;

class TeacherSearchResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
	
	final TeacherSocreSerachActivity activity;
	
	/**
	 * Kept across responses so that items in a later page join a group made by an earlier page. It
	 * is cleared on refresh or first load.
	 */
	public HashMap<String, TeacherSocreSerachActivity.ClassGroup> groupsByClassName = new HashMap<String, TeacherSocreSerachActivity.ClassGroup>();

	/**
	 * 初始化
	 * 
	 * @param teacherSocreSerachActivity
	 */
	TeacherSearchResponseHandler(TeacherSocreSerachActivity teacherSocreSerachActivity) {
		activity = teacherSocreSerachActivity;
	}

	@Override
	public void onStart() {
		// Initiated the request
		activity.showLoading();
		activity.showLoadingMessage("加载数据...");
		// This flag is cleared again in the finally block of the success handler or on failure.
		activity.listState.loading = true;
	}

	@Override
	public void onFinish() {
		// Finished the request
		activity.hideLoading();

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		// Response failed :(
		System.out.println(statusCode);
		// Only the status code is shown. The flags are reset as in the success path's finally
		// block, while the empty view keeps its current state.
		ToastUtil.showToast(activity, statusCode + "");
		activity.listState.loading = false;
		activity.listState.firstLoad = false;
		activity.listState.refreshing = false;
		activity.delayRefresh();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		// Response failed :(
		System.out.println(statusCode);

		ToastUtil.showToast(activity, statusCode + "");
		activity.listState.loading = false;
		activity.listState.firstLoad = false;
		activity.listState.refreshing = false;
		activity.delayRefresh();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		// Response success :)
		System.out.println(statusCode);

		try {
			// On refresh or first load the map is emptied, so groups are rebuilt from this page
			// alone.
			if (activity.listState.refreshing || activity.listState.firstLoad) {
				// Example: if a refresh returns class A, it creates a new group A instead of
				// adding to group A from the earlier list.
				groupsByClassName.clear();			
			}
			JSONObject metaObject = response.optJSONObject("_meta");
			// Defaults are 0 when a field is absent. TeacherSearchRefreshTask compares total with
			// loadedCount to set hasMore, and the finally block uses it for the empty view.
			activity.listState.pageCount = metaObject.optInt("pageCount", 0);
			activity.listState.total = metaObject.optInt("totalCount", 0);
			activity.listState.pageSize = metaObject.optInt("perPage", 0);
            activity.listState.currentPage = metaObject.optInt("currentPage", 0);
			
			List<TeacherSocreSerachActivity.ClassGroup> groups = new ArrayList<TeacherSocreSerachActivity.ClassGroup>();
            JSONArray array = response.optJSONArray("items");
            // A null items array or _meta object throws, and the catch skips the rest of the
            // parse; finally still runs.
            for (int i=0; i < array.length(); i++) {
            	JSONObject jsonObject = array.optJSONObject(i);
            	TeacherSocreSerachActivity.ScoreItem scoreItem = activity.new ScoreItem();
            	scoreItem.scoreId = jsonObject.optString("id", "0");
            	scoreItem.userId = jsonObject.optString("uid", "0");
            	scoreItem.status = jsonObject.optInt("status", 0);
            	scoreItem.published = jsonObject.optInt("is_published", 0);
            	scoreItem.courseId = jsonObject.optString("cid", "0");
            	scoreItem.updateTime = jsonObject.optString("utime", "");
            	scoreItem.createTime = jsonObject.optString("ctime", "");
            	scoreItem.classId = jsonObject.optString("classid", "");
            	scoreItem.className = jsonObject.optString("class_name", "");
            	scoreItem.subjectName = jsonObject.optString("name", "");

            	TeacherSocreSerachActivity.ClassGroup group;
                // Example: page one with A, B, A makes groups A (two subjects) and B; page two
                // with A, C adds to the existing A and reports only C as new.
                if (groupsByClassName.containsKey(scoreItem.className)) {
                    group = groupsByClassName.get(scoreItem.className);
                } else {
                    group = activity.new ClassGroup();
                    group.className = scoreItem.className;
                    groups.add(group);
                    groupsByClassName.put(group.className, group);
                }
                group.subjects.add(scoreItem);
                // Increases by one per parsed item, summed across pages.
                activity.listState.loadedCount += 1;
            }
    		// Clearing happens after parsing, so a refresh whose parse throws keeps the previous
    		// groups visible.
    		if (activity.listState.refreshing || activity.listState.firstLoad) {
    			activity.scoreAdapter.getGroups().clear();
    		}
            // Subjects added to groups from earlier pages show up through those shared objects
            // once notifyDataSetChanged runs.
            activity.scoreAdapter.getGroups().addAll(groups);
            activity.scoreAdapter.notifyDataSetChanged();
            // firstLoad is checked before finally resets it, so only the first page, when it makes
            // a group, expands group 0.
            if (activity.listState.firstLoad && groups.size() > 0) {
            	activity.expandableListView.expandGroup(0);
            }
		} catch (Exception e) {
			e.printStackTrace();
        } finally {
            activity.listState.loading = false;
            activity.listState.firstLoad = false;
            activity.listState.refreshing = false;
            activity.delayRefresh();
            // The empty view follows totalCount from the response, not the number of parsed items.
            activity.findViewById(android.R.id.empty).setVisibility(activity.listState.total > 0 ? View.GONE : View.VISIBLE);
        }

	}

}
