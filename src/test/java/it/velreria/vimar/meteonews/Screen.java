/*
 * Gives the tests one way to launch the app and watch it. It starts the weather service from
 * stubs/weather, opens short-lived HTTP servers on the loopback interface, stores places as the
 * app would, and reads the left list, its header and visible texts. Launching resets the static
 * CurrentState before building the activity. start and idleUntil then pump the Robolectric main
 * looper while the app's own threads and the servers run in real time, so every condition is
 * polled rather than assumed.
 */
package it.velreria.vimar.meteonews;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import it.velreria.vimar.meteonews.XML.WeatherLocation;
import it.velreria.vimar.meteonews.XML.WeatherProcessor;
import it.velreria.vimar.meteonews.activities.MainActivity;
import it.velreria.vimar.meteonews.layouts.UpdateProgressLayout;
import it.velreria.vimar.meteonews.navigation.CurrentState;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import weatherservice.WeatherService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the host does for the app under Robolectric: the weather service, the main looper, the screen's texts. */
public class Screen {

	public static void startWeatherService() throws IOException {
		// Called before each launch and each store, since both need the service to answer.
		WeatherService.startIfDown(Path.of("stubs/weather"));
	}

	/** A server on a free local port that answers every request through the handler; its base URL. */
	public static String serve(HttpHandler handler) throws IOException {
		// Port 0 lets the system pick a free port, read back below; a backlog of 0 takes the
		// system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", handler);
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/** Answers with that status and body; length 0 sends the body chunked, with no length. */
	public static void answer(HttpExchange exchange, int status, byte[] body, int length) throws IOException {
		// A positive length fixes the size, so the body written next must match it exactly.
		exchange.sendResponseHeaders(status, length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A server that answers every request with that body; its base URL. */
	public static String serve(String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		return serve(exchange -> answer(exchange, 200, bytes, bytes.length));
	}

	/**
	 * Starts the activity as Android does, after the weather service, with the app's shared state as
	 * a new process has it, and waits until its first start has built the left list and, where the
	 * list has a place, shown the favourite: its threads then post nothing into the next test.
	 */
	public static <T extends MainActivity> ActivityController<T> start(Class<T> activity, Intent intent) throws Exception {
		startWeatherService();
		// These statics outlive a single activity, so they are reset to what a fresh process would
		// have.
		CurrentState.currentSelectedItem = -1;
		CurrentState.currentLocation = null;
		CurrentState.CURENT_TEMPERATURE_FORMAT = "C";
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
		// The list is the third child of LeftContainer, so more than two children means it exists;
		// after that, either the list is empty or a place name is shown.
		idleUntil(() -> ((ViewGroup) controller.get().findViewById(R.id.LeftContainer)).getChildCount() > 2
				&& (list(controller.get()).getAdapter().getCount() == 0 || text(controller.get(), R.id.location).length() > 0));
		return controller;
	}

	public static <T extends MainActivity> T launch(Class<T> activity, Intent intent) throws Exception {
		return start(activity, intent).get();
	}

	public static MainActivity launchShowingForecast() throws Exception {
		MainActivity activity = launch(MainActivity.class, new Intent());
		idleUntil(() -> text(activity, R.id.location).length() > 0);
		return activity;
	}

	/** Stores a place from the weather service, as the app does, last updated that many minutes ago. */
	public static WeatherLocation store(String geonameId, int favouriteFlag, int minutesAgo) throws IOException {
		startWeatherService();
		WeatherLocation location = WeatherProcessor.getLocationAndForecast(geonameId);
		location.setFavouriteFlag(favouriteFlag);
		GregorianCalendar lastUpdate = new GregorianCalendar();
		// minutesAgo is subtracted, so 120 marks the place as two hours old, past the one-hour
		// refetch age.
		lastUpdate.add(Calendar.MINUTE, -minutesAgo);
		location.setLast_update(lastUpdate);
		MeteoNewsApplication.getWeatherRepo().insertLocation(location);
		return location;
	}

	/** The left list of places. */
	public static ListView list(MainActivity activity) {
		// Index 2 of LeftContainer; header reads the child at index 1.
		return (ListView) ((ViewGroup) activity.findViewById(R.id.LeftContainer)).getChildAt(2);
	}

	/** Selects the place in that row of the left list, as a touch does. */
	public static void select(MainActivity activity, int row) {
		ListView list = list(activity);
		// performItemClick needs the child view, so the row must already be laid out; the row
		// number is passed as both position and id.
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/** The changing text of the left list's header ("updating", "updated at", ...). */
	public static String header(MainActivity activity) {
		return ((UpdateProgressLayout) ((ViewGroup) activity.findViewById(R.id.LeftContainer)).getChildAt(1)).getTextView().getText().toString();
	}

	/** The text of the view with that id, or "" when there is none. */
	public static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		// A missing view and a view without text both give an empty string, so polls on text do
		// not throw before the view exists.
		return view instanceof TextView ? ((TextView) view).getText().toString() : "";
	}

	/** Runs the main looper, while the app's own threads work, until the condition holds (30 s at most). */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			// Each round advances the looper clock by 50 ms and then sleeps 50 ms of real time, so
			// both delayed posts and worker threads make progress; it returns false once 600
			// rounds have passed.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** The texts of the visible views, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// A hidden or gone view adds nothing, and neither do any of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Texts that are only whitespace are skipped, and the rest are trimmed before each one is
		// added on its own line.
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			out.append(((TextView) view).getText().toString().trim()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
