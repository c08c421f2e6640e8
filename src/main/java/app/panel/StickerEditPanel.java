/*
 * Hosts the sticker editing panel: a root view with add and close buttons, four tab icons, and a
 * pager of four pages that all work on the same StickerView. The constructor builds every page up
 * front and hands them to a PagePagerAdapter. The tab handlers in onClick switch pages by index,
 * so the order in which pages are added must match those indices. Call showPanel with isRootView
 * true only the first time. Closing clears the current sticker and the tab highlight together.
 */
package app.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.photoeditor.sticker.adapter.PagePagerAdapter;
import app.editor.sticker.panel.BasePage;
import app.editor.sticker.panel.FramePage;
import app.editor.sticker.panel.StickerColorPanel;
import app.editor.sticker.panel.StickerStylePanel;
import app.editor.sticker.panel.TextStickerPanel;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.prisario.photoeditor.myview.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class StickerEditPanel extends PhotoEditorPanel implements View.OnClickListener {
    private View rootView;
    private StickerView stickerView;

    private ImageView tabIconOne;
    private ImageView tabIconTwo;
    private ImageView tabIconThree;
    private ImageView tabIconFour;

    private NoScrollViewPager pager;
    private View selectedTab;

    private List<BasePage> pages;

    private FramePage firstPage;
    private StickerStylePanel secondPage;
    private StickerColorPanel thirdPage;
    private TextStickerPanel fourthPage;

    public StickerEditPanel(PhotoEditorActivity activity, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.panel_sticker_edit, null);
        // Returning true consumes every touch on the panel, so touches that land on it are not
        // passed on to views behind it in the container.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView.findViewById(ResourceIds.add).setOnClickListener(this);
        rootView.findViewById(ResourceIds.close).setOnClickListener(this);

        tabIconOne = (ImageView) rootView.findViewById(ResourceIds.tab_one);
        tabIconTwo = (ImageView) rootView.findViewById(ResourceIds.tab_two);
        tabIconThree = (ImageView) rootView.findViewById(ResourceIds.tab_three);
        tabIconFour = (ImageView) rootView.findViewById(ResourceIds.tab_four);

        tabIconOne.setOnClickListener(this);
        tabIconTwo.setOnClickListener(this);
        tabIconThree.setOnClickListener(this);
        tabIconFour.setOnClickListener(this);

        pager = (NoScrollViewPager) rootView.findViewById(ResourceIds.edit_pager);
        // Scrolling is switched off here, so the tab handlers in onClick are what move the pager
        // between pages.
        pager.setScrollEnabled(false);

        pages = new ArrayList<>();
        firstPage = new FramePage(activity, this, stickerView, true);
        secondPage = new StickerStylePanel(activity, stickerView, true);
        thirdPage = new StickerColorPanel(activity, this, stickerView, true);
        fourthPage = new TextStickerPanel(activity, stickerView, true);

        // Order matters: indices 0 to 3 here are what tab_one to tab_four select through
        // setCurrentItem.
        pages.add(firstPage);
        pages.add(secondPage);
        pages.add(thirdPage);
        pages.add(fourthPage);

        pager.setAdapter(new PagePagerAdapter(pages));
    }

    /**
     * Clears the highlight on the previously selected tab and marks the new one. With null only
     * the clearing happens, and selectedTab keeps pointing at the old tab.
     */
    private void selectTab(View tab) {
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }

        if (tab != null) {
            selectedTab = tab;
            selectedTab.setSelected(true);
        }
    }

    @Override
    public void hidePanel(boolean crossfade) {
        super.hidePanel(crossfade);
        selectTab(null);
    }

    /**
     * Refreshes only the color page; refreshAllPages refreshes all four pages and
     * refreshSecondPage only the style page.
     */
    public void refreshPage() {
        thirdPage.refresh();
    }

    public void refreshAllPages() {
        firstPage.refresh();
        secondPage.refresh();
        thirdPage.refresh();
        fourthPage.refresh();
    }

    public void refreshSecondPage() {
        secondPage.refresh();
    }

    /**
     * With isRootView true, rootView is added to the inherited container, which Android allows
     * only while the view has no parent. Later calls pass false to raise the existing view above
     * its siblings instead.
     */
    public void showPanel(boolean show, boolean isRootView) {
        super.show(show);
        if (isRootView) {
            container.addView(rootView);
        } else {
            container.bringChildToFront(rootView);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.add) {
            ((PhotoEditorActivity) activity).addSticker();
        } else if (id == ResourceIds.tab_one) {
            show(false);
            // Passing false jumps straight to the page without the slide animation.
            pager.setCurrentItem(0, false);
            selectTab(tabIconOne);
        } else if (id == ResourceIds.tab_two) {
            show(false);
            pager.setCurrentItem(1, false);
            selectTab(tabIconTwo);
        } else if (id == ResourceIds.tab_three) {
            show(false);
            pager.setCurrentItem(2, false);
            selectTab(tabIconThree);
        } else if (id == ResourceIds.tab_four) {
            show(false);
            pager.setCurrentItem(3, false);
            selectTab(tabIconFour);
        } else if (id == ResourceIds.close) {
            // Clearing the current sticker and invalidating redraws the StickerView with no
            // selection before the panel hides; hidePanel then also drops the tab highlight.
            stickerView.setCurrentSticker(null);
            stickerView.invalidate();
            hidePanel(true);
        }
    }
}
