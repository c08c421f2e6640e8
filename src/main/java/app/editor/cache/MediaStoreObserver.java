/*
 * Watches content changes and passes those on the external images URI, or on the bare media root
 * URI, to a single listener. While paused it notifies no one and only records that a change
 * arrived. The owner can then check hasPendingChange after resume and call notifyListener itself.
 */
package app.editor.cache;

import android.database.ContentObserver;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaStoreObserver extends ContentObserver {
    private final String contentUri;
    private boolean paused;
    private boolean changed;
    private ChangeListener listener;

    public interface ChangeListener {
        void onMediaChanged();
    }

    public MediaStoreObserver() {
        // No Handler is given, so onChange is not posted to any looper.
        super(null);
        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
    }

    public boolean hasPendingChange(){
        return changed;
    }

    public void notifyListener() {
        if(listener!=null) {
            listener.onMediaChanged();
        }
    }

    /**
     * Clearing changed here means hasPendingChange reports only changes that arrive during this
     * pause.
     */
    public void pause() {
        paused = true;
        changed = false;
    }

    public void resume() {
        paused = false;
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);

        // While paused, every change is flagged without the URI filter below, so any change counts
        // as pending.
        if(paused) {
            changed = true;
            return;
        }
        String uriString = uri.toString();
        if (uriString.startsWith(contentUri)||uriString.equals("content://media/")) {
            notifyListener();
        }

    }
}
