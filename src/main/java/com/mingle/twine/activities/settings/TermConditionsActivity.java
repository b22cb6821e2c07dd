/*
 * Shows the terms of service page in a WebContentFragment, with a version line beneath it. The
 * page URL carries the signed-in user's language code, or the app's current language when nobody
 * is signed in. The version line joins the tw_app_url string with the installed package's
 * versionName.
 */
package com.mingle.twine.activities.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.models.User;

import java.util.Locale;

import databinding.ActivityTermConditionsBinding;

import session.SessionManager;

import app.core.AppConfig;

import app.util.AppLocaleUtils;

import web.WebContentFragment;

public class TermConditionsActivity extends BaseActivity {

    private ActivityTermConditionsBinding binding;

    /**
     * User code first, even if null; the app language is read only when no user is signed in.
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

    private void loadTerms() {
        String appUrl = getString(R.string.tw_app_url);
        String lang = getLanguageCode();
        // For language en this gives the base URL plus
        // /info/singaporecupid/term_of_service?language_preference=en.
        String link = AppConfig.apiBaseUrl
                + String.format(Locale.US, "/info/%s/term_of_service", "singaporecupid")
                + "?language_preference=" + lang;

        // load terms into screen
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layoutWebContent, WebContentFragment.newInstance(link), WebContentFragment.class.getName())
                .commit();

        try {
            // Flag 0 requests basic package info, which already includes versionName.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // With versionName 2.1 the text is the tw_app_url string, a space, then 2.1.
            binding.versionText.setText(String.format(Locale.US, "%s %s", appUrl, packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, only the stack trace is printed and the version text
            // keeps whatever the layout set.
            e.printStackTrace();
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_term_conditions);
        setupToolbar();
        loadTerms();
    }

}
