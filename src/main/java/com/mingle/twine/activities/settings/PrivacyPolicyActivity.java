/*
 * Shows the privacy policy page in a WebContentFragment. The language code comes from the
 * signed-in user or, when nobody is signed in, from the app's current language, and is passed as a
 * query parameter.
 */
package com.mingle.twine.activities.settings;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.models.User;

import java.util.Locale;

import databinding.ActivityPrivacyPolicyBinding;

import session.SessionManager;

import app.core.AppConfig;
import app.util.AppLocaleUtils;

import web.WebContentFragment;

public class PrivacyPolicyActivity extends BaseActivity {

    private ActivityPrivacyPolicyBinding binding;

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_privacy_policy);
        setupToolbar();

        // A signed-in user's code is used even when null; the app language is read only when there
        // is no user.
        User user = SessionManager.getInstance().getCurrentUser();
        String language = null;
        if (user != null) {
            language = user.getLanguageCode();
        } else {
            language = AppLocaleUtils.getCurrentLanguage(this);
        }

        // The base URL is joined into the format string and %s takes the language, so en gives the
        // base address plus /info/singaporecupid/privacy_policy?language_preference=en.
        String link = String.format(Locale.US, AppConfig.apiBaseUrl + "/info/singaporecupid/privacy_policy?language_preference=%s", language);

        // load privacy policy into screen
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layoutWebContent, WebContentFragment.newInstance(link), WebContentFragment.class.getName())
                .commit();
    }
}
