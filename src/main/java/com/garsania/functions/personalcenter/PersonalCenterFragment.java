/*
 * Builds the personal center tab. Each menu click first goes through a token check, and an invalid
 * token sends the user to login instead of the chosen screen. The name, head image and role switch
 * entry are refreshed from UserInfo when the view is built, when the tab is shown again, and when
 * a child screen returns. Request codes tie the launches to onActivityResult: 1 for login, 10 for
 * personal info and 2 for settings, while favorites and suggestions are started without a result.
 */
package com.garsania.functions.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsania.R;
import com.garsania.common.BaseFragment;
import com.garsania.functions.MainActivity;
import com.garsania.functions.personalcenter.account.LoginActivity;
import com.garsania.functions.personalcenter.settings.SettingsActivity;
import com.garsania.model.UserInfo;

import java.util.ArrayList;

public class PersonalCenterFragment extends BaseFragment {
    View rootView;
    private TextView nameText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_personalcenter, null);
        this.rootView.findViewById(R.id.personinfopanel_edit).setOnClickListener(this);
        this.rootView.findViewById(R.id.menu_item_favor).setOnClickListener(this);
        this.rootView.findViewById(R.id.menu_item_suggestion).setOnClickListener(this);
        this.rootView.findViewById(R.id.menu_item_set).setOnClickListener(this);
        this.rootView.findViewById(R.id.menu_item_change).setOnClickListener(this);
        this.nameText = (TextView) this.rootView.findViewById(R.id.personinfopanel_name);

        // Runs after nameText has been found, because updateUserInfo does nothing while nameText
        // is null.
        refreshView();
        return this.rootView;
    }

    private void refreshView() {
        // refresh() can be called before onCreateView, and without a root view there is nothing to
        // update.
        if (null != this.rootView) {
            updateUserInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onCreateView does not run again when a hidden fragment is shown, so the user info is
        // reloaded here each time the fragment becomes visible.
        if (!hidden) {
            updateUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        // When isFastClick returns true, the click is ignored entirely.
        if (!isFastClick()) {
            // Every item, including the edit panel, needs a valid token. The login result comes
            // back to onActivityResult with request code 1.
            if (!UserInfo.isTokenValid()) {
                openLogin();
                return;
            }

            switch (v.getId()) {
                case R.id.personinfopanel_edit:
                    openMyInfo();
                    return;
                case R.id.menu_item_favor:
                    openFavor();
                    return;
                case R.id.menu_item_suggestion:
                    openSuggestion();
                    return;
                case R.id.menu_item_set:
                    openSettings();
                    return;
                case R.id.menu_item_change:
                    switchRole();
                default:
            }
        }
    }

    private void switchRole() {
        FragmentActivity activity = getActivity();
        // Only a MainActivity host can switch roles; in any other host this menu item does
        // nothing.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).switchRole();
        }
    }

    private void openLogin() {
        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
    }

    private void openMyInfo() {
        startActivityForResult(new Intent(getActivity(), MyInfoActivity.class), 10);
    }

    private void openSuggestion() {
        startActivity(new Intent(getActivity(), SuggestionActivity.class));
    }

    private void openSettings() {
        startActivityForResult(new Intent(getActivity(), SettingsActivity.class), 2);
    }

    private void openFavor() {
        startActivity(new Intent(getActivity(), FavorActivity.class));
    }

    private void updateUserInfo() {
        if (this.nameText != null) {
            if (UserInfo.isTokenValid()) {
                this.nameText.setText(UserInfo.getRealname());
            } else {
                this.nameText.setText("");
            }
            ArrayList<Integer> roles = UserInfo.getRoles();
            View menuChange = this.rootView.findViewById(R.id.menu_item_change);

            // role 3 is a parent, role 2 a teacher
            if (UserInfo.getRole() == 3) {
                ((ImageView) this.rootView.findViewById(R.id.personinfopanel_headimg)).setImageResource(R.drawable.jztx);
            } else if (UserInfo.getRole() == 2) {
                ((ImageView) this.rootView.findViewById(R.id.personinfopanel_headimg)).setImageResource(R.drawable.lstx);
            } else {
                ((ImageView) this.rootView.findViewById(R.id.personinfopanel_headimg)).setImageResource(R.drawable.head);
            }
            // The switch entry appears only for users who hold both roles 2 and 3, whatever the
            // current role is. For example, roles [2, 3] show it and [3] hides it.
            if (roles.contains(Integer.valueOf(2)) && roles.contains(Integer.valueOf(3))) {
                menuChange.setVisibility(View.VISIBLE);
            } else {
                menuChange.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // LoginActivity finishes with 1 after a successful login and with -1 when the user
                // backs out. Since -1 is also the value of RESULT_OK, this case compares against 1
                // instead.
                if (1 == resultCode) {
                    updateUserInfo();
                    return;
                } else {
                    // Any other result, such as backing out of login, sets the stored token expiry
                    // time to 0.
                    UserInfo.TokenInfo.setExpiresTime(0L);
                    return;
                }
            case 2:
                // Returning from settings refreshes the panel whatever the result code.
                updateUserInfo();
                return;
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    updateUserInfo();
                    return;
                }
                return;
            default:
                // Unknown request codes are passed on to the base class.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getPageName() {
        return "com.garsania.functions.personalcenter.PersonalCenterFragment";
    }

    public void refresh() {
        refreshView();
    }
}
