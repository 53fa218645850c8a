/*
 * Shows the about screen by inflating the about layout when the activity is created.
 */
package org.garvetra.nikakudori;

import android.app.Activity;
import android.os.Bundle;

public class AppAbout extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
