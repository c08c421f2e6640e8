/*
 * Pages a ViewPager through a caller-supplied list of RecyclerViews. Each RecyclerView serves as
 * both its page view and its page key, with optional tab titles. No page state is saved or
 * restored.
 */
package app.gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import java.util.List;

public class AlbumPagerAdapter extends PagerAdapter {
    private List<GalleryRecyclerView> recyclerViews;
    private List<String> titles;

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are rebuilt on every data change
        return -2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // Returning null, together with the empty restoreState, means nothing about the pages is
        // kept across a state save.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void startUpdate(View container) {
    }

    public AlbumPagerAdapter(List<GalleryRecyclerView> recyclerViews, List<String> titles) {
        this.recyclerViews = recyclerViews;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        List<GalleryRecyclerView> list = this.recyclerViews;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added, which is also the page key.
        container.removeView(this.recyclerViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(this.recyclerViews.get(position));
        // The view is returned as the key, so isViewFromObject can match by identity.
        return this.recyclerViews.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        List<String> list = this.titles;
        if (list == null) {
            return "";
        }
        // Titles wrap by modulo: with 3 titles, position 4 gets titles.get(1). The list must be
        // null or non-empty, because a size of zero makes the modulo throw.
        return list.get(position % list.size());
    }
}
