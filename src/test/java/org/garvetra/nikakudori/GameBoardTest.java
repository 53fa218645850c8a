/*
 * Drives the game end to end in Robolectric. Each test launches MainActivity and replaces
 * GameView's surface holder with a proxy that hands out bitmap-backed canvases. It reaches the
 * board through GameView's private field, lays tiles straight into board.grid and presses cells
 * through dispatchTouchEvent. It then checks the grid, the state, and the draw calls that
 * Robolectric's canvas shadow records, either from frames the drawing thread posts or from
 * drawn(), which calls draw directly. launch must run before any other helper, since each of them
 * uses view or board.
 */
package org.garvetra.nikakudori;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The game played through MainActivity and its GameView. On an 800 x 480 surface a cell is 42
 * pixels and the first tile's corner is at (43, 72).
 */
@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {
	private ActivityController<MainActivity> controller;
	private GameView view;
	private GameBoard board;
	private final Screen screen = new Screen();
	/**
	 * A proxy that sends every SurfaceHolder call to screen, so the drawing thread draws into
	 * plain bitmaps the test can read.
	 */
	private final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
			GameBoardTest.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class }, screen);

	/** The surface: the drawing thread gets a fresh canvas each frame, kept once posted. */
	private static class Screen implements InvocationHandler {
		/**
		 * One permit per posted frame, so each nextFrame consumes exactly one, and a timed
		 * tryAcquire that fails shows that no frame was posted.
		 */
		final Semaphore frames = new Semaphore(0);
		volatile Canvas posted;

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			if (method.getName().equals("lockCanvas")) {
				// A new 800 x 480 bitmap on every lock matches the size launch passes to
				// surfaceChanged, so no frame carries draw calls from the one before.
				return new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
			}
			if (method.getName().equals("unlockCanvasAndPost")) {
				posted = (Canvas) args[0];
				frames.release();
			}
			// Every other holder call does nothing.
			return null;
		}

		String nextFrame() throws InterruptedException {
			// Waits up to ten seconds for the drawing thread, then returns the shadow's text
			// record of that frame's draw calls.
			assertTrue(frames.tryAcquire(10, TimeUnit.SECONDS));
			return shadowOf(posted).getDescription();
		}
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private void launch() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The view is the first child of the content frame; its private game and holder fields are
		// reached by reflection.
		view = (GameView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		board = (GameBoard) field(GameView.class, "game").get(view);
		// The holder is swapped before surfaceChanged, so the 800 x 480 size and the frames drawn
		// after it go through screen.
		field(GameView.class, "holder").set(view, holder);
		view.surfaceChanged(holder, 0, 800, 480);
	}

	@After
	public void stopDrawing() {
		// Runs after every test; where a test launches twice, it pauses the second activity,
		// because the first one has already been destroyed.
		controller.pause();
	}

	/**
	 * Presses the centre of tile cell (x, y): (5, 2) gives 43 + 3 x 42 + 21 = 190 and 72 + 21 =
	 * 93, which onTouch maps back as floor(147 / 42) + 2 = 5 and floor(21 / 42) + 2 = 2.
	 */
	private void touch(int x, int y) {
		// The view keeps the press, so the move and release that follow reach the board too.
		assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 43 + (x - 2) * 42 + 21, 72 + (y - 2) * 42 + 21, 0)));
	}

	private Canvas drawn() {
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		// Draws on the test thread into a canvas of its own, so the check does not wait for the
		// drawing thread.
		board.draw(canvas, new Paint());
		return canvas;
	}

	private static int count(String text, String part) {
		// The -1 limit keeps trailing empty pieces, so n matches always give n + 1 pieces; part is
		// a regular expression, and the plain strings used here match as written.
		return text.split(part, -1).length - 1;
	}

	private int tilesLeft() {
		int tiles = 0;
		// Counts every cell of all 12 rows, rings included; the rings hold only -1 and EDGE, so
		// they add nothing.
		for (int[] row : board.grid) {
			for (int cell : row) {
				tiles += (cell >= 0) ? 1 : 0;
			}
		}
		return tiles;
	}

	/** Kind 0 at (2,2) and (5,2) joins round the top edge; kind 1 lies between and beside them. */
	private void layPairs() {
		PathFinderTest.clear(board.grid);
		board.grid[2][2] = board.grid[2][5] = 0;
		// Kind 1 at (3,2) and (4,2) blocks the straight line, and at (2,3) and (5,3) it blocks the
		// downward routes, so the two-turn route runs along row 1; the adjacent kind-1 pair stays
		// joinable after the take.
		board.grid[2][3] = board.grid[2][4] = board.grid[3][2] = board.grid[3][5] = 1;
	}

	@Test
	public void startDealsAndDrawsTheBoard() throws Exception {
		launch();
		int[] kinds = new int[GameBoard.KINDS];
		for (int y = 2; y <= 9; y++) {
			for (int x = 2; x <= 18; x++) {
				// Only rows 2..9 and columns 2..18 are read: each kind must appear exactly four
				// times, 34 x 4 = 136 tiles.
				kinds[board.grid[y][x]]++;
			}
		}
		for (int kind : kinds) {
			assertEquals(4, kind);
		}
		// (1,1) lies in the empty ring around the tiles.
		assertEquals(-1, board.grid[1][1]);
		assertEquals(CellState.ALIVED, board.state);

		view.surfaceCreated(holder);
		String frame = screen.nextFrame();
		// One drawing call per tile, so all 136 tiles are drawn.
		assertEquals(136, count(frame, "drawable/tiles at"));
		// The last tile, column 18 of row 9, sits at (18 - 2) x 42 = 672 and (9 - 2) x 42 = 294
		// from the first tile's corner, drawn 42 pixels square.
		assertTrue(frame.contains("drawable/tiles at (672,294) with height=42 and width=42"));
		// Nothing changed since, so the thread draws no more.
		assertFalse(screen.frames.tryAcquire(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void takesAJoinedPairAndShowsItsPath() throws Exception {
		launch();
		layPairs();
		touch(2, 2);
		touch(3, 2);	// another kind: refused, and now the selection
		// The one rectangle is the selection highlight.
		assertEquals(1, shadowOf(drawn()).getRectPaintHistoryCount());
		// (5,2) is kind 0 but the selection holds kind 1, so (5,2) becomes the selection; pressing
		// (2,2) then joins the pair round the top edge.
		touch(5, 2);
		touch(2, 2);
		assertEquals(-1, board.grid[2][2]);
		assertEquals(-1, board.grid[2][5]);
		// Only the four kind-1 tiles are left.
		assertEquals(4, tilesLeft());
		// The one path is the trail of the take, shown because show_path was never set and
		// defaults to true.
		assertEquals(1, shadowOf(drawn()).getPathPaintHistoryCount());
		// The kind-1 tiles at (3,2) and (4,2) still join, so the game goes on.
		assertEquals(CellState.ALIVED, board.state);

		touch(10, 5);	// an empty cell clears the selection and the path
		Canvas canvas = drawn();
		assertEquals(0, shadowOf(canvas).getPathPaintHistoryCount());
		assertEquals(0, shadowOf(canvas).getRectPaintHistoryCount());
	}

	@Test
	public void showPathOffTakesAPairWithoutItsPath() throws Exception {
		// GameBoard.load reads this setting, so it must be stored before the launch.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(GameBoard.SHOW_PATH, false).commit();
		launch();
		layPairs();
		touch(2, 2);
		touch(5, 2);
		assertEquals(4, tilesLeft());
		assertEquals(0, shadowOf(drawn()).getPathPaintHistoryCount());
	}

	@Test
	public void endsWhenNoPairCanBeJoinedAndDealsANewBoard() throws Exception {
		launch();
		PathFinderTest.clear(board.grid);
		board.grid[5][7] = board.grid[6][8] = 0;	// crossed pairs: each needs three turns
		board.grid[5][8] = board.grid[6][7] = 1;
		// Taking this adjacent kind-2 pair leaves only the crossed pairs, so updateState finds no
		// pair it can join.
		board.grid[2][2] = board.grid[2][3] = 2;
		touch(2, 2);
		touch(3, 2);
		assertEquals(CellState.FINISH, board.state);
		String frame = shadowOf(drawn()).getDescription();
		assertTrue(frame.contains("drawable/message at (243,209)"));	// centred on the screen
		assertTrue(frame.contains("drawable/new_game"));

		touch(7, 5);	// only the button counts now
		// The press on a tile took nothing; the four crossed tiles are still there.
		assertEquals(4, tilesLeft());
		// The 160 x 40 button, scaled by 42/32, lies centred below the middle: (295,303) to (505,355).
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 330, 0));
		// A fresh deal fills all 136 cells again.
		assertEquals(136, tilesLeft());
		assertEquals(CellState.ALIVED, board.state);
	}

	@Test
	public void keepsTheGameInANewProcess() throws Exception {
		launch();
		layPairs();
		touch(2, 2);
		touch(5, 2);
		int[][] grid = board.grid.clone();
		// The second launch builds a new activity, view and board; the grid and state left by the
		// take must come back unchanged.
		controller.pause().stop().destroy();

		launch();
		assertArrayEquals(grid, board.grid);
		assertEquals(CellState.ALIVED, board.state);
	}

	@Test
	public void releasesTheBitmapsAndDrawsAgainOnReturn() throws Exception {
		launch();
		view.surfaceCreated(holder);
		String before = screen.nextFrame();
		controller.pause();
		view.surfaceDestroyed(holder);
		controller.stop();
		// Once the activity stops and the surface is gone, the tile sheet is recycled.
		assertTrue(((Bitmap) field(GameBoard.class, "sheet").get(board)).isRecycled());

		controller.restart().resume();
		// Coming back loads the bitmaps again.
		assertFalse(((Bitmap) field(GameBoard.class, "sheet").get(board)).isRecycled());
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, 0, 800, 480);
		// The first frame after the return must match the first frame before it, call for call.
		assertEquals(before, screen.nextFrame());
	}
}
