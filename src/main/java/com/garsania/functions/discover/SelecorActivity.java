/*
 * Shows the activity_selector_dlgstyle layout and nothing more: onClick and initViews have empty
 * bodies, so no view responds through this class.
 */
package com.garsania.functions.discover;

import android.os.Bundle;
import android.view.View;

import com.garsania.R;
import com.garsania.common.BaseActivity;

public class SelecorActivity extends BaseActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector_dlgstyle);
        initViews(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
    }
 
    protected void initViews(Bundle savedInstanceState) {
    }
}
