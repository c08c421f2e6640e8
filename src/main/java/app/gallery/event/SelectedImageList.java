/*
 * Wraps a list of image entities. The `of` method stores the caller's list reference as given, and
 * `getImages` returns that same list.
 */
package app.gallery.event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public class SelectedImageList {
    private final List<ImageEntity> images;

    private SelectedImageList(List<ImageEntity> images) {
        this.images = images;
    }

    public static SelectedImageList of(List<ImageEntity> images) {
        return new SelectedImageList(images);
    }

    public List<ImageEntity> getImages() {
        return images;
    }
}
