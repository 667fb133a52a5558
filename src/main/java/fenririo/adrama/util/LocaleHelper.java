package fenririo.adrama.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import java.util.Locale;

/**
 * The app's language: the "language" preference holds "en", "zh" or "default" (the system's).
 */
public final class LocaleHelper {
    private LocaleHelper() {
    }

    /**
     * The language code in use: the chosen one, else the system's, else the fallback.
     */
    public static String getLanguageCode(Context context, String fallback) {
        String language = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(Const.LANGUAGE, Const.LANGUAGE_DEFAULT);
        if (Const.LANGUAGE_DEFAULT.equals(language)) {
            language = Resources.getSystem().getConfiguration().locale.getLanguage();
        }
        return language == null || language.isEmpty() ? fallback : language;
    }

    public static boolean isChinese(Context context) {
        return Const.LANGUAGE_CHINESE.equals(getLanguageCode(context, Const.LANGUAGE_ENGLISH));
    }

    /**
     * Wraps a screen's base context in the chosen language.
     */
    public static Context onAttach(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        Locale locale = new Locale(getLanguageCode(context, Const.LANGUAGE_ENGLISH));
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    public static void setLocale(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Const.LANGUAGE, language).apply();
    }
}
