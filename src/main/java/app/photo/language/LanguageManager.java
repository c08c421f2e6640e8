package app.photo.language;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the app in the system language, or in English while the callback forces it.
 */
public class LanguageManager {

    public interface LanguageCallback {
        boolean forceEnglish();
    }

    private static LanguageCallback callback;
    // The locale each live activity was created with; a different one recreates it on resume.
    private static final Map<Activity, Locale> activityLocales = new HashMap<>();

    public static void setLanguageCallback(LanguageCallback languageCallback) {
        callback = languageCallback;
    }

    private static Locale getLocale() {
        if (callback != null && callback.forceEnglish()) {
            return Locale.ENGLISH;
        }
        return Resources.getSystem().getConfiguration().locale;
    }

    private static void setLocale(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void applyLanguage(Context context, Configuration configuration) {
        Locale locale = getLocale();
        Resources resources = context.getResources();
        configuration.setTo(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        setLocale(context.getApplicationContext().getResources(), locale);
    }

    // The activity is created again in the new language; the others follow when resumed.
    public static void applyLanguage(Activity activity) {
        activity.recreate();
    }

    // The system has just reset the app's resources to its own configuration.
    public static void onConfigurationChanged(Context context, Configuration configuration) {
        if (callback != null && callback.forceEnglish()) {
            setLocale(context.getResources(), Locale.ENGLISH);
        }
    }

    public static void onActivityCreated(Activity activity, Bundle bundle) {
        Locale locale = getLocale();
        setLocale(activity.getResources(), locale);
        setLocale(activity.getApplicationContext().getResources(), locale);
        activityLocales.put(activity, locale);
    }

    public static void onActivityResumed(Activity activity) {
        Locale locale = activityLocales.get(activity);
        if (locale != null && !locale.equals(getLocale())) {
            activity.recreate();
        }
    }

    public static void onActivityDestroyed(Activity activity) {
        activityLocales.remove(activity);
    }
}
