/*
 * Shows a toolbar titled from the tw_blocked_users string with an up arrow, and hosts a single
 * UploadState fragment in layoutContent. On recreation the fragment restored by the fragment
 * manager is found by its class-name tag and kept. A new one is added only when none is found.
 */
package com.mingle.twine.activities.inbox;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;

import databinding.InboxBlockedUsersActivityBinding;

import upload.UploadState;

public class InboxBlockedUsersActivity extends BaseActivity {


    private InboxBlockedUsersActivityBinding binding;

    private void setupToolbar() {
        // The title goes into the layout's own tvTitle, which is why the action bar's built-in
        // title is hidden below.
        binding.layoutToolbar.tvTitle.setText(getString(R.string.tw_blocked_users));
        setSupportActionBar(binding.layoutToolbar.toolbar);
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {

        binding = DataBindingUtil.setContentView(this, R.layout.activity_inbox_blocked_users);

        setupToolbar();

        UploadState fragment = null;
        // After recreation the restored fragment is looked up by the same tag it was added with.
        if (savedInstanceState != null) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(UploadState.class.getSimpleName());
            if (f instanceof UploadState) {
                fragment = (UploadState) f;
            }
        }
        if (fragment == null) {
            fragment = UploadState.newInstance();
            // Uses add, not replace, so this relies on the container being empty; the tag is what
            // the lookup above matches on after recreation.
            getSupportFragmentManager().beginTransaction().add(R.id.layoutContent, fragment, UploadState.class.getSimpleName()).commit();
        }
    }

}
