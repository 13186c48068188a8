/*
 * Stand-in for the weather service that the app's URL strings name (the real one can't be had
 * here): a small HTTP server on localhost:8089 that answers in the XML the app's WeatherProcessor
 * reads. Every answer is computed from the request and from two data files beside this one:
 * places.csv (the places, with a water temperature where one has it) and readings.csv (readings
 * every 3 hours per place, by day offset from today, so the data is always current). A place
 * without readings is unknown to the forecasts, which then answer with an error code.
 *
 *   /search/NAME                        the places whose name holds NAME
 *   /geoname/ID                         a place's name and country
 *   /observation/ID                     the latest reading at or before now
 *   /water/ID                           the water temperature, where the place has one
 *   /forecast/ID?days=N&cumulation=C    periods of C hours ending within N days from today
 *   /forecast/ID?cumulation=C&begin=YYYY-MM-DD&end=YYYY-MM-DD
 *                                       periods of C hours ending within begin 00:00 to end 00:00
 *
 * By hand, from the project's folder: java stubs/weather/WeatherService.java
 */
package weatherservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class WeatherService {

	public static final int PORT = 8089;
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** One line of readings.csv: the values of the 3 hours that end at its time. */
	record Reading(LocalDateTime time, double temp, int symb, int wind, int dir, double precipMin,
			double precipMax, int hum, int sun, int uv) {
	}

	record Place(String id, String name, String country, String state, String water) {
	}

	private final Map<String, Place> places = new LinkedHashMap<>();
	private final Map<String, List<Reading>> readings = new HashMap<>();

	public WeatherService(Path data) throws IOException {
		LocalDate today = LocalDate.now();
		for (String[] f : rows(data.resolve("places.csv"))) {
			places.put(f[0], new Place(f[0], f[1], f[2], f[3], f.length > 4 ? f[4] : ""));
		}
		for (String[] f : rows(data.resolve("readings.csv"))) {
			LocalDateTime time = today.plusDays(Integer.parseInt(f[1])).atTime(Integer.parseInt(f[2]), 0);
			readings.computeIfAbsent(f[0], k -> new ArrayList<>()).add(new Reading(time, Double.parseDouble(f[3]),
					Integer.parseInt(f[4]), Integer.parseInt(f[5]), Integer.parseInt(f[6]), Double.parseDouble(f[7]),
					Double.parseDouble(f[8]), Integer.parseInt(f[9]), Integer.parseInt(f[10]), Integer.parseInt(f[11])));
		}
	}

	private static List<String[]> rows(Path file) throws IOException {
		return Files.readAllLines(file, StandardCharsets.UTF_8).stream()
				.filter(l -> !l.isBlank() && !l.startsWith("#")).map(l -> l.split(";", -1)).collect(Collectors.toList());
	}

	public static void main(String[] args) throws IOException {
		start(Path.of(args.length > 0 ? args[0] : "stubs/weather"));
		System.out.println("weather service stand-in on http://localhost:" + PORT + "/");
	}

	/** Starts the service on its port unless something already answers there. */
	public static void startIfDown(Path data) throws IOException {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), PORT)) {
			return;
		} catch (IOException down) {
			start(data);
		}
	}

	private static void start(Path data) throws IOException {
		WeatherService service = new WeatherService(data);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/", service::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getRawPath().split("/", 3);
		String arg = path.length > 2 ? URLDecoder.decode(path[2], StandardCharsets.UTF_8) : "";
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		String body;
		int status = 200;
		switch (path.length > 1 ? path[1] : "") {
		case "search": body = search(arg); break;
		case "geoname": body = geoname(arg); break;
		case "observation": body = observation(arg); break;
		case "water": body = water(arg); break;
		case "forecast": body = forecast(arg, query); break;
		default: body = "<error/>"; status = 404;
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String search(String name) {
		StringBuilder xml = new StringBuilder("<search>\n");
		for (Place p : places.values()) {
			if (p.name().toLowerCase().contains(name.trim().toLowerCase())) {
				xml.append("<suggest>").append(element("geoname_id", p.id())).append(element("name", p.name()))
						.append(element("country", p.country())).append(element("state", p.state()))
						.append(element("match_string", p.name())).append("</suggest>\n");
			}
		}
		return xml.append("</search>").toString();
	}

	private String geoname(String id) {
		Place p = places.get(id);
		if (p == null) {
			return "<geoname>" + errors(id) + "</geoname>";
		}
		return "<geoname><content>" + element("name", p.name()) + element("country", p.country()) + "</content></geoname>";
	}

	private String observation(String id) {
		LocalDateTime now = LocalDateTime.now();
		Reading last = null;
		for (Reading r : readings.getOrDefault(id, List.of())) {
			if (!r.time().isAfter(now) && (last == null || r.time().isAfter(last.time()))) {
				last = r;
			}
		}
		if (last == null) {
			return "<observation>" + errors(id) + "</observation>";
		}
		return "<observation><content>" + element("datetime", DATE_TIME.format(last.time()))
				+ element("temp", "°C", String.valueOf(last.temp())) + element("symb", String.valueOf(last.symb()))
				+ element("daynight", dayNight(List.of(last))) + element("windforce", "km/h", String.valueOf(last.wind()))
				+ element("winddir", "°", String.valueOf(last.dir())) + element("precip", "mm", String.valueOf(last.precipMax()))
				+ element("hum", "%", String.valueOf(last.hum())) + element("sun", "min", String.valueOf(last.sun() * 180 / 100))
				+ "</content></observation>";
	}

	private String water(String id) {
		Place p = places.get(id);
		if (p == null || p.water().isEmpty()) {
			return "<water/>";
		}
		return "<water><measurement>" + element("water_temp", "°C", p.water()) + "</measurement></water>";
	}

	private String forecast(String id, Map<String, String> query) {
		List<Reading> known = readings.get(id);
		if (known == null) {
			return "<forecast>" + errors(id) + "</forecast>";
		}
		int cumulation = Integer.parseInt(query.getOrDefault("cumulation", "24"));
		LocalDateTime from = LocalDate.now().atStartOfDay();
		LocalDateTime to = from.plusDays(Integer.parseInt(query.getOrDefault("days", "1")));
		if (query.containsKey("begin")) {
			from = LocalDate.parse(query.get("begin")).atStartOfDay();
			to = LocalDate.parse(query.get("end")).atStartOfDay();
		}
		StringBuilder xml = new StringBuilder("<forecast><errors/>\n");
		for (LocalDateTime end = from.plusHours(cumulation); !end.isAfter(to); end = end.plusHours(cumulation)) {
			LocalDateTime start = end.minusHours(cumulation);
			List<Reading> period = new ArrayList<>();
			for (Reading r : known) {
				if (r.time().isAfter(start) && !r.time().isAfter(end)) {
					period.add(r);
				}
			}
			if (!period.isEmpty()) {
				xml.append(timeperiod(end, cumulation, period)).append('\n');
			}
		}
		return xml.append("</forecast>").toString();
	}

	/** The period's values: means, extremes and sums of its readings, as each value means. */
	private String timeperiod(LocalDateTime end, int cumulation, List<Reading> period) {
		double temp = 0, precipMin = 0, precipMax = 0, tempMin = Double.MAX_VALUE, tempMax = -Double.MAX_VALUE;
		int hum = 0, sun = 0, wind = 0, uv = 0;
		Reading windiest = period.get(0);
		Map<Integer, Integer> symbols = new HashMap<>();
		for (Reading r : period) {
			temp += r.temp();
			tempMin = Math.min(tempMin, r.temp());
			tempMax = Math.max(tempMax, r.temp());
			precipMin += r.precipMin();
			precipMax += r.precipMax();
			hum += r.hum();
			sun += r.sun();
			wind += r.wind();
			uv = Math.max(uv, r.uv());
			windiest = r.wind() > windiest.wind() ? r : windiest;
			symbols.merge(r.symb(), 1, Integer::sum);
		}
		int n = period.size();
		int symb = period.get(0).symb();
		for (Reading r : period) {
			symb = symbols.get(r.symb()) > symbols.get(symb) ? r.symb() : symb;
		}
		return "<timeperiod end_datetime=\"" + DATE_TIME.format(end) + "\" cumulation=\"" + cumulation + "\">"
				+ element("temp", "°C", round(temp / n)) + element("temp_min", "°C", round(tempMin))
				+ element("temp_max", "°C", round(tempMax)) + element("symb", String.valueOf(symb))
				+ element("daynight", dayNight(period)) + element("windforce", "km/h", String.valueOf(wind / n))
				+ element("winddir", "°", String.valueOf(windiest.dir())) + element("precip", "mm", round(precipMax))
				+ element("precip_rangemin", "mm", round(precipMin)) + element("precip_rangemax", "mm", round(precipMax))
				+ element("hum", "%", String.valueOf(hum / n)) + element("sun_prob", "%", String.valueOf(sun / n))
				+ element("uv", String.valueOf(uv)) + element("last_update", DATE_TIME.format(LocalDateTime.now().withNano(0)))
				+ "</timeperiod>";
	}

	/** "day" when a reading of the period falls between 6 and 18 o'clock. */
	private static String dayNight(List<Reading> period) {
		for (Reading r : period) {
			if (r.time().getHour() >= 6 && r.time().getHour() <= 18) {
				return "day";
			}
		}
		return "night";
	}

	/** No white space before code: the app reads the text of the error's first child. */
	private static String errors(String id) {
		return "<errors><error><code>404</code><message>unknown place " + escape(id) + "</message></error></errors>";
	}

	private static String round(double value) {
		return String.valueOf(Math.round(value * 10) / 10.0);
	}

	private static String element(String name, String value) {
		return "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	private static String element(String name, String unit, String value) {
		return "<" + name + " unit=\"" + escape(unit) + "\">" + escape(value) + "</" + name + ">";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
