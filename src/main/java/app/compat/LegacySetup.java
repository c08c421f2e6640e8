package app.compat;

import android.content.Context;

/**
 * Below API 21 nothing needs setting up.
 */
public class LegacySetup implements Compat {
    @Override
    public void initialize(Context context) {
    }
}
