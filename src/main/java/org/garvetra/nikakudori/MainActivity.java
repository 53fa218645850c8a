/*
 * Runs the game as a single GameView without a title bar, forwarding each activity lifecycle step
 * to the matching GameView method with the application context. The options menu opens the
 * preference screen or the about screen. Lifecycle steps are logged only when the installed
 * package is marked debuggable, which is checked once in onCreate.
 */
package org.garvetra.nikakudori;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

public class MainActivity extends Activity {
	private GameView gameView;
	private boolean  debuggable;

	private boolean isDebuggable() {
		boolean result = false;

		// The debuggable flag comes from this package's own application info; if the lookup fails,
		// the app is treated as not debuggable.
		PackageManager pm = getPackageManager();
		ApplicationInfo appInfo;
		try {
			appInfo = pm.getApplicationInfo(getPackageName(), 0);
		} catch (final NameNotFoundException e) {
			return result;
		}
		if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
			result = true;
		}

		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be dropped before setContentView, since requesting a window feature
		// after content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		debuggable = isDebuggable();
		if (debuggable)
			Log.v("nikakudori", "onCreate");
		gameView = new GameView(this);
		setContentView(gameView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_settings:
			startActivity(new Intent(MainActivity.this, AppPreference.class));
			break;
		case R.id.about:
			startActivity(new Intent(MainActivity.this, AppAbout.class));
			break;
		default:
			// Returning false for unknown items leaves them to the framework's default handling.
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public void onPause() {
		if (debuggable)
			Log.v("nikakudori", "onPause");
		// Pausing stops the drawing thread and saves the game; onResume's call below reloads the
		// state and restarts the thread.
		if (gameView != null)
			gameView.pause(getApplicationContext());
		super.onPause();
	}

	@Override
	public void onRestart() {
		if (debuggable)
			Log.v("nikakudori", "onRestart");
		if (gameView != null)
			gameView.restart();
		super.onRestart();
	}

	@Override
	public void onResume() {
		if (debuggable)
			Log.v("nikakudori", "onResume");
		if (gameView != null)
			gameView.resume(getApplicationContext());
		super.onResume();
	}

	@Override
	public void onStart() {
		if (debuggable)
			Log.v("nikakudori", "onStart");
		if (gameView != null)
			gameView.start(getApplicationContext());
		super.onStart();
	}

	@Override
	public void onStop() {
		if (debuggable)
			Log.v("nikakudori", "onStop");
		if (gameView != null)
			gameView.stop(getApplicationContext());
		super.onStop();
	}

}
