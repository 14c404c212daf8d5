/*
 * Loads pages of banner items for ColorfulActActivity and keeps its shared pageState in step.
 * onStart sets loading, and onSuccess copies the "_meta" paging numbers into pageState and fills
 * the adapter from "items". Every outcome, success or either failure, clears loading, firstLoad
 * and refreshing and then calls postRefresh, so the pull list can end its refresh and recompute
 * whether more pages exist. The empty view follows totalCount rather than the adapter size.
 */
package com.garsania.functions.discover;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.model.BannerItem;
import com.garsania.widgets.ToastUtil;

class ColorfulActHandler extends JsonHttpResponseHandler {
	final ColorfulActActivity activity;
	ColorfulActHandler(ColorfulActActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.showLoading();
		activity.showLoadingMessage("加载数据...");
		// loading marks a request in flight. The finally block of the success path, or a failure,
		// clears it again.
		activity.pageState.loading = true;
	}

	@Override
	public void onFinish() {
		activity.hideLoading();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		System.out.println(statusCode);
		// Both failure overloads reset the same three flags as the success finally block and then
		// post the completion step, so the list never stays marked as loading after an error.
		ToastUtil.showError(activity, "加载数据错误" + statusCode);
		activity.pageState.loading = false;
		activity.pageState.firstLoad = false;
		activity.pageState.refreshing = false;
		activity.postRefresh();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		System.out.println(statusCode);
		ToastUtil.showError(activity, "加载数据失败" + statusCode);
		activity.pageState.loading = false;
		activity.pageState.firstLoad = false;
		activity.pageState.refreshing = false;
		activity.postRefresh();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		System.out.println(statusCode);
		try {
			// A missing "_meta" makes meta null and the next line throws; the catch logs it,
			// finally still clears the flags, and the pageState numbers keep their previous
			// values.
			JSONObject meta = response.optJSONObject("_meta");
			// total takes totalCount, which ColorfulActRefresher compares against the adapter
			// size.
			activity.pageState.pageCount = meta.optInt("pageCount", 0);
			activity.pageState.total = meta.optInt("totalCount", 0);
			activity.pageState.pageSize = meta.optInt("perPage", 0);
			activity.pageState.currentPage = meta.optInt("currentPage", 0);
			List<BannerItem> banners = new ArrayList<BannerItem>();
			JSONArray items = response.optJSONArray("items");
			// A missing "items" array throws here in the same way, after the pageState numbers
			// have already been updated from "_meta".
			for (int i = 0, l = items.length(); i < l; i++) {
				items.optJSONObject(i);
				JSONObject item = items.optJSONObject(i);
				BannerItem banner = new BannerItem();
				banner.id = item.optInt("id", 0);
				banner.banner = item.optInt("Banner" , 0);
				banner.fileId = item.optString("file_id", "");
				banner.url = item.optString("url");
				banner.status = item.optInt("status", 0);
				banner.ctime = item.optString("ctime", "");
				banner.utime = item.optString("utime", "");
				banners.add(banner);
			}
			// On a refresh or first load (refreshing or firstLoad) the list is replaced. Otherwise
			// the page is appended.
			if (activity.pageState.refreshing || activity.pageState.firstLoad) {
				// Clearing happens only after every item has parsed, so a response that fails part
				// way leaves the old items in place.
				activity.adapter.getItems().clear();
			}
			activity.adapter.getItems().addAll(banners);
			activity.adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			activity.pageState.loading = false;
			activity.pageState.firstLoad = false;
			activity.pageState.refreshing = false;
			activity.postRefresh();
			// Uses total from "_meta": a successful response with totalCount 0 shows the empty
			// view, while a parse that failed before reading "_meta" keeps the previous total.
			activity.findViewById(android.R.id.empty).setVisibility(activity.pageState.total <= 0?View.VISIBLE:View.GONE);
		}
	}
}
