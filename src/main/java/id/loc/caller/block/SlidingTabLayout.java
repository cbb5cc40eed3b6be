/*
 * Shows one text tab per ViewPager page in a horizontally scrolling strip and keeps it in step
 * with the pager. setViewPager builds the tabs from the adapter's page titles and registers
 * PageListener on the pager. It uses the padding, text size, typeface and even-spacing values set
 * before it, so those setters must come first. PageListener passes scroll progress to the
 * TabIndicatorView strip, scrolls so the current tab stays in view, and recolors and reselects
 * tabs when a page is chosen. TabClickListener turns a tap on a tab into setCurrentItem.
 */
package id.loc.caller.block;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TabIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Holds the tab views as children; child i is the tab for page i, which every index lookup
     * here relies on.
     */
    private final TabIndicatorView tabStrip;
    /**
     * Optional content descriptions by page index, read when tabs are built; an index with no
     * entry leaves that tab without one.
     */
    private SparseArray<String> tabDescriptions = new SparseArray<>();
    private List<TextView> tabViews = new ArrayList<>();
    private ViewPager viewPager;
    private final PageListener pageListener = new PageListener();
    /**
     * Pixel margin kept to the left of a scrolled-to tab so part of the tab before it stays
     * visible.
     */
    private int scrollOffset;
    private int tabPaddingDp = 16;
    private int tabTextSizeSp = 12;
    /**
     * Page count captured by setViewPager; the color loops index tabViews with it, so it must
     * match tabViews' size.
     */
    private int tabCount;
    /**
     * Both colors default to opaque black, so selected and unselected tabs look alike until these
     * fields are changed.
     */
    int selectedTextColor = 0xFF000000;
    int unselectedTextColor = 0xFF000000;
    private Typeface tabTypeface = null;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to this view's width when the tabs are narrower, which
        // the distributeEvenly weights need in order to spread.
        setFillViewport(true);
        // 24 dp in pixels; at a density of 2.0 this is 48.
        scrollOffset = (int) (24 * getResources().getDisplayMetrics().density);
        this.tabStrip = new TabIndicatorView(context);
        addView(this.tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Scrolls so the tab's left edge plus positionOffset pixels sits scrollOffset in from the
     * left. With tab 2 at left 300, offset 0 and a scrollOffset of 48, it scrolls to 252; the
     * first tab at offset 0 skips the margin and scrolls to 0. An empty strip and out-of-range
     * indices are ignored.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount != 0 && tabIndex >= 0) {
            if (tabIndex >= tabStripChildCount) {
                return;
            }
            View selectedChild = tabStrip.getChildAt(tabIndex);
            if (selectedChild != null) {
                int targetScrollX = selectedChild.getLeft() + positionOffset;
                if (tabIndex > 0 || positionOffset > 0) {
                    targetScrollX -= scrollOffset;
                }
                scrollTo(targetScrollX, 0);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Once attached, aligns the strip with the pager's current page, with no offset.
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }
    private boolean distributeEvenly;
    /**
     * Read only while tabs are built, so it must be set before setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }
    /**
     * Clears the strip's colorizer field, stores the colors on its defaultColorizer and
     * invalidates so the strip redraws.
     */
    public void setDividerColors(int... colors) {
        tabStrip.colorizer = null;
        tabStrip.defaultColorizer.dividerColors = colors;
        tabStrip.invalidate();
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.colorizer = null;
        tabStrip.defaultColorizer.indicatorColors = colors;
        tabStrip.invalidate();
    }
    /**
     * These two store straight into the strip's fields without invalidating, so they show on its
     * next draw.
     */
    public void setTabStripHeight(float height) {
        tabStrip.indicatorHeightDp = height;
    }
    public void setTabStripWidth(int width) {
        tabStrip.indicatorPadding = width;
    }
    /**
     * Like distributeEvenly, padding, text size and typeface affect only tabs built by a later
     * setViewPager call.
     */
    public void setTabViewPaddingDp(int paddingDp) {
        tabPaddingDp = paddingDp;
    }

    public void setTabViewTextSizeSp(int tabViewTextSizeSp) {
        this.tabTextSizeSp = tabViewTextSizeSp;
    }

    public void setTabViewTextTypeface(Typeface tabViewTextTypeface) {
        this.tabTypeface = tabViewTextTypeface;
    }
    public void setViewPager(ViewPager viewPager) {
        // Old tabs and the old pager's listener are removed first, so calling this again
        // rebuilds the strip from the new adapter.
        this.tabStrip.removeAllViews();
        tabViews.clear();
        if (this.viewPager != null)
            this.viewPager.removeOnPageChangeListener(pageListener);
        this.viewPager = viewPager;
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            // The pager must already have an adapter, since getAdapter's result is used directly.
            tabCount = adapter.getCount();
            for (int i = 0; i < adapter.getCount(); i++) {
                Context context = getContext();
                final TextView tabView;
                tabView = new TextView(context);
                tabView.setGravity(Gravity.CENTER);
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSizeSp);
                tabView.setAllCaps(false);
                tabView.getPaint().setFakeBoldText(false);
                if (tabTypeface != null)
                    tabView.setTypeface(tabTypeface);
                tabView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                final TypedValue outValue = new TypedValue();
                // Resolves the theme's selectableItemBackground so tabs show the platform's touch
                // feedback.
                getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue,
                        true);
                tabView.setBackgroundResource(outValue.resourceId);
                // 16 dp at density 3.0 gives 48 pixels on each side.
                int padding = (int)(tabPaddingDp * getResources().getDisplayMetrics().density);
                tabView.setPadding(padding, padding, padding, padding);
                // Zero width with weight 1 gives each tab an equal share of the strip.
                if (distributeEvenly) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                    lp.width = 0;
                    lp.weight = 1;
                }
                tabView.setText(adapter.getPageTitle(i));
                tabView.setMaxLines(1);
                tabView.setOnClickListener(new TabClickListener());
                String desc = tabDescriptions.get(i, null);
                if (desc != null)
                    tabView.setContentDescription(desc);
                tabStrip.addView(tabView);
                // Marks the current page's tab selected; coloring waits for the second loop, once
                // all tabs exist.
                if (i == viewPager.getCurrentItem())
                    tabView.setSelected(true);
                tabViews.add(tabView);
            }
            for (int i = 0; i < tabCount; i++)
                tabViews.get(i).setTextColor(i == viewPager.getCurrentItem() ? selectedTextColor : unselectedTextColor);
            // Registered last, after every tab exists, since the listener indexes into tabViews.
            viewPager.addOnPageChangeListener(pageListener);
        }
    }
    final class PageListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            // Positions the strip has no tab for are ignored.
            if ((tabStripChildCount != 0) && (position >= 0) && (position < tabStripChildCount)) {
                tabStrip.setScrollPosition(position, positionOffset);
                View selectedTitle = tabStrip.getChildAt(position);
                // positionOffset is the 0 to 1 fraction of the way to the next page; for a 200
                // pixel tab at 0.5, the strip scrolls 100 pixels past that tab's scroll point.
                int extraOffset = (selectedTitle != null)
                        ? (int) (positionOffset * selectedTitle.getWidth())
                        : 0;
                scrollToTab(position, extraOffset);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < tabCount; i++)
                if (position == i)
                    tabViews.get(i).setTextColor(selectedTextColor);
                else
                    tabViews.get(i).setTextColor(unselectedTextColor);
            // While the pager is dragging or settling, onPageScrolled already moves the indicator;
            // only when it is idle does this place the indicator directly.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setScrollPosition(position, 0f);
                scrollToTab(position, 0);
            }
            for (int i = 0; i < tabStrip.getChildCount(); i++)
                tabStrip.getChildAt(i).setSelected(position == i);
        }
    }

    /**
     * Matches the tapped view against the strip's children by identity and selects that page; the
     * pager's onPageSelected then recolors the tabs.
     */
    final class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++)
                if (v == tabStrip.getChildAt(i))
                    viewPager.setCurrentItem(i);
        }
    }
    /**
     * Supplies the indicator and divider color for a tab position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
        int getDividerColor(int position);
    }
}
