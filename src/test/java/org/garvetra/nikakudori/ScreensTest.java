/*
 * Checks the screens around the game: the options menu starts the settings and about activities,
 * the settings screen stores show_path in the default shared preferences that GameBoard reads, and
 * the about screen shows its text. Robolectric builds and sets up each screen, and the test
 * inspects it through its shadows.
 */
package org.garvetra.nikakudori;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Test
	public void menuOpensSettingsAndAbout() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		RoboMenu menu = new RoboMenu(activity);
		// Fills the menu from the activity, so its items can be found by id.
		activity.onCreateOptionsMenu(menu);
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
		assertEquals("About", menu.findItem(R.id.about).getTitle().toString());

		ShadowActivity shadow = shadowOf(activity);
		// clickMenuItem returns true when the activity handles the item; the intent it started is
		// then read from the shadow.
		assertTrue(shadow.clickMenuItem(R.id.action_settings));
		assertEquals(AppPreference.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadow.clickMenuItem(R.id.about));
		assertEquals(AppAbout.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// An item with an id the activity does not handle is declined with false.
		assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(0)));
		controller.pause();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void settingsKeepShowPath() {
		AppPreference activity = Robolectric.buildActivity(AppPreference.class).setup().get();
		CheckBoxPreference showPath = (CheckBoxPreference) activity.findPreference(GameBoard.SHOW_PATH);
		assertEquals("Show path", showPath.getTitle().toString());
		// With nothing stored yet, the box starts checked.
		assertTrue(showPath.isChecked());
		// Clicking the first list row toggles the box, and the framework writes false under
		// show_path.
		shadowOf(activity.getListView()).performItemClick(0);
		// Reading with a default of true shows that the false came from storage.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(GameBoard.SHOW_PATH, true));
	}

	@Test
	public void aboutShowsTheNameAndHowToPlay() {
		AppAbout activity = Robolectric.buildActivity(AppAbout.class).setup().get();
		// The about text is the content frame's first child.
		String text = ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
		assertTrue(text.startsWith("Nikakudori"));
		assertTrue(text.contains("at most two turns"));
	}
}
