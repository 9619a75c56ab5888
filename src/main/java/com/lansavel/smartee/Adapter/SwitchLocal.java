/*
 * Applies a language code to the app's resources inside its constructor, so it must run before the
 * layout is inflated. A null or empty code returns before anything changes.
 */
package com.lansavel.smartee.Adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Puts the stored language ("lan", e.g. "fa", "ar", "ru", "en") on the given context's resources,
 * so the screen built after it reads its strings in that language. An empty lan changes nothing.
 */
public class SwitchLocal {

    public SwitchLocal(String lan, Context context) {
        if (lan == null || lan.equals("")) {
            return;
        }
        Locale locale = new Locale(lan);
        // This also sets the process-wide default locale, not only this context's resources.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
