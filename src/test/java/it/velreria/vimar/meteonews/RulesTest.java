/*
 * Pins down the rules that the forecast, storage, navigation, purchase and utility code rest on.
 * Each test calls the app's classes directly instead of going through the screen. Feeds come from
 * Screen.serve with fixed XML bodies or handlers, and places are stored through Screen.store, so
 * the repository holds what the weather service returns.
 */
package it.velreria.vimar.meteonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpHandler;

import it.velreria.vimar.meteonews.XML.ForecastInformation;
import it.velreria.vimar.meteonews.XML.WeatherLocation;
import it.velreria.vimar.meteonews.XML.WeatherProcessor;
import it.velreria.vimar.meteonews.XML.XmlParser;
import it.velreria.vimar.meteonews.databases.WeatherRepository;
import it.velreria.vimar.meteonews.navigation.AppNavigation;
import it.velreria.vimar.meteonews.navigation.AppNavigationState;
import it.velreria.vimar.meteonews.utils.Constants;
import it.velreria.vimar.meteonews.utils.GenericUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.SAXException;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void aPeriodStartsItsCumulationBeforeItsEnd() {
		ForecastInformation period = new ForecastInformation();
		period.setEnd_datetime(new GregorianCalendar(2026, 0, 1, 3, 0));
		period.setCumulation(6);
		// A six-hour cumulation that ends at 03:00 starts at 21:00 the day before, even across the
		// change of year.
		assertEquals(new GregorianCalendar(2025, 11, 31, 21, 0).getTime(), period.getStart_datetime().getTime());
		period.setCumulation(0);
		assertEquals(period.getEnd_datetime().getTime(), period.getStart_datetime().getTime());
		// With zero the start equals the end, but it must be a separate Calendar, so moving one
		// never moves the other.
		assertNotSame(period.getEnd_datetime(), period.getStart_datetime());
	}

	@Test
	public void aBadCumulationCountsAsADayWhileABadDateOrNoErrorsFailTheForecast() throws Exception {
		WeatherLocation location = new WeatherLocation();
		location.setGeoname_id("1");
		ForecastInformation day = new ForecastInformation();
		day.setId("1_day");
		day.setEnd_datetime(new GregorianCalendar(2026, 0, 2, 0, 0));
		day.setCumulation(24);
		// The period's cumulation is not a number, so the parsed row takes its parent day's 24,
		// and it is linked to that day by the day's id.
		Constants.HTTP_FORES_CUMULATION_URL = Screen.serve("<forecast><errors/><timeperiod end_datetime=\"2026-01-01 03:00:00\""
				+ " cumulation=\"three\"><temp>1</temp></timeperiod></forecast>");
		WeatherProcessor.getForecastCumulation(location, day);
		assertEquals(24, day.getForecastInfos().get(0).getCumulation());
		assertEquals("1_day", day.getForecastInfos().get(0).getFather());

		// An end date that cannot be parsed makes getForecast return null.
		Constants.HTTP_TODAY_FORECAST_URL = Screen.serve("<forecast><errors/><timeperiod end_datetime=\"tomorrow\" cumulation=\"3\"/></forecast>");
		assertNull(WeatherProcessor.getForecast(location));
		// A feed without an errors element is refused too, even when its period is valid.
		Constants.HTTP_TODAY_FORECAST_URL = Screen.serve("<forecast><timeperiod end_datetime=\"2026-01-01 03:00:00\" cumulation=\"3\"/></forecast>");
		assertNull(WeatherProcessor.getForecast(location));
	}

	/** Asks for a login until a request brings one, which it notes; then answers an empty feed. */
	private static HttpHandler loginServer(List<String> logins) {
		// Every answer carries the Basic challenge: 401 while the request has no Authorization
		// header, otherwise 200 with the four bytes of the body.
		return exchange -> {
			String login = exchange.getRequestHeaders().getFirst("Authorization");
			logins.add(login);
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"weather\"");
			Screen.answer(exchange, login == null ? 401 : 200, "<a/>".getBytes(StandardCharsets.UTF_8), 4);
		};
	}

	@Test
	public void feedLoginGoesOnlyToTheFeedsServerAndAFeedThatIsNoXmlFailsItsParse() throws Exception {
		// These Constants fields hold the credentials getXmlStringFromXmlUrl answers the challenge
		// with.
		Constants.HTTP_USERNAME = "panel";
		Constants.HTTP_PASSWORD = "secret";
		List<String> feedLogins = new ArrayList<>();
		List<String> otherLogins = new ArrayList<>();
		// The returned string ends with a space after the body, and the assertion includes it.
		assertEquals("<a/> ", XmlParser.getXmlStringFromXmlUrl(Screen.serve(loginServer(feedLogins))));
		// Two requests arrive: the first has no login, and the retry has a Basic header.
		assertEquals(Arrays.asList(null, "Basic cGFuZWw6c2VjcmV0"), feedLogins);
		// A connection opened outside XmlParser sends a single request and keeps its 401, so no
		// login answers that challenge.
		HttpURLConnection other = (HttpURLConnection) new URL(Screen.serve(loginServer(otherLogins))).openConnection();
		assertEquals(401, other.getResponseCode());
		assertEquals(Arrays.asList((String) null), otherLogins);

		XmlParser parser = new XmlParser();
		parser.initXmlParser("<a><b/></a>");
		try {
			// An empty string must throw, rather than leave the parser holding the previous
			// document.
			parser.initXmlParser("");
			fail("an empty feed kept the document before it");
		} catch (SAXException expected) {
		}
	}

	@Test
	public void storedRowsWithoutTheirDatesAreStillRead() throws Exception {
		WeatherLocation roma = Screen.store("3169070", 1, 0);
		WeatherRepository repo = MeteoNewsApplication.getWeatherRepo();
		ForecastInformation today = repo.getLocation("3169070").getForecastInfos().get(0);
		// Fetches today's detail rows first, so the details table has rows for the update below.
		WeatherProcessor.getForecastDetailsOfForecast(roma, today);
		for (String table : new String[] { WeatherRepository.FORECAST_TABLE, WeatherRepository.FORECAST_DETAILS_TABLE, WeatherRepository.WEATHER_NOW_TABLE }) {
			// Clears both date columns in every table that has them; reading back must still work
			// without them.
			repo.getRepository().execSQL("UPDATE " + table + " SET end_datetime = NULL, last_update = NULL");
		}
		WeatherLocation read = repo.getLocation("3169070");
		assertEquals(roma.getForecastInfos().size(), read.getForecastInfos().size());
		assertEquals(roma.getTodayForecastInfos().size(), read.getTodayForecastInfos().size());
		assertEquals(8, repo.getForecastDetails("3169070", today.getId()).size());
		assertNotNull(read.getNow());
		assertEquals(roma.getNow().getTemp(), read.getNow().getTemp());
	}

	@Test
	public void navigationKeepsItsBoundAndPopsBackToAPlaceStillStored() throws Exception {
		Screen.store("3169070", 1, 0);
		Screen.store("3176219", 0, 0);
		Screen.store("3173435", 0, 0);
		// With a bound of three, the first of the four pushes falls out, leaving Milano, Genova
		// and Roma.
		AppNavigation navigation = new AppNavigation(3);
		for (String id : new String[] { "3169070", "3173435", "3176219", "3169070" }) {
			navigation.pushState(new AppNavigationState(MeteoNewsApplication.getWeatherRepo().getLocation(id)));
		}
		MeteoNewsApplication.getWeatherRepo().deleteLocation(MeteoNewsApplication.getWeatherRepo().getLocation("3176219"));
		// Genova is deleted before popping, so the pop passes over it and returns Milano; nothing
		// older is left after that.
		assertEquals("Milano", navigation.popState().getLocation().getName());
		assertNull("the oldest push fell out of the bounded history", navigation.popState());
	}

	@Test
	public void eachSymbolSentNamesItsDrawnIconAndALabel() throws Exception {
		WeatherLocation napoli = Screen.store("3172394", 1, 0);
		Screen.launchShowingForecast();
		// The stored days, today's periods and the observation together cover the symbols the
		// service sends.
		ArrayList<ForecastInformation> periods = new ArrayList<>(napoli.getForecastInfos());
		periods.addAll(napoli.getTodayForecastInfos());
		periods.add(napoli.getNow());
		for (ForecastInformation period : periods) {
			int symbol = Integer.parseInt(period.getSymb());
			// Each symbol sent must name its icon as itself and have a non-empty label.
			assertEquals(period.getSymb(), WeatherProcessor.getAssociatedIcon(symbol));
			assertFalse(WeatherProcessor.getAssociatedDescription(symbol).isEmpty());
		}
		assertEquals("Sunny", WeatherProcessor.getAssociatedDescription(1));
		assertEquals("Hail", WeatherProcessor.getAssociatedDescription(23));
		// 0 and 24, just outside the labelled 1 and 23, give no icon, and 0 gives an empty label.
		assertNull(WeatherProcessor.getAssociatedIcon(0));
		assertEquals("", WeatherProcessor.getAssociatedDescription(0));
		assertNull(WeatherProcessor.getAssociatedIcon(24));
	}

	@Test
	public void purchaseRowsKeepOneStateThatExpires() {
		WeatherRepository repo = MeteoNewsApplication.getWeatherRepo();
		// The ten values come back in the order they were given, and the new row starts as not
		// notified.
		repo.setPremium("key", "COMPLETED", "2027-01-01", "card", "9.99", "EUR", "info", "stamp", "service", "client");
		assertEquals(Arrays.asList("key", "COMPLETED", "2027-01-01", "card", "9.99", "EUR", "info", "stamp", "service", "client"), repo.getPurchaseInfos());
		assertFalse(repo.isPurchaseNotifyed());
		repo.setPurchaseNotified();
		assertTrue(repo.isPurchaseNotifyed());
		// Without arguments, setPremium starts a new purchase with every field null and clears the
		// notified state.
		repo.setPremium();
		assertFalse("a new purchase is notified again", repo.isPurchaseNotifyed());
		assertEquals(Arrays.asList(null, null, null, null, null, null, null, null, null, null), repo.getPurchaseInfos());
		// After setExpired there are no purchase infos, and setPurchaseNotified no longer changes
		// isPurchaseNotifyed.
		repo.setExpired();
		assertTrue(repo.getPurchaseInfos().isEmpty());
		repo.setPurchaseNotified();
		assertFalse("nothing to notify once expired", repo.isPurchaseNotifyed());
	}

	@Test
	public void fahrenheitKeepsOneDecimalBadInputGivesNothingAndGraveEntitiesBecomeLetters() {
		// 21.5 × 9 / 5 + 32 = 70.7; one decimal is always kept, so -40 gives -40.0, while
		// unparsable text and null give an empty string.
		assertEquals("70.7", GenericUtils.fromCelsiusToFahrenheit("21.5"));
		assertEquals("-40.0", GenericUtils.fromCelsiusToFahrenheit("-40"));
		assertEquals("", GenericUtils.fromCelsiusToFahrenheit("mild"));
		assertEquals("", GenericUtils.fromCelsiusToFahrenheit(null));
		// Each grave entity becomes its accented letter, and the rest of the text is unchanged.
		assertEquals("citt\u00e0 \u00e8 cos\u00ec, per\u00f2 pi\u00f9", GenericUtils.graveCharacterCorrector("citt&agrave; &egrave; cos&igrave;, per&ograve; pi&ugrave;"));
	}

	@Test
	public void downloadsOfABodyWithoutALengthArriveWhole() throws Exception {
		byte[] body = "a body sent in chunks".getBytes(StandardCharsets.UTF_8);
		// Length 0 makes the server send the body chunked, so the download cannot rely on a
		// Content-Length.
		String url = Screen.serve(exchange -> Screen.answer(exchange, 200, body, 0));
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "download");
		assertTrue(GenericUtils.downloadFile(url, file));
		assertEquals(Arrays.toString(body), Arrays.toString(Files.readAllBytes(file.toPath())));
		// The Context overload writes to the app's temp.apk file stream, read back below.
		assertTrue(GenericUtils.downloadFile(url, RuntimeEnvironment.getApplication()));
		File temp = RuntimeEnvironment.getApplication().getFileStreamPath("temp.apk");
		assertEquals(Arrays.toString(body), Arrays.toString(Files.readAllBytes(temp.toPath())));
	}
}
