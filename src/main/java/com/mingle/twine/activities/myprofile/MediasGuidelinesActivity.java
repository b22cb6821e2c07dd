/*
 * Shows the media guidelines text as the whole screen: one padded TextView built in code becomes
 * the content view, and the screen title comes from resources.
 */
package com.mingle.twine.activities.myprofile;

import android.os.Bundle;
import android.widget.TextView;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.activities.BaseActivity;

/** What photos and videos may show. */
public class MediasGuidelinesActivity extends BaseActivity {

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText(R.string.tw_medias_guidelines);
        setContentView(text);
        setTitle(R.string.tw_medias_guidelines_title);
    }
}
