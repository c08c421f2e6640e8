/*
 * Shows album cards sized as a fixed fraction of the screen width, each opening that album's image
 * screen when tapped. The whole list is replaced through setGroups.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.image.ImageLoader;

import com.prisario.gallery.activity.AlbumImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.lb.library.ScreenUtil;

import java.util.List;

import photo.view.hd.gallery.R;

public class SearchAlbumAdapter extends HeaderAdapter {

    private LayoutInflater inflater;
    private BaseActivity activity;
    /**
     * Null until setGroups is called; getDataCount reports zero meanwhile.
     */
    private List<GroupEntity> groups;

    public SearchAlbumAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getDataCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public void bindItemView(HeaderViewHolder holder, int position, List<Object> payloads) {
        AlbumViewHolder albumHolder = (AlbumViewHolder) holder;

        // The width is recomputed on every bind, payload binds included, so it follows rotation.
        // Portrait divides by 3.5 and landscape by 5.5, so a 1080-pixel-wide portrait screen gives
        // cards of 308 pixels.
        boolean isLandscape = ScreenUtil.isLandscape(activity);
        double screenWidth = ScreenUtil.getScreenWidth(activity);
        double columnCount = isLandscape ? 5.5 : 3.5;
        ((LinearLayout.LayoutParams) albumHolder.rootView.getLayoutParams()).width = (int) (screenWidth / columnCount);

        if (payloads == null || payloads.isEmpty()) {
            GroupEntity group = groups.get(position);
            albumHolder.bind(group);
        }
    }

    @Override
    public HeaderViewHolder createItemView(ViewGroup parent, int type) {
        return new AlbumViewHolder(inflater.inflate(R.layout.item_search_default, null));
    }

    private class AlbumViewHolder extends HeaderViewHolder implements View.OnClickListener {

        ConstraintLayout rootView;
        ImageView coverView;
        TextView titleView;
        GroupEntity group;

        AlbumViewHolder(View view) {
            super(view);
            rootView = (ConstraintLayout) view.findViewById(R.id.root_view);
            coverView = (ImageView) view.findViewById(R.id.album_item_image);
            titleView = (TextView) view.findViewById(R.id.album_item_title);
            itemView.setOnClickListener(this);
        }

        /**
         * Stores the album so the click handler can open it.
         */
        public void bind(GroupEntity group) {
            ImageLoader.loadGroupCover(activity, group, coverView);
            titleView.setText(group.getBucketName());
            this.group = group;
        }

        @Override
        public void onClick(View v) {
            AlbumImageActivity.start(activity, group);
        }
    }

    public void setGroups(List<GroupEntity> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }
}
