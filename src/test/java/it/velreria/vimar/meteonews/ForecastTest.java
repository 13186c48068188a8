/*
 * Drives MainActivity end to end under Robolectric against the local weather service that Screen
 * starts, checking what reaches the screen, the SQLite tables and the shared preferences. Each
 * test launches through Screen, which resets CurrentState and waits for the first start to settle,
 * then acts by clicks and list selections. It polls with Screen.idleUntil while the app's worker
 * threads answer. Several tests point the public URL fields of Constants at servers made by
 * Screen.serve, to watch the requests, slow them down or make them fail.
 */
package it.velreria.vimar.meteonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import it.velreria.vimar.meteonews.XML.ForecastInformation;
import it.velreria.vimar.meteonews.XML.WeatherLocation;
import it.velreria.vimar.meteonews.activities.MainActivity;
import it.velreria.vimar.meteonews.databases.WeatherRepository;
import it.velreria.vimar.meteonews.dialogs.SearchDialog_old;
import it.velreria.vimar.meteonews.navigation.CurrentState;
import it.velreria.vimar.meteonews.utils.Constants;
import it.velreria.vimar.meteonews.utils.GenericUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The forecast jobs, through MainActivity and the weather service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForecastTest {

	/**
	 * Goes through the application's static accessor, so the tests read the same database the
	 * activity writes.
	 */
	private static WeatherRepository repo() {
		return MeteoNewsApplication.getWeatherRepo();
	}

	@Test
	public void firstStartStoresAndShowsTheCountrysFavourite() throws Exception {
		// Nothing is stored beforehand, so the first start itself must fetch and store the
		// favourite, and every assertion below reads what the app wrote.
		MainActivity activity = Screen.launchShowingForecast();
		WeatherLocation favourite = repo().getFavouriteLocation();
		assertEquals("3169070", favourite.getGeoname_id());
		// Reads the flag straight from the table, so the check does not depend on
		// getFavouriteLocation's own query.
		assertEquals(1, DatabaseUtils.longForQuery(repo().getRepository(),
				"SELECT favourite_flag FROM LocationTable WHERE geoname_id = ?", new String[] { "3169070" }));
		assertEquals("Roma", PreferenceManager.getDefaultSharedPreferences(activity).getString("preferita", null));
		assertEquals(1, Screen.list(activity).getAdapter().getCount());
		assertEquals("Roma", Screen.text(activity, R.id.location));
		assertTrue(Screen.text(activity, R.id.temperatura).endsWith("°C"));
		// The centre strip holds one child view per forecast day, six here.
		assertEquals(6, ((ViewGroup) activity.findViewById(R.id.center_container)).getChildCount());
		// The header text is set asynchronously, so the test waits for its updated form before
		// comparing it with last_update formatted by formatter4Gui.
		Screen.idleUntil(() -> Screen.header(activity).startsWith("Updated at "));
		assertEquals("Updated at " + Constants.formatter4Gui.format(favourite.getLast_update().getTime()), Screen.header(activity));
	}

	@Test
	public void aFavouriteTheFirstStartCouldNotStoreIsFetchedOffTheMainThread() throws Exception {
		// The handler runs on the server's thread, so it samples the main thread's stack to learn
		// whether the main thread is inside the download call at that moment.
		Thread main = Looper.getMainLooper().getThread();
		List<Boolean> onMainThread = Collections.synchronizedList(new ArrayList<>());
		// A bare forecast element answers every request, so the favourite is fetched twice, as the
		// assertion's message names the two fetches.
		byte[] noForecast = "<forecast/>".getBytes(StandardCharsets.UTF_8);
		Constants.HTTP_TODAY_FORECAST_URL = Screen.serve(exchange -> {
			onMainThread.add(Arrays.toString(main.getStackTrace()).contains("getXmlStringFromXmlUrl"));
			Screen.answer(exchange, 200, noForecast, noForecast.length);
		});
		Screen.launch(MainActivity.class, new Intent());
		// Stops once two requests have arrived; a false result here means the second fetch never
		// came within the polling bound.
		assertTrue(Screen.idleUntil(() -> onMainThread.size() == 2));
		assertEquals("the seed's fetch, then the favourite's", Arrays.asList(false, false), onMainThread);
	}

	@Test
	public void intentExtrasSetCountryLimitAndParams() throws Exception {
		// The limit arrives with spaces around it and still reads as 7. Cumulation 6 splits a day
		// of 24 hours into 24 / 6 = 4 periods, the count the last assertion checks, and country DE
		// makes Berlin the favourite.
		Intent intent = new Intent().putExtra("country", "DE").putExtra("forecast_limit", " 7 ")
				.putExtra("http_today_forecast_url_params_premium", "?days=1&amp;cumulation=6");
		MainActivity activity = Screen.launch(MainActivity.class, intent);
		Screen.idleUntil(() -> Screen.text(activity, R.id.location).length() > 0);
		assertEquals("Berlin", Screen.text(activity, R.id.location));
		assertEquals(7, Constants.FORECAST_LIMIT);
		assertEquals("6-hour periods of one day", 4, repo().getLocation("2950159").getTodayForecastInfos().size());
	}

	@Test
	public void selectingAPlaceRefetchesOnlyDataOlderThanAnHour() throws Exception {
		// Rows follow insertion order: the favourite updated now, then places updated 120, 10 and
		// 120 minutes ago.
		Screen.store("3169070", 1, 0);
		Screen.store("3176219", 0, 120);
		WeatherLocation milano = Screen.store("3173435", 0, 10);
		Screen.store("2657896", 0, 120);
		MainActivity activity = Screen.launchShowingForecast();

		Screen.select(activity, 1);
		// Row 1 is 120 minutes old, past the hour, so a refetch starts and the header first shows
		// the updating text.
		assertTrue(Screen.idleUntil(() -> Screen.header(activity).equals("Updating…")));
		Screen.idleUntil(() -> Screen.header(activity).startsWith("Updated at "));
		assertEquals("Genova", Screen.text(activity, R.id.location));
		// The refetch rewrote last_update, so it is now less than a minute old.
		assertTrue(System.currentTimeMillis() - repo().getLocation("3176219", false).getLast_update().getTimeInMillis() < 60000);

		Screen.select(activity, 2);
		Screen.idleUntil(() -> Screen.text(activity, R.id.location).equals("Milano"));
		// Ten minutes is under the hour, so nothing is fetched and the header shows the stored
		// time unchanged.
		assertEquals("Updated at " + Constants.formatter4Gui.format(milano.getLast_update().getTime()), Screen.header(activity));

		// The assertion expects this address to give no answer, so the refetch of the third row,
		// also two hours old, must end in the connection problem header.
		Constants.HTTP_TODAY_FORECAST_URL = "http://localhost:9/forecast/";
		Screen.select(activity, 3);
		assertTrue(Screen.idleUntil(() -> Screen.header(activity).equals("Connection problem")));
	}

	@Test
	public void aDayOfTheStripShowsItsValuesAndTheFirstDayTheObservation() throws Exception {
		Screen.store("3176219", 1, 0);
		// Set between the two stores, so only the second place is stored without an observation.
		Constants.HTTP_GEONAME_OBSERVE_URL = "http://localhost:9/observation/";
		Screen.store("3173435", 0, 0);
		MainActivity activity = Screen.launchShowingForecast();
		WeatherLocation genova = repo().getLocation("3176219");
		assertEquals("Temperature: " + genova.getNow().getTemp() + " °C", Screen.text(activity, R.id.temperatura));
		// The observation supplies the sea temperature, which appears only while the first day is
		// shown.
		assertEquals("Sea 15.5°C", Screen.text(activity, R.id.sea));

		((ViewGroup) activity.findViewById(R.id.center_container)).getChildAt(1).performClick();
		// Index 1 of getForecastInfos is the day whose strip view, also at index 1, was clicked.
		ForecastInformation day = genova.getForecastInfos().get(1);
		assertEquals("Min " + day.getTemp_min() + " °C", Screen.text(activity, R.id.temperaturaMin));
		assertEquals("Max " + day.getTemp_max() + " °C", Screen.text(activity, R.id.temperaturaMax));
		assertEquals("Precipitation: " + day.getPrecip_rangemin() + "/" + day.getPrecip_rangemax() + " mm", Screen.text(activity, R.id.precipitation));
		assertEquals("Sunshine: " + day.getSun_prob() + " %", Screen.text(activity, R.id.sunshine));
		assertEquals("UV: " + day.getUv(), Screen.text(activity, R.id.uv));
		assertEquals("Wind: " + day.getWindforce() + " km/h", Screen.text(activity, R.id.windDesc));
		assertEquals("Humidity: " + day.getHum() + " %", Screen.text(activity, R.id.humidity));
		// The sea line is hidden for any day after the first.
		assertEquals(View.GONE, activity.findViewById(R.id.sea).getVisibility());

		Screen.select(activity, 1);
		Screen.idleUntil(() -> Screen.text(activity, R.id.location).equals("Milano"));
		// Milano has no observation, so its first day shows the forecast's own minimum and maximum
		// instead.
		ForecastInformation today = repo().getLocation("3173435").getForecastInfos().get(0);
		assertEquals("today without an observation shows its forecast", "Min " + today.getTemp_min() + " °C", Screen.text(activity, R.id.temperaturaMin));
		assertEquals("Max " + today.getTemp_max() + " °C", Screen.text(activity, R.id.temperaturaMax));
	}

	@Test
	public void the24hButtonShowsStoresAndClosesTheDaysRows() throws Exception {
		MainActivity activity = Screen.launchShowingForecast();
		activity.findViewById(R.id.button24h).performClick();
		View details = activity.findViewById(R.id.weatherDetails);
		// The detail rows are built after a fetch, so the test waits until the first of them
		// exists.
		assertTrue(Screen.idleUntil(() -> activity.findViewById(R.id.btitle_0) != null));
		ForecastInformation today = repo().getLocation("3169070").getForecastInfos().get(0);
		ArrayList<ForecastInformation> rows = repo().getForecastDetails("3169070", today.getId());
		// Eight three-hour rows for the day, titled from 03:00, each with its own id suffix 0 to
		// 7.
		assertEquals(8, rows.size());
		assertEquals("03:00", Screen.text(activity, R.id.btitle_0));
		assertEquals(rows.get(7).getTemp() + " °C", Screen.text(activity, R.id.btemp_7));
		assertEquals(rows.get(0).getHum() + " %", Screen.text(activity, R.id.humidity_0));
		assertNotNull(((ImageView) activity.findViewById(R.id.windArrow_0)).getDrawable());
		assertEquals(View.GONE, activity.findViewById(R.id.weatherDescriptions).getVisibility());

		// A second press closes the rows and brings the weather descriptions back.
		activity.findViewById(R.id.button24h).performClick();
		assertEquals(View.GONE, details.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.weatherDescriptions).getVisibility());

		// a day chosen again while another day's rows still load: its rows show once
		List<String> asked = Collections.synchronizedList(new ArrayList<>());
		// Every request is passed on to the weather service after a 1.5 s pause, so day 1's rows
		// are still loading when day 0 is chosen.
		Constants.HTTP_FORES_CUMULATION_URL = Screen.serve(exchange -> {
			asked.add(exchange.getRequestURI().toString());
			try (InputStream standIn = new URL("http://localhost:8089" + exchange.getRequestURI()).openStream()) {
				Thread.sleep(1500);
				byte[] body = standIn.readAllBytes();
				Screen.answer(exchange, 200, body, body.length);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}) + "forecast/";
		ViewGroup days = (ViewGroup) activity.findViewById(R.id.center_container);
		days.getChildAt(1).performClick();
		activity.findViewById(R.id.button24h).performClick();
		// Waits until day 1's request is in flight before switching to day 0.
		assertTrue(Screen.idleUntil(() -> asked.size() == 1));
		days.getChildAt(0).performClick();
		assertTrue(Screen.idleUntil(() -> activity.findViewById(R.id.btitle_0) != null));
		// Day 0's rows show first; the sleep lets the delayed day 1 answer arrive, and idling the
		// looper runs whatever it posts. The checks then prove that this answer added no second
		// block and left day 0's values in place.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((ViewGroup) details).getChildCount());
		assertEquals(rows.get(7).getTemp() + " °C", Screen.text(activity, R.id.btemp_7));
	}

	/** Types a name in the open search dialog, searches and waits for the results. */
	private static ListView search(Dialog dialog, String name) throws Exception {
		((EditText) dialog.findViewById(101)).setText(name);
		// The field with id 101 is read as an EditText and the view with id 103 starts the search.
		dialog.findViewById(103).performClick();
		// The results list has no id of its own: the loop keeps the last ListView among the
		// children of the parent of view 100.
		ViewGroup main = (ViewGroup) dialog.findViewById(100).getParent();
		ListView results = null;
		for (int i = 0; i < main.getChildCount(); i++) {
			results = main.getChildAt(i) instanceof ListView ? (ListView) main.getChildAt(i) : results;
		}
		// Copied to an effectively final local so the lambda can read it.
		ListView found = results;
		// Waits for an adapter and at least one laid-out row, which a single "No results" row also
		// satisfies.
		Screen.idleUntil(() -> found.getAdapter() != null && found.getChildCount() > 0);
		return results;
	}

	@Test
	public void addingAPlaceSearchesStoresAndSelectsIt() throws Exception {
		MainActivity activity = Screen.launchShowingForecast();
		activity.findViewById(R.id.addButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(101)).setText("  ");
		dialog.findViewById(103).performClick();
		assertTrue("a blank name searches nothing", dialog.findViewById(101).isEnabled());

		assertEquals("No results\n", Screen.texts(search(dialog, "zzz").getChildAt(0)));
		ListView results = search(dialog, "ber");
		assertEquals("BERN\nCountry: CH State: Bern\n", Screen.texts(results.getChildAt(0)));
		// Picking row 1 of the results stores that place and selects it, so the left list grows to
		// two.
		results.performItemClick(results.getChildAt(1), 1, 1);
		assertTrue(!dialog.isShowing());
		Screen.idleUntil(() -> Screen.text(activity, R.id.location).equals("Berlin"));
		assertEquals(2, Screen.list(activity).getAdapter().getCount());
		assertEquals("2950159", CurrentState.currentLocation.getGeoname_id());

		activity.findViewById(R.id.addButton).performClick();
		dialog = ShadowDialog.getLatestDialog();
		// Picking a place that is already stored updates its row, so the count stays two and the
		// favourite is unchanged.
		results = search(dialog, "rom");
		results.performItemClick(results.getChildAt(0), 0, 0);
		Screen.idleUntil(() -> Screen.text(activity, R.id.location).equals("Roma"));
		assertEquals("a stored place is updated", 2, repo().getLocationList().size());
		assertEquals("3169070", repo().getFavouriteLocation().getGeoname_id());
	}

	@Test
	public void theOldSearchDialogHandsOnThePickedPlace() throws Exception {
		MainActivity activity = Screen.launch(MainActivity.class, new Intent());
		// A one-slot array lets the listener lambda hand the picked place back to the test.
		WeatherLocation[] picked = new WeatherLocation[1];
		SearchDialog_old dialog = new SearchDialog_old(activity, repo());
		dialog.setOnSearchEventListener(location -> picked[0] = location);
		dialog.show();
		ListView results = search(dialog, "gen");
		assertEquals("GENOVA\nCountry: IT State: Liguria\n", Screen.texts(results.getChildAt(0)));
		results.performItemClick(results.getChildAt(0), 0, 0);
		assertEquals("3176219", picked[0].getGeoname_id());
	}

	@Test
	public void aPlaceTheServiceAnswersWithAnErrorShowsTheErrorView() throws Exception {
		MainActivity activity = Screen.launchShowingForecast();
		activity.findViewById(R.id.addButton).performClick();
		ListView results = search(ShadowDialog.getLatestDialog(), "atlant");
		results.performItemClick(results.getChildAt(0), 0, 0);
		// View 103 appears only when the error view replaces the forecast pane.
		assertTrue(Screen.idleUntil(() -> activity.findViewById(103) != null));
		// The 404 answer is kept on the stored place as its error code.
		assertEquals("404", repo().getLocation("9999999", false).getErrorCode());
		assertEquals("No forecast for this place\n", Screen.texts(activity.findViewById(103)));
	}

	@Test
	public void aFahrenheitSettingRedrawsThePaneOnResume() throws Exception {
		ActivityController<MainActivity> controller = Screen.start(MainActivity.class, new Intent());
		MainActivity activity = controller.get();
		Screen.idleUntil(() -> Screen.text(activity, R.id.location).length() > 0);
		// The unit is changed while the activity is paused, so resuming is the step that must
		// notice it and redraw the pane.
		controller.pause();
		RuntimeEnvironment.getApplication().getSharedPreferences("panel", 0).edit().putString("TEMPERATURE", "F").commit();
		controller.resume();
		Screen.idleUntil(() -> Screen.text(activity, R.id.temperatura).endsWith("°F"));
		WeatherLocation roma = repo().getLocation("3169070");
		assertEquals("Temperature: " + GenericUtils.fromCelsiusToFahrenheit(roma.getNow().getTemp()) + " °F", Screen.text(activity, R.id.temperatura));
		String strip = Screen.texts(activity.findViewById(R.id.center_container));
		// The strip, the main temperature and the 24-hour rows must all switch to the converted
		// value.
		assertTrue(strip, strip.contains("Max " + GenericUtils.fromCelsiusToFahrenheit(roma.getForecastInfos().get(0).getTemp_max()) + "°F"));
		activity.findViewById(R.id.button24h).performClick();
		Screen.idleUntil(() -> activity.findViewById(R.id.btemp_0) != null);
		assertTrue(Screen.text(activity, R.id.btemp_0).endsWith(" °F"));
	}
}
