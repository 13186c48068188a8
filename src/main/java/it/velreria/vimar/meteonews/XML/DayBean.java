/*
 * Mutable holder for one day's figures: a date, plus minimum and maximum temperature,
 * precipitation, wind direction and wind speed kept as text, plus an integer description. Text
 * fields start empty, the date starts null and description starts at -1, so reading an unset bean
 * yields those defaults rather than failing.
 */
package it.velreria.vimar.meteonews.XML;

import java.util.Date;

public class DayBean {
	
	// Attributi
	Date value = null;
	String tmin = "";
	String tmax = "";
	String precipitation = "";
	String windir = "";
	String windvel = "";
	int description = -1;
	
	// Metodi
	public Date getValue() {
		return value;
	}
	public void setValue(Date value) {
		this.value = value;
	}
	
	public String getTmin() {
		return tmin;
	}
	public void setTmin(String tmin) {
		this.tmin = tmin;
	}
	
	public String getTmax() {
		return tmax;
	}
	public void setTmax(String tmax) {
		this.tmax = tmax;
	}
	
	public String getPrecipitation() {
		return precipitation;
	}
	public void setPrecipitation(String precipitation) {
		this.precipitation = precipitation;
	}
	
	public String getWindir() {
		return windir;
	}
	public void setWindir(String windir) {
		this.windir = windir;
	}
	
	public String getWindvel() {
		return windvel;
	}
	public void setWindvel(String windvel) {
		this.windvel = windvel;
	}
	
	public int getDescription() {
		return description;
	}
	public void setDescription(int description) {
		this.description = description;
	}

}
