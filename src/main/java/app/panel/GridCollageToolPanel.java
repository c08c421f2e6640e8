/*
 * Holds four sticker editing pages in a bottom panel of the grid collage screen. The pager cannot
 * be swiped, so pages change only through the four tab buttons. A tab tap opens the panel fully,
 * jumps to the matching page and marks that tab selected; hiding clears the tab selection. The
 * reset and refresh methods forward to each page's own refresh so the pages can be brought back in
 * line with the sticker view.
 */
package app.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.res.ids.LayoutIds;
import app.res.ids.ResourceIds;
import app.photoeditor.sticker.adapter.PagePagerAdapter;
import app.editor.sticker.panel.BasePage;
import app.editor.sticker.panel.FramePage;
import app.editor.sticker.panel.StickerColorPanel;
import app.editor.sticker.panel.StickerStylePanel;
import app.editor.sticker.panel.TextStickerPanel;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.myview.sticker.StickerView;
import com.prisario.photoeditor.myview.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class GridCollageToolPanel extends GridCollagePanel implements View.OnClickListener {
    private View panelView;
    private StickerView stickerView;
    private ImageView firstTab, secondTab, thirdTab, fourthTab;
    private NoScrollViewPager pager;
    private List<BasePage> pages;
    private View selectedView;

    private FramePage firstPage;
    private StickerStylePanel secondPage;
    private StickerColorPanel thirdPage;
    private TextStickerPanel fourthPage;

    public GridCollageToolPanel(GridCollageActivity activity, StickerView stickerView) {
        super(activity);

        this.stickerView = stickerView;

        panelView = activity.getLayoutInflater().inflate(LayoutIds.panelTool, null);
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps taps on empty parts of the panel from reaching the
                // collage below.
                return true;
            }
        });

        panelView.findViewById(ResourceIds.btnAction).setOnClickListener(this);
        panelView.findViewById(ResourceIds.btnHide).setOnClickListener(this);
        firstTab = (ImageView) panelView.findViewById(ResourceIds.tabFirst);
        secondTab = (ImageView) panelView.findViewById(ResourceIds.tabSecond);
        thirdTab = (ImageView) panelView.findViewById(ResourceIds.tabThird);
        fourthTab = (ImageView) panelView.findViewById(ResourceIds.tabFourth);

        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        fourthTab.setOnClickListener(this);

        pager = (NoScrollViewPager) panelView.findViewById(ResourceIds.toolPager);
        // With swiping off, setCurrentItem from the tab clicks is the only way pages change.
        pager.setScrollEnabled(false);
        pages = new ArrayList<>();

        firstPage = new FramePage(activity, this, stickerView, false);
        secondPage = new StickerStylePanel(activity, stickerView, false);
        thirdPage = new StickerColorPanel(activity, this, stickerView, false);
        fourthPage = new TextStickerPanel(activity, stickerView, false);
        // The add order fixes the page indices 0 to 3 that the tab clicks pass to setCurrentItem.
        pages.add(firstPage);
        pages.add(secondPage);
        pages.add(thirdPage);
        pages.add(fourthPage);
        pager.setAdapter(new PagePagerAdapter(pages));
    }

    /**
     * Keeps at most one tab highlighted. Passing null only clears it, and selectedView still
     * points at the old tab, so a later call just deselects that tab again.
     */
    private void selectTab(View view) {
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        if (view != null) {
            selectedView = view;
            view.setSelected(true);
        }
    }

    @Override
    public void hidePanel(boolean animation) {
        super.hidePanel(animation);
        // The tab highlight is cleared even when the panel was already hidden and super returned
        // early.
        selectTab(null);
    }

    public void resetThirdPage() {
        thirdPage.refresh();
    }

    /**
     * Refreshes each of the four pages, in tab order.
     */
    public void resetAll() {
        firstPage.refresh();
        secondPage.refresh();
        thirdPage.refresh();
        fourthPage.refresh();
    }

    public void refreshSecondPage() {
        secondPage.refresh();
    }

    /**
     * Pass true only once. Adding panelView while it already has a parent makes addView throw.
     * Later calls bring it in front of the other panels that share the container.
     */
    public void showPanel(boolean showAnim, boolean addViewToContainer) {
        super.show(showAnim);
        if (addViewToContainer) {
            container.addView(panelView);
        } else {
            container.bringChildToFront(panelView);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.btnAction) {
            ((GridCollageActivity) activity).onToolActionClick();
        } else if (id == ResourceIds.tabFirst) {
            // show(false) expands the panel fully, or does nothing if it is already at margin 0,
            // before the page is switched without animation.
            show(false);
            pager.setCurrentItem(0, false);
            selectTab(firstTab);
        } else if (id == ResourceIds.tabSecond) {
            show(false);
            pager.setCurrentItem(1, false);
            selectTab(secondTab);
        } else if (id == ResourceIds.tabThird) {
            show(false);
            pager.setCurrentItem(2, false);
            selectTab(thirdTab);
        } else if (id == ResourceIds.tabFourth) {
            show(false);
            pager.setCurrentItem(3, false);
            selectTab(fourthTab);
        } else if (id == ResourceIds.btnHide) {
            // Clearing the current sticker and redrawing removes its selection before the panel
            // slides away.
            stickerView.setCurrentSticker(null);
            stickerView.invalidate();
            hidePanel(true);
        }
    }
}
