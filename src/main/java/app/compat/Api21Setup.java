package app.compat;

import android.content.Context;

/**
 * API 21 to 23: nothing needs setting up.
 */
public class Api21Setup implements Compat {
    @Override
    public void initialize(Context context) {
    }
}
