package app.compat;

import android.content.Context;

/**
 * Start-up work that depends on the API level; CompatInitializer picks the implementation.
 */
public interface Compat {
    void initialize(Context context);
}
