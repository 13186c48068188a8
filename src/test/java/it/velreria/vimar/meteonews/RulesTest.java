package it.velreria.vimar.meteonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import it.velreria.vimar.meteonews.XML.ForecastInformation;
import it.velreria.vimar.meteonews.XML.WeatherLocation;
import it.velreria.vimar.meteonews.XML.WeatherProcessor;
import it.velreria.vimar.meteonews.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.GregorianCalendar;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/** A server on a free local port that answers every request with that body; its base URL. */
	private static String serve(String body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@Test
	public void aPeriodStartsItsCumulationBeforeItsEnd() {
		ForecastInformation period = new ForecastInformation();
		period.setEnd_datetime(new GregorianCalendar(2026, 0, 1, 3, 0));
		period.setCumulation(6);
		assertEquals(new GregorianCalendar(2025, 11, 31, 21, 0).getTime(), period.getStart_datetime().getTime());
		period.setCumulation(0);
		assertEquals(period.getEnd_datetime().getTime(), period.getStart_datetime().getTime());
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
		Constants.HTTP_FORES_CUMULATION_URL = serve("<forecast><errors/><timeperiod end_datetime=\"2026-01-01 03:00:00\""
				+ " cumulation=\"three\"><temp>1</temp></timeperiod></forecast>");
		WeatherProcessor.getForecastCumulation(location, day);
		assertEquals(24, day.getForecastInfos().get(0).getCumulation());
		assertEquals("1_day", day.getForecastInfos().get(0).getFather());

		Constants.HTTP_TODAY_FORECAST_URL = serve("<forecast><errors/><timeperiod end_datetime=\"tomorrow\" cumulation=\"3\"/></forecast>");
		assertNull(WeatherProcessor.getForecast(location));
		Constants.HTTP_TODAY_FORECAST_URL = serve("<forecast><timeperiod end_datetime=\"2026-01-01 03:00:00\" cumulation=\"3\"/></forecast>");
		assertNull(WeatherProcessor.getForecast(location));
	}
}
