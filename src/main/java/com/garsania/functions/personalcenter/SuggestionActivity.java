/*
 * Collects a feedback message and submits it. Sending trims the text and rejects an empty result
 * with a toast. Otherwise it issues a GET to v1/feedback with the access token in the query string
 * and the message as a request parameter, and SuggestionResponseHandler handles the reply. Touches
 * on the window's decor view go to SuggestionTouchListener.
 */
package com.garsania.functions.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;
import com.garsania.widgets.ToastUtil;

public class SuggestionActivity extends BaseActivity {
    JsonHttpResponseHandler callback = new SuggestionResponseHandler(this);
    private EditText contentEdit;
    private InputMethodManager inputMethodManager;

    public SuggestionActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_personalcenter_suggestion);
        this.setupViews(savedInstanceState);
        this.initLoadingDialog(this);
        // The input method manager must be set before any click, since hideKeyboard uses it on
        // every tap.
        this.inputMethodManager = (InputMethodManager)this.getSystemService("input_method");
        this.getWindow().getDecorView().setOnTouchListener(new SuggestionTouchListener(this));
    }

    void hideKeyboard(View view) {
        if(this.inputMethodManager.isActive()) {
            // The call is skipped when the input method is not active.
            this.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    protected void setupViews(Bundle savedInstanceState) {
        ((TextView)this.findViewById(R.id.titlebar_title)).setText("意见反馈");
        this.findViewById(R.id.titlebar_back).setOnClickListener(this);
        this.findViewById(R.id.button_sendsuggestion).setOnClickListener(this);
        this.contentEdit = (EditText)this.findViewById(R.id.edittext_content);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before the fast-click check, so even an ignored tap still hides
        // it.
        this.hideKeyboard(view);
        if(!this.isFastClick()) {
            switch(view.getId()) {
                case R.id.button_sendsuggestion:
                    this.submitSuggestion();
                    break;
                case R.id.titlebar_back:
                    this.finish();
            }
        }

    }

    private void submitSuggestion() {
        String message = this.contentEdit.getText().toString().trim();
        // Trimming first means whitespace-only input, such as three spaces, becomes empty and is
        // rejected.
        if(message.length() < 1) {
            ToastUtil.show(this, "请输入意见");
        } else {
            RequestParams params = new RequestParams();
            params.put("message", message);
            // The token is appended to the path, while the message goes through RequestParams.
            ApiClient.get("v1/feedback?access-token=" + UserInfo.TokenInfo.getAccessToken(), params, this.callback);
        }

    }
}
