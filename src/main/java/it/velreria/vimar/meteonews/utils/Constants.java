/*
 * Holds app-wide settings in static fields: fixed units and durations, shared date formatters for
 * display, database, identifiers and feed parsing, and service endpoints and credentials read from
 * Android string resources. The resource-backed fields start as null (FORECAST_LIMIT as 0) and are
 * filled only by init, which reaches the resources through MeteoNewsApplication's context. init
 * therefore has to run once that context exists and before any code reads those fields. Every
 * caller shares the same formatter instances.
 */
package it.velreria.vimar.meteonews.utils;

import it.velreria.vimar.meteonews.MeteoNewsApplication;
import it.velreria.vimar.meteonews.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants {

	public static final String TEMPERATURE_SETTING_NAME = "TEMPERATURE";
	public static final String CELSIUS = "C";
	
	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, one hour; the product is computed in int, well inside its
	 * range, and only then widened to long.
	 */
	public static final long LAST_UPDATE_DELAY_MILLISEC = 1000 * 60 * 60;
	
	/**
	 * Formatters built without an explicit Locale take the default locale when the class loads, so
	 * patterns with EEEE or MMMM print day and month names in that locale's language.
	 */
	public static final DateFormat formatter4Gui = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	public static final DateFormat formatter4Database = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final DateFormat formatter4DatabaseNoTime = new SimpleDateFormat("yyyy-MM-dd");
	public static final DateFormat formatterILMeteoIT = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * The trailing space in the pattern is literal, so every formatted value ends with a space.
	 */
	public static final SimpleDateFormat formatter4GuiDetail = new SimpleDateFormat("EEEE dd MMMM yyyy ", Locale.getDefault());
	/**
	 * Unlike most formatters here this field is not final, so any code can replace the shared
	 * instance.
	 */
	public static SimpleDateFormat formatter4DayOfWeek = new SimpleDateFormat("EEEE",Locale.getDefault());
    
	public static final SimpleDateFormat formatter4DayMonth = new SimpleDateFormat("dd MMMM yyyy");
	public static SimpleDateFormat formatter4Day = new SimpleDateFormat("dd",Locale.getDefault());	
	public static SimpleDateFormat formatter4MonthYewar = new SimpleDateFormat("MMMM yyyy",Locale.getDefault());	


	/**
	 * 30,000 ms, used as the connect timeout by GenericUtils.downloadFile.
	 */
	public static final int CONN_TIMEOUT = 30000; // (millis)
	
	/**
	 * 24*60*60*1000 = 86,400,000 is computed in int and stays below Integer.MAX_VALUE
	 * (2,147,483,647) before widening to long.
	 */
	public static final long A_DAY_IN_MILLIS = 24 * 60 * 60 * 1000;
	

	public static final DateFormat XML_END_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * The quoted T and Z are literal text: the Z is matched and printed but sets no zone, so the
	 * formatter's own time zone, the device default unless changed, applies.
	 */
	public static final DateFormat formatter_PATTERN_UTC_ZULU = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss'Z'" );
	
	/**
	 * Fixed-width digits from year down to second, so ids made from it sort in time order when
	 * compared as strings.
	 */
	public static final DateFormat formatter4id = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
	
	public static final DateFormat formatter4Today = new SimpleDateFormat("dd.MM.yyyy HH:mm",Locale.getDefault());
	public static final DateFormat formatter4OtherDay = new SimpleDateFormat("dd.MM.yyyy",Locale.getDefault());
	
	
	
	/**
	 * This and the resource-backed fields below stay null until init runs.
	 */
	public static String COUNTRY = null;
	
	public static int FORECAST_LIMIT = 0;


	public static String XML_ENCODING = null;

	public static String HTTP_USERNAME = null;
	public static String HTTP_PASSWORD = null;
	public static String HTTP_GEONAME_URL = null;
	public static String HTTP_GEONAME_URL_PARAMS = null;

	public static String HTTP_GEONAME_OBSERVE_URL = null;


	public static String HTTP_SEARCH_URL = null;
	public static String HTTP_SEARCH_URL_PARAMS = null;
	public static String HTTP_TODAY_FORECAST_URL = null;
	public static String HTTP_TODAY_FORECAST_URL_PARAMS = null;
	public static String HTTP_TOMORROW_FORECAST_URL = null;
	public static String HTTP_TOMORROW_FORECAST_URL_PARAMS = null;
	
	public static String HTTP_FORES_CUMULATION_URL= null;
	public static String HTTP_FORES_CUMULATION_PARAMS= null;
	public static String HTTP_FORES_CUMULATION_PARAMS_1= null;
	public static String HTTP_FORES_CUMULATION_PARAMS_2= null;
	public static String HTTP_FORES_CUMULATION_PARAMS_3= null;
	
	public static String HTTP_TODAY_WATER_URL= null;
	public static String HTTP_TODAY_WATER_URL_PARAMS= null;
	

	public static String HTTP_TODAY_FORECAST_URL_PARAMS_PREMIUM = null;
	public static String HTTP_TOMORROW_FORECAST_URL_PARAMS_PREMIUM = null;
	/**
	 * A plain literal that init does not touch.
	 */
	public static String MIDNIGHT_TIME = "T00:00";


	/**
	 * Copies each string resource into its field in the order shown. Only the forecast_limit parse
	 * is guarded: a value that is not an integer makes FORECAST_LIMIT 3. Any other lookup that
	 * throws ends init there, and every field after it keeps its earlier value.
	 */
	public static void init(){

		try{
			FORECAST_LIMIT = Integer.parseInt(MeteoNewsApplication.getContext().getResources().getString(R.string.forecast_limit));
		} catch (Exception e) {
			FORECAST_LIMIT = 3;
		}
		
		COUNTRY = MeteoNewsApplication.getContext().getResources().getString(R.string.country);
		
		XML_ENCODING=MeteoNewsApplication.getContext().getResources().getString(R.string.xml_encoding);
		
		HTTP_USERNAME = MeteoNewsApplication.getContext().getResources().getString(R.string.http_username);
		HTTP_PASSWORD = MeteoNewsApplication.getContext().getResources().getString(R.string.http_password);
		HTTP_GEONAME_URL = MeteoNewsApplication.getContext().getResources().getString(R.string.http_geoname_url);
		HTTP_GEONAME_URL_PARAMS = MeteoNewsApplication.getContext().getResources().getString(R.string.http_geoname_url_params);
		
		HTTP_SEARCH_URL = MeteoNewsApplication.getContext().getResources().getString(R.string.http_search_url);
		HTTP_SEARCH_URL_PARAMS = MeteoNewsApplication.getContext().getResources().getString(R.string.http_search_url_params);
		HTTP_TODAY_FORECAST_URL = MeteoNewsApplication.getContext().getResources().getString(R.string.http_today_forecast_url);
		HTTP_TODAY_FORECAST_URL_PARAMS = MeteoNewsApplication.getContext().getResources().getString(R.string.http_today_forecast_url_params);
		HTTP_TOMORROW_FORECAST_URL = MeteoNewsApplication.getContext().getResources().getString(R.string.http_tomorrow_forecast_url);
		HTTP_TOMORROW_FORECAST_URL_PARAMS = MeteoNewsApplication.getContext().getResources().getString(R.string.http_tomorrow_forecast_url_params);
		
		
		HTTP_GEONAME_OBSERVE_URL = MeteoNewsApplication.getContext().getResources().getString(R.string.http_geoname_observation_url);

		HTTP_FORES_CUMULATION_URL = MeteoNewsApplication.getContext().getResources().getString(R.string.http_futureDay_forecast_url);
		HTTP_FORES_CUMULATION_PARAMS = MeteoNewsApplication.getContext().getResources().getString(R.string.http_futureDay_forecast_url_params);
		HTTP_FORES_CUMULATION_PARAMS_1 = MeteoNewsApplication.getContext().getResources().getString(R.string.http_futureDay_forecast_url_params1);
		HTTP_FORES_CUMULATION_PARAMS_2 = MeteoNewsApplication.getContext().getResources().getString(R.string.http_futureDay_forecast_url_params2);
		HTTP_FORES_CUMULATION_PARAMS_3 = MeteoNewsApplication.getContext().getResources().getString(R.string.http_futureDay_forecast_url_params3);
	
		HTTP_TODAY_WATER_URL = MeteoNewsApplication.getContext().getResources().getString(R.string.http_today_water_url);
		HTTP_TODAY_WATER_URL_PARAMS = MeteoNewsApplication.getContext().getResources().getString(R.string.http_today_water_url_params);
		
		HTTP_TODAY_FORECAST_URL_PARAMS_PREMIUM = MeteoNewsApplication.getContext().getResources().getString(R.string.http_today_forecast_url_params_premium);
		HTTP_TOMORROW_FORECAST_URL_PARAMS_PREMIUM = MeteoNewsApplication.getContext().getResources().getString(R.string.http_tomorrow_forecast_url_params_premium);
	
	}
	
}
