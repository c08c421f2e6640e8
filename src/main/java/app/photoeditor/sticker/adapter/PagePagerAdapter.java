/*
 * Feeds a fixed list of BasePage objects to a ViewPager. Each page attaches itself to the
 * container when instantiated and detaches when destroyed, and the page object is the key matched
 * against its view in isViewFromObject.
 */
package app.photoeditor.sticker.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.editor.sticker.panel.BasePage;

import java.util.List;

public class PagePagerAdapter extends PagerAdapter {
	private List<BasePage> items;

	public PagePagerAdapter(List<BasePage> items) {
		this.items = items;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((BasePage) object).detach();
	}

	@Override
	public int getCount() {
		if (this.items == null) {
			return 0;
		}
		return this.items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BasePage page = this.items.get(position);
		page.attach(container);
		return page;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((BasePage) object).getView();
	}
}
