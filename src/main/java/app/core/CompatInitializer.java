/*
 * Picks one Compat implementation from the running SDK level (API 24 and up, API 21 to 23, or
 * older) and runs its initialize with the given context.
 */
package app.core;

import android.content.Context;
import android.os.Build;

import app.compat.Api21Setup;
import app.compat.Api24Setup;
import app.compat.Compat;
import app.compat.LegacySetup;

public class CompatInitializer {
    public static void initialize(Context context) {
        Compat compat;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            compat = new Api24Setup();
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            compat = new Api21Setup();
        } else {
            compat = new LegacySetup();
        }
        compat.initialize(context);
    }
}
