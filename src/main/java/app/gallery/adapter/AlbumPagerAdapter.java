package app.gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;

import java.util.List;

/**
 * The pages are the given recycler views themselves. Each view is added to the container on
 * instantiate and removed on destroy, so a view must not already have another parent.
 */
public class AlbumPagerAdapter extends PagerAdapter {
    private List<GalleryRecyclerView> recyclerViews;
    private List<String> titles;

    @Override
    public int getItemPosition(Object obj) {
        // POSITION_NONE: pages are rebuilt on every data change
        return -2;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // The page object is the view itself, so an identity check is enough.
        return view == obj;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    @Override
    public void startUpdate(View view) {
    }

    public AlbumPagerAdapter(List<GalleryRecyclerView> list, List<String> list2) {
        this.recyclerViews = list;
        this.titles = list2;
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
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView(this.recyclerViews.get(i));
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        viewGroup.addView(this.recyclerViews.get(i));
        return this.recyclerViews.get(i);
    }

    @Override
    public CharSequence getPageTitle(int i) {
        List<String> list = this.titles;
        if (list == null) {
            return "";
        }
        // Titles wrap with modulo, so a shorter, non-empty list repeats: with 2 titles, page 3
        // gets titles[1].
        return list.get(i % list.size());
    }
}
