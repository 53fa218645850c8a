/*
 * Lays out a row of bitmaps side by side, centred in a region, and plays a reveal in which each
 * image widens from its own centre while fading in over 20 update calls, over a half-transparent
 * black backdrop. layout must run before setAnimating(true), because the half widths are read from
 * the laid-out rectangles. After that, each frame calls update to advance the ticks and draw to
 * render them.
 */
package org.garvetra.nikakudori;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class FadeSprites {
	private Bitmap[] bitmaps;
	private Rect[] srcRects;
	private Rect[] dstRects;
	/**
	 * Reused by draw for the narrowed rectangle, so no Rect is created per frame.
	 */
	private Rect tempRect = new Rect(); 
	
	private int ticks[];
	private int halfWidths[];
	private float alphas[];
	
	private Rect clipRect;
	
	private boolean animating = false;
	
	public FadeSprites(Bitmap[] bitmaps_) {
		bitmaps = bitmaps_;
		srcRects = new Rect[bitmaps_.length];
		dstRects = new Rect[bitmaps_.length];
		
		for(int i = 0; i < srcRects.length; i++) {
			srcRects[i] = new Rect(0, 0, bitmaps[i].getWidth(), bitmaps[i].getHeight());
		}
		for(int i = 0; i < dstRects.length; i++) {
			dstRects[i] = new Rect(0, 0, 0, 0);
		}
		ticks = new int[bitmaps_.length];
		halfWidths = new int[bitmaps_.length];
		alphas = new float[bitmaps_.length];
	}
	
	/**
	 * Recycles every bitmap and nulls the array, so the other methods cannot be used afterwards.
	 */
	public void release() {
		for(int i = 0; i < bitmaps.length; i++) {
			bitmaps[i].recycle();
			bitmaps[i] = null;
		}
		bitmaps = null;
	}
	//  設定圖像輸出
	public void layout(int cx, int cy, int cw, int ch, float scale, Rect clipRect_) {
		int stringWidth = 0;
		
		for(int i = 0; i < bitmaps.length; i++) {
			int w = (int) Math.floor(srcRects[i].right * scale);
			int h = (int) Math.floor(srcRects[i].bottom * scale);
			// 區域水平中心 + 原點X；下方再減去整列寬度的一半
			dstRects[i].left = cw / 2 + cx;
			// 垂直置中
			dstRects[i].top = (ch / 2 - h / 2) + cy;
			// Here right holds only the width. The next loop turns it into an absolute edge.
			dstRects[i].right = w;
			dstRects[i].bottom = dstRects[i].top + h;
			
			stringWidth += w;
		}
		
		// Example: a region from 0 to 200 with widths 40 and 60 gives stringWidth 100 and startX
		// -50, so the images land at 50..90 and 90..150.
		int startX = -stringWidth / 2;
		// 圖像在總長度之中置中
		for(int i = 0; i < bitmaps.length; i++) {
			dstRects[i].left += startX;
			startX += dstRects[i].right;
			dstRects[i].right += dstRects[i].left;
		}
		
		clipRect = clipRect_;
	}
	// 圖像渲染輸出
	public void draw(Canvas canvas, Paint paint) {
		if (animating) {
			// 半透明黑色背景
			if (clipRect != null) {
				// The backdrop alpha follows the first image, for example 64 when alphas[0] is
				// 0.5. The paint's color and alpha stay changed for the caller.
				if (ticks[0] < 20) {
					// 背景隨第一張圖像的 Alpha 值淡入
					int alpha = (int) Math.floor(alphas[0] * 128);
					paint.setColor(Color.argb(alpha, 0, 0, 0));
				}
				else {
					paint.setColor(Color.argb(128, 0, 0, 0));
				}
				canvas.drawRect(clipRect, paint);
			}
			
			// 動畫中的圖像由中心向左右展開並淡入
			for(int i = 0; i < bitmaps.length; i++) {
				if (ticks[i] < 20) {
					float alpha = alphas[i];
					// At alpha 0.5 the offset is half of halfWidths, so the image is drawn at half
					// its laid-out width and stays centred.
					int offset = (int) Math.floor((1.0f - alpha) * halfWidths[i]);
					tempRect.left = dstRects[i].left + offset;
					tempRect.top = dstRects[i].top;
					tempRect.right = dstRects[i].right - offset;
					tempRect.bottom = dstRects[i].bottom;
					
					paint.setAlpha((int)Math.floor(alpha * 255));
					canvas.drawBitmap(bitmaps[i], srcRects[i], tempRect, paint);
				}
				else {
					paint.setAlpha(255);
					canvas.drawBitmap(bitmaps[i], srcRects[i], dstRects[i], paint);
				}
			}
		}
	}
	
	public void setAnimating(boolean value) {
		animating = value;
		if (value) {
			for(int i = 0; i < ticks.length; i++) {
				ticks[i] = 0;
				halfWidths[i] = (dstRects[i].right - dstRects[i].left) / 2;
				alphas[i] = 1.0f;	
			}
		}
	}
	
	public boolean isAnimating() {
		return animating;
	}
	// 更新動畫進度，有變化時回傳 true
	public boolean update() {
		boolean updated = false;
		if(animating) {
			for(int i = 0; i < bitmaps.length; i++) {
				if (ticks[i] < 20) {
					// Alpha is taken from the tick before the increment, so it runs 0, 0.05 ...
					// 0.95. Once the tick reaches 20, draw shows the image whole at full opacity.
					alphas[i] = (float) ticks[i] / 20;
					ticks[i]++;
					updated = true;
				}
			}
		}
		// Returns true while any image is still fading. animating itself stays set until
		// setAnimating(false).
		return updated;
	}
		
}
