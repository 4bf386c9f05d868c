package com.ixvovo.application.Language;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.ixvovo.application.WDApplication;
import com.ixvovo.application.i4seasonUtil.NotifyCode;
import com.ixvovo.application.i4seasonUtil.SpUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Strings in the language chosen in the app (English or Simplified Chinese), which need not be
 * the system's. Until one is chosen the system language decides.
 */
public class Strings {
    /**
     * The only values a saved choice may have; anything else, an empty string included, falls back
     * to the system language.
     */
    public static final String[] LANGUAGES = {"english", "schinese"};
    private static final String KEY_LANGUAGE = "APP_LANGUAGE";

    /** Resources per language, for the application context they were made from. */
    private static final Map<String, Resources> RESOURCES = new HashMap<String, Resources>();
    /**
     * The application context the cached Resources were made from. A different one empties the
     * cache, so Resources never outlive their context.
     */
    private static Context resourcesBase;

    public static String getString(int resId, Context ctx) {
        // Looked up in the app's chosen language, not the system's. A null ctx means
        // WDApplication's instance.
        return resourcesOf(appContext(ctx)).getString(resId);
    }

    public static String getLanguage() {
        return languageOf(appContext(null));
    }

    /** Keeps the language and tells the screens through the "languageChangeNotify" broadcast. */
    public static void setLanguage(Context ctx, String language) {
        new SpUtils(ctx).putString(KEY_LANGUAGE, language);
        ctx.sendBroadcast(new Intent(NotifyCode.LANGUAGE_CHANGE_NOTIFY));
    }

    private static Context appContext(Context ctx) {
        Context base = ctx != null ? ctx : WDApplication.getInstance();
        Context app = base.getApplicationContext();
        // Falls back to the given context when it has no application context.
        return app != null ? app : base;
    }

    private static String languageOf(Context app) {
        String saved = new SpUtils(app).getString(KEY_LANGUAGE, "");
        if (Arrays.asList(LANGUAGES).contains(saved)) {
            return saved;
        }
        // Any "zh" system language picks Simplified Chinese, whatever its region or script; every
        // other language gets English.
        return "zh".equals(Locale.getDefault().getLanguage()) ? "schinese" : "english";
    }

    private static synchronized Resources resourcesOf(Context app) {
        if (resourcesBase != app) {
            RESOURCES.clear();
            resourcesBase = app;
        }
        // Read on every call, so a setLanguage takes effect on the next lookup without clearing
        // the cache.
        String language = languageOf(app);
        Resources resources = RESOURCES.get(language);
        if (resources == null) {
            // A copy, so the application's own configuration keeps its locale.
            Configuration config = new Configuration(app.getResources().getConfiguration());
            config.setLocale("schinese".equals(language) ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH);
            resources = app.createConfigurationContext(config).getResources();
            RESOURCES.put(language, resources);
        }
        return resources;
    }
}
