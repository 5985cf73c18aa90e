/*
 * Clips the ordinary ImageView drawing to a circle centred in the view.
 */
package com.lorlania.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image drawn inside a circle.
 */
public class CircleImageView extends ImageView {
	private final Path path = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		path.reset();
		// The radius is half the shorter side: a 200×100 view gives centre (100, 50) and radius
		// 50, so the circle touches top and bottom.
		path.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
		// Save and restore keep the clip from outlasting this draw.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
