/*
 * Hosts the game on a SurfaceView and drives it from a background loop that redraws the GameBoard
 * whenever it reports a change, pacing each pass to at least about 50 ms. Activity lifecycle calls
 * feed it: start loads bitmaps, resume loads game state and launches the thread, pause stops the
 * thread and then saves state, stop recycles the board's resources. Touches reach the board as an
 * action name plus whole-pixel coordinates, and surface size changes pass the new size and screen
 * density to it. The running and surfaceReady flags are volatile because the UI thread writes them
 * while the drawing thread reads them.
 */
package org.garvetra.nikakudori;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private SurfaceHolder  holder;
	private volatile boolean surfaceReady = false;
	private final GameBoard game;
	private Paint          paint         = new Paint();
	private Thread         thread;
	private long           lastFrameTime = 0;
	private volatile boolean running;

	// -------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------

	public GameView(Context context) {
		super(context);

		lastFrameTime = System.currentTimeMillis();

		game = new GameBoard();

		holder = getHolder();
		holder.addCallback(this);
	}

	// -------------------------------------------------------------------
	// Game
	// -------------------------------------------------------------------

	public void restart() {
	}

	public void start(Context appContext) {
		game.loadBitmaps(appContext);
	}

	public void resume(Context appContext) {	// starts the drawing thread
		// The running check keeps a repeated resume from loading state again or starting a second
		// drawing thread.
		if (!running) {
			game.load(appContext);

			running = true;
			thread  = new Thread(this);
			thread.start();
		}
	}

	public void pause(Context appContext) {
		if (running) {
			// Clearing running lets the loop in run finish its current pass and exit; the
			// busy-wait blocks the calling thread until then, so the board is saved only after
			// drawing has stopped.
			running = false;
			// wait for the drawing thread to finish
			while (thread.isAlive()) {
			}
			thread = null;

			game.save(appContext);
		}
	}

	public void stop(Context appContext) {
		game.recycle();
	}

	// -------------------------------------------------------------------
	// Touch
	// -------------------------------------------------------------------

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Actions other than the four below leave the name empty, yet the board is still called
		// with them.
		String action = "";
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			action = "ACTION_DOWN";
			break;
		case MotionEvent.ACTION_UP:
			action = "ACTION_UP";
			break;
		case MotionEvent.ACTION_MOVE:
			action = "ACTION_MOVE";
			break;
		case MotionEvent.ACTION_CANCEL:
			action = "ACTION_CANCEL";
			break;
		}
		// Coordinates are floored to whole pixels, so a touch at 12.7 reaches the board as 12.
		game.onTouch(action,
			(int)Math.floor(event.getX()),
			(int)Math.floor(event.getY()));

		return true;
	}

	// -------------------------------------------------------------------
	// Draw & Update
	// -------------------------------------------------------------------

	@Override
	public void run() {
		while (running) {
			// Drawing waits for surfaceCreated and is skipped while the board reports nothing new,
			// but the frame pacing below still runs on every pass.
			if (surfaceReady && game.needsRedraw()) {
				Canvas canvas = holder.lockCanvas();
				// lockCanvas returns null when the surface is unavailable; continue retries at
				// once, skipping the frame delay.
				if (canvas == null) {
					continue;
				}
				paint.reset();
				paint.setAntiAlias(true);
				game.draw(canvas, paint);

				holder.unlockCanvasAndPost(canvas);
			}

			// lastFrameTime was stamped at the end of the previous pass, so timeDiff is this
			// pass's drawing time; a 20 ms draw sleeps 30 ms, making a pass about 50 ms.
			long currentFrame = System.currentTimeMillis();
			long timeDiff = currentFrame - lastFrameTime;
			if (timeDiff < 50) {
				try {
					Thread.sleep(50 - timeDiff);
				} catch (InterruptedException e) {
				}
			}
			lastFrameTime = System.currentTimeMillis();
		}
	}

	// -------------------------------------------------------------------
	// SurfaceHolder.Callback
	// -------------------------------------------------------------------

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Android calls this at least once after the surface is created and again on each resize,
		// passing the size in pixels alongside the display density.
		game.onLayout(width, height,
					getContext().getResources().getDisplayMetrics().density);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}

}
