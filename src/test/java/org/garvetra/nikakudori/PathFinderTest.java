/*
 * Checks PathFinder.connect on hand-laid grids. A line joins two cells through empty cells with at
 * most two turns and may run through the empty ring. getPath returns the corners as four points,
 * with unused ones null. Each test calls clear first, so only the tiles it places can block a
 * line.
 */
package org.garvetra.nikakudori;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathFinderTest {
	private final GameBoard board = new GameBoard();
	private final PathFinder finder = new PathFinder(board);

	/** Empties every cell inside the outer ring; the ring itself stops a walk. */
	static void clear(int[][] grid) {
		for (int y = 0; y < 12; y++) {
			for (int x = 0; x < 21; x++) {
				grid[y][x] = (y == 0 || y == 11 || x == 0 || x == 20) ? GameBoard.EDGE : -1;
			}
		}
	}

	/**
	 * Takes x, y pairs: place(0, 2, 2, 5, 2) puts kind 0 at (2,2) and (5,2), written as
	 * grid[y][x].
	 */
	private void place(int kind, int... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			board.grid[xy[i + 1]][xy[i]] = kind;
		}
	}

	@Test
	public void joinsAStraightLine() {
		clear(board.grid);
		place(0, 2, 2, 5, 2);
		assertTrue(finder.connect(2, 2, 5, 2, true));
		assertArrayEquals(new Point[] { new Point(2, 2), new Point(5, 2), null, null }, finder.getPath());
	}

	@Test
	public void joinsWithOneTurn() {
		clear(board.grid);
		place(0, 3, 3, 6, 5);
		assertTrue(finder.connect(3, 3, 6, 5, true));
		// The turn is at (6,3): the line runs along the first cell's row, then down the column of
		// the second.
		assertArrayEquals(new Point[] { new Point(3, 3), new Point(6, 3), new Point(6, 5), null }, finder.getPath());
	}

	@Test
	public void joinsWithTwoTurnsRoundTheEdge() {
		clear(board.grid);
		place(0, 2, 2, 5, 2);
		place(1, 3, 2, 4, 2, 5, 3, 2, 3);
		assertTrue(finder.connect(2, 2, 5, 2, true));
		// The straight line and both downward routes are blocked, so the line leaves through row
		// 1, the empty ring.
		assertArrayEquals(new Point[] { new Point(2, 2), new Point(2, 1), new Point(5, 1), new Point(5, 2) },
				finder.getPath());
	}

	@Test
	public void refusesAPairThatNeedsThreeTurns() {
		clear(board.grid);
		place(0, 7, 5, 8, 6);
		place(1, 8, 5, 7, 6);
		// Each pair's one-turn corners hold the other pair's tiles, which also block every
		// two-turn route, so neither pair joins.
		assertFalse(finder.connect(7, 5, 8, 6, false));
		assertFalse(finder.connect(8, 5, 7, 6, false));
	}
}
