/*
 * Lets the user pick an app language from AppLocaleUtils' list and apply it. setupContent inflates
 * the binding, then onPostCreate builds the list, preselecting and scrolling to the current
 * language; taps update selectedIndex and selectedLanguage. Saving sends the choice to the server
 * for a signed-in user and applies it on success, or applies it locally at once when nobody is
 * signed in; both paths store the locale, notify the application and restart the app. The
 * disable_ad extra feeds isAdDisabled.
 */
package com.mingle.twine.activities.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;

import com.innovate.SingaporeSocial.R;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.activities.BaseActivity;
import com.mingle.twine.models.User;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Notification;

import databinding.ActivityLanguageSettingBinding;

import app.core.AppConfig;
import session.SessionManager;

import app.user.ApiClient;

import app.util.AppLocaleUtils;
import app.util.DeviceUtils;
import app.util.ViewUtils;

public class LanguageSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays false unless the launching intent has extras with disable_ad set.
     */
    private boolean adsDisabled = false;
    private ActivityLanguageSettingBinding binding;
    private ArrayAdapter<String> adapter;
    /**
     * Stays 0 when the current language is not in the list, while selectedLanguage still holds the
     * current language.
     */
    private int selectedIndex;
    private String selectedLanguage;

    private void setupLanguageList() {
        final String[] languages = AppLocaleUtils.getLanguages();
        // Rows are recycled through a ViewHolder kept as the view tag, so findViewById runs only
        // when a row is first inflated.
        adapter = new ArrayAdapter<String>(this, R.layout.tw_checkable_language_item, languages) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                if(convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.tw_checkable_language_item, null);
                    holder = new ViewHolder();
                    holder.checkIcon = convertView.findViewById(R.id.imgCheck);
                    holder.contentText = convertView.findViewById(R.id.tvContent);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                String lang = getItem(position);
                holder.contentText.setText(AppLocaleUtils.getDisplayName(lang));
                // The check state comes from the ListView, not from selectedIndex: checked rows
                // show the icon at full opacity, others hide it and dim the text to half.
                if(binding.listView.isItemChecked(position)){
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    holder.contentText.setAlpha(1.0f);
                }else{
                    holder.checkIcon.setVisibility(View.INVISIBLE);
                    holder.contentText.setAlpha(0.5f);
                }

                return convertView;
            }

            class ViewHolder {
                TextView contentText;
                View checkIcon;
            }
        };

        binding.listView.setAdapter(adapter);
        // languages is captured so a tapped position maps back to the same array the adapter was
        // built from.
        binding.listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> onLanguageSelected(languages, parent, view, position, id));

        //update view
        selectedLanguage = AppLocaleUtils.getCurrentLanguage(this);

        // Linear search for the current language; null entries are skipped and the first match
        // wins.
        for(int i = 0; i < languages.length; i++) {
            if(languages[i] != null && languages[i].equals(selectedLanguage)) {
                selectedIndex = i;

                // Posted so the checking and scrolling run after the list has been laid out.
                binding.listView.post(this::scrollToSelected);
                break;
            }
        }
    }

    private void onLanguageSelected(String[] languages, AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        selectedLanguage = languages[position];
        // Rebinds the visible rows so their check icons and alpha follow the ListView's checked
        // state.
        adapter.notifyDataSetChanged();
    }
    /**
     * Checks the selected row and scrolls to it.
     */
    private void scrollToSelected() {
        binding.listView.setItemChecked(selectedIndex, true);
        // Places the selected row 30 dp, converted to pixels, below the list's top edge.
        binding.listView.setSelectionFromTop(selectedIndex, DeviceUtils.dpToPx(this, 30));
    }

    private void showToastError(Throwable t) {
        Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
    }

    private void onSaveStarted(org.reactivestreams.Subscription subscription) throws Exception {
        showProgressDialog(false);
    }

    private void onSaveError(Throwable t) throws Exception {
        timber.log.Timber.e(t);

        // Posted to the main thread because the chain sets no observer scheduler, so the error may
        // arrive on another thread.
        runOnUiThread(() -> showToastError(t));
    }

    /**
     * Called for each signal, including an error, so the progress dialog from onSaveStarted is
     * closed on both outcomes.
     */
    private void onSaveFinished(Notification<User> signal) throws Exception {
        hideProgressDialog();
    }

    private void onLanguageSaved(User user) throws Exception {
        // The local language changes only after the server accepted the update; the returned user
        // is not used.
        AppLocaleUtils.setLanguage(this, selectedLanguage);

        // notify update
        TwineApplication.getInstance().updateLanguage(selectedLanguage);

        ViewUtils.restartApp();
    }

    @Override
    public AppCompatDelegate getDelegate() {
        try{
            return super.getDelegate();
        }catch (Throwable t){
            // If getting the delegate throws, the activity is set as the window callback and the
            // call is retried once; a second failure propagates.
            getWindow().setCallback(this);
            return super.getDelegate();
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        try {
            // Without this drawable the activity shows a toast and finishes, and the return skips
            // inflating the layout.
            ContextCompat.getDrawable(this, R.drawable.tw_splash_screen_window_background);
        }catch (Resources.NotFoundException e){
            Toast.makeText(this, "You should install the app from Google Play Store.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_language_setting);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Intent intent = getIntent();
        // Extras are checked first; without any, adsDisabled keeps its default of false.
        if(intent.getExtras() != null) {
            adsDisabled = intent.getBooleanExtra("disable_ad", false);
        }
        binding.saveButton.setOnClickListener(this);

        // Built here because it needs the binding that setupContent created.
        setupLanguageList();

    }

    @Override
    public void onClick(View v) {
        if (v == binding.saveButton) {
            User me = SessionManager.getInstance().getCurrentUser();
            if (me != null) {
                // Device id and chosen code are written into the user object before it is sent to
                // the server.
                me.setDeviceId(AppConfig.getInstance().getDeviceId(getApplicationContext()));
                me.setLanguageCode(selectedLanguage);

                ApiClient
                        .getInstance()
                        .updateUser(me.getId(), me)
                        .toFlowable(BackpressureStrategy.LATEST)
                        .doOnSubscribe(this::onSaveStarted)
                        .doOnEach(this::onSaveFinished)
                        .as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(this::onLanguageSaved, this::onSaveError);

            } else {
                // With no signed-in user the choice is applied at once, the same steps
                // onLanguageSaved runs after a successful save.
                AppLocaleUtils.setLanguage(this, selectedLanguage);

                // notify update
                TwineApplication.getInstance().updateLanguage(selectedLanguage);

                ViewUtils.restartApp();
            }
        }
    }

    @Override
    protected boolean isAdDisabled() {
        return adsDisabled;
    }
}
