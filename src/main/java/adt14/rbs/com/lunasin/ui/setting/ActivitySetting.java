/*
 * Shows a settings screen built from R.xml.preferences and answers clicks on three preference
 * keys. "ubah_pass" and "setting_printer" open other activities. "perbarui_data" refreshes
 * products and info on a background thread, showing a waiting summary until the work ends. When it
 * ends, the UI thread restores the summary and shows a completion dialog.
 */
package adt14.rbs.com.lunasin.ui.setting;

import adt14.rbs.com.lunasin.LunasinApplication;
import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.ui.forget_password.ActivityUbahPass;
import adt14.rbs.com.lunasin.ui.printer.ActivityAturPrinter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

public class ActivitySetting extends AppCompatActivity implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    private MyPreferenceFragment myPreferenceFragment;

    public static Intent newIntent(Context c) {
        return new Intent(c, ActivitySetting.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreferenceFragment = new MyPreferenceFragment();
        // Must happen before the commit, because the fragment's onCreate registers this activity
        // as the click listener.
        myPreferenceFragment.setSettingActivity(this);
        getFragmentManager().beginTransaction().replace(android.R.id.content, myPreferenceFragment).commit();
        // The Up arrow is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key.equals("ubah_pass")) {
            startActivity(new Intent(this, ActivityUbahPass.class));
        } else if (key.equals("setting_printer")) {
            startActivity(new Intent(this, ActivityAturPrinter.class));
        } else if (key.equals("perbarui_data")) {
            // The current summary is kept so it can be restored after the temporary "Harap
            // tunggu...." text.
            final String defaultText = preference.getSummary().toString();
            preference.setSummary("Harap tunggu....");
            // Runs off the UI thread. An exception from either refresh is printed and the
            // completion dialog is still shown.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LunasinApplication.refreshProducts(true);
                        LunasinApplication.refreshInfo(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Changing the preference and showing the dialog must happen on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            preference.setSummary(defaultText);
                            LunasinUtil.showDialog(ActivitySetting.this, "", "Perbarui data selesai", false);
                        }
                    });
                }
            }).start();
        }
        // Returns true for every key, including unknown ones, marking the click as handled.
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // Accepts every change as given.
        return true;
    }

    public static class MyPreferenceFragment extends PreferenceFragment {
        private ActivitySetting settingActivity;

        public void setSettingActivity(ActivitySetting settingActivity) {
            this.settingActivity = settingActivity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loads the XML preferences, then attaches the activity as click listener to three
            // keys. "versi" only gets a fixed title.
            addPreferencesFromResource(R.xml.preferences);

            findPreference("ubah_pass").setOnPreferenceClickListener(settingActivity);
            findPreference("setting_printer").setOnPreferenceClickListener(settingActivity);
            findPreference("perbarui_data").setOnPreferenceClickListener(settingActivity);
            findPreference("versi").setTitle("Versi : 1.14");
        }
    }
}
