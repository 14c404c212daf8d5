/*
 * Shows one news article in a WebView and lets the user favour it or share its link. onCreate
 * builds the views and then calls loadArticle, which reads the "id" extra, records it as read in
 * PrefsStore and posts the article request. ArticleLoadHandler fills articleUrl, loads the page
 * and then asks FavorStatusHandler for the favourite flag. The enabled state of the iv_favour view
 * acts as the shared favourite flag: toggleFavour reads it to pick the request, and
 * FavoriteHandler, UnfavorHandler and FavorStatusHandler write it. articleUrl is set only by
 * ArticleLoadHandler, so sharing uses whatever it holds at that moment.
 */
package com.garsania.functions.news;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.loopj.android.http.RequestParams;
import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.util.PrefsStore;
import com.garsania.widgets.ToastUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleActivity extends BaseActivity {
    WebView         webView;
    ProgressBar     progressBar;

    /**
     * articleUrl is filled from the response's content field in ArticleLoadHandler.onSuccess;
     * articleId is set by loadArticle and read by that handler to build the favourites filter.
     */
    String articleUrl;
    String articleId;

    /**
     * Suffix of the preference key that holds the read list, so reads from this screen are stored
     * under "read_4".
     */
    private int readCategory = 4;

    /**
     * One handler, bound to this activity, serves the article request so its callbacks can drive
     * the loading dialog and the webView.
     */
    private com.loopj.android.http.JsonHttpResponseHandler articleHandler = new ArticleLoadHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_article_detail);
        // Views and the loading dialog must exist before loadArticle runs, because the handler
        // touches webView and calls showLoading as soon as the request starts.
        initViews(savedInstanceState);
        initLoadingDialog(this);

        loadArticle();
    }

    protected void initViews(Bundle savedInstanceState) {
        TextView tx_title = (TextView) findViewById(R.id.titlebar_title);
        tx_title.setText("新闻资讯");

        // The activity itself is the listener; onClick dispatches on the view id.
        findViewById(R.id.titlebar_back).setOnClickListener(this);

        findViewById(R.id.favour).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        // 激活webview设置
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);

        // MyWebChromeClient drives the progress bar, and ArticleWebViewClient keeps followed links
        // inside this WebView.
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new ArticleWebViewClient(this));

        // Disabled means "not favoured"; it stays so until FavorStatusHandler or FavoriteHandler
        // enables it.
        findViewById(R.id.iv_favour).setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // isFastClick comes from BaseActivity; when it returns true the tap is dropped.
        if(!isFastClick()) {
            switch (v.getId()) {
                case R.id.titlebar_back:
                    // Result code 4 is handed back to whichever caller started this activity for a
                    // result.
                    setResult(4);
                    finish();
                    break;
                case R.id.favour:
                    toggleFavour();
                    break;
                case R.id.share:
                    shareArticle();
                    break;
                default: break;
            }
        }
    }

    private void toggleFavour() {
        // The id is read again from the intent rather than the field, so favouring works even when
        // loadArticle returned early without setting articleId.
        final String articleId = getIntent().getStringExtra("id");
        if(articleId == null || "".equals(articleId)) return;

        // Enabled means favoured, so that branch sends favor=0 to remove it and the other sends
        // favor=1 to add it; both need a valid token or only a toast is shown.
        boolean favour = findViewById(R.id.iv_favour).isEnabled();
        if(favour) {
            if (!UserInfo.isTokenValid()) {
                ToastUtil.showMessage(this, "请先登陆");
            } else {
                RequestParams params = new RequestParams();
                params.put("access-token", UserInfo.TokenInfo.getAccessToken());
                params.put("id", articleId);
                params.put("favor", 0);

                // UnfavorHandler disables the icon on success; on failure the icon keeps its
                // state.
                ApiClient.post("v2/article/favor", params, new UnfavorHandler(this));
            }
        } else {
            if(!UserInfo.isTokenValid()) ToastUtil.showMessage(this, "请先登陆");
            else {
                RequestParams params = new RequestParams();
                params.put("access-token", UserInfo.TokenInfo.getAccessToken());
                params.put("id", articleId);
                params.put("favor", 1);

                ApiClient.post("v2/article/favor", params, new FavoriteHandler(this));
            }
        }
    }

    private void shareArticle() {
        ShareSDK.initSDK(this);
        new OnekeyShare();

        // Title link, share link and site link all use articleUrl.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitleUrl(articleUrl);
        oks.setText("校园新知");
        oks.setUrl(articleUrl);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(articleUrl);

        // 启动分享GUI
        oks.show(this);
    }

    private void loadArticle() {
        // With no network nothing is recorded or requested and the page stays blank.
        if(!DateUtil.isNetworkConnected(this)) {
            ToastUtil.showWarning(this, "没有网络");
            return;
        }

        articleId = getIntent().getStringExtra("id");
        if(articleId == null || "".equals(articleId)) return;

        // The read mark is saved before the request, so an article counts as read even if loading
        // then fails.
        recordRead(articleId);

        RequestParams params = new RequestParams();
        // The id goes into the path; the params are empty.
        ApiClient.post("v1/article/"+articleId, params, articleHandler);
    }

    /**
     * Below 100 the bar is shown with the current value; at 100 it is set full and the
     * anim_loading animation is played on it with a ProgressAnimationListener given this client.
     * Any exception while loading or starting the animation is printed and ignored.
     */
    class MyWebChromeClient extends WebChromeClient {
        ProgressBar getProgressBar() {
            return progressBar;
        }

        Animation animation = null;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if(progressBar != null) {
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                } else {
                    try {
                        progressBar.setProgress(100);
                        animation = AnimationUtils.loadAnimation(ArticleActivity.this, R.anim.anim_loading);
                        animation.setAnimationListener(new ProgressAnimationListener(this));
                        progressBar.startAnimation(animation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Merges the stored ids into a set, adds this id and writes the whole list back as a JSON
     * array of {"id":...} objects. The set drops duplicates, e.g. stored [{"id":"7"}] plus "7"
     * still saves one entry, and HashSet order is not kept. On JSONException nothing is saved,
     * because saveString is the last step.
     */
    private void recordRead(String articleId) {
        JSONArray jsonArray = new JSONArray();
        try {
            Set<String> readIds = new HashSet<String>();
            if (PrefsStore.prefs.contains("read_" + readCategory)) {
                JSONArray savedReads = new JSONArray(PrefsStore.getString("read_" + readCategory, "{}"));
                for (int i = 0; i < savedReads.length(); ++i) {
                    JSONObject jsonObj = savedReads.optJSONObject(i);
                    readIds.add(jsonObj.optString("id"));
                }
            }

            readIds.add(articleId);
            for (String id : readIds) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", id);
                jsonArray.put(jsonObject);
            }
            PrefsStore.saveString("read_" + readCategory, jsonArray.toString());
        } catch (JSONException e) {
        }
    }
}
