/*
 * Checks the organize panel's up, down, delete and end buttons, and the favourite choice in
 * PreferencesActivity, against stored places. It reads order and favourite back from the
 * repository and from the default shared preferences. The local select helper waits until both the
 * shared CurrentState and the list agree on the chosen row, since a selection completes
 * asynchronously and a button pressed earlier would act on the previous row.
 */
package it.velreria.vimar.meteonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import it.velreria.vimar.meteonews.XML.WeatherLocation;
import it.velreria.vimar.meteonews.activities.MainActivity;
import it.velreria.vimar.meteonews.activities.PreferencesActivity;
import it.velreria.vimar.meteonews.navigation.CurrentState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The organize panel and the preferences screen, on places stored from the weather service. */
@RunWith(RobolectricTestRunner.class)
public class OrganizeTest {

	/**
	 * Joins the names in getLocationList's order, which is the order the organize moves rewrite.
	 */
	private static String names() {
		ArrayList<String> names = new ArrayList<>();
		for (WeatherLocation location : MeteoNewsApplication.getWeatherRepo().getLocationList()) {
			names.add(location.getName());
		}
		return String.join(",", names);
	}

	private static String favourite() {
		return MeteoNewsApplication.getWeatherRepo().getFavouriteLocation().getName();
	}

	/**
	 * Both conditions are needed: the selected index can change before currentLocation has been
	 * loaded for that row.
	 */
	private static void select(MainActivity activity, int row) throws Exception {
		Screen.select(activity, row);
		Screen.idleUntil(() -> CurrentState.currentSelectedItem == row && CurrentState.currentLocation != null
				&& CurrentState.currentLocation.getGeoname_id().equals(((WeatherLocation) Screen.list(activity).getAdapter().getItem(row)).getGeoname_id()));
	}

	@Test
	public void organizeMovesDeletesAndEnds() throws Exception {
		Screen.store("3169070", 1, 0);
		Screen.store("3176219", 0, 0);
		Screen.store("3173435", 0, 0);
		MainActivity activity = Screen.launchShowingForecast();
		activity.findViewById(R.id.organizeButton).performClick();

		select(activity, 1);
		// Moving row 1 up makes Genova first, and the first place becomes the favourite, in the
		// table and in the "preferita" preference alike.
		activity.findViewById(R.id.button_up).performClick();
		assertEquals("Genova,Roma,Milano", names());
		assertEquals("Genova", favourite());
		assertEquals("Genova", PreferenceManager.getDefaultSharedPreferences(activity).getString("preferita", null));

		select(activity, 0);
		// Moving row 0 down undoes the swap, so Roma is first and the favourite again.
		activity.findViewById(R.id.button_down).performClick();
		assertEquals("Roma,Genova,Milano", names());
		assertEquals("Roma", favourite());
		assertEquals("Roma", PreferenceManager.getDefaultSharedPreferences(activity).getString("preferita", null));

		select(activity, 0);
		// The favourite cannot be deleted: a toast explains why and the order stays the same.
		activity.findViewById(R.id.button_del).performClick();
		assertEquals("You can not remove the favourite place", ShadowToast.getTextOfLatestToast());
		assertEquals("Roma,Genova,Milano", names());

		select(activity, 2);
		// Deleting the last row leaves two places, and the selection moves to the new last row,
		// index 1.
		activity.findViewById(R.id.button_del).performClick();
		assertEquals("Roma,Genova", names());
		assertEquals(2, Screen.list(activity).getAdapter().getCount());
		Screen.idleUntil(() -> CurrentState.currentSelectedItem == 1);

		// End closes the panel, its buttons leave the hierarchy, and the main pane shows the
		// selected place.
		activity.findViewById(R.id.button_end).performClick();
		assertEquals("Genova", Screen.text(activity, R.id.location));
		assertTrue(activity.findViewById(R.id.button_end) == null);
	}

	@Test
	public void preferencesChooseTheFavouriteThatTheMainScreenFollowsAndOtherMovesKeep() throws Exception {
		Screen.store("3169070", 1, 0);
		Screen.store("3172394", 0, 0);
		Screen.store("3165524", 0, 0);
		MainActivity main = Screen.launchShowingForecast();
		// Robolectric only records this start; the recorded intent is then built into a real
		// PreferencesActivity.
		main.startActivityForResult(new Intent(main, PreferencesActivity.class).putExtra("for_main", true), main.PREFERENCES_REQUEST_CODE);
		Intent started = shadowOf(main).getNextStartedActivity();
		PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, started).setup().get();

		PreferenceScreen root = preferences.getPreferenceScreen();
		// The first preference states the current favourite, the second lists the stored places in
		// list order, and a category holds the version.
		assertEquals("Favourite place is Roma", root.getPreference(0).getTitle().toString());
		ListPreference choice = (ListPreference) root.getPreference(1);
		assertEquals(Arrays.asList("Roma", "Napoli", "Torino"), Arrays.asList(choice.getEntries()));
		assertEquals("Version 1.0", ((PreferenceCategory) root.getPreference(2)).getPreference(0).getTitle().toString());

		// Calls the listener directly, as a choice in the list would, with the geoname id as the
		// new value.
		assertTrue(choice.getOnPreferenceChangeListener().onPreferenceChange(choice, "3165524"));
		assertEquals("Torino", favourite());
		assertEquals("Favourite place is Torino", root.getPreference(0).getTitle().toString());

		preferences.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(preferences).getResultCode());
		// Handing RESULT_OK back to the main activity makes it switch to the new favourite.
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
		Screen.idleUntil(() -> Screen.text(main, R.id.location).equals("Torino"));
		assertEquals("3165524", CurrentState.currentLocation.getGeoname_id());
		assertEquals(3, Screen.list(main).getAdapter().getCount());

		main.findViewById(R.id.organizeButton).performClick();
		select(main, 1);
		// Moving row 1 down reorders only that pair, and the favourite chosen in preferences stays
		// Torino.
		main.findViewById(R.id.button_down).performClick();
		assertEquals("Roma,Torino,Napoli", names());
		assertEquals("Torino", favourite());
	}
}
