/*
 * Composes a feedback message to one user and sends it to the server. initView reads the launch
 * intent: "type" picks between asking a teacher (1, the default) and replying to a feedback (2).
 * Together with the user's role, it decides which extras fill the header and which id becomes
 * toUserId. sendFeedback sends the trimmed text to toUserId through ApiClient, and
 * FeedbackResponseHandler receives the outcome. Every click first hides the soft keyboard, and
 * touches on the window's decor view go to FeedbackTouchListener.
 */
package com.garsania.functions.message;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.util.DateUtil;
import com.garsania.util.PrefsStore;
import com.garsania.widgets.ToastUtil;

public class FeedbackActivity extends BaseActivity {

    int type = 0;
    private TextView subjectView;
    private TextView dateView;
    private TextView fromTeacherView;
    private EditText contentEdit;
    private String toUserId;
    private InputMethodManager inputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_feedback);

        initView(savedInstanceState);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        getWindow().getDecorView().setOnTouchListener(new FeedbackTouchListener(this));
    }

    void hideKeyboard(View v) {
        boolean isOpen = inputMethodManager.isActive();
        if (isOpen) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before the fast-click check, so even an ignored tap dismisses it.
        hideKeyboard(v);

        if (isFastClick()) return;

        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.button_sendmsg:
                sendFeedback();
                break;
            default:
                break;
        }
    }

    protected void initView(Bundle savedInstanceState) {
        String title = "";
        // Role 3 gets the teacher-consultation title and role 2 the parent-feedback title; any
        // other role leaves the title empty.
        if (UserInfo.getRole() == 3) {
            title = "咨询老师";
        } else if (UserInfo.getRole() == 2) {
            title = "家长反馈";
        }
        ((TextView) findViewById(R.id.titlebar_title)).setText(title);
        findViewById(R.id.titlebar_back).setOnClickListener(this);
        findViewById(R.id.button_sendmsg).setOnClickListener(this);
        subjectView = (TextView) findViewById(R.id.txt_subject);
        dateView = (TextView) findViewById(R.id.txt_date);
        fromTeacherView = (TextView) findViewById(R.id.txt_from_teacher);
        contentEdit = (EditText) findViewById(R.id.txt_content);

        type = getIntent().getIntExtra("type", 1);

        // When the subject name has no mapped icon, R.drawable.head is shown instead.
        Integer iconId = PrefsStore.subjectIcons.get(getIntent().getStringExtra("subject_name"));
        ((ImageView)findViewById(R.id.img_subject)).setImageResource(iconId != null ? iconId : R.drawable.head);

        // toUserId is set only here, for type 1 with role 3 or for type 2 with any role. In every
        // other case it stays null and sendFeedback does nothing.
        if (1 == type && UserInfo.getRole() == 3) {
            // 咨询老师
            toUserId = getIntent().getStringExtra("teacher_user_id");
            subjectView.setText(getIntent().getStringExtra("subject_name"));
            dateView.setText("任课老师: " + getIntent().getStringExtra("teacher_name"));
            fromTeacherView.setText("");

        } else if (2 == type) {
            // 回复反馈
            toUserId = getIntent().getStringExtra("to_user");
            if (UserInfo.getRole() == 3) {
                subjectView.setText(getIntent().getStringExtra("subject_name"));
                dateView.setText("任课老师: " + getIntent().getStringExtra("to_name"));
                fromTeacherView.setText(getIntent().getStringExtra("school_name"));
            } else {
                subjectView.setText(getIntent().getStringExtra("to_name"));
                // For replies by roles other than 3, the date line shows the current time, passed
                // as whole seconds since the epoch.
                dateView.setText(DateUtil.formatDateWithWeekday(String.valueOf(System.currentTimeMillis() / 1000L), "000"));
                fromTeacherView.setText(getIntent().getStringExtra("school_name"));
            }
        }

    }

    protected com.loopj.android.http.JsonHttpResponseHandler responseHandler = new FeedbackResponseHandler(this);


    private void sendFeedback() {
        // Without a recipient the send returns silently, with no toast.
        if (toUserId == null || "".equals(toUserId)) return;
        // Because of the trim, text of only spaces counts as empty and gets the prompt toast.
        String content = contentEdit.getText().toString().trim();
        if ("".equals(content)) {
            ToastUtil.show(this, "写点反馈文字再发送");
        } else {
            if(!DateUtil.isNetworkConnected(this)) {
                ToastUtil.show(this, "没有网络");
                return;
            }

            com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
            params.put("to_user", toUserId);
            params.put("content", content);
            // The access token goes in the URL query, while to_user and content go in the request
            // params.
            ApiClient.get("v1/message?access-token=" + UserInfo.tokenInfo.getAccessToken(), params, responseHandler);
        }
    }


}
