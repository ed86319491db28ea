package com.seltavik.cg.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.seltavik.cg.capetown.R;

/**
 * A round button: its image drawn on a filled circle.
 */
public class CircleButton extends AppCompatImageView {

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleButton(Context context) {
		this(context, null);
	}

	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		circlePaint.setColor(getResources().getColor(R.color.title_bg));
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, circlePaint);
		super.onDraw(canvas);
	}
}
