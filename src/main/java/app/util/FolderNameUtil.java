package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class FolderNameUtil {

    /**
     * The title of a sticker or background group in the app's language: the string resource named
     * after the group ("Cute Animals" looks up cute_animals), or the group name itself when the app
     * has no such string.
     */
    public static String getDisplayName(Context context, String groupName) {
        if (TextUtils.isEmpty(groupName)) {
            return groupName;
        }
        String key = groupName.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9_]", "_");
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : groupName;
    }
}
