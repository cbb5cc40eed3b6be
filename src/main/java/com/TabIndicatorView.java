/*
 * Draws a tab strip's decorations under and between its child tab views: a colored indicator bar
 * along the bottom, a bottom border, and vertical dividers between neighbouring tabs.
 * setScrollPosition records the selected tab and the scroll offset toward the next tab, then
 * requests a redraw. onDraw slides the bar and blends its color between the two tabs in proportion
 * to that offset. Colors come from the public colorizer when it is set, otherwise from the
 * built-in SimpleColorizer.
 */
package com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import id.loc.caller.block.SlidingTabLayout;

/**
 * 选项卡指示条
 */
public final class TabIndicatorView extends LinearLayout {

    private final float density;

    /**
     * The theme foreground color with alpha 38 of 255, shared by the default divider colors and
     * the bottom border.
     */
    private final int    dividerColor;
    /**
     * Fraction of the view height that the dividers span, clamped to 0..1 in onDraw.
     */
    private final float  dividerHeight;
    private final Paint  dividerPaint;
    private final Paint  bottomBorderPaint;
    private final int    bottomBorderHeight;
    private final Paint  indicatorPaint;
    public        SlidingTabLayout.TabColorizer colorizer;
    private       int    selectedPosition;
    private       float  positionOffset;
    private       int    indicatorHeight;
    /**
     * Acts as the drawn bar's width. The bar is inset from each side by half the amount the tab is
     * wider than this value, so padding 60 on a 200-px tab gives a centered 60-px bar.
     */
    public        int    indicatorPadding     = 0;
    /**
     * Bar height in dp, converted to pixels with the display density on every draw.
     */
    public        float  indicatorHeightDp    = 3;
    public final  SimpleColorizer defaultColorizer;

    public TabIndicatorView(Context context) {
        super(context, null);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(
                android.R.attr.colorForeground, outValue, true);
        int themeForegroundColor = outValue.data;
        dividerColor = Color.argb(
                38,
                Color.red(themeForegroundColor),
                Color.green(themeForegroundColor),
                Color.blue(themeForegroundColor)
        );

        defaultColorizer = new SimpleColorizer();
        defaultColorizer.indicatorColors = new int[]{0xFF33B5E5};
        defaultColorizer.dividerColors = new int[]{dividerColor};

        // Evaluates to 0 pixels, so the bottom border rectangle drawn in onDraw has zero height.
        bottomBorderHeight = (int) (0 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(dividerColor);

        indicatorPaint = new Paint();
        dividerHeight = .5f;
        dividerPaint = new Paint();
        int strokeWidth = (int) (1 * density);
        dividerPaint.setStrokeWidth(strokeWidth);
    }

    public final void setScrollPosition(int position, float offset) {
        selectedPosition = position;
        positionOffset = offset;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        int height = getHeight();
        int tabCount = getChildCount();
        // With dividerHeight 0.5 and a 48-px view, dividers are 24 px tall and start at 12 px.
        int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);
        SlidingTabLayout.TabColorizer tabColorizer = colorizer != null ? colorizer : defaultColorizer;
        View tabView;
        if (tabCount > 0) {
            // selectedPosition must be a valid child index whenever any tab exists.
            tabView = getChildAt(selectedPosition);
            int indicatorLeft = tabView.getLeft();
            int indicatorRight = tabView.getRight();
            int indicatorWidth = indicatorRight - indicatorLeft;
            int selectedIndicatorColor = tabColorizer.getIndicatorColor(selectedPosition);
            // The bar moves and blends only while scrolling toward an existing next tab; on the
            // last tab the offset is ignored.
            if (positionOffset > 0.0F && selectedPosition < this.getChildCount() - 1) {

                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (selectedIndicatorColor != nextColor) {
                    // Linear blend per channel: at offset 0.25 the color is 75% the current tab's
                    // and 25% the next tab's. Color.rgb makes the result fully opaque.
                    float remaining = 1.0F - positionOffset;
                    selectedIndicatorColor = Color.rgb(
                            (int) (Color.red(nextColor) * positionOffset + Color.red(selectedIndicatorColor) * remaining),
                            (int) (Color.green(nextColor) * positionOffset + Color.green(selectedIndicatorColor) * remaining),
                            (int) (Color.blue(nextColor) * positionOffset + Color.blue(selectedIndicatorColor) * remaining)
                    );
                }

                tabView = getChildAt(selectedPosition + 1);
                // Each edge moves the same fraction of the way to the next tab's edge; for
                // example, a left edge going from 0 to 200 at offset 0.5 gives 100.
                indicatorLeft = (int) (positionOffset * (tabView.getLeft() - indicatorLeft) + indicatorLeft);
                indicatorRight = (int) (positionOffset * (tabView.getRight() - indicatorRight) + indicatorRight);
            }

            indicatorPaint.setColor(selectedIndicatorColor);
            // Uses the selected tab's own width, measured before the edges were interpolated.
            int inset = indicatorWidth > indicatorPadding ? (indicatorWidth - indicatorPadding) / 2 : 0;
            indicatorHeight = (int) (indicatorHeightDp * density);
            int top = height - indicatorHeight;
            int bottom = height;
            int left = indicatorLeft + inset;
            int right = indicatorRight - inset;
            canvas.drawRect(left, top, right, bottom, indicatorPaint);
        }

        canvas.drawRect(0.0F, (float) (height - bottomBorderHeight), (float) this.getWidth(), (float) height, bottomBorderPaint);
        int separatorTop = (height - dividerHeightPx) / 2;

        // Draws one divider at the right edge of every tab except the last, colored per index by
        // the colorizer.
        for (int i = 0; i < tabCount - 1; ++i) {
            tabView = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(
                    tabView.getRight(), separatorTop, tabView.getRight(), separatorTop + dividerHeightPx, dividerPaint);
        }

    }

    /**
     * 简单的颜色提供者
     */
    public static final class SimpleColorizer implements SlidingTabLayout.TabColorizer {

        public int[] indicatorColors;
        public int[] dividerColors;

        SimpleColorizer() {

        }

        @Override
        public final int getIndicatorColor(int position) {
            // Colors cycle by index: with two colors, position 3 uses index 1. An empty array
            // makes the modulo throw.
            return this.indicatorColors[position % this.indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return this.dividerColors[position % this.dividerColors.length];
        }
    }
}
