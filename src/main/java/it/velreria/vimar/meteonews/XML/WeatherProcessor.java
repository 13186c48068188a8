/*
 * Downloads XML from remote weather service URLs built from Constants and a geoname id, parses it
 * through XmlParser node lists, and fills WeatherLocation and ForecastInformation objects. A name
 * search yields candidate locations. getForecast then runs a fixed sequence on one location: an
 * error check, today's periods, the current observation, the water reading and tomorrow's periods.
 * The cumulation methods fetch sub-periods for a forecast's start and end dates and attach them as
 * children carrying the parent's id, and saveForecastCumulation also stores them in the
 * repository. Forecast ids are built as geoname id plus "_" plus the formatted end time, and most
 * methods log or swallow exceptions rather than throw them.
 */
package it.velreria.vimar.meteonews.XML;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import it.velreria.vimar.meteonews.MeteoNewsApplication;
import it.velreria.vimar.meteonews.activities.MainActivity;
import it.velreria.vimar.meteonews.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WeatherProcessor {
	/**
	 * Log tag for every message this class writes, except the one in searchWeather's catch, which
	 * uses the full class name.
	 */
	private final static String TAG = WeatherProcessor.class.getSimpleName();


	/**
	 * Wraps searchWeather so callers never handle its encoding exception. The list created here is
	 * returned when searchWeather throws, so the result is an empty list on failure rather than
	 * null.
	 */
	public static ArrayList<WeatherLocation> getResultsByPlace(String name) {
		ArrayList<WeatherLocation> results = new ArrayList<WeatherLocation>();
		try {
			results = searchWeather(name);
		} catch (Exception e) {
		}
		return results;
	}

	/**
	 * Searches by name and fetches the full forecast for the first result whose name equals the
	 * argument, ignoring case. The null check on weatherElement makes later matches do nothing.
	 * The comparison uses the untrimmed argument, while the search trims its own copy, so " Rome "
	 * finds results but matches none. Returns null when nothing matches, when getForecast returns
	 * null, or when any exception occurs, including a result whose name was never set.
	 */
	public static WeatherLocation refreshForecasts(String friendly_name) {
		WeatherLocation weatherElement = null;
		try {
			ArrayList<WeatherLocation> results = searchWeather(friendly_name);
			if (results != null) {
				for (WeatherLocation elem : results) {
					if (weatherElement == null && elem.getName().compareToIgnoreCase(friendly_name) == 0) {
						weatherElement = getForecast(elem);
					}
				}
			}
		} catch (Exception e) {
		}
		return weatherElement;
	}

	/**
	 * Trims the name and URL-encodes it as UTF-8, so "San Marino" becomes "San+Marino". It then
	 * turns each "suggest" element of the response into one WeatherLocation. Only the encoding
	 * exception from URLEncoder escapes, because it is raised before the try. Network and parse
	 * errors are logged, and whatever locations were already added are returned.
	 */
	public static ArrayList<WeatherLocation> searchWeather(String friendly_name) throws UnsupportedEncodingException {

		ArrayList<WeatherLocation> list = new ArrayList<WeatherLocation>();
		friendly_name = friendly_name.trim();
		String url = Constants.HTTP_SEARCH_URL + URLEncoder.encode(friendly_name, "utf-8") + Constants.HTTP_SEARCH_URL_PARAMS;

		try {
			String xml = XmlParser.getXmlStringFromXmlUrl(url);
			XmlParser xmlParser = new XmlParser();
			xmlParser.initXmlParser(xml);

			NodeList informationNodeList = xmlParser.getNodeListByTag("suggest");
			Node node;

			// One location per suggest element, in document order. Children are matched by exact
			// element name, and anything else, such as whitespace text nodes named "#text", is
			// skipped.
			for (int i = 0; i < informationNodeList.getLength(); i++) {
				NodeList suggests = informationNodeList.item(i).getChildNodes();

				WeatherLocation weatherLocation = new WeatherLocation();
				for (int j = 0; j < suggests.getLength(); j++) {
					node = suggests.item(j);
					if ("geoname_id".compareTo(node.getNodeName()) == 0) {
						weatherLocation.setGeoname_id(readNodeItem(node, false));
					} else if ("country".compareTo(node.getNodeName()) == 0) {
						weatherLocation.setCountry(readNodeItem(node, false));
					} else if ("name".compareTo(node.getNodeName()) == 0) {
						weatherLocation.setName(readNodeItem(node, false));
					} else if ("match_string".compareTo(node.getNodeName()) == 0) {
						weatherLocation.setMatch_string(readNodeItem(node, false));
					} else if ("zip".compareTo(node.getNodeName()) == 0) {
						weatherLocation.setZip(readNodeItem(node, false));
					} else if ("state".compareTo(node.getNodeName()) == 0) {
						weatherLocation.setState(readNodeItem(node, false));
					}

				}
				Log.i(TAG, "#" + i + "-" + weatherLocation);
				list.add(weatherLocation);
			}

		} catch (Exception e) {
			Log.e(WeatherProcessor.class.getName(), e.getMessage());
		}
		return list;
	}

	/**
	 * Creates a location from a bare geoname id, fills its name and country from the geoname
	 * lookup, then hands it to getForecast. A failure in the lookup is swallowed, so the forecast
	 * is still requested with only the id set. The result is whatever getForecast returns, which
	 * may be null.
	 */
	public static WeatherLocation getLocationAndForecast(String entryID) {

		WeatherLocation location = new WeatherLocation();
		location.setGeoname_id(entryID);

		String xml_url;

		try {
			xml_url = Constants.HTTP_GEONAME_URL + location.getGeoname_id() + Constants.HTTP_GEONAME_URL_PARAMS;

			String xml = XmlParser.getXmlStringFromXmlUrl(xml_url);
			Log.e(TAG, "" + xml_url);
			XmlParser xmlParser = new XmlParser();
			xmlParser.initXmlParser(xml);
			NodeList informationNodeList = xmlParser.getNodeListByTag("content");
			// Only the first "content" element is read. If there is none, item(0) yields null and
			// the next call throws, leaving the location with just its id.
			NodeList items = informationNodeList.item(0).getChildNodes();
			Node node;
			for (int i = 0; i < items.getLength(); i++) {
				node = items.item(i);
				if ("name".compareTo(node.getNodeName()) == 0) {
					location.setName(readNodeItem(node, false));
					// The looked-up name doubles as the match string, since there is no search
					// text to record here.
					location.setMatch_string(location.getName());
				} else if ("country".compareTo(node.getNodeName()) == 0) {
					location.setCountry(readNodeItem(node, false));
				} 
			}

			
		} catch (Exception e) {
		}

		return getForecast(location);
	}

	/**
	 * Builds a single "now" ForecastInformation from the first "content" element of the
	 * observation response and attaches it to the location. Units come from each element's "unit"
	 * attribute and stay null when it is absent. setNow is reached only after the id is built, so
	 * any exception earlier in the method leaves the location's previous now value untouched.
	 */
	public static void getNowObservedValues(WeatherLocation location) {

		try {
			String observation_xml_url = Constants.HTTP_GEONAME_OBSERVE_URL + location.getGeoname_id()
					+ Constants.HTTP_GEONAME_URL_PARAMS;

			String xml = XmlParser.getXmlStringFromXmlUrl(observation_xml_url);

			XmlParser xmlParser = new XmlParser();
			xmlParser.initXmlParser(xml);
			NodeList informationNodeList = xmlParser.getNodeListByTag("content");
			NodeList items = informationNodeList.item(0).getChildNodes();
			Node node;
			ForecastInformation now = new ForecastInformation();
			now.setGeoname_id(location.getGeoname_id());

			for (int i = 0; i < items.getLength(); i++) {
				node = items.item(i);
				// READ REQUESTED FRAGMENT
				if ("datetime".compareTo(node.getNodeName()) == 0) {
					try {

						GregorianCalendar cal = new GregorianCalendar();
						// The observation time uses the same XML_END_DATE format as forecast end
						// times. A parse failure is logged and the loop continues with
						// end_datetime unset.
						cal.setTime(Constants.XML_END_DATE.parse(readNodeItem(node, false)));
						now.setEnd_datetime(cal);

					} catch (Exception e) {
						Log.e(TAG, "Timeperiod: " + i + " - parse 'datetime' non riuscito:" + readNodeItem(node, false));
					}
				} else if ("temp".compareTo(node.getNodeName()) == 0) {
					now.setTemp(readNodeItem(node, false));
					now.setTemp_unit(readAttirbute(node, "unit"));
				} else if ("symb".compareTo(node.getNodeName()) == 0) {
					now.setSymb(readNodeItem(node, false));
				} else if ("daynight".compareTo(node.getNodeName()) == 0) {
					now.setDaynight(readNodeItem(node, false));
				} else if ("txt".compareTo(node.getNodeName()) == 0) {
					now.setTxt(readNodeItem(node, false));
				} else if ("windforce".compareTo(node.getNodeName()) == 0) {

					now.setWindforce_unit(readAttirbute(node, "unit"));
					now.setWindforce(readNodeItem(node, false));

				} else if ("winddir".compareTo(node.getNodeName()) == 0) {

					now.setWinddir_unit(readAttirbute(node, "unit"));
					now.setWinddir(readNodeItem(node, false));

				} else if ("precip".compareTo(node.getNodeName()) == 0) {

					now.setPrecip_unit(readAttirbute(node, "unit"));
					now.setPrecip(readNodeItem(node, false));
				} else if ("hum".compareTo(node.getNodeName()) == 0) {
					now.setHum_unit(readAttirbute(node, "unit"));
					now.setHum(readNodeItem(node, false));
				}  else if ("sun".compareTo(node.getNodeName()) == 0) {
					now.setSun_unit(readAttirbute(node, "unit"));
					now.setSun(readNodeItem(node, false));
				}
			}

			// Gives the observation the same id scheme as forecast periods: geoname id "123" with
			// an end time formatted by formatter4id gives "123_" followed by that text.
			now.setId(location.getGeoname_id() + "_" + Constants.formatter4id.format(now.getEnd_datetime().getTime()));
			location.setNow(now);
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());

		}
	}

	/**
	 * Reads the first "measurement" element and stores water_temp in the now object's
	 * freez_level_ground and freez_level_unit fields. Because it writes through location.getNow(),
	 * it has to run after getNowObservedValues, which is the order getForecast uses. Errors are
	 * only logged.
	 */
	public static void getWaterValues(WeatherLocation location) {

		try {
			String observation_xml_url = Constants.HTTP_TODAY_WATER_URL + location.getGeoname_id()

			+ Constants.HTTP_TODAY_WATER_URL_PARAMS;

			String xml = XmlParser.getXmlStringFromXmlUrl(observation_xml_url);

			XmlParser xmlParser = new XmlParser();
			xmlParser.initXmlParser(xml);
			NodeList informationNodeList = xmlParser.getNodeListByTag("measurement");
			NodeList items = informationNodeList.item(0).getChildNodes();

			Node node;
			for (int i = 0; i < items.getLength(); i++) {
				node = items.item(i);
				// Filters out text and other non-element children before comparing names.
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					if ("water_temp".compareTo(node.getNodeName()) == 0) {
						location.getNow().setFreez_level_ground(readNodeItem(node, false));
						location.getNow().setFreez_level_unit(readAttirbute(node, "unit"));
					}
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}
	}

	/**
	 * Fetches the cumulation periods between fore's start and end dates, both formatted without
	 * time, and attaches each as a child of fore. Each child gets the location's geoname id, its
	 * own end-time id, fore's id as father and today set to false. fore's start and end datetimes
	 * must be set. Any exception stops quietly, and children added before it stay attached.
	 */
	public static void getForecastCumulation(WeatherLocation location, ForecastInformation fore) {
		try {
			String begin = Constants.formatter4DatabaseNoTime.format(fore.getStart_datetime().getTime());
			String end = Constants.formatter4DatabaseNoTime.format(fore.getEnd_datetime().getTime());

			String xmlUrl = Constants.HTTP_FORES_CUMULATION_URL + location.getGeoname_id() +

			Constants.HTTP_FORES_CUMULATION_PARAMS + Constants.HTTP_FORES_CUMULATION_PARAMS_1 + begin

			+ Constants.HTTP_FORES_CUMULATION_PARAMS_2 + end + Constants.HTTP_FORES_CUMULATION_PARAMS_3
			;
			Log.i(TAG, "getForecastCumulation: " + xmlUrl);
			ArrayList<ForecastInformation> infos = parseForecast(xmlUrl);
			for (ForecastInformation fi : infos) {
				fi.setGeoname_id(location.getGeoname_id());
				fi.setId(location.getGeoname_id() + "_" + Constants.formatter4id.format(fi.getEnd_datetime().getTime()));
				fi.setFather(fore.getId());
				fi.setToday(false);
				fore.addForecastInfo(fi);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs the full refresh for one location in a fixed order. First parseError reads the error
	 * code from the today URL, then the same URL is fetched again for its periods, which are
	 * flagged today and added through addTodayForecastInfo. Next come the now observation and the
	 * water value, which must follow it. Last, the tomorrow periods are added through
	 * addForecastInfo without setting the today flag. The now and water steps swallow their own
	 * errors, so they never stop the tomorrow fetch. An exception anywhere else returns null, even
	 * though the passed location may already hold some of the new entries.
	 */
	public static WeatherLocation getForecast(WeatherLocation location) {

		try {
			String params = Constants.HTTP_TODAY_FORECAST_URL_PARAMS_PREMIUM;
			String xmlUrl = Constants.HTTP_TODAY_FORECAST_URL + location.getGeoname_id() + params;

			Log.i(TAG, "GET TODAY FORECAST URL:" + xmlUrl);
			parseError(xmlUrl, location);
			
			ArrayList<ForecastInformation> infos = parseForecast(xmlUrl);
			for (ForecastInformation fi : infos) {
				fi.setGeoname_id(location.getGeoname_id());
				fi.setId(location.getGeoname_id() + "_" + Constants.formatter4id.format(fi.getEnd_datetime().getTime()));
				fi.setToday(true);
				location.addTodayForecastInfo(fi);
			}
			
			getNowObservedValues(location);
			getWaterValues(location);
			String params2 = Constants.HTTP_TOMORROW_FORECAST_URL_PARAMS_PREMIUM;
			String xmlUrl2 = Constants.HTTP_TOMORROW_FORECAST_URL + location.getGeoname_id() + params2;
			ArrayList<ForecastInformation> infos2 = parseForecast(xmlUrl2);
			for (ForecastInformation fi : infos2) {
				fi.setGeoname_id(location.getGeoname_id());
				fi.setId(location.getGeoname_id() + "_" + Constants.formatter4id.format(fi.getEnd_datetime().getTime()));
			location.addForecastInfo(fi);
			}
			
			return location;

		} catch (Exception e) {
			Log.e(TAG, "" + e);
		}
		return null;
	}
	
	/**
	 * Assigns the geoname id and end-time id to every forecast already on the location, then
	 * fetches and stores its cumulation children. Each id is set before saveForecastCumulation
	 * because it becomes the children's father and the repository key. Failures inside
	 * saveForecastCumulation are swallowed per forecast, so one failing period does not stop the
	 * others.
	 */
	public static WeatherLocation getForecastDetailsOfLocation (WeatherLocation location) {
		ArrayList<ForecastInformation> infos = location.getForecastInfos();
		for (ForecastInformation fi : infos) {
			fi.setGeoname_id(location.getGeoname_id());
			fi.setId(location.getGeoname_id() + "_" + Constants.formatter4id.format(fi.getEnd_datetime().getTime()));
			saveForecastCumulation(location, fi);
		}
		return location;
	}
	
	/**
	 * Same preparation and save as getForecastDetailsOfLocation, for one forecast. It returns the
	 * same object it was given.
	 */
	public static ForecastInformation getForecastDetailsOfForecast (WeatherLocation location, ForecastInformation f) {
			f.setGeoname_id(location.getGeoname_id());
			f.setId(location.getGeoname_id() + "_" + Constants.formatter4id.format(f.getEnd_datetime().getTime()));
		saveForecastCumulation(location, f);
		return f;
	}

	
	
	/**
	 * Does the same fetch and attach as getForecastCumulation, then writes fore's full child list
	 * to the weather repository under fore's geoname id and id. The insert and its log line run
	 * only if the fetch and parse finished without an exception. Any failure skips the insert
	 * silently.
	 */
	public static void saveForecastCumulation(WeatherLocation location, ForecastInformation fore) {
		try {
			String begin = Constants.formatter4DatabaseNoTime.format(fore.getStart_datetime().getTime());
			String end = Constants.formatter4DatabaseNoTime.format(fore.getEnd_datetime().getTime());

			String xmlUrl = Constants.HTTP_FORES_CUMULATION_URL + location.getGeoname_id() +
			Constants.HTTP_FORES_CUMULATION_PARAMS + Constants.HTTP_FORES_CUMULATION_PARAMS_1 + begin
			+ Constants.HTTP_FORES_CUMULATION_PARAMS_2 + end + Constants.HTTP_FORES_CUMULATION_PARAMS_3
			;
			Log.i(TAG, "getForecastCumulation: " + xmlUrl);
			ArrayList<ForecastInformation> infos = parseForecast(xmlUrl);
			for (ForecastInformation fi : infos) {
				fi.setGeoname_id(location.getGeoname_id());
				fi.setId(location.getGeoname_id() + "_" + Constants.formatter4id.format(fi.getEnd_datetime().getTime()));
				fi.setFather(fore.getId());
				fi.setToday(false);
				fore.addForecastInfo(fi);
			}
			MeteoNewsApplication.getWeatherRepo().insertForecastDetails(fore.getGeoname_id(), fore.getId(), fore.getForecastInfos());
			Log.i(TAG, "INSERT "+fore.getId());
		} catch (Exception e) {
		}
	}
	
	/**
	 * Fetches the URL and reads the first "errors" element. For each "error" child, it stores the
	 * text inside that child's first node as the location's error code, so with several errors the
	 * last one wins. The first node must be an element; if it is a whitespace text node, the code
	 * read is an empty string. With no error children, the existing code is left as is. Exceptions
	 * from download or parsing propagate to getForecast.
	 */
	private static void parseError(String xmlUrl, WeatherLocation location)throws Exception {
		String xml = XmlParser.getXmlStringFromXmlUrl(xmlUrl);
		XmlParser xmlParser = new XmlParser();
		xmlParser.initXmlParser(xml);
		NodeList errorsNodeList = xmlParser.getNodeListByTag("errors");
		NodeList errorChilds = errorsNodeList.item(0).getChildNodes();
		Node errorNode;
		for (int i = 0; i < errorChilds.getLength(); i++) {
			errorNode = errorChilds.item(i);
			if ("error".compareTo(errorNode.getNodeName()) == 0) {
				Node code = errorNode.getFirstChild();
				String val = readNodeItem(code, false);
				location.setErrorCode(val);
			} 
		}
	}
	
	/**
	 * Turns every "timeperiod" element from the response into one ForecastInformation, in document
	 * order, and returns an empty list when there are none. Download and parse exceptions are not
	 * caught here and reach the caller. Attribute and element parse problems are logged per period
	 * instead.
	 */
	private static ArrayList<ForecastInformation> parseForecast(String xmlUrl) throws Exception {
		ArrayList<ForecastInformation> infos= new ArrayList<ForecastInformation>(0);
	
			Log.i(TAG, xmlUrl);
			String xml = XmlParser.getXmlStringFromXmlUrl(xmlUrl);
			XmlParser xmlParser = new XmlParser();
			xmlParser.initXmlParser(xml);

			NodeList informationNodeList = xmlParser.getNodeListByTag("timeperiod");

			Node timeperiod;
			Node item;

			for (int i = 0; i < informationNodeList.getLength(); i++) {
				timeperiod = informationNodeList.item(i);
				
				ForecastInformation info = new ForecastInformation();
				// end_datetime is an attribute of timeperiod, not a child element. When it is
				// absent or unparsable, the period keeps no end time, yet callers format that end
				// time to build ids.
				item = timeperiod.getAttributes().getNamedItem("end_datetime");
				if (item != null) {
					try {

						GregorianCalendar cal = new GregorianCalendar();
						cal.setTime(Constants.XML_END_DATE.parse(item.getNodeValue()));
						info.setEnd_datetime(cal);

					} catch (Exception e) {
						Log.e(TAG, "Timeperiod: " + i + " - parse 'end_datetime' non riuscito:" + item.getNodeValue());
					}
				}
				item = timeperiod.getAttributes().getNamedItem("cumulation");
				if (item != null) {
					try {

						// A non-numeric cumulation such as "abc" falls back to 24, while "12"
						// gives 12. When the attribute is missing, the setter is not called at
						// all.
						info.setCumulation(Integer.parseInt(item.getNodeValue()));

					} catch (NumberFormatException e) {
						Log.e(TAG, "Timeperiod: " + i + " - parse 'cumulation' non riuscito:" + item.getNodeValue());
						info.setCumulation (24);
					}
				}

				Node node;

				NodeList timeperiodItems = timeperiod.getChildNodes();

				for (int j = 0; j < timeperiodItems.getLength(); j++) {
					node = timeperiodItems.item(j);

					// READ REQUESTED FRAGMENT
					if ("temp".compareTo(node.getNodeName()) == 0) {
						info.setTemp(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setTemp_unit(item.getNodeValue());
						}
					} else if ("temp_avg".compareTo(node.getNodeName()) == 0) {
						info.setTemp_avg(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setTemp_avg_unit(item.getNodeValue());
						}
					} else if ("temp_min".compareTo(node.getNodeName()) == 0) {
						info.setTemp_min(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setTemp_min_unit(item.getNodeValue());
						}
					} else if ("temp_max".compareTo(node.getNodeName()) == 0) {
						info.setTemp_max(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setTemp_max_unit(item.getNodeValue());
						}
					} else if ("temp_wind".compareTo(node.getNodeName()) == 0) {
						info.setTemp_wind(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setTemp_wind_unit(item.getNodeValue());
						}
					} else if ("temp_5cm".compareTo(node.getNodeName()) == 0) {
						info.setTemp_5cm(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setTemp_5cm_unit(item.getNodeValue());
						}

					} else if ("windforce".compareTo(node.getNodeName()) == 0) {

						info.setWindforce(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setWindforce_unit(item.getNodeValue());
						}
					} else if ("winddir".compareTo(node.getNodeName()) == 0) {

						info.setWinddir(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setWinddir_unit(item.getNodeValue());
						}
					} else if ("gustforce".compareTo(node.getNodeName()) == 0) {

						info.setGustforce(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setGustforce_unit(item.getNodeValue());
						}
					} else if ("symb".compareTo(node.getNodeName()) == 0) {
						info.setSymb(readNodeItem(node, false));
					} else if ("daynight".compareTo(node.getNodeName()) == 0) {
						info.setDaynight(readNodeItem(node, false));
					} else if ("txt".compareTo(node.getNodeName()) == 0) {
						info.setTxt(readNodeItem(node, false));
					} else if ("sun_prob".compareTo(node.getNodeName()) == 0) {
						info.setSun_prob(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setSun_prob_unit(item.getNodeValue());
						}
					} else if ("sun".compareTo(node.getNodeName()) == 0) {
						info.setSun(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setSun_unit(item.getNodeValue());
						}
					} else if ("precip_prob".compareTo(node.getNodeName()) == 0) {
						info.setPrecip_prob(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setPrecip_prob_unit(item.getNodeValue());
						}

					} else if ("precip".compareTo(node.getNodeName()) == 0) {

						info.setPrecip(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setPrecip_unit(item.getNodeValue());
						}

					} else if ("clouds".compareTo(node.getNodeName()) == 0) {
						info.setClouds(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setClouds_unit(item.getNodeValue());
						}
					} else if ("temp_dew".compareTo(node.getNodeName()) == 0) {
						info.setTemp_dew(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setTemp_dew_unit(item.getNodeValue());
						}
					} else if ("accur".compareTo(node.getNodeName()) == 0) {
						info.setAccur(readNodeItem(node, false));
					} else if ("hum".compareTo(node.getNodeName()) == 0) {
						info.setHum(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setHum_unit(item.getNodeValue());
						}

					} else if ("evapo".compareTo(node.getNodeName()) == 0) {

						info.setEvapo(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setEvapo_unit(item.getNodeValue());
						}

					} else if ("precip_rangemin".compareTo(node.getNodeName()) == 0) {

						info.setPrecip_rangemin(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setPrecip_rangemin_unit(item.getNodeValue());
						}
					} else if ("precip_rangemax".compareTo(node.getNodeName()) == 0) {

						info.setPrecip_rangemax(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setPrecip_rangemax_unit(item.getNodeValue());
						}

					} else if ("snow_line".compareTo(node.getNodeName()) == 0) {
						info.setSnow_line(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setSnow_line_unit(item.getNodeValue());
						}
					} else if ("freez_level".compareTo(node.getNodeName()) == 0) {
						info.setFreez_level(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setFreez_level_unit(item.getNodeValue());
						}
						// freez_level carries a second attribute, "ground", stored in its own
						// field. getWaterValues reuses that same field on the now object for the
						// water temperature.
						item = node.getAttributes().getNamedItem("ground");
						if (item != null) {
							info.setFreez_level_ground(item.getNodeValue());
						}

					} else if ("fog_level".compareTo(node.getNodeName()) == 0) {
						info.setFog_level(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setFog_level_unit(item.getNodeValue());
						}

					} else if ("snow_on_road_index".compareTo(node.getNodeName()) == 0) {
						info.setSnow_on_road_index(readNodeItem(node, false));
					}

					else if ("glob_rad".compareTo(node.getNodeName()) == 0) {
						info.setGlob_rad(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null) {
							info.setGlob_rad_unit(item.getNodeValue());
						}
					} else if ("uv".compareTo(node.getNodeName()) == 0) {
						info.setUv(readNodeItem(node, false));
					} else if ("last_update".compareTo(node.getNodeName()) == 0) {
						try {

							GregorianCalendar cal = new GregorianCalendar();
							// last_update is parsed with the same date format as end_datetime. A
							// failure is logged and the value is left unset.
							cal.setTime(Constants.XML_END_DATE.parse(readNodeItem(node, false)));
							info.setLast_update(cal);
						} catch (Exception e) {
							Log.e(TAG, "Timeperiod: " + i + " - parse 'last_update' non riuscito:" + node.getNodeValue());
						}
					} else if ("temp_mor".compareTo(node.getNodeName()) == 0) {
						info.setTemp_mor(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null)
							info.setTemp_mor_unit(item.getNodeValue());
					} else if ("temp_aft".compareTo(node.getNodeName()) == 0) {
						info.setTemp_aft(readNodeItem(node, false));
						item = node.getAttributes().getNamedItem("unit");
						if (item != null)
							info.setTemp_aft_unit(item.getNodeValue());
					} else if ("symb_mor".compareTo(node.getNodeName()) == 0) {
						info.setSymb_mor(readNodeItem(node, false));
					} else if ("symb_aft".compareTo(node.getNodeName()) == 0) {
						info.setSymb_aft(readNodeItem(node, false));
					} else if ("daynight_mor".compareTo(node.getNodeName()) == 0) {
						info.setDaynight_mor(readNodeItem(node, false));
					} else if ("daynight_aft".compareTo(node.getNodeName()) == 0) {
						info.setDaynight_aft(readNodeItem(node, false));
					}

				}
				infos.add(info);

			}
		return infos;
	}

	/**
	 * Maps a 1-based weather code to a label: source 3 reads index 2. Zero, a negative or an
	 * oversized code, or a missing label array, all end in the caught exception and return an
	 * empty string.
	 */
	public static String getAssociatedDescription(int source) {
		String value = "";
		try {
			value = MainActivity.getWeatherLabels()[source - 1];
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Same 1-based lookup into the image names, but any failure returns null instead of an empty
	 * string.
	 */
	public static String getAssociatedIcon(int source) {
		String value = null;
		try {
			value = MainActivity.getWeatherImages()[source - 1];
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Builds a menu entry from a location: upper-cased name as title, geoname id as id, the
	 * location itself as the associated object, and state and country as strings. Concatenating
	 * with "" turns an unset state or country into the text "null". The name is upper-cased before
	 * any setter runs, so a null name leaves the returned item with nothing set.
	 */
	public static MenuItem getSmallLocation(WeatherLocation weatherElement) {
		MenuItem mi = new MenuItem();
		try {
			String name = weatherElement.getName().toUpperCase();		
				mi.setId(weatherElement.getGeoname_id());
				mi.setAssociated(weatherElement);
				mi.setTitle(name);
				mi.setState("" + weatherElement.getState());
				mi.setCountry("" + weatherElement.getCountry());
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
		}
		return mi;
	}

	/**
	 * Concatenates only the direct text children of the node and rewrites entity reference
	 * children back to "&name;" text. The result is then trimmed, so "<temp> 21 </temp>" gives
	 * "21". Text inside nested elements and CDATA sections is not read, and a node without text
	 * yields "", never null. The HTML conversion runs only when hasHtml is true, and every call in
	 * this class passes false.
	 */
	private static String readNodeItem(Node item, boolean hasHtml) {
		String s = null;
		StringBuffer b = new StringBuffer();
		Node n;
		for (int l = 0; l < item.getChildNodes().getLength(); l++) {
			n = item.getChildNodes().item(l);
			if (n.getNodeType() == Node.TEXT_NODE) {
				b.append(n.getNodeValue());
			} else if (n.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
				b.append("&").append(n.getNodeName()).append(";");
			}
		}
		s = b.toString().trim();
		if (hasHtml) {
			Spanned h = Html.fromHtml(s, null, new HtmlTagHandler());
			s = h.toString();
		}
		return s;
	}

	/**
	 * Returns the named attribute's value, or null when the node has no attributes or lacks that
	 * one. The second lookup uses the attribute's own name and so finds the same attribute again.
	 */
	private static String readAttirbute(Node node, String name) {
		String value = null;
		if (node.hasAttributes()) {
			Node attribute = node.getAttributes().getNamedItem(name);
			if (attribute != null) {
				String nodeName = attribute.getNodeName();
				value = node.getAttributes().getNamedItem(nodeName).getNodeValue();
			}
		}
		return value;
	}

}
