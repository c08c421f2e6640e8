/*
 * Shows a full-screen, swipeable ViewPager of photos over the picker activity, and keeps the
 * activity's title in step as a position/count counter. show hands the list to the adapter, jumps
 * to the given page without a scroll animation and makes the pager visible. onPageSelected updates
 * the counter on each later page change, and getCurrentPath reads the path of the page in view.
 */
package editor.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.res.ids.ResourceIds;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.activity.PictureSelectActivity;
import com.prisario.photoeditor.entity.OriginalPhoto;
import com.prisario.gallery.view.subscaleview.ScaleImageView;

import java.util.ArrayList;

public class PhotoPreviewPanel implements ViewPager.OnPageChangeListener {
    private PictureSelectActivity activity;

    private ViewPager viewPager;
    private PreviewPagerAdapter adapter;

    /**
     * show must have supplied photos first; until then getPhotos returns null.
     */
    public String getCurrentPath() {
        return adapter.getPhotos().get(viewPager.getCurrentItem()).path;
    }

    class PreviewPagerAdapter extends PagerAdapter {
        private ArrayList<OriginalPhoto> photos;
        private ViewGroup.LayoutParams pageLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        public PreviewPagerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return photos == null ? 0 : photos.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged discard and rebuild every page,
            // so a new list never leaves old images on screen.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new ScaleImageView, and the view itself is returned as the page key,
            // which is why isViewFromObject compares identity.
            ImageView view = new ScaleImageView(activity);
            view.setLayoutParams(pageLayoutParams);
            Glide.with(activity).load(photos.get(position).path).into(view);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public ArrayList<OriginalPhoto> getPhotos() {
            return photos;
        }

        public void setPhotos(ArrayList<OriginalPhoto> photos) {
            this.photos = photos;
            notifyDataSetChanged();
        }
    }

    public PhotoPreviewPanel(PictureSelectActivity activity) {
        this.activity = activity;
        viewPager = (ViewPager) activity.findViewById(ResourceIds.preview_pager);
        adapter = new PreviewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    public void show(ArrayList<OriginalPhoto> photos, int position) {
        adapter.setPhotos(photos);
        // Moving to the page that is already current does not call onPageSelected, so the counter
        // is set here. For example, a list of 10 shown at position 2 reads "3/10".
        if (viewPager.getCurrentItem() == position) {
            activity.showAlbumTitle((position + 1) + "/" + adapter.getCount());
        }
        viewPager.setCurrentItem(position, false);
        viewPager.setVisibility(View.VISIBLE);
    }

    public void hide() {
        viewPager.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        // isShown is also false when the pager is detached or any ancestor is not visible.
        return viewPager.isShown();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        activity.showAlbumTitle((position + 1) + "/" + adapter.getCount());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
