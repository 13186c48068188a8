/*
 * Keeps one process-wide WeatherRepository and the application instance in static fields, so other
 * components can reach them without a Context. The constructor records the instance. onCreate
 * builds the repository and then runs Constants.init, and onTerminate closes the repository.
 */
package it.velreria.vimar.meteonews;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import it.velreria.vimar.meteonews.databases.WeatherRepository;
import it.velreria.vimar.meteonews.utils.Constants;

public class MeteoNewsApplication extends Application {

	// database adapter to share
	// within all application components
	private static WeatherRepository weatherRepo;
	private static MeteoNewsApplication instance = null; 

	/**
	 * Returns null until onCreate has run.
	 */
	public static WeatherRepository getWeatherRepo() {
		return weatherRepo;
	}
	
	@Override
	public void onCreate() {		
		Log.i(MeteoNewsApplication.class.getSimpleName(), "ON CREATE");
		weatherRepo = new WeatherRepository(this);
		Constants.init();
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		weatherRepo.closeRepository();
		super.onTerminate();
	}
	
	public MeteoNewsApplication () {
        instance = this; 
    }

	public static Context getContext() {
		return instance.getApplicationContext();
	}
	
}
