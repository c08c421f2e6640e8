package app.compat;

import android.content.Context;
import android.os.StrictMode;

/**
 * API 24 and up: lets file Uris leave the app (ImageActions.returnImageResult hands one back to
 * the calling app), which the default VmPolicy would reject.
 */
public class Api24Setup implements Compat {
    @Override
    public void initialize(Context context) {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
