/*
 * Pairs a list index with an image entity through two `of` factories. The one-argument `of` leaves
 * the image null, so `getImage` returns null for such instances.
 */
package app.gallery.event;

import com.prisario.gallery.entity.ImageEntity;

public class PositionedImage {
    private ImageEntity image;
    public final int index;

    private PositionedImage(int index, ImageEntity image) {
        this.index = index;
        this.image = image;
    }

    public static PositionedImage of(int index) {
        return new PositionedImage(index, null);
    }

    public static PositionedImage of(int index, ImageEntity image) {
        return new PositionedImage(index, image);
    }

    public ImageEntity getImage() {
        return image;
    }
}
