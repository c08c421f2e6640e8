/*
 * Feeds a ViewPager a fixed list of already-built page views, adding a page to the container when
 * it is shown and removing it when it is destroyed. Each page's view doubles as its key object, so
 * isViewFromObject just compares identity. Position 0 gets the first title and every other
 * position gets the second.
 */
package app.picker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.res.ids.StringRes;

import java.util.ArrayList;

public class TabPagerAdapter extends PagerAdapter
{
  private String firstTitle;
  private String secondTitle;
  private ArrayList<View> pages;

  public TabPagerAdapter(Activity activity, ArrayList<View> pages)
  {
    this.pages = pages;
    this.firstTitle = activity.getString(StringRes.firstPageTitle);
    this.secondTitle = activity.getString(StringRes.secondPageTitle);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    container.removeView(this.pages.get(position));
  }

  @Override
  public int getCount()
  {
    return this.pages.size();
  }

  @Override
  public CharSequence getPageTitle(int position)
  {
    return position == 0 ? this.firstTitle : this.secondTitle;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    container.addView(this.pages.get(position));
    return this.pages.get(position);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }
}
