/*
 * Shows the contacts screen: a ContactsDefaultFragment placed in the list container, with search
 * box text forwarded to it. onCreate runs initViews, then showListFragment, then initSearch.
 * ContactsSearchWatcher reads listFragment and clearButton, so both are set before the watcher is
 * attached. The clear button empties the search box, and the watcher then refilters with the empty
 * text.
 */
package com.garsania.functions.message.contacts;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.garsania.R;
import com.garsania.common.BaseActivity;
import com.garsania.functions.message.contacts.list.ContactsDefaultFragment;
import com.garsania.functions.message.contacts.list.ContactsFragmentBase;

public class ContactsActivity extends BaseActivity {
    private EditText searchView;
    ImageView clearButton;
    protected ContactsFragmentBase listFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_message_contacts);
        initViews(bundle);
        showListFragment();
        initSearch();
    }

    public void showListFragment() {
        listFragment = new ContactsDefaultFragment();
        // commitAllowingStateLoss commits even after the activity state has been saved, but the
        // transaction may then be lost on restore.
        getFragmentManager().beginTransaction().replace(R.id.list_container, listFragment).commitAllowingStateLoss();
    }

    private void initSearch() {
        clearButton = (ImageView) findViewById(R.id.img_clear);
        clearButton.setOnClickListener(this);
        searchView = (EditText) findViewById(R.id.search_view);
        searchView.addTextChangedListener(new ContactsSearchWatcher(this));
    }

    @Override
    public void onClick(View view) {
        if (isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.img_clear:
                searchView.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Subclasses may override this. This version only wires the back button.
     */
    protected void initViews(Bundle bundle) {
        findViewById(R.id.titlebar_back).setOnClickListener(this);
    }

    public void initLoading() {
        initLoadingDialog(this);
    }
}
