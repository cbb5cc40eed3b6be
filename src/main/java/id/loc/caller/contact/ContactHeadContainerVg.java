/*
 * Lays out exactly one child view at its top-left corner, offset by padding and the child's
 * margins, and sizes itself to wrap that child. onMeasure enforces the single-child rule and
 * measures the child with its margins. onLayout then places the child at its measured size, so it
 * depends on measure running first. The layout-params overrides keep every child's params as
 * MarginLayoutParams, which both passes cast to.
 */
package id.loc.caller.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ContactHeadContainerVg extends ViewGroup {

    public interface DataCallback {
    }
    private DataCallback dataCallback;

    public ContactHeadContainerVg(Context context) {
        this(context, null);
    }

    public ContactHeadContainerVg(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactHeadContainerVg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // An empty listener still marks the view clickable, so taps on it are consumed here
        // instead of reaching views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // These plain params fail checkLayoutParams, so a child added without params has them
        // converted through generateLayoutParams(LayoutParams) into MarginLayoutParams with zero
        // margins.
        return super.generateDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View view = getChildAt(0);
        MarginLayoutParams layoutParams = (MarginLayoutParams) view.getLayoutParams();

        int x = getPaddingLeft();
        int y = getPaddingTop();

        // Only the left and top margins shift the child; the right and bottom margins affect only
        // the size computed in onMeasure.
        int left = x + layoutParams.leftMargin;
        int right = left + view.getMeasuredWidth();

        int top = y + layoutParams.topMargin;
        int bottom = top + view.getMeasuredHeight();

        view.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero children and more than one child both throw, so the layout must declare exactly
        // one.
        if (getChildCount() != 1) {
            throw new IllegalArgumentException("add only one view limit");
        }
        View childView = getChildAt(0);
        measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, 0);

        MarginLayoutParams layoutParams = (MarginLayoutParams) childView.getLayoutParams();

        // Example: a 100x40 child with 8 px side margins, 4 px top and bottom margins and 10 px
        // padding all round gives 136 by 68, before the minimum and resolveSize are applied.
        int width = childView.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin;
        int height = childView.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;

        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());

        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

}
