/*
 * Shows a screen titled 课程表 whose only action is the title-bar back button, which finishes the
 * activity.
 */
package com.garsania.functions.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.common.BaseActivity;

/**
 * 课程表界面
 */
public class CurriculumActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_curriculum);

        initView(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Taps that isFastClick flags are ignored before any view id is checked.
        if (isFastClick()) return;

        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            default:
                break;
        }
    }

    protected void initView(Bundle savedInstanceState) {
        ((TextView)findViewById(R.id.titlebar_title)).setText("课程表");
        // The activity itself is the click listener, so back taps reach onClick above.
        findViewById(R.id.titlebar_back).setOnClickListener(this);
    }
}
