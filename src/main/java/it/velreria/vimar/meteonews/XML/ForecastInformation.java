/*
 * Mutable record of one forecast entry: dozens of readings held as text, most paired with a
 * separate unit string, plus two calendar times, an hour count and a today flag. Entries can nest:
 * each keeps its own list of child entries and a father ID string. getStart_datetime derives the
 * period start from end_datetime and cumulation, and setToday(String) turns a textual flag into
 * the boolean. No setter validates anything: each one stores its argument as given, and text
 * fields left unset stay null.
 */
package it.velreria.vimar.meteonews.XML;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class ForecastInformation {
	
	/**
	 * Questo e' il bean che contiene tutte le forecast information relative ad una determ localita'
	 */
	
	// Attributi
	private String id = null;
	/**
	 * Starts as empty text, unlike the other text fields, which start null, so toString shows an
	 * empty father ID rather than "null" until setFather is called.
	 */
	private String father = ""; // WE INSERT THE FATHER ID LOCATION
	
	/**
	 * Child entries of this one. The list is created at construction, so addForecastInfo works
	 * without setup. getForecastInfos hands out this same list, so a caller's changes to it change
	 * this entry.
	 */
	private ArrayList<ForecastInformation> forecastInfos = new ArrayList<ForecastInformation>();
	
	private String accur = null;
	private String clouds = null;
	/**
	 * Each reading field is followed by a matching _unit field that holds its unit as separate
	 * text. The two are set independently, so a value may be present with a null unit, or the
	 * reverse.
	 */
	private String clouds_unit = null;
	/**
	 * End of the period the entry covers; getStart_datetime clones it and throws
	 * NullPointerException while it is still null.
	 */
	private GregorianCalendar end_datetime  = null;
	/**
	 * Length in hours of the period ending at end_datetime; the -1 default, like zero or any
	 * negative value, makes getStart_datetime return the end time unchanged.
	 */
	private int cumulation = -1;
	private String daynight = null;
	private String daynight_aft = null;
	private String daynight_mor = null;
	private String evapo = null;
	private String evapo_unit = null;
	private String fog_level = null;
	private String fog_level_unit = null;
	private String freez_level = null;
	private String freez_level_ground = null;
	private String freez_level_unit = null;
	private String geoname_id = null;
	private String glob_rad = null;
	private String glob_rad_unit = null;
	private String gustforce = null; 
	private String gustforce_unit = null;
	private String hum = null;
	private String hum_unit = null;
	private GregorianCalendar last_update = null;
	private String precip = null;
	private String precip_prob = null;
	private String precip_prob_unit = null;
	private String precip_rangemax = null;
	private String precip_rangemax_unit = null;
	private String precip_rangemin = null;
	private String precip_rangemin_unit = null;
	private String precip_unit = null;
	private String snow_line = null;
	private String snow_line_unit = null;
	private String snow_on_road_index = null;
	private String sun = null;
	private String sun_prob =  null;
	private String sun_prob_unit = null;
	private String sun_unit = null;
	private String symb = null;
	private String symb_aft = null;
	private String symb_mor = null;
	private String temp = null;
	private String temp_5cm = null;
	private String temp_5cm_unit = null;
	private String temp_aft = null;
	private String temp_aft_unit = null;
	private String temp_avg = null;
	private String temp_avg_unit = null;
	private String temp_dew = null;
	private String temp_dew_unit = null;
	private String temp_max = null;
	private String temp_max_unit = null;
	private String temp_min = null;
	private String temp_min_unit = null;
	private String temp_mor = null;
	private String temp_mor_unit = null;
	private String temp_unit = null;
	private String temp_wind = null;
	private String temp_wind_unit = null;
	private String txt = null;
	private String uv = null;
	private String winddir = null;
	private String winddir_unit = null;
	private String windforce = null;
	private String windforce_unit = null;
	/**
	 * Defaults to false; setToday(String) sets it true only for the exact text "1".
	 */
	private boolean today= false;
	
	// Metodi
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Returns empty text, not null, when no father was set.
	 */
	public String getFather() {
		return father;
	}

	public void setFather(String father) {
		this.father = father;
	}

	/**
	 * Appends to the end of the list with no check for null or for an entry already present.
	 */
	public void addForecastInfo(ForecastInformation fi) {
		forecastInfos.add(fi);
	}
	
	public ArrayList<ForecastInformation> getForecastInfos() {
		return forecastInfos;
	}

	/**
	 * Keeps the caller's list object itself, not a copy. After a null argument, addForecastInfo
	 * and toString throw NullPointerException because both dereference the list.
	 */
	public void setForecastInfos(ArrayList<ForecastInformation> forec) {
		forecastInfos = forec;
	}
	
	public String getAccur() {
		return accur;
	}

	public String getClouds() {
		return clouds;
	}

	public String getClouds_unit() {
		return clouds_unit;
	}

	public int getCumulation() {
		return cumulation;
	}

	public String getDaynight() {
		return daynight;
	}

	public String getDaynight_aft() {
		return daynight_aft;
	}

	public String getDaynight_mor() {
		return daynight_mor;
	}

	/**
	 * Returns the stored calendar itself, so a caller that changes it moves this entry's end time
	 * and with it the start computed by getStart_datetime.
	 */
	public GregorianCalendar getEnd_datetime() {
		return end_datetime;
	}

	public String getEvapo() {
		return evapo;
	}

	public String getEvapo_unit() {
		return evapo_unit;
	}

	public String getFog_level() {
		return fog_level;
	}

	public String getFog_level_unit() {
		return fog_level_unit;
	}

	public String getFreez_level() {
		return freez_level;
	}

	public String getFreez_level_ground() {
		return freez_level_ground;
	}

	public String getFreez_level_unit() {
		return freez_level_unit;
	}
	
	public String getGeoname_id() {
		return geoname_id;
	}
	
	public String getGlob_rad() {
		return glob_rad;
	}

	public String getGlob_rad_unit() {
		return glob_rad_unit;
	}

	public String getGustforce() {
		return gustforce;
	}

	public String getGustforce_unit() {
		return gustforce_unit;
	}

	public String getHum() {
		return hum;
	}

	public String getHum_unit() {
		return hum_unit;
	}


	public GregorianCalendar getLast_update() {
		return last_update;
	}

	public String getPrecip() {
		return precip;
	}

	public String getPrecip_prob() {
		return precip_prob;
	}

	public String getPrecip_prob_unit() {
		return precip_prob_unit;
	}

	public String getPrecip_rangemax() {
		return precip_rangemax;
	}

	public String getPrecip_rangemax_unit() {
		return precip_rangemax_unit;
	}

	public String getPrecip_rangemin() {
		return precip_rangemin;
	}

	public String getPrecip_rangemin_unit() {
		return precip_rangemin_unit;
	}

	public String getPrecip_unit() {
		return precip_unit;
	}

	public String getSnow_line() {
		return snow_line;
	}

	public String getSnow_line_unit() {
		return snow_line_unit;
	}

	public String getSnow_on_road_index() {
		return snow_on_road_index;
	}

	public String getSun() {
		return sun;
	}

	public String getSun_prob() {
		return sun_prob;
	}

	public String getSun_prob_unit() {
		return sun_prob_unit;
	}

	public String getSun_unit() {
		return sun_unit;
	}

	public String getSymb() {
		return symb;
	}

	public String getSymb_aft() {
		return symb_aft;
	}

	public String getSymb_mor() {
		return symb_mor;
	}

	// start time = end time minus the cumulation hours
	public GregorianCalendar getStart_datetime() {
		// Only a positive cumulation shifts the time; zero and the -1 default fall through to the
		// else branch.
		if (cumulation > 0) {
			// Cloning leaves end_datetime untouched; without the clone, add would move the stored
			// end time as well.
			GregorianCalendar c = (GregorianCalendar) end_datetime.clone();
			// Adding a negative HOUR amount subtracts hours and carries into the date. For
			// example, an end of 18:00 with cumulation 6 gives 12:00, and an end of 03:00 with
			// cumulation 6 gives 21:00 on the previous day.
			c.add(GregorianCalendar.HOUR , cumulation * (-1));
			return c;
		} else {
			// Still returns a copy, so callers may change the result freely; both branches throw
			// NullPointerException if end_datetime was never set.
			return (GregorianCalendar) this.end_datetime.clone();
		}
	}

	public String getTemp() {
		return temp;
	}

	public String getTemp_5cm() {
		return temp_5cm;
	}

	public String getTemp_5cm_unit() {
		return temp_5cm_unit;
	}

	public String getTemp_aft() {
		return temp_aft;
	}

	public String getTemp_aft_unit() {
		return temp_aft_unit;
	}

	public String getTemp_avg() {
		return temp_avg;
	}

	public String getTemp_avg_unit() {
		return temp_avg_unit;
	}

	public String getTemp_dew() {
		return temp_dew;
	}

	public String getTemp_dew_unit() {
		return temp_dew_unit;
	}

	public String getTemp_max() {
		return temp_max;
	}

	public String getTemp_max_unit() {
		return temp_max_unit;
	}

	public String getTemp_min() {
		return temp_min;
	}

	public String getTemp_min_unit() {
		return temp_min_unit;
	}

	public String getTemp_mor() {
		return temp_mor;
	}

	public String getTemp_mor_unit() {
		return temp_mor_unit;
	}

	public String getTemp_unit() {
		return temp_unit;
	}

	public String getTemp_wind() {
		return temp_wind;
	}

	public String getTemp_wind_unit() {
		return temp_wind_unit;
	}

	public String getTxt() {
		return txt;
	}

	public String getUv() {
		return uv;
	}

	public String getWinddir() {
		return winddir;
	}

	public String getWinddir_unit() {
		return winddir_unit;
	}

	public String getWindforce() {
		return windforce;
	}

	public String getWindforce_unit() {
		return windforce_unit;
	}

	public void setAccur(String accur) {
		this.accur = accur;
	}

	public void setClouds(String clouds) {
		this.clouds = clouds;
	}

	public void setClouds_unit(String clouds_unit) {
		this.clouds_unit = clouds_unit;
	}

	/**
	 * Accepts any int; getStart_datetime applies only positive values, so 48 puts the start two
	 * days before end_datetime, while 0 or -5 leave start and end equal.
	 */
	public void setCumulation(int cumulation) {
		this.cumulation = cumulation;
	}

	public void setDaynight(String daynight) {
		this.daynight = daynight;
	}

	public void setDaynight_aft(String daynight_aft) {
		this.daynight_aft = daynight_aft;
	}

	public void setDaynight_mor(String daynight_mor) {
		this.daynight_mor = daynight_mor;
	}

	/**
	 * Stores the caller's calendar without copying, so later changes the caller makes to it also
	 * change this entry's end and derived start.
	 */
	public void setEnd_datetime(GregorianCalendar end_datetime) {
		this.end_datetime = end_datetime;
	}

	public void setEvapo(String evapo) {
		this.evapo = evapo;
	}

	public void setEvapo_unit(String evapo_unit) {
		this.evapo_unit = evapo_unit;
	}

	public void setFog_level(String fog_level) {
		this.fog_level = fog_level;
	}

	public void setFog_level_unit(String fog_level_unit) {
		this.fog_level_unit = fog_level_unit;
	}

	public void setFreez_level(String freez_level) {
		this.freez_level = freez_level;
	}

	public void setFreez_level_ground(String freez_level_ground) {
		this.freez_level_ground = freez_level_ground;
	}

	public void setFreez_level_unit(String freez_level_unit) {
		this.freez_level_unit = freez_level_unit;
	}
	
	public void setGeoname_id(String geoname_id) {
		this.geoname_id = geoname_id;
	}

	public void setGlob_rad(String glob_rad) {
		this.glob_rad = glob_rad;
	}

	public void setGlob_rad_unit(String glob_rad_unit) {
		this.glob_rad_unit = glob_rad_unit;
	}

	public void setGustforce(String gustforce) {
		this.gustforce = gustforce;
	}

	public void setGustforce_unit(String gustforce_unit) {
		this.gustforce_unit = gustforce_unit;
	}

	public void setHum(String hum) {
		this.hum = hum;
	}

	public void setHum_unit(String hum_unit) {
		this.hum_unit = hum_unit;
	}

	public void setLast_update(GregorianCalendar last_update) {
		this.last_update = last_update;
	}

	public void setPrecip(String precip) {
		this.precip = precip;
	}

	public void setPrecip_prob(String precip_prob) {
		this.precip_prob = precip_prob;
	}

	public void setPrecip_prob_unit(String precip_prob_unit) {
		this.precip_prob_unit = precip_prob_unit;
	}
	
	public void setPrecip_rangemax(String precip_rangemax) {
		this.precip_rangemax = precip_rangemax;
	}	

	public void setPrecip_rangemax_unit(String precip_rangemax_unit) {
		this.precip_rangemax_unit = precip_rangemax_unit;
	}

	public void setPrecip_rangemin(String precip_rangemin) {
		this.precip_rangemin = precip_rangemin;
	}

	public void setPrecip_rangemin_unit(String precip_rangemin_unit) {
		this.precip_rangemin_unit = precip_rangemin_unit;
	}

	public void setPrecip_unit(String precip_unit) {
		this.precip_unit = precip_unit;
	}

	public void setSnow_line(String snow_line) {
		this.snow_line = snow_line;
	}

	public void setSnow_line_unit(String snow_line_unit) {
		this.snow_line_unit = snow_line_unit;
	}

	public void setSnow_on_road_index(String snow_on_road_index) {
		this.snow_on_road_index = snow_on_road_index;
	}

	public void setSun(String sun) {
		this.sun = sun;
	}

	public void setSun_prob(String sun_prob) {
		this.sun_prob = sun_prob;
	}

	public void setSun_prob_unit(String sun_prob_unit) {
		this.sun_prob_unit = sun_prob_unit;
	}

	public void setSun_unit(String sun_unit) {
		this.sun_unit = sun_unit;
	}

	public void setSymb(String symb) {
		this.symb = symb;
	}

	public void setSymb_aft(String symb_aft) {
		this.symb_aft = symb_aft;
	}

	public void setSymb_mor(String symb_mor) {
		this.symb_mor = symb_mor;
	}


	public void setTemp(String temp) {
		this.temp = temp;
	}

	public void setTemp_5cm(String temp_5cm) {
		this.temp_5cm = temp_5cm;
	}

	public void setTemp_5cm_unit(String temp_5cm_unit) {
		this.temp_5cm_unit = temp_5cm_unit;
	}

	public void setTemp_aft(String temp_aft) {
		this.temp_aft = temp_aft;
	}

	public void setTemp_aft_unit(String temp_aft_unit) {
		this.temp_aft_unit = temp_aft_unit;
	}

	public void setTemp_avg(String temp_avg) {
		this.temp_avg = temp_avg;
	}

	public void setTemp_avg_unit(String temp_avg_unit) {
		this.temp_avg_unit = temp_avg_unit;
	}

	public void setTemp_dew(String temp_dew) {
		this.temp_dew = temp_dew;
	}

	public void setTemp_dew_unit(String temp_dew_unit) {
		this.temp_dew_unit = temp_dew_unit;
	}

	public void setTemp_max(String temp_max) {
		this.temp_max = temp_max;
	}

	public void setTemp_max_unit(String temp_max_unit) {
		this.temp_max_unit = temp_max_unit;
	}
	
	public void setTemp_min(String temp_min) {
		this.temp_min = temp_min;
	}	

	public void setTemp_min_unit(String temp_min_unit) {
		this.temp_min_unit = temp_min_unit;
	}

	public void setTemp_mor(String temp_mor) {
		this.temp_mor = temp_mor;
	}

	public void setTemp_mor_unit(String temp_mor_unit) {
		this.temp_mor_unit = temp_mor_unit;
	}

	public void setTemp_unit(String temp_unit) {
		this.temp_unit = temp_unit;
	}

	public void setTemp_wind(String temp_wind) {
		this.temp_wind = temp_wind;
	}

	public void setTemp_wind_unit(String temp_wind_unit) {
		this.temp_wind_unit = temp_wind_unit;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public void setUv(String uv) {
		this.uv = uv;
	}

	public void setWinddir(String winddir) {
		this.winddir = winddir;
	}

	public void setWinddir_unit(String winddir_unit) {
		this.winddir_unit = winddir_unit;
	}

	public void setWindforce(String windforce) {
		this.windforce = windforce;
	}

	public void setWindforce_unit(String windforce_unit) {
		this.windforce_unit = windforce_unit;
	}

	public boolean isToday() {
		return today;
	}

	/**
	 * Sets the flag directly; the String overload below converts its text and calls this.
	 */
	public void setToday(boolean today) {
		this.today = today;
	}

	/**
	 * Null and every text except exactly "1" give false; compareTo is exact, so "1" is true while
	 * " 1", "01" or "true" are false.
	 */
	public void setToday(String t) {
		this.setToday(t != null && "1".compareTo(t)==0);
	}
	/**
	 * Builds a one-line summary: geoname ID, ID, father ID, the today flag and the number of child
	 * entries.
	 */
	@Override
	public String toString() {
		String s = "";
		
		// Overwrites the empty starting value; a null geoname_id makes the result begin with the
		// text "null", since string concatenation renders null that way.
		s = this.geoname_id;
		s += " ID = " + this.id;
		s += " FatherID = " + this.father;
		s += " IS TODAY? " + this.isToday();
		// Prints only the child list size; nested entries themselves are not included.
		s += " FORES SIZE = " + this.forecastInfos.size();
		
		return s; 
	}

}
