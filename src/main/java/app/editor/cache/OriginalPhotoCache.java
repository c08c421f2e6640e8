/*
 * Provides one lazily created instance through double-checked locking on the class object. The
 * outer null check skips locking once the instance exists. The inner check stops two threads that
 * both saw null from each creating one.
 */
package app.editor.cache;

import com.prisario.photoeditor.entity.OriginalPhoto;

import java.util.ArrayList;

public class OriginalPhotoCache {
    private static OriginalPhotoCache instance;

    private OriginalPhotoCache() {}

    public static OriginalPhotoCache getInstance() {
        if (instance == null) {
            synchronized (OriginalPhotoCache.class) {
                if (instance == null) {
                    instance = new OriginalPhotoCache();
                }
            }
        }
        return instance;
    }

    public void cachePhotos(ArrayList<OriginalPhoto> photos) {
        // only takes the class lock; the list is not stored
        synchronized (OriginalPhotoCache.class) {
        }
    }
}
