/*
 * Wraps a list of image entities behind a private constructor. The `of` method stores the caller's
 * list reference unchanged, and `getImages` returns that same list.
 */
package app.gallery.event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public class AlbumImageList {
    private final List<ImageEntity> images;

    private AlbumImageList(List<ImageEntity> images) {
        this.images = images;
    }

    public static AlbumImageList of(List<ImageEntity> images) {
        return new AlbumImageList(images);
    }

    public List<ImageEntity> getImages() {
        return images;
    }
}
