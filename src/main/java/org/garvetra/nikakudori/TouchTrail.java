/*
 * Draws a semi-transparent green line through the centres of touched grid cells. The static
 * offsets, cell size and stroke width are shared by every trail and must be set before update,
 * which sets up the paint and builds the path that draw strokes until clear resets it.
 */
package org.garvetra.nikakudori;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;

public class TouchTrail {
	public static int strokeWidth;
	public static int offsetX;
	public static int offsetY;
	public static int cellWidth;
	public static int cellHeight;

	private boolean hasTrail = false;

	private Paint paint;
	private Path  path;

	public TouchTrail() {
		paint = new Paint();
		path  = new Path();
	}

	private void buildPath(Point[] touchCellPos) {
		int count = 0;
		for (int k = 0; k < touchCellPos.length; k++) {
			if (touchCellPos[k] != null) {
				count++;
			}
		}
		if (count == 1) {
			return;
		}

		// Only the first count entries are read, so touched cells must fill the array from index 0
		// with no gaps.
		for (int k = 0; k < count; k++) {
			// Cell coordinates are shifted by 2, scaled, then moved to the cell centre; with
			// cellWidth 40 and offsetX 10, cell x 3 maps to 1*40+10+20 = 70.
			float x = (touchCellPos[k].x - 2) * cellWidth  + offsetX + cellWidth / 2;
			float y = (touchCellPos[k].y - 2) * cellHeight + offsetY + cellHeight / 2;
			if (k == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}

		hasTrail = true;
	}

	public void clear() {
		hasTrail = false;
		path.reset();
	}

	public void draw(Canvas canvas) {
		if (!hasTrail) {
			return;
		}
		canvas.drawPath(path, paint);
	}

	public void update(Point[] touchCellPos) {
		paint.setColor(Color.argb(0x80, 0, 0xff, 0));
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(strokeWidth);

		buildPath(touchCellPos);
	}
}
