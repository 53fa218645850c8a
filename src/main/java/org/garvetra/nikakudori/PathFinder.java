/*
 * Tests whether two board cells can be joined by at most three straight segments through free
 * cells, and can record the corners. connect rebuilds a private grid from the board on each call
 * and traces straight lines out of the start, marking them as targets. It then probes from the end
 * with straight lines, then with findTurn, which steps outward and tries sideways lines at each
 * step.
 */
package org.garvetra.nikakudori;

import android.graphics.Point;

class PathFinder {
	final GameBoard board;
	/**
	 * Cell codes: 0 is free and -1 is blocked. A positive cell is a target a probe may stop on:
	 * one of the two endpoints or a cell traced from the start.
	 */
	private int grid[][] = new int[12][21];
	// 方向 0:上 1:右 2:下 3:左
	private final int dx[] = new int[] { 0, 1, 0, -1 };
	private final int dy[] = new int[] { -1, 0, 1, 0 };
	private Point path[] = new Point[4];  
	
	PathFinder(GameBoard board_) {
		board = board_;
	}
	
	// 往 dir 方向直線前進，遇到正值回傳該點，遇到負值回傳 null；trace_ 為真時把經過的格子標為 1
	private Point traceLine(int x, int y, int dir, boolean trace_) {
		int rx = dx[dir];
		int ry = dy[dir];
		while (true) {
			x += rx;
			y += ry;
			if (grid[y][x] != 0) {
				return (grid[y][x] > 0) ? new Point(x, y) : null;
			}
			if (trace_) {
				grid[y][x] = 1;
			}
		}	
	}
	// 往 dir 方向前進，在每一格試著向兩側轉彎；path_[0] 為終點，path_[1] 為轉點
	private Point[] findTurn(int x, int y, int dir) {
		Point[] path_ = new Point[2];
		int rx = dx[dir];
		int ry = dy[dir];
		
		do {
			// 更新 x, y ，往目標方向前進(找轉點)
			x += rx;
			y += ry;
			// 碰到非空格子
			if (grid[y][x] != 0) {
				if (grid[y][x] > 0) {
					path_[0] = new Point(x, y);
				}
				else {
					path_ = null;
				}
				return path_;
			}
			
			// 往一側轉彎
			int dir2_ = (dir + 1) % 4;
			path_[0] = traceLine(x, y, dir2_, false);
			if (path_[0] != null) {
				path_[1] = new Point(x, y);
				return path_;
			}
			
			// 往另一側轉彎
			dir2_ = (dir2_ + 2) % 4;
			path_[0] = traceLine(x, y, dir2_, false);
			
		} // 一直試，直到轉彎成功為止
		while (path_[0] == null);
		
		path_[1] = new Point(x, y);
		return path_; 
	}
	// 判斷兩點之間是否有路徑相連，removeMode 為真時記錄路徑
	public boolean connect(int x0, int y0, int x1, int y1, boolean removeMode) {
		// 設定 grid 全部的座標狀態
		for (int y = 0; y < 12; y++) {
			for (int x = 0; x < 21; x++) {
				// Board cells holding -1 become free. Everything else blocks until the endpoints
				// are set just below.
				grid[y][x] = (board.grid[y][x] == -1) ? 0 : -1;
			}
		}
		// 設定兩點狀態
		grid[y0][x0] = 1;
		grid[y1][x1] = 1;
		
		if (removeMode) {
			path[0] = new Point(x0, y0); // 重設陣列
			path[1] = path[2] = path[3] = null;
		}
		
		// 先從起點往四個方向畫線(並標記經過的格子)，再從終點往四個方向找這些線
		Point r;
		// All four start lines run before any end line, so the end's probes can stop on traced
		// cells. A hit here is the end itself, giving one straight segment.
		if ((r = traceLine(x0, y0, 0, true)) == null) { // 從 起點 往 0
			if ((r = traceLine(x0, y0, 1, true)) == null) { // 從 起點 往 1
				if ((r = traceLine(x0, y0, 2, true)) == null) { // 從 起點 往 2
					if ((r = traceLine(x0, y0, 3, true)) == null) { // 從 起點 往 3
						if ((r = traceLine(x1, y1, 0, false)) == null) { // 從 終點 往 0
							if ((r = traceLine(x1, y1, 1, false)) == null) { // 從 終點 往 1
								if ((r = traceLine(x1, y1, 2, false)) == null) { // 從 終點 往 2
									if ((r = traceLine(x1, y1, 3, false)) == null) { // 從 終點 往 3
										int dx = x1 - x0;
										int dy = y1 - y0;
										int dir1, dir2, dir3, dir4;
										// dir1~dir4 可以用 dx、dy 計算出來
										if (Math.abs(dx) >= Math.abs(dy)) {
											if (dx > 0) {
												dir1 = 1;
												dir3 = 3;
											}
											else {
												dir1 = 3;
												dir3 = 1;
											}
											if (dy > 0) {
												dir2 = 0;
												dir4 = 2;
											}
											else {
												dir2 = 2;
												dir4 = 0;
											}
										}
										else {
											if (dy > 0) {
												dir1 = 2;
												dir3 = 0;
											}
											else {
												dir1 = 0;
												dir3 = 2;
											}
											if (dx > 0) {
												dir2 = 3;
												dir4 = 1;
											}
											else {
												dir2 = 1;
												dir4 = 3;
											}
										}
										
										// 從終點依序往各方向找轉點
										Point[] turns = findTurn(x1, y1, dir3);
										if (turns == null) {
											turns = findTurn(x1, y1, dir2);
											if (turns == null) {
												turns = findTurn(x1, y1, dir4);
												if (turns == null) {
													turns = findTurn(x1, y1, dir1);
													if (turns == null) {
														return false; // not connected
													}
												}
											}
										}
										
										if (removeMode) {
											// Resulting path: the start, the cell where a sideways
											// line met a start line, the turn cell, then the end.
											path[1] = turns[0];
											if (turns[1] != null) {
												path[2] = turns[1];
												path[3] = new Point(x1, y1);
											}
											else {
												path[2] = new Point(x1, y1);
											}
										}
										return true; // connected
									}
								}
							}
						}
						// 從終點出發的直線碰到起點畫出的線
						if (removeMode) {
							// Here r is a traced cell on a start line, the single corner of a
							// two-segment path.
							path[1] = r;
							path[2] = new Point(x1, y1);
						}
						return true; // connected
					}
				}
			}
		}
		// 從起點出發的直線直接到達終點
		if (removeMode) {
			path[1] = r;
		}
		return true; // connected
	}
	
	/**
	 * Returns the internal array itself. A later removeMode call overwrites it, and unused slots
	 * are null.
	 */
	public Point[] getPath() {
		return path;
	}
	
}
