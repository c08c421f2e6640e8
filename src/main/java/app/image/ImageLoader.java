/*
 * Builds Glide requests for full images, thumbnails, group covers and plain image views. Most
 * requests cache source data on disk and key entries by the file's last-modified time, so an
 * edited file gets a new cache entry. Size bounds come from static fields set by initSizeLimits,
 * and rotation is applied through RotateTransformation using the entity's duration value (or
 * orientation for groups). The subsampling loaders first decode a bounded drawable, then hand a
 * bitmap to ScaleImageView or reload a GIF straight into the view.
 */
package app.image;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.subscaleview.ImageSource;
import com.prisario.gallery.view.subscaleview.ScaleImageView;
import com.lb.library.ScreenUtil;

import photo.view.hd.gallery.R;

/**
 * Static loader that keeps Glide requests consistent. initSizeLimits(Context) must run before any
 * load; until then maxWidth and maxHeight are 0.
 */
public class ImageLoader {

    /**
     * Both limits are shared by every request below and stay 0 until initSizeLimits runs.
     */
    private static int maxWidth;
    private static int maxHeight;

    /**
     * Caps the bounds at the screen size but never above 720x1280. Example: a 1080x2340 screen
     * gives 720x1280; a 600x1024 screen gives 600x1024.
     */
    public static void initSizeLimits(Context context) {
        maxWidth = Math.min(ScreenUtil.getScreenWidth(context), 720);
        maxHeight = Math.min(ScreenUtil.getScreenHeight(context), 1280);
    }

    /**
     * Loads an image for the zoomable view, bounded to the size limits and keyed by last-modified
     * time.
     */
    public static void loadSubsamplingImage(final BaseActivity activity, final ImageEntity entity, final ScaleImageView view) {
        RequestBuilder<Drawable> imgRequest = Glide.with(activity).load(entity.getPath()).override(maxWidth, maxHeight)
                .diskCacheStrategy(DiskCacheStrategy.DATA).signature(new ObjectKey(entity.getLastModified()));
        imgRequest.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                view.setImageResource(R.drawable.image_error);
                view.setZoomEnabled(false);
                return false;
            }
        });
        imgRequest.into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // A bitmap result is passed to the view along with entity.getDuration(). Any other
                // drawable is treated as animated: the path is requested again as a GIF with no
                // size bound or signature.
                if (resource instanceof BitmapDrawable) {
                    view.setImage(ImageSource.cachedBitmap(((BitmapDrawable) resource).getBitmap()), entity.getDuration());
                } else {
                    RequestBuilder<GifDrawable> gifRequest = Glide.with(activity).asGif();
                    gifRequest.load(entity.getPath());
                    gifRequest.into(view);
                }
            }
        });
    }

    /**
     * Same as loadSubsamplingImage, but getDuration() is treated as a rotation in degrees and applied
     * through RotateTransformation. The GIF reload path gets the same rotation.
     */
    public static void loadRotatedSubsamplingImage(final BaseActivity activity, final ImageEntity entity, final ScaleImageView view) {
        // Same pipeline as loadSubsamplingImage, but the rotation is part of the request, so the
        // cache key also depends on the degrees.
        RequestBuilder<Drawable> imgRequest = Glide.with(activity).load(entity.getPath()).override(maxWidth, maxHeight)
                .diskCacheStrategy(DiskCacheStrategy.DATA).signature(new ObjectKey(entity.getLastModified()))
                .transform(new RotateTransformation(entity.getDuration()));
        imgRequest.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                view.setImageResource(R.drawable.image_error);
                view.setZoomEnabled(false);
                return false;
            }
        });
        imgRequest.into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // The rotated bitmap still gets getDuration() passed alongside it, just as in the
                // unrotated loader.
                if (resource instanceof BitmapDrawable) {
                    view.setImage(ImageSource.cachedBitmap(((BitmapDrawable) resource).getBitmap()), entity.getDuration());
                } else {
                    RequestBuilder<GifDrawable> gifRequest = Glide.with(activity).asGif();
                    gifRequest.load(entity.getPath());
                    gifRequest.transform(new RotateTransformation(entity.getDuration())).into(view);
                }
            }
        });
    }

    /**
     * Thumbnails use the duration value as the rotation. Rotated thumbnails skip the size
     * override; unrotated ones that are not image types are bounded to maxWidth in both
     * dimensions.
     */
    public static void loadThumbnail(Context context, ImageEntity imageEntity, ImageView imageView) {
        int degree = imageEntity.getDuration();
        RequestManager With = Glide.with(context);
        RequestBuilder<Drawable> req;
        if (degree != 0) {
            req = With.load(imageEntity.getPath())
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.image_placeholder)
                    .signature(new ObjectKey(imageEntity.getLastModified()))
                    .transform(new RotateTransformation(imageEntity.getDuration()))
                    .error(R.drawable.image_error);
        } else {
            req = With.load(imageEntity.getPath())
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .signature(new ObjectKey(imageEntity.getLastModified()))
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_error);
            if (!imageEntity.isImageType())
                req = req.override(maxWidth, maxWidth);
        }
        req.into(imageView);
    }

    /**
     * Covers use the group's orientation. Unrotated covers are bounded to the size limits; rotated
     * ones load at full size. Neither uses a signature, so cached covers are not tied to file
     * changes.
     */
    public static void loadGroupCover(BaseActivity activity, GroupEntity entity, ImageView imageView) {
        int degree = entity.getOrientation();
        RequestManager requestManager = Glide.with(activity);
        RequestBuilder<Drawable> requestBuilder;
        if (degree == 0) {
            requestBuilder = requestManager.load(entity.getPath()).diskCacheStrategy(DiskCacheStrategy.DATA).override(maxWidth, maxHeight);
        } else {
            requestBuilder = requestManager.load(entity.getPath())
                    .transform(new RotateTransformation(entity.getOrientation()))
                    .diskCacheStrategy(DiskCacheStrategy.DATA);
        }
        requestBuilder.placeholder(R.drawable.image_placeholder).error(R.drawable.image_error).into(imageView);
    }

    /**
     * Both branches bound the size, skip the fade animation and key on last-modified time; only a
     * non-zero duration adds the rotation. No placeholder is set, only the error drawable.
     */
    public static void loadImage(Context context, ImageEntity entity, ImageView imageView) {
        int degree = entity.getDuration();
        RequestManager requestManager = Glide.with(context);
        RequestBuilder<Drawable> imageBuilder;
        if (degree != 0) {
            imageBuilder = requestManager.load(entity.getPath()).override(maxWidth, maxHeight)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA)
                    .signature(new ObjectKey(entity.getLastModified()))
                    .transform(new RotateTransformation(entity.getDuration()));
        } else {
            imageBuilder = requestManager.load(entity.getPath()).override(maxWidth, maxHeight)
                    .dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA)
                    .signature(new ObjectKey(entity.getLastModified()));
        }
        imageBuilder.error(R.drawable.image_error).into(imageView);
    }

}
