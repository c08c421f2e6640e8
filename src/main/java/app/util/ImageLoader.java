/*
 * Wraps Glide requests for the image types the app uses. These include asset group icons, blocking
 * bitmap loads, collage cells, thumbnails, and cache-keyed file images. Two of the loaders take a
 * view tag key and a position, and only apply the result while the tag still matches. Callers must
 * set that tag to an Integer before loading.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import app.res.ids.DrawableIds;
import app.editor.cache.TimestampKey;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.collage.widget.JigsawModelView;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class ImageLoader {

    public static String getGroupUrl(int faction_id, int pos) {
        String type = faction_id == 0 ? "background" : "sticker";
        return "file:///android_asset/group/" + type + "/" + type + "_group_" + pos + ".webp";
    }

    /**
     * Blocks the calling thread on future.get() until the bitmap is decoded, or fails with
     * ExecutionException.
     */
    public static Bitmap loadBitmapSync(Activity activity, String imageUrl, com.bumptech.glide.load.Transformation<Bitmap> transformation) throws InterruptedException, ExecutionException {
        RequestBuilder<Bitmap> request = Glide.with(activity).asBitmap().load(imageUrl);
        request = request.transform(transformation);
        // The bitmap is limited to 720 by 720 after the transformation is applied.
        request = request.override(720, 720);
        Future<Bitmap> future = request.submit();
        return future.get();
    }

    public static void loadIntoTarget(Context context, com.bumptech.glide.load.resource.bitmap.BitmapTransformation transformation, String imageUrl, com.bumptech.glide.request.target.ViewTarget<View, Bitmap> target) {
        // This async path uses a smaller 560 by 560 size than the blocking load.
        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().override(560, 560).transform(transformation).load(imageUrl);
        request.into(target);
    }

    public static void loadImage(Context context, String imageUrl, ImageView imageView) {
        // Skipping the memory cache forces each load to come from disk or source.
        // DiskCacheStrategy.ALL keeps both the original and the decoded data on disk.
        Glide.with(context).load(imageUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    public static void loadCollageImage(GridCollageActivity activity, String imageUrl, com.bumptech.glide.load.Transformation<Bitmap> transformation, ImageView iv, boolean convertTaget, boolean clearFocus) {
        RequestBuilder<Drawable> request = Glide.with(activity).load(imageUrl).override(720, 720).transform(transformation);
        // With convertTaget set, a plain target copies the drawable into iv. That target is not
        // bound to the view, so Glide does not cancel earlier requests on iv.
        if (convertTaget) {
            request.into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    iv.setImageDrawable(resource);
                }
            });
        } else {
            request.into(iv);
            // updateModelView runs right after the request is queued, before the image has loaded.
            if (clearFocus) activity.updateModelView((JigsawModelView) iv);
        }
    }

    public static void loadThumbnail(Context context, String imageUrl, ImageView imageView) {
        Glide.with(context).load(imageUrl).placeholder(DrawableIds.thumbnail_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * The view's tag under key must hold an Integer position. Casting a missing tag to int throws.
     */
    public static void loadResourceImage(Context context, int id, ImageView target, int key, int position) {
        RequestBuilder<Drawable> request = Glide.with(context).load(id);
        request.addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> glideTarget, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> glideTarget, DataSource dataSource, boolean isFirstResource) {
                // Applies the drawable only if the view still shows this position. Returning false
                // lets Glide also deliver the drawable to the target as usual.
                if (position == (int) target.getTag(key)) target.setImageDrawable(resource);
                return false;
            }
        });
        request.into(target);
    }

    public static void loadPlaceholderImage(Context context, String imageUrl, int placeholderId, ImageView target, int key, int position) {
        // dontAnimate removes the crossfade, so the placeholder is replaced directly.
        RequestBuilder<Drawable> request = Glide.with(context).load(imageUrl).placeholder(placeholderId).dontAnimate();
        request.addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> glideTarget, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> glideTarget, DataSource dataSource, boolean isFirstResource) {
                // The same position check as in loadResourceImage. A null or non-Integer tag under
                // key throws.
                if (position == (int) target.getTag(key)) target.setImageDrawable(resource);
                return false;
            }
        });
        request.into(target);
    }

    public static void loadFileImage(Context context, File file, ImageView imageView, long lastModified) {
        // The lastModified signature changes the cache key whenever the file changes, so an edited
        // file is not served stale from cache.
        Glide.with(context).load(file).signature(new TimestampKey(lastModified)).error(DrawableIds.image_error).into(imageView);
    }

}
