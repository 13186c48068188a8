/*
 * Wraps one WeatherLocation as a single navigation history entry; the location can be replaced
 * after creation.
 */
package it.velreria.vimar.meteonews.navigation;

import it.velreria.vimar.meteonews.XML.WeatherLocation;

public class AppNavigationState {
	
	private WeatherLocation location = null;
	
	public AppNavigationState(WeatherLocation _location){
		location = _location;
	}

	public WeatherLocation getLocation() {
		return location;
	}

	public void setLocation(WeatherLocation location) {
		this.location = location;
	}
	
}
