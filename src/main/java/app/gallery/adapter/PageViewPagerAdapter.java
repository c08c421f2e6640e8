/*
 * Pages a ViewPager through BasePage objects, which are attached to the container when shown and
 * detached when dropped. The BasePage itself is the page key, and its root view is the page view.
 * It uses the older View-based callbacks and keeps no saved state.
 */
package app.gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.gallery.album.BasePage;

import java.util.List;

public class PageViewPagerAdapter extends PagerAdapter {
    private List<BasePage> pages;
    private List<String> titles;

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are rebuilt on every data change
        return -2;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void startUpdate(View container) {
    }

    public PageViewPagerAdapter(List<BasePage> pages, List<String> titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        List<BasePage> list = this.pages;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Here the page takes itself out, whereas in AlbumPagerAdapter the container removes a
        // view.
        this.pages.get(position).detach();
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public Object instantiateItem(View container, int position) {
        BasePage basePage = this.pages.get(position);
        // The View-based callback hands over a plain View, so it is cast to ViewGroup before the
        // page attaches to it.
        basePage.attach((ViewGroup) container);
        return basePage;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is not a view, so a page is matched through its root view.
        return view == ((BasePage) object).getRootView();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        List<String> list = this.titles;
        if (list == null) {
            return "";
        }
        // Same wrapping rule as AlbumPagerAdapter: with 2 titles, position 5 maps to
        // titles.get(1), and an empty non-null list throws.
        return list.get(position % list.size());
    }
}
