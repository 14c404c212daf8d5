/*
 * Shows one feedback message, loaded from v1/message/{id} using the "id" extra and handled by
 * FeedbackDetailResponseHandler. openReply acts only once the feedback field is non-null. It
 * passes the sender as the reply target to FeedbackActivity with type 2 and request code 1. A
 * result code 1 from that reply is turned into result 2 for this activity's caller.
 */
package com.garsania.functions.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.FeedbackMessage;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.widgets.ToastUtil;

public class FeedbackDetailActivity extends BaseActivity {

    FeedbackMessage feedback;

    private com.loopj.android.http.JsonHttpResponseHandler responseHandler = new FeedbackDetailResponseHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_feedback_detail);

        initView(savedInstanceState);
        // initLoadingDialog runs before loadDetail, so the dialog exists by the time the request
        // starts.
        initLoadingDialog(this);
        loadDetail();
    }

    protected void initView(Bundle savedInstanceState) {
        String title = "";
        if (UserInfo.getRole() == 3) {
            title = "老师反馈";
        } else if (UserInfo.getRole() == 2) {
            title = "家长反馈";
        }
        ((TextView)findViewById(R.id.titlebar_title)).setText(title);
        findViewById(R.id.titlebar_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isFastClick()) return;

        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.button_reply:
                openReply();
                break;
            default:
                break;
        }
    }

    private void openReply() {
        // Taps made before feedback is set are ignored.
        if (feedback != null) {
            Intent intent = new Intent(FeedbackDetailActivity.this, FeedbackActivity.class);
            intent.putExtra("to_name", feedback.fromName);
            intent.putExtra("to_user", feedback.fromUser);
            intent.putExtra("school_name", feedback.schoolName);
            intent.putExtra("subject_name", feedback.subjectName);
            intent.putExtra("type", 2);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FeedbackListActivity reloads its list when it sees result 2 for request 1, so a sent
        // reply refreshes that list.
        if (1 == requestCode && 1 == resultCode) {
            setResult(2);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loadDetail() {

        String messageId = getIntent().getStringExtra("id");
        // Without an id, no request is made.
        if (messageId == null || "".equals(messageId)) return;

        if(!DateUtil.isNetworkConnected(this)) {
            ToastUtil.show(this, "没有网络");
            return;
        }

        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        // Here the token is sent as a POST param, unlike FeedbackActivity, which puts it in the
        // URL.
        params.put("access-token", UserInfo.tokenInfo.getAccessToken());
        ApiClient.post("v1/message/"+messageId, params, responseHandler);


    }
}
