/*
 * Supplies a ViewPager with one sticker page per group in the list. It builds a new BasePage each
 * time a position is instantiated and detaches it when that page is destroyed, so a page returned
 * to is created again. Position 0 always gets the default page; every other position gets a
 * download page for its group.
 */
package app.photoeditor.sticker.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.editor.sticker.panel.BasePage;
import app.editor.sticker.panel.DefaultStickerPage;
import app.editor.sticker.panel.DownloadStickerPage;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.myview.sticker.StickerView;

import java.util.List;

public class StickerPagerAdapter extends PagerAdapter {
    private StickerView stickerView;
    private BaseActivity activity;
    private List<DownloadBean.GroupBean> groups;

    public StickerPagerAdapter(BaseActivity activity, StickerView stickerView, List<DownloadBean.GroupBean> groups) {
        this.activity = activity;
        this.stickerView = stickerView;
        this.groups = groups;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((BasePage) object).detach();
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public int getCount() {
        List<DownloadBean.GroupBean> list = this.groups;
        if (list == null) return 0;
        return list.size();
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public Object instantiateItem(ViewGroup container, int position) {
        BasePage page;
        // The group at index 0 is not read: the first page is the default page whatever that entry
        // holds, and StickerGroupPanel puts an empty group at that index.
        if (position == 0) {
            page = new DefaultStickerPage(activity, stickerView);
        } else {
            page = new DownloadStickerPage(activity, stickerView, groups.get(position));
        }
        page.attach(container);
        return page;
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public boolean isViewFromObject(View view, Object object) {
        return view == ((BasePage) object).getView();
    }
}
