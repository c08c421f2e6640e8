/*
 * Asks the system media scanner to index one file, then reports the resulting content URI. The
 * constructor connects at once. The connect callback starts the scan, and the completion callback
 * disconnects before passing the path and URI to the caller.
 */
package app.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection scanner;
    private File file;
    private ScanCallback callback;

    public MediaScanner(Context context, File pf, String mime, ScanCallback callback) {
        this.callback = callback;
        file = pf;
        scanner = new MediaScannerConnection(context, this);
        // The scan cannot start yet. It begins in onMediaScannerConnected once the connection is
        // up.
        scanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        if (file != null)
            scanner.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnects before notifying the caller, so the connection is released even if the
        // callback throws.
        scanner.disconnect();
        if (callback != null)
            callback.onScanned(path, uri);
    }

    public interface ScanCallback {

        void onScanned(String path, Uri uri);
    }

}
