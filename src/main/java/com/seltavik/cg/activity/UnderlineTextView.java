/*
 * Draws a 2 dp bar in the text's default color along the bottom edge of the text view, and makes
 * room for it by adding the bar height to the bottom padding. getPaddingBottom subtracts that
 * amount, so the padding callers read back is the padding they set.
 */
package com.seltavik.cg.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class UnderlineTextView extends TextView {

    private final Paint underlinePaint = new Paint();
    /**
     * Bar thickness in pixels, converted from 2 dp; at a density of 3 this is 6 px.
     */
    private int underlineHeight = 0;

    public UnderlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, getResources().getDisplayMetrics());
    }

    /**
     * Every call adds the bar height to the bottom padding, so the text never overlaps the strip
     * that onDraw paints.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom + underlineHeight);
    }

    /** The bottom padding as the caller set it, without the bar's room, so that applying it again adds none. */
    @Override
    public int getPaddingBottom() {
        return super.getPaddingBottom() - underlineHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The color is read on every draw, so the bar follows changes to the text color.
        underlinePaint.setColor(getTextColors().getDefaultColor());
        // Fills the full width over the bottom underlineHeight pixels, which is the padding that
        // setPadding reserved.
        canvas.drawRect(0, getHeight() - underlineHeight,
                getWidth(), getHeight(), underlinePaint);
    }
}
