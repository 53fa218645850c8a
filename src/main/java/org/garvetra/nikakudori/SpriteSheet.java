/*
 * Draws single frames from a bitmap whose frames are stacked vertically with equal height, with
 * position and size scaled by one factor.
 */
package org.garvetra.nikakudori;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class SpriteSheet {
	private Rect srcRect;
	private Rect dstRect;
	private boolean enabled = true;
	private Bitmap sheet;
	private int frameWidth, frameHeight, frames;
	
	public SpriteSheet(Bitmap sheet_, int frames_) {
		sheet = sheet_;
		frames = frames_;
		
		frameWidth = sheet.getWidth();
		// Example: a 400-pixel-tall sheet with 4 frames gives 100-pixel frames, and frame 2 reads
		// rows 200 to 300.
		frameHeight = sheet.getHeight() / frames;
		srcRect = new Rect(0, 0, frameWidth, 0);
		dstRect = new Rect(0, 0, 0, 0);
	}
	// 依縮放比例設定輸出位置與大小
	public void setPosition(int dx, int dy, float scale) {
		dstRect.left = (int) Math.floor(dx * scale);
		dstRect.top = (int) Math.floor(dy * scale);
		dstRect.right = dstRect.left + (int) Math.floor(frameWidth * scale);
		dstRect.bottom = dstRect.top + (int) Math.floor(frameHeight * scale);
	}
	// 繪製指定的影格
	public void drawFrame(Canvas canvas, Paint paint, int frame) {
		// Frame numbers at or above frames draw nothing.
		if (enabled && (frame < frames)) {
			srcRect.top = frameHeight * frame;
			srcRect.bottom = srcRect.top + frameHeight;
			
			canvas.drawBitmap(sheet, srcRect, dstRect, paint);
		}
	}
}
