/*
 * Clips the drawn picture to a circle centred in the padded content area. The circle's diameter is
 * the shorter side of that area.
 */
package id.loc.caller.data_util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture inside the largest circle its content area holds.
 */
public class CircleImageView extends ImageView {

    /**
     * Reused on every draw so that onDraw does not allocate.
     */
    private final Path circle = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // For a 120x80 view with padding 10 on each side, the content area is 100x60. The circle
        // then has centre (60, 40) and radius 30.
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        circle.reset();
        circle.addCircle(left + width / 2, top + height / 2, Math.min(width, height) / 2, Path.Direction.CW);
        // Saving and restoring to this count undoes the clip, so whatever is drawn after this
        // view's content is not cut to the circle. The background is drawn before onDraw and is
        // never clipped.
        int count = canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
