/*
 * Shows a toolbar with an up arrow and hosts a place search fragment in layoutContent. The
 * fragment is added only on first creation. After a configuration change the fragment manager
 * restores it itself.
 */
package com.mingle.twine.activities.mylocation;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;

import databinding.InputLocationActivityBinding;

import placesearch.PlaceSearchFragment;

public class InputLocationActivity extends BaseActivity {

    private InputLocationActivityBinding binding;

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar
        );
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {

        binding = DataBindingUtil.setContentView(this, R.layout.activity_input_location
        );

        setupToolbar();

        // Skipped after recreation, because the restored fragment already fills layoutContent and
        // adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent,
                    PlaceSearchFragment.newInstance(true
                    )).commit();
        }
    }

}
