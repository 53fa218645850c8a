/*
 * Draws a whole bitmap into a movable, scaled rectangle on a canvas and tests points against that
 * rectangle. The source rectangle always covers the full bitmap, while the destination starts
 * empty at the origin, so nothing shows until setPositionScaled places it. setVisible only gates
 * draw, and contains still tests a hidden sprite's last rectangle. After release the sprite no
 * longer holds a bitmap.
 */
package org.garvetra.nikakudori;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapSprite {
	private Bitmap bitmap;
	private Rect source;
	private Rect destination;
	private boolean visible;

	// -------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------

	public BitmapSprite(Bitmap bitmap) {
		this.bitmap = bitmap;
		// The source spans the full bitmap from 0,0, so its right and bottom edges equal the
		// bitmap's width and height, which setPositionScaled relies on.
		source = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
		destination = new Rect(0, 0, 0, 0);
		visible = true;
	}

	// -------------------------------------------------------------------
	// Free
	// -------------------------------------------------------------------

	public void release() {
		bitmap.recycle();
		bitmap = null;
	}

	// -------------------------------------------------------------------
	// Scaling
	// -------------------------------------------------------------------

	public void setPositionScaled(int x, int y, float scale) {
		// Size is scaled from the source edges and floored, so a 40-pixel-wide bitmap at scale 1.5
		// gives 60, and one 41 wide gives 61.5 floored to 61.
		int pw = (int)Math.floor(source.right * scale);
		int ph = (int)Math.floor(source.bottom * scale);
		destination.left   = x;
		destination.top    = y;
		destination.right  = pw + x;
		destination.bottom = ph + y;
	}

	// -------------------------------------------------------------------
	// Draw
	// -------------------------------------------------------------------

	public void draw(Canvas canvas, Paint paint) {
		if (!visible) return;
		canvas.drawBitmap(bitmap, source, destination, paint);
	}

	// -------------------------------------------------------------------
	// Visible
	// -------------------------------------------------------------------

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	// -------------------------------------------------------------------
	// Test
	// -------------------------------------------------------------------

	public boolean contains(int x, int y) {
		// Left and top edges count as inside but right and bottom do not, matching Rect's
		// half-open convention, so a point on a shared edge belongs to only one of two touching
		// sprites.
		return (x >= destination.left   &&
				x <  destination.right  &&
				y >= destination.top    &&
				y <  destination.bottom);
	}

}
