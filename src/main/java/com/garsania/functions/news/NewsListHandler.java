/*
 * Loads one page of articles for a news tab and merges it into the owner's article adapter,
 * keeping the owner's query object in step with the server's paging metadata. onStart sets the
 * busy state and shows the loading dialog, and onFinish hides the dialog. Every outcome (success,
 * parse error or either failure callback) clears the loading, firstLoad and refreshing flags and
 * calls refreshLater, so the pull-down list is released in each case.
 */
package com.garsania.functions.news;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.garsania.model.ArticleItem;
import com.garsania.widgets.ToastUtil;

class NewsListHandler extends JsonHttpResponseHandler {
    final NewsTabPage owner;

    NewsListHandler(NewsTabPage owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onStart() {
        // Shows the loading dialog and marks the query busy; the finally block in the success path
        // and the failure callbacks clear the busy flag.
        this.owner.activity.showLoading();
        this.owner.activity.showLoadingMessage("加载数据...");
        this.owner.query.loading = true;
    }

    @Override
    public void onFinish() {
        this.owner.activity.hideLoading();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        ToastUtil.showError(this.owner.activity, "加载数据错误" + statusCode);
        this.owner.query.loading = false;
        this.owner.query.firstLoad = false;
        this.owner.query.refreshing = false;
        this.owner.refreshLater();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        ToastUtil.showError(this.owner.activity, "加载数据失败" + statusCode);
        this.owner.query.loading = false;
        this.owner.query.firstLoad = false;
        this.owner.query.refreshing = false;
        this.owner.refreshLater();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            // If "_meta" or "items" is missing, the null result throws when used and the catch
            // prints the trace. The adapter keeps its old rows, and the finally block still resets
            // the flags.
            JSONObject meta = response.optJSONObject("_meta");
            this.owner.query.pageCount = meta.optInt("pageCount", 0);
            this.owner.query.total = meta.optInt("totalCount", 0);
            this.owner.query.pageSize = meta.optInt("perPage", 0);
            // currentPage is kept, so the next request can ask for the page after it.
            this.owner.query.currentPage = meta.optInt("currentPage", 0);
            // Rows are collected in a separate list first, so a parse error part-way through adds
            // none of them to the adapter.
            ArrayList articles = new ArrayList();
            JSONArray items = response.optJSONArray("items");
            int count = items.length();

            for(int index = 0; index < count; ++index) {
                JSONObject itemJson = items.optJSONObject(index);
                ArticleItem article = new ArticleItem();
                article.id = itemJson.optString("id", "0");
                article.cid = itemJson.optString("cid", "0");
                article.title = itemJson.optString("title", "");
                article.thumb = itemJson.optString("thumb", "");
                article.description = itemJson.optString("description", "");
                article.content = itemJson.optString("content", "");
                article.utime = itemJson.optString("utime", "");
                article.ctime = itemJson.optString("ctime", "");
                article.status = itemJson.optInt("status", 0);
                articles.add(article);
            }

            // A refresh or first load replaces the list, and a load-more appends to it. For
            // example, with 20 rows shown and a 20-item next page, a load-more leaves 40 rows.
            if(this.owner.query.refreshing || this.owner.query.firstLoad) {
                this.owner.adapter.getArticles().clear();
            }

            this.owner.adapter.getArticles().addAll(articles);
            this.owner.adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.owner.query.loading = false;
            this.owner.query.firstLoad = false;
            this.owner.query.refreshing = false;
            // refreshLater is called before the empty view is updated. The total used here comes
            // from this response, or is the earlier value if "_meta" could not be read.
            this.owner.refreshLater();
            // The empty text shows only when the server total is zero or below.
            this.owner.rootView.findViewById(android.R.id.empty).setVisibility(this.owner.query.total <= 0?View.VISIBLE:View.GONE);
            ((TextView)this.owner.rootView.findViewById(android.R.id.empty)).setText("没有数据");
        }
    }
}
