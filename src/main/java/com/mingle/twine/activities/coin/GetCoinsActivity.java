/*
 * Shows the session user's coin balance in a generic info layout with an up button. Both intent
 * factories build the same intent, and the "from" extra is stored in it but not read in this
 * class.
 */
package com.mingle.twine.activities.coin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.models.User;

import session.SessionManager;

/** The Get Coins screen: shows the user's coin balance; "from" names the screen that opened it. */
public class GetCoinsActivity extends BaseActivity {
    /**
     * Extra key under which the opening screen's name travels.
     */
    private static final String KEY_FROM = "KEY_FROM";

    public static Intent createIntent(Context context, String from) {
        return new Intent(context, GetCoinsActivity.class).putExtra(KEY_FROM, from);
    }

    public static Intent newIntent(Context context, String from) {
        // Builds the same intent as createIntent.
        return createIntent(context, from);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_info_screen);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.tw_get_coins);
        // With no session user the balance shows as 0 instead of failing.
        User user = SessionManager.getInstance().getCurrentUser();
        ((TextView) findViewById(R.id.tvMessage)).setText(
                getString(R.string.tw_coin_balance, user != null ? user.getCredits() : 0));
    }
}
