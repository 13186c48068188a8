/*
 * Mutable record of one location's weather: identity and naming fields, a last-update time, a
 * current-conditions entry, and two separate forecast lists. Entries reach one list through
 * addTodayForecastInfo and the other through addForecastInfo. Both constructors create the lists
 * empty, so adding works at once. The record also carries a parse error code, a favourite flag and
 * a display order.
 */
package it.velreria.vimar.meteonews.XML;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class WeatherLocation {
	/**
	 * Class that contains all weather information for a determinate location
	 * 
	 * @param geoname_id
	 *            the location ID
	 * 
	 * @param last_update
	 *            the last update of these weather information
	 * 
	 * @param name
	 *            the location name
	 * 
	 * @param state
	 *            not always present!!!
	 * 
	 * @param now
	 * 			  la situazione meteo attuale! 
	 * 
	 * @param errorCode
	 * 			  l'errore a livello di parsing
	 */
	
	
	private String country = null;
	private String geoname_id = null;
	private String match_string = null;
	private String name = null;
	private String state = null;
	private String zip = null;
	private GregorianCalendar last_update = null;
	
	/**
	 * The two lists are independent: adding an entry to one never puts it in the other, and both
	 * getters return the live lists, not copies.
	 */
	private ArrayList<ForecastInformation> forecastInfosToday = null;
	private ArrayList<ForecastInformation> forecastInfos = null;
	
	/**
	 * Null until setNow is called; toString prints "null" in that case instead of failing.
	 */
	private ForecastInformation now = null;
	
	private String errorCode = null;
	
	/**
	 * With the lowest value shown on top, the Integer.MAX_VALUE default places a location whose
	 * order was never set after any location given a smaller order.
	 */
	private int location_order = Integer.MAX_VALUE;  // ordine di visualizzazione nell'expandeable listview, il più basso compare sempre in alto

	public WeatherLocation() {
		super();
		this.forecastInfos = new ArrayList<ForecastInformation>();
		this.forecastInfosToday = new ArrayList<ForecastInformation>();
	}

	/**
	 * Starts, like the no-arg constructor, with both forecast lists empty.
	 */
	public WeatherLocation(String geoname, String name, String country) {
		this();
		this.geoname_id = geoname;
		this.name = name;
		this.country = country;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public ForecastInformation getNow() {
		return now;
	}

	public void setNow(ForecastInformation now) {
		this.now = now;
	}

	public String getCountry() {
		return country;
	}

	public String getGeoname_id() {
		return geoname_id;
	}

	public GregorianCalendar getLast_update() {
		return last_update;
	}

	public String getMatch_string() {
		return match_string;
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	public String getZip() {
		return zip;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	
	/**
	 * Plain int that defaults to 0; no value is given a meaning here.
	 */
	private int favouriteFlag;
	
	public int getFavouriteFlag() {
		return favouriteFlag;
	}

	public void setFavouriteFlag(int favouriteFlag) {
		this.favouriteFlag = favouriteFlag;
	}

	public void setGeoname_id(String geoname_id) {
		this.geoname_id = geoname_id;
	}

	public void setLast_update(GregorianCalendar last_update) {
		this.last_update = last_update;
	}

	public void setMatch_string(String match_string) {
		this.match_string = match_string;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
	
	/**
	 * Appends with no check for null or for duplicates.
	 */
	public void addTodayForecastInfo(ForecastInformation fi) {
		this.forecastInfosToday.add(fi);
	}
	
	public void addForecastInfo(ForecastInformation fi) {
		this.forecastInfos.add(fi);
	}

	public ArrayList<ForecastInformation> getTodayForecastInfos() {
		return this.forecastInfosToday;
	}
	
	public ArrayList<ForecastInformation> getForecastInfos() {
		return this.forecastInfos;
	}
	
	@Override
	public String toString() {
		// For example, geoname "123", name "Milan", country "IT", five forecasts, two today
		// entries and no now entry give "ID = 123/LOC = Milan/COUNTRY = IT CUMUL SIZE = 5 # TODAY
		// SIZE = 2 # NOW = null".
		return "ID = " + this.geoname_id + "/" + "LOC = " + this.name + "/" + "COUNTRY = " + this.country + " " 
		+ "CUMUL SIZE = " + this.forecastInfos.size() +  " # " + "TODAY SIZE = " + this.forecastInfosToday.size() + " # " + "NOW = " + (this.now != null ? this.now.toString() : "null"); 

	}

	
	public int getLocationOrder() {
		return location_order;
	}

	public void setLocationOrder(int location_order) {
		this.location_order = location_order;
	}

}
