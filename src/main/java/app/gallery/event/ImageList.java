/*
 * Wraps a list of image entities. The `of` method stores the given list reference as is, and
 * `getImages` returns it.
 */
package app.gallery.event;

import com.prisario.gallery.entity.ImageEntity;

import java.util.List;

public class ImageList {
    private final List<ImageEntity> images;

    private ImageList(List<ImageEntity> images) {
        this.images = images;
    }

    public static ImageList of(List<ImageEntity> images) {
        return new ImageList(images);
    }

    public List<ImageEntity> getImages() {
        return images;
    }
}
