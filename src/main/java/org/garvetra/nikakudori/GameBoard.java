package org.garvetra.nikakudori;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The board and its rules. grid is indexed [y][x]: the 8 x 17 tiles lie in rows 2..9 and columns
 * 2..18, ring 1 around them is empty (-1) so a line can run round the edge, and ring 0 is EDGE so
 * PathFinder's walks stop there. The drawing thread and the main thread both call in, so every
 * entry point is synchronized.
 */
public class GameBoard {
	/**
	 * 34 kinds with four of each fill the 8 x 17 = 136 tiles exactly.
	 */
	static final int KINDS = 34;
	static final int EDGE = -2;
	static final String SHOW_PATH = "show_path";
	private static final String SAVE_FILE = "board";
	private static final int TILE_SIZE = 32;		// frame size in tiles.png; a power of two keeps scaled cells whole
	private static final int TRAIL_FRAMES = 10;	// about half a second at GameView's pace
	private static final int BACKGROUND = 0xff303030;
	private static final int HIGHLIGHT = 0x80ffffff;

	/**
	 * 12 x 21 is 8 x 17 tiles plus the empty ring and the EDGE ring on every side.
	 */
	int grid[][] = new int[12][21];
	CellState state = CellState.EMPTY;
	private boolean showPath;

	private final PathFinder finder = new PathFinder(this);
	private final TouchTrail trail = new TouchTrail();
	private Bitmap sheet;
	private SpriteSheet tiles;
	private FadeSprites message;
	private BitmapSprite button;
	private int buttonWidth;

	/**
	 * selX of -1 means nothing is selected, and selY counts only while selX >= 0.
	 */
	private int selX = -1, selY;
	private int trailFrames;
	private boolean changed = true;
	private int cell, offsetX, offsetY;
	private float scale;

	// -------------------------------------------------------------------
	// Bitmaps
	// -------------------------------------------------------------------

	public synchronized void loadBitmaps(Context context) {
		Resources res = context.getResources();
		sheet = BitmapFactory.decodeResource(res, R.drawable.tiles);
		tiles = new SpriteSheet(sheet, KINDS);
		message = new FadeSprites(new Bitmap[] { BitmapFactory.decodeResource(res, R.drawable.message) });
		Bitmap buttonBitmap = BitmapFactory.decodeResource(res, R.drawable.new_game);
		buttonWidth = buttonBitmap.getWidth();
		button = new BitmapSprite(buttonBitmap);
	}

	/**
	 * After this, loadBitmaps must run again before the next draw.
	 */
	public synchronized void recycle() {
		sheet.recycle();
		message.release();
		button.release();
	}

	// -------------------------------------------------------------------
	// Game
	// -------------------------------------------------------------------

	public synchronized void load(Context context) {
		// The setting is read here only, so a change takes effect at the next load.
		showPath = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_PATH, true);
		// Any read failure, such as no file on the first run, deals a fresh board instead.
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(SAVE_FILE))) {
			grid = (int[][]) in.readObject();
			state = (CellState) in.readObject();
			selX = -1;
			changed = true;
		} catch (IOException | ClassNotFoundException e) {
			deal();
		}
	}

	public synchronized void save(Context context) {
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(SAVE_FILE, Context.MODE_PRIVATE))) {
			out.writeObject(grid);
			out.writeObject(state);
		} catch (IOException e) {
			Log.w("nikakudori", "save failed", e);
		}
	}

	/** Deals the 34 kinds, four of each, at random. */
	private void deal() {
		List<Integer> kinds = new ArrayList<Integer>();
		for (int i = 0; i < KINDS * 4; i++) {
			kinds.add(i / 4);
		}
		Collections.shuffle(kinds);
		for (int y = 0; y < 12; y++) {
			for (int x = 0; x < 21; x++) {
				if (y == 0 || y == 11 || x == 0 || x == 20) {
					grid[y][x] = EDGE;
				} else if (y == 1 || y == 10 || x == 1 || x == 19) {
					grid[y][x] = -1;
				} else {
					// Taking from the end avoids shifting the list; each of the 136 tile cells
					// takes one.
					grid[y][x] = kinds.remove(kinds.size() - 1);
				}
			}
		}
		selX = -1;
		trail.clear();
		message.setAnimating(false);
		// A fresh deal may already hold no joinable pair, which ends the game at once.
		updateState();
	}

	/** ALIVED while some pair of one kind can still be joined, else FINISH. */
	private void updateState() {
		changed = true;
		for (int i = 0; i < KINDS * 4; i++) {
			// Tile number i maps to a cell row by row: i = 18 is (3,3).
			int x0 = 2 + i % 17, y0 = 2 + i / 17;
			// Empty cells are skipped, and j > i tests each pair once.
			for (int j = i + 1; j < KINDS * 4 && grid[y0][x0] >= 0; j++) {
				int x1 = 2 + j % 17, y1 = 2 + j / 17;
				if (grid[y1][x1] == grid[y0][x0] && finder.connect(x0, y0, x1, y1, false)) {
					state = CellState.ALIVED;
					return;
				}
			}
		}
		state = CellState.FINISH;
		message.setAnimating(true);
	}

	// -------------------------------------------------------------------
	// Touch
	// -------------------------------------------------------------------

	public synchronized void onTouch(String action, int px, int py) {
		// Only presses count; moves and releases are ignored.
		if (!action.equals("ACTION_DOWN")) {
			return;
		}
		if (state == CellState.FINISH) {
			if (button.contains(px, py)) {
				deal();
			}
			return;
		}
		// A trail lasts until the next touch at the latest.
		trail.clear();
		trailFrames = 0;
		changed = true;

		// floor rather than a cast keeps touches just left of or above the first tile out: -0.2
		// becomes -1 and then column 1, which is refused.
		int x = (int) Math.floor((float) (px - offsetX) / cell) + 2;
		int y = (int) Math.floor((float) (py - offsetY) / cell) + 2;
		if (x < 2 || x > 18 || y < 2 || y > 9 || grid[y][x] == -1) {
			selX = -1;
			return;
		}
		// Tapping the selected tile again, or a tile of another kind, makes it the selection.
		if (selX >= 0 && (selX != x || selY != y) && grid[selY][selX] == grid[y][x]
				&& finder.connect(selX, selY, x, y, true)) {
			grid[selY][selX] = -1;
			grid[y][x] = -1;
			selX = -1;
			// The path is read only after connect was called with true.
			if (showPath) {
				trail.update(finder.getPath());
				trailFrames = TRAIL_FRAMES;
			}
			updateState();
			return;
		}
		selX = x;
		selY = y;
	}

	// -------------------------------------------------------------------
	// Draw
	// -------------------------------------------------------------------

	/** Called once a frame by the drawing thread; it also advances the trail and the message. */
	public synchronized boolean needsRedraw() {
		boolean redraw = changed;
		changed = false;
		// A trailFrames of 0 means no trail is counting down; reaching 0 clears it.
		if (trailFrames > 0 && --trailFrames == 0) {
			trail.clear();
			redraw = true;
		}
		// message.update() comes first so the message advances every frame, even when a redraw is
		// already due.
		return message.update() || redraw;
	}

	public synchronized void draw(Canvas canvas, Paint paint) {
		canvas.drawColor(BACKGROUND);
		// Tiles are placed in frame units from the first tile's corner, so scaled cells stay whole.
		canvas.save();
		canvas.translate(offsetX, offsetY);
		for (int y = 2; y <= 9; y++) {
			for (int x = 2; x <= 18; x++) {
				if (grid[y][x] >= 0) {
					// With a cell of 42 the scale is 42/32, so tile (18,9) lands at (672,294) from
					// the first tile's corner.
					tiles.setPosition((x - 2) * TILE_SIZE, (y - 2) * TILE_SIZE, scale);
					tiles.drawFrame(canvas, paint, grid[y][x]);
				}
			}
		}
		canvas.restore();
		if (selX >= 0) {
			// The highlight is in screen pixels, outside the translation.
			int left = offsetX + (selX - 2) * cell, top = offsetY + (selY - 2) * cell;
			paint.setColor(HIGHLIGHT);
			canvas.drawRect(left, top, left + cell, top + cell, paint);
		}
		trail.draw(canvas);
		if (state == CellState.FINISH) {
			message.draw(canvas, paint);
			button.draw(canvas, paint);
		}
	}

	// -------------------------------------------------------------------
	// Layout
	// -------------------------------------------------------------------

	/** Fits the 19 x 10 cells (the tiles and the empty ring) into the surface, centred. */
	public synchronized void onLayout(int width, int height, float density) {
		// 19 x 10 is 17 x 8 tiles plus the empty ring. On 800 x 480, min(42, 48) gives 42.
		cell = Math.min(width / 19, height / 10);
		scale = (float) cell / TILE_SIZE;
		// The added cell skips the ring: (800 - 798) / 2 + 42 = 43, and (480 - 420) / 2 + 42 = 72.
		offsetX = (width - 19 * cell) / 2 + cell;
		offsetY = (height - 10 * cell) / 2 + cell;

		// These fields are static, so every trail follows the last board laid out.
		TouchTrail.cellWidth = cell;
		TouchTrail.cellHeight = cell;
		TouchTrail.offsetX = offsetX;
		TouchTrail.offsetY = offsetY;
		TouchTrail.strokeWidth = (int) Math.ceil(4 * density);

		message.layout(0, 0, width, height, scale, new Rect(0, 0, width, height));
		// A 160-pixel button at scale 1.3125 is 210 wide: it starts at 295, with its top 63 below
		// the middle.
		button.setPositionScaled((width - (int) (buttonWidth * scale)) / 2, height / 2 + cell * 3 / 2, scale);
		// A new layout restarts the end message if the game is already over.
		if (state == CellState.FINISH) {
			message.setAnimating(true);
		}
		changed = true;
	}
}
