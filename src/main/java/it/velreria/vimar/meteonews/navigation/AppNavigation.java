/*
 * Keeps a bounded stack of visited locations. pushState appends a state and drops the oldest one
 * once the limit is passed. popState discards the current top and returns the state beneath it,
 * skipping states whose location the weather repository no longer holds.
 */
package it.velreria.vimar.meteonews.navigation;

import android.util.Log;

import it.velreria.vimar.meteonews.MeteoNewsApplication;

import java.util.ArrayList;

public class AppNavigation {
	private static final String TAG = AppNavigation.class.getSimpleName();
	private ArrayList<AppNavigationState> navigationHistory = null;
	/**
	 * Defaults to 10, and the sized constructor keeps this default for zero or negative values.
	 */
	private int maxHistorySize = 10;

	public AppNavigation(){
		navigationHistory = new ArrayList<AppNavigationState>();
	}
	
	public AppNavigation(int maxHistorySize){
		navigationHistory = new ArrayList<AppNavigationState>();
		if(maxHistorySize > 0)
			this.maxHistorySize = maxHistorySize;
	}
	
	public void pushState(AppNavigationState appNavigationState){
		Log.i(TAG, "push: "+appNavigationState.getLocation());
		navigationHistory.add(appNavigationState);
		// At most one entry is trimmed per push, so lowering the limit with setMaxHistorySize
		// shrinks the history only gradually.
		if(navigationHistory.size() > maxHistorySize){
			navigationHistory.remove(0);
		}
	}
	
	/**
	 * Needs at least two entries; with fewer, get throws, nothing is removed and null is returned.
	 * With [A,B,C] and B deleted, the first call removes C, finds B missing and recurses, which
	 * removes B and returns A, leaving [A].
	 */
	public AppNavigationState popState(){
		AppNavigationState state = null;
		try{
			//Recupero lo stato precedente (penultimo elemento dell'ArrayList)
			//e rimuovo dallo stack quello corrente (ultimo elemento)
			state = navigationHistory.get(navigationHistory.size()-2);
			Log.i(TAG, "pop: "+state.getLocation());
			navigationHistory.remove(navigationHistory.size()-1);
			//Verifico che il risultato contenga una location ancora preferita.
			if(!MeteoNewsApplication.getWeatherRepo().existsLocation(state.getLocation())){
				//Verifica ricorsiva della locazione.
				state = popState();
			}
		}catch(IndexOutOfBoundsException ioobe){
			ioobe.printStackTrace();
			state = null;
		}
		
		return state;
	}

	public int getMaxHistorySize() {
		return maxHistorySize;
	}

	/**
	 * Unlike the constructor, this setter accepts any value without a check.
	 */
	public void setMaxHistorySize(int maxHistorySize) {
		this.maxHistorySize = maxHistorySize;
	}
	
	public void clearHistory(){
		this.navigationHistory.clear();
	}


}
