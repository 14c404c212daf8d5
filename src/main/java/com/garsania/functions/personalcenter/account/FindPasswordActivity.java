/*
 * Shows password recovery help: a title bar with a back button and three send entries. Each entry
 * copies its own fixed number to the clipboard and shows a toast with that number, grouped in
 * blocks of four, and its label. A click that isFastClick flags is ignored.
 */
package com.garsania.functions.personalcenter.account;

import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.widgets.ToastUtil;

public class FindPasswordActivity extends BaseActivity {
    private ClipboardManager clipboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalcenter_account_findpassword);
        initViews(savedInstanceState);
        // The clipboard is fetched after the listeners are attached. This order works because no
        // click can be delivered until onCreate has returned.
        this.clipboard = (ClipboardManager) getSystemService("clipboard");
    }

    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.titlebar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.titlebar_title)).setText("找回密码");
        findViewById(R.id.txt_send_mobile).setOnClickListener(this);
        findViewById(R.id.txt_send_telecom).setOnClickListener(this);
        findViewById(R.id.txt_send_unicom).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!isFastClick()) {
            switch (v.getId()) {
                case R.id.titlebar_back:
                    finish();
                    return;
                case R.id.txt_send_mobile:
                    // The copied text has no spaces; only the toast groups the digits for reading.
                    this.clipboard.setText("10690000000000001");
                    ToastUtil.showToast(this, "已复制号码: \n1069 0000 0000 0000 1 (移动)");
                    return;
                case R.id.txt_send_telecom:
                    this.clipboard.setText("106500000000000002");
                    ToastUtil.showToast(this, "已复制号码: \n1065 0000 0000 0000 02 (电信)");
                    return;
                case R.id.txt_send_unicom:
                    this.clipboard.setText("10655000000000000003");
                    ToastUtil.showToast(this, "已复制号码: \n1065 5000 0000 0000 0003 (联通)");
                    return;
                default:
            }
        }
    }
}
