package app.gallery.event;

import com.prisario.gallery.entity.ImageEntity;

public class PositionedImage {
    private ImageEntity image;
    public final int index;

    private PositionedImage(int index) {
        this.index = index;
    }

    public static PositionedImage of(int index) {
        return new PositionedImage(index);
    }

    public ImageEntity getImage() {
        return image;
    }
}
