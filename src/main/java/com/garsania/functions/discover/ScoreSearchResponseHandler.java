/*
 * Handles one page of a paged score search and merges it into an expandable list grouped by class
 * name. onStart marks the shared searchState as loading. onSuccess reads the paging metadata,
 * builds one item per entry, attaches each item to an existing or new class group, and appends
 * only the new groups to the adapter. Both the success path and the failure paths clear the
 * loading, firstLoad and refreshing flags and call scheduleRefresh. groupsByClassName lives in the
 * handler, so later pages extend earlier groups only while the same handler instance is reused.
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

class ScoreSearchResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
	
	final SocreSerachListActivity activity;

	@Override
	public void onStart() {
		// Initiated the request
		activity.showLoading();
		activity.showLoadingMessage("加载数据...");
		// This flag is cleared again in the finally block of the success handler or on failure.
		activity.searchState.loading = true;
	}

	@Override
	public void onFinish() {
		// Finished the request
		activity.hideLoading();

	}
	
	/**
	 * Kept across responses so that items in a later page join a group made by an earlier page. It
	 * is cleared on refresh or first load.
	 */
	public HashMap<String, SocreSerachListActivity.ScoreGroup> groupsByClassName = new HashMap<String, SocreSerachListActivity.ScoreGroup>();

	/**
	 * 初始化
	 * 
	 * @param socreSerachListActivity
	 */
	ScoreSearchResponseHandler(SocreSerachListActivity socreSerachListActivity) {
		activity = socreSerachListActivity;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		// Response failed :(
		System.out.println(statusCode);
		// Only the numeric status code is shown. The flags are reset as in the success path's
		// finally block, but the empty view is left as it was.
		ToastUtil.showToast(activity, statusCode + "");
		activity.searchState.loading = false;
		activity.searchState.firstLoad = false;
		activity.searchState.refreshing = false;
		activity.scheduleRefresh();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		// Response failed :(
		System.out.println(statusCode);

		ToastUtil.showToast(activity, statusCode + "");
		activity.searchState.loading = false;
		activity.searchState.firstLoad = false;
		activity.searchState.refreshing = false;
		activity.scheduleRefresh();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		// Response success :)
		System.out.println(statusCode);

		try {
			// On refresh or first load the map is emptied, so groups are rebuilt from this page
			// alone.
			if (activity.searchState.refreshing || activity.searchState.firstLoad) {
				groupsByClassName.clear();			
			}
			JSONObject metaObject = response.optJSONObject("_meta");
			// Missing fields default to 0. ScoreSearchRefreshTask compares total with loadedCount
			// to set hasMore, and the finally block uses it to choose the empty view.
			activity.searchState.pageCount = metaObject.optInt("pageCount", 0);
			activity.searchState.total = metaObject.optInt("totalCount", 0);
			activity.searchState.pageSize = metaObject.optInt("perPage", 0);
            activity.searchState.currentPage = metaObject.optInt("currentPage", 0);
			
			List<SocreSerachListActivity.ScoreGroup> groups = new ArrayList<SocreSerachListActivity.ScoreGroup>();
            JSONArray array = response.optJSONArray("items");
            // A missing items array or _meta object makes a call throw here or above; the catch
            // skips the rest, and finally still resets the flags.
            for (int i=0; i < array.length(); i++) {
            	JSONObject jsonObject = array.optJSONObject(i);
            	SocreSerachListActivity.ScoreItem item = activity.new ScoreItem();
            	item.id = jsonObject.optString("id", "0");
            	item.userId = jsonObject.optString("uid", "0");
            	item.status = jsonObject.optInt("status", 0);
            	item.published = jsonObject.optInt("is_published", 0);
            	item.courseId = jsonObject.optString("cid", "0");
            	item.updateTime = jsonObject.optString("utime", "");
            	item.createTime = jsonObject.optString("ctime", "");
            	item.classId = jsonObject.optString("classid", "");
            	item.className = jsonObject.optString("class_name", "");
            	item.subjectName = jsonObject.optString("name", "");

            	SocreSerachListActivity.ScoreGroup group;
                // Example: page one with classes A, A, B makes group A with two items and group B;
                // page two with B, C puts its B item into the existing group and lists only C as
                // new.
                if (groupsByClassName.containsKey(item.className)) {
                    group = groupsByClassName.get(item.className);
                } else {
                    group = activity.new ScoreGroup();
                    group.className = item.className;
                    groups.add(group);
                    groupsByClassName.put(group.className, group);
                }
                group.items.add(item);
                // Counted once per parsed item and summed across pages.
                activity.searchState.loadedCount += 1;
            }
    		// The adapter is cleared only after parsing has finished, so a parse error during a
    		// refresh leaves the old groups on screen.
    		if (activity.searchState.refreshing || activity.searchState.firstLoad) {
    			activity.adapter.getGroups().clear();
    		}
            // Items added to groups from earlier pages are already visible through those shared
            // group objects, so notifyDataSetChanged also redraws them.
            activity.adapter.getGroups().addAll(groups);
            activity.adapter.notifyDataSetChanged();
            // firstLoad is read here, before finally clears it, so only a first page that makes at
            // least one group opens group 0.
            if (activity.searchState.firstLoad && groups.size() > 0) {
            	activity.expandableListView.expandGroup(0);
            }
		} catch (Exception e) {
			e.printStackTrace();
        } finally {
            activity.searchState.loading = false;
            activity.searchState.firstLoad = false;
            activity.searchState.refreshing = false;
            activity.scheduleRefresh();
            // The empty view follows the server's totalCount, not the number of items parsed.
            activity.findViewById(android.R.id.empty).setVisibility(activity.searchState.total > 0 ? View.GONE : View.VISIBLE);
        }
		
	}

}
