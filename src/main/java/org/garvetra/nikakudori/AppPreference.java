package org.garvetra.nikakudori;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Screen that shows the settings; the framework keeps them in the default shared preferences.
 */
public class AppPreference extends PreferenceActivity {
	/**
	 * addPreferencesFromResource is deprecated on this class; its keys include show_path, which
	 * GameBoard reads.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
