// Replaces LocalizationActivity (com.akexorcist, not served): keeps the chosen language in SharedPreferences
// (default "en") and gives every activity created afterwards a configuration with that locale.
package com.akexorcist.localizationactivity;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

public class LocalizationActivity extends AppCompatActivity {

    private static final String PREFERENCES = "localization";
    private static final String LANGUAGE = "language";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration configuration = new Configuration();
        configuration.setLocale(new Locale(getLanguage()));
        applyOverrideConfiguration(configuration);
    }

    public String getLanguage() {
        return getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(LANGUAGE, "en");
    }

    // The callers start the screen again themselves, so the new language shows there.
    public void setLanguage(String language) {
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString(LANGUAGE, language).apply();
    }
}
