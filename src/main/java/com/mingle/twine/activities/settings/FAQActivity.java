/*
 * Shows the FAQ page in a WebContentFragment, with a toolbar whose navigation icon acts as the
 * back button.
 */
package com.mingle.twine.activities.settings;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;

import java.util.Locale;

import databinding.ActivityTutorialBinding;

import app.core.AppConfig;

import web.WebContentFragment;

public class FAQActivity extends BaseActivity {

    private ActivityTutorialBinding binding;

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Toolbar navigation clicks go straight to onBackPressed rather than through options-item
        // handling.
        binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_tutorial);
        setupToolbar();

        // No language parameter is added here; the URL is just the base address followed by
        // /info/singaporecupid/faq, formatted under Locale.US.
        String link = String.format(Locale.US, "%s/info/%s/faq", AppConfig.apiBaseUrl, "singaporecupid");

        // load FAQ into screen
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layoutContent, WebContentFragment.newInstance(link), WebContentFragment.class.getName())
                .commit();
    }

    private void onNavigationClick(View view) {
        onBackPressed();
    }
}
