package app.util.blur;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelLayout;

/**
 * Glide target that makes the loaded (usually blurred) bitmap the collage background. A newer
 * request on the same layout replaces an older one that has not finished.
 */
public class BlurListener extends ViewTarget<View, Bitmap> {
    private final JigsawModelLayout layout;

    public BlurListener(JigsawModelLayout layout) {
        super(layout);
        this.layout = layout;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        // Glide takes the resource back into its pool once the request is cleared, for example by
        // the next request on this layout, so the layout keeps a copy of its own.
        layout.setBackgroundObject(resource.copy(Bitmap.Config.ARGB_8888, false));
    }
}
