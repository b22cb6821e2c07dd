/*
 * Shows the code of conduct page in a WebContentFragment inside layoutWebContent. Its URL is built
 * from the API base address plus a language code, taken from the signed-in user when there is one
 * and otherwise from the app's current language setting.
 */
package com.mingle.twine.activities.settings;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.models.User;

import java.util.Locale;

import databinding.ActivityCodeOfConductBinding;

import session.SessionManager;

import app.core.AppConfig;

import app.util.AppLocaleUtils;

import web.WebContentFragment;

public class CodeOfConductActivity extends BaseActivity {

    private ActivityCodeOfConductBinding binding;

    /**
     * The user's stored code is used even if it is null; the app language is read only when no
     * user is signed in.
     */
    private String getLanguageCode() {
        String language = null;
        User user = SessionManager.getInstance().getCurrentUser();
        if (user != null) {
            language = user.getLanguageCode();
        } else {
            language = AppLocaleUtils.getCurrentLanguage(this);
        }
        return language;
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void loadCodeOfConduct() {
        getString(R.string.tw_app_url);
        String lang = getLanguageCode();
        // For language en the result is the base URL followed by
        // /info/singaporecupid/code_of_conduct?language_preference=en; Locale.US keeps the
        // formatting independent of the device locale.
        String link = AppConfig.apiBaseUrl
                + String.format(Locale.US, "/info/%s/code_of_conduct", "singaporecupid")
                + "?language_preference=" + lang;
        // replace rather than add, so loading again swaps the page instead of stacking fragments
        // under the same tag.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layoutWebContent, WebContentFragment.newInstance(link), WebContentFragment.class.getName())
                .commit();
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_code_of_conduct);
        setupToolbar();
        loadCodeOfConduct();
    }

}
