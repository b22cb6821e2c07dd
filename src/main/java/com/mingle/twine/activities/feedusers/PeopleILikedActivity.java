/*
 * Shows the people-I-liked fragment under a toolbar with an up button.
 */
package com.mingle.twine.activities.feedusers;

import android.os.Bundle;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;

import app.feed.ui.PeopleILikedFragment;

/** Hosts the grid of the people the user liked. */
public class PeopleILikedActivity extends BaseActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_people_i_liked);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.tw_people_i_liked);
        // Added only on first creation: after recreation the fragment manager restores the
        // fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.layoutContent, new PeopleILikedFragment()).commit();
        }
    }
}
