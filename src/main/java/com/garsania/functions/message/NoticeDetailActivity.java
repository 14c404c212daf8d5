/*
 * Shows one notice's title, time and content, taken either from intent extras or from a server
 * request, and records the notice id as read in preferences. onCreate reads the intent first,
 * because markAsRead builds its preferences key from the type read there. When the "notice" extra
 * is true, loadDetail posts the id and the response goes to NoticeDetailResponseHandler, which is
 * built with this activity. Leaving through the title-bar back button returns result code 10,
 * which OfficialNoticeActivity uses to reload its read ids.
 */
package com.garsania.functions.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.PrefsStore;
import com.garsania.widgets.ToastUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 公告详情
 */
public class NoticeDetailActivity extends BaseActivity {
    /**
     * Read from the "type" extra and 0 when absent; it picks the endpoint in loadDetail and the
     * preferences key "read_" + type in markAsRead.
     */
    int type = 0;
    private String noticeId;
    private com.loopj.android.http.JsonHttpResponseHandler responseCallback = new NoticeDetailResponseHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notice_detail);
        initFromIntent(savedInstanceState);
        // This runs after initFromIntent because it needs both type and noticeId from the intent.
        markAsRead(noticeId);
    }

    @Override
    public void onClick(View view) {
        if (isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.titlebar_back:
                // OfficialNoticeActivity pairs this result code with its request code 2 and then
                // reloads the read ids.
                setResult(10);
                finish();
                break;
            default:
                break;
        }
    }

    protected void initFromIntent(Bundle savedInstanceState) {
        View backBtn = this.findViewById(R.id.titlebar_back);
        backBtn.setOnClickListener(this);
        type = getIntent().getIntExtra("type", 0);
        // A type of 0 only shows a toast and does not stop the screen; with type 0 loadDetail
        // sends no request.
        if (type == 0) {
            ToastUtil.show("type=" + type);
        }
        noticeId = getIntent().getStringExtra("id");
        if (noticeId == null) {
            ToastUtil.show("错误的id");
        }
        // OfficialNoticeActivity sets no "notice" extra, so notices opened from its list take the
        // else branch and show the passed extras.
        if (getIntent().getBooleanExtra("notice", false)) {
            loadDetail();
            initLoadingDialog(this);
        } else {
            String title = getIntent().getStringExtra("title");
            String time = getIntent().getStringExtra("time");
            String content = getIntent().getStringExtra("content");
            showNotice(title, time, content);
        }
    }

    /**
     * A null argument leaves that view showing the text from the layout.
     */
    final void showNotice(String title, String time, String content) {
        if (title != null) {
            ((TextView) this.findViewById(R.id.title)).setText(title);
        }
        if (time != null) {
            ((TextView) this.findViewById(R.id.time)).setText(time);
        }
        if (content != null) {
            ((TextView) this.findViewById(R.id.content)).setText(content);
        }
    }

    /**
     * 将消息标记为已读
     *
     */
    private void markAsRead(String id) {
        // Read ids for each type are stored as a JSON array of {"id": ...} objects. They are
        // merged through a set, so re-reading a notice adds no duplicate. For example, a stored
        // [{"id":"5"}] plus id "7" saves both, in HashSet order.
        JSONArray infos = new JSONArray();
        try {
            Set<String> readIds = new HashSet<String>();
            if (PrefsStore.prefs.contains("read_" + type)) {
                JSONArray olds = new JSONArray(PrefsStore.getString("read_" + type, "{}"));
                JSONObject old;
                for (int i = 0; i < olds.length(); i++) {

                    old = olds.optJSONObject(i);
                    String storedId = old.optString("id");
                    readIds.add(storedId);
                }
            }
            readIds.add(id);
            for (String readId : readIds) {
                JSONObject info = new JSONObject();
                info.put("id", readId);
                infos.put(info);
            }
            PrefsStore.saveString("read_" + type, infos.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * Types 1 and 2 post to /v2/note and type 3 posts to /v1/homework; any other type sends
     * nothing.
     */
    private void loadDetail() {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("access-token", UserInfo.tokenInfo.getAccessToken());
        params.put("id", noticeId);
        switch (type) {
            case 1:
            case 2:
                ApiClient.post("/v2/note", params, responseCallback);
                break;
            case 3:
                // homework
                ApiClient.post("/v1/homework", params, responseCallback);
                break;
            default:
                break;
        }
    }
}
