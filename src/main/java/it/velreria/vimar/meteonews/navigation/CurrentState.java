/*
 * Holds the global selection state in static fields: the location, forecast and day view currently
 * chosen, plus the temperature format. Screens read and write these fields directly.
 */
package it.velreria.vimar.meteonews.navigation;

import it.velreria.vimar.meteonews.XML.ForecastInformation;
import it.velreria.vimar.meteonews.XML.WeatherLocation;
import it.velreria.vimar.meteonews.layouts.NextDayWeatherViewPremium;
import it.velreria.vimar.meteonews.utils.Constants;

public class CurrentState {

    public static int currentSelectedItem = -1;
	public static WeatherLocation currentLocation = null;
	public static ForecastInformation currentForecast = null;
	/**
	 * Set to the first day view when a day row is built, and replaced by clicks on other days.
	 */
	public static NextDayWeatherViewPremium currentNextDayView = null;
	
	/**
	 * Starts as Constants.CELSIUS and can be reassigned at runtime.
	 */
	public static String CURENT_TEMPERATURE_FORMAT = Constants.CELSIUS;
}
