/*
 * Resets a password using the mobile number and validation code passed in the intent. Text
 * watchers are attached to both password fields. updateValidity shows or hides a marker beside
 * each field, enables or disables the markers by the pattern and match checks, and sets the
 * mismatch message. updateSubmitButton then derives the valid flag from the markers' enabled and
 * visible states and recolors the title bar button. submitReset posts to v2/guest/password only
 * while that flag is set.
 */
package com.garsania.functions.personalcenter.account;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.model.UserInfo;
import com.garsania.util.ApiClient;

public class ResetPwdActivity extends BaseActivity {
    com.loopj.android.http.JsonHttpResponseHandler responseHandler = new ResetPwdCallback(this);
    private InputMethodManager inputMethodManager;
    /**
     * newPwd and confirmPwd hold the texts that updateValidity checks. initViews seeds them from
     * the fields, while submitReset reads the fields again instead of using these.
     */
    String newPwd = "";
    private ImageView newPwdImage;
    private TextView newPwdText;
    String confirmPwd = "";
    private ImageView confirmPwdImage;
    private TextView confirmPwdText;
    private TextView errorText;
    /**
     * The whole string must be 5 to 16 ASCII letters or digits. For example, "abc12" passes, while
     * "abc1" and "abc 12" fail.
     */
    private String pwdPattern = "[0-9a-zA-Z]{5,16}";
    private String mobile = "";
    private String valiCode = "";
    /**
     * Cached by updateSubmitButton and read by isValid; it starts as false.
     */
    private boolean valid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalcenter_account_updatepwd);
        initViews(savedInstanceState);
        initLoadingDialog(this);
        this.inputMethodManager = (InputMethodManager) getSystemService("input_method");
        getWindow().getDecorView().setOnTouchListener(new ResetPwdTouchListener(this));
    }

    void hideKeyboard(View view) {
        if (this.inputMethodManager.isActive()) {
            this.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void initViews(Bundle savedInstanceState) {
        this.mobile = getIntent().getStringExtra("mobile");
        // finish() only schedules closing the activity, so the rest of initViews still runs after
        // it.
        if (this.mobile == null || "".equals(this.mobile)) {
            finish();
        }
        this.valiCode = getIntent().getStringExtra("vali_code");
        if (this.valiCode == null || "".equals(this.valiCode)) {
            finish();
        }
        ((TextView) findViewById(R.id.titlebar_title)).setText("重置密码");
        findViewById(R.id.titlebar_back).setOnClickListener(this);
        findViewById(R.id.titlebar_edit).setOnClickListener(this);
        this.newPwdText = (TextView) findViewById(R.id.new_phone_txt);
        this.confirmPwdText = (TextView) findViewById(R.id.new_phone_txt2);
        this.newPwd = this.newPwdText.getText().toString();
        this.confirmPwd = this.confirmPwdText.getText().toString();
        this.newPwdImage = (ImageView) findViewById(R.id.new_phone_image);
        this.confirmPwdImage = (ImageView) findViewById(R.id.new_phone_image2);
        this.errorText = (TextView) findViewById(R.id.txt_error_msg);
        this.errorText.setText("");
        // Sets the flag and the button color from the markers' layout state before any typing
        // happens.
        updateSubmitButton();
        this.newPwdText.addTextChangedListener(new ResetPwdNewPasswordWatcher(this));
        this.confirmPwdText.addTextChangedListener(new ResetPwdConfirmWatcher(this));
    }

    final void updateValidity() {
        boolean valid = true;
        // GONE hides the marker while the field is empty, VISIBLE shows it.
        if ("".equals(this.newPwd)) {
            this.newPwdImage.setVisibility(View.GONE);
        } else {
            this.newPwdImage.setVisibility(View.VISIBLE);
        }
        if ("".equals(this.confirmPwd)) {
            this.confirmPwdImage.setVisibility(View.GONE);
        } else {
            this.confirmPwdImage.setVisibility(View.VISIBLE);
        }
        // confirmed is false only when the new password matches the pattern, the confirm field is
        // filled, and the two texts differ.
        boolean confirmed;
        // While the new password does not match the pattern no mismatch message is shown.
        if (this.newPwd.equals(this.confirmPwd) || !this.newPwd.matches(this.pwdPattern) || "".equals(this.confirmPwd)) {
            this.errorText.setText("");
            confirmed = true;
        } else {
            this.errorText.setText("再次输入的密码不一致");
            confirmed = false;
        }
        // Example: new "abc123" with confirm "abc12" keeps newPwdImage enabled but disables
        // confirmPwdImage, so submit stays off. New "abc" fails here and disables newPwdImage
        // whatever the confirm text is.
        if (!this.newPwd.matches(this.pwdPattern)) {
            valid = false;
        }
        this.newPwdImage.setEnabled(valid);
        this.confirmPwdImage.setEnabled(confirmed);
        updateSubmitButton();
    }

    @Override
    public void onClick(View v) {
        hideKeyboard(v);
        if (!isFastClick()) {
            switch (v.getId()) {
                case R.id.titlebar_back:
                    finish();
                    return;
                case R.id.titlebar_edit:
                    submitReset();
                    return;
                default:
            }
        }
    }

    private void submitReset() {
        if (isValid()) {
            // The trimmed field texts are sent, not the cached newPwd and confirmPwd.
            String newPwdStr = this.newPwdText.getText().toString().trim();
            String confirmPwdStr = this.confirmPwdText.getText().toString().trim();
            RequestParams params = new RequestParams();
            params.put("mobile", this.mobile);
            params.put("code", this.valiCode);
            params.put("newpassword", newPwdStr);
            params.put("repeatpassword", confirmPwdStr);
            // The access token travels in the URL query, while the reset data goes in the POST
            // body.
            ApiClient.post("v2/guest/password?access-token=" + UserInfo.TokenInfo.getAccessToken(), params, this.responseHandler);
        }
    }

    private boolean isValid() {
        return this.valid;
    }

    private void updateSubmitButton() {
        // Both markers must be enabled and visible. Visibility follows non-empty text, so an empty
        // confirm field keeps submit off even though confirmed is true in that case.
        this.valid = this.newPwdImage.isEnabled() && this.confirmPwdImage.isEnabled() && this.newPwdImage.getVisibility() == View.VISIBLE && this.confirmPwdImage.getVisibility() == View.VISIBLE;
        ((TextView) findViewById(R.id.titlebar_button)).setTextColor(this.valid ? getResources().getColor(R.color.app_titlebar_button) : getResources().getColor(R.color.app_text_noenable));
    }
}
