/*
 * Pages a list of image entities as full-screen previews, one ScaleImageView per item.
 * onBindViewHolder loads the image. The payload overload lets callers send "ROTATE" to reload only
 * the rotated bitmap, or "RESET" to restore zoom and centering without a full rebind. Taps on the
 * picture go back to whichever preview activity hosts the adapter, and taps on the video icon open
 * playback.
 */
package app.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;

import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.PhotoPreviewIntentActivity;
import com.prisario.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.subscaleview.ScaleImageView;

import java.util.List;

import photo.view.hd.gallery.R;

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewHolder> {
    private final BaseActivity activity;
    /**
     * Held by reference, and getItemCount and binding read it directly, so the caller must notify
     * the adapter after changing it.
     */
    private final List<ImageEntity> entities;

    public PreviewAdapter(BaseActivity activity, List<ImageEntity> entities) {
        this.activity = activity;
        this.entities = entities;
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreviewHolder(activity.getLayoutInflater().inflate(R.layout.item_photo_preview, parent, false));
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, int position) {
        holder.bind(entities.get(position));
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is inspected. Any other payload, or none, falls through to super,
        // which runs the full two-argument bind below.
        if (!payloads.isEmpty() && "ROTATE".equals(payloads.get(0))) {
            holder.refreshRotation(entities.get(position));
        } else if (!payloads.isEmpty() && "RESET".equals(payloads.get(0))) {
            // Acts only once isReady() reports true; a reset requested before that is dropped, not
            // queued.
            if (holder.imageView.isReady()) {
                holder.imageView.resetScaleAndCenter();
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    class PreviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageEntity entity;
        ScaleImageView imageView;
        ImageView videoIcon;

        PreviewHolder(View itemView) {
            super(itemView);
            videoIcon = itemView.findViewById(R.id.preview_video_icon);
            videoIcon.setOnClickListener(this);
            imageView = itemView.findViewById(R.id.preview_image_view);
            imageView.setOnClickListener(this);
            // Caps pinch zoom at a scale of 6.0.
            imageView.setMaxScale(6.0f);
        }

        void bind(ImageEntity entity) {
            this.entity = entity;
            // Non-image entries show the play icon and have zoom turned off, so a tap on the icon
            // opens playback instead of zooming.
            videoIcon.setVisibility(entity.isImageType() ? View.GONE : View.VISIBLE);
            imageView.setZoomEnabled(entity.isImageType());
            // Entries with zero duration go through the plain subsampling loader. Any non-zero
            // duration uses the rotated loader, the same one refreshRotation uses.
            if (entity.getDuration() == 0) {
                ImageLoader.loadSubsamplingImage(activity, entity, imageView);
            } else {
                ImageLoader.loadRotatedSubsamplingImage(activity, entity, imageView);
            }
        }

        void refreshRotation(ImageEntity entity) {
            // Replaces the bound entity as well, so later taps act on the updated entry.
            this.entity = entity;
            ImageLoader.loadRotatedSubsamplingImage(activity, entity, imageView);
        }

        @Override
        public void onClick(View view) {
            // The icon check must come first because both views share this listener. If the host
            // activity is none of the three listed types, picture taps have no effect.
            if (view.getId() == R.id.preview_video_icon) {
                VideoPlayActivity.start(activity, entity);
            } else if (activity instanceof PhotoPreviewActivity) {
                ((PhotoPreviewActivity) activity).toggleControls();
            } else if (activity instanceof PhotoPreviewIntentActivity) {
                ((PhotoPreviewIntentActivity) activity).toggleControls();
            } else if (activity instanceof PhotoPreviewTrashActivity) {
                ((PhotoPreviewTrashActivity) activity).refreshControls();
            }
        }
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }
}
