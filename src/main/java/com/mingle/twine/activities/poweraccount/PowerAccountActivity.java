package com.mingle.twine.activities.poweraccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.models.User;

import session.SessionManager;

/** The Power Account screen: tells whether the user has one; "from" names the screen that opened it. */
public class PowerAccountActivity extends BaseActivity {
    private static final String KEY_FROM = "KEY_FROM";
    private String from;

    public static Intent createIntent(Context context, String from) {
        return new Intent(context, PowerAccountActivity.class).putExtra(KEY_FROM, from);
    }

    public static Intent newIntent(Context context, String from) {
        return createIntent(context, from);
    }

    public String getFrom() {
        return from;
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_info_screen);
        from = getIntent().getStringExtra(KEY_FROM);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.tw_plus_power_account);
        User user = SessionManager.getInstance().getCurrentUser();
        ((TextView) findViewById(R.id.tvMessage)).setText(user != null && !user.isFreeUser()
                ? R.string.tw_power_account_active : R.string.tw_power_account_offer);
    }
}
