/*
 * Builds a settings screen where the user picks a favourite weather location from the repository's
 * stored locations, and shows the application's version name. onCreate fills the screen only when
 * the database file exists and the default shared preferences hold at least one entry; otherwise
 * it shows an alert and leaves the screen empty. The "preferita" key is kept in step with the
 * repository: it is rewritten on open when it differs from the favourite's name, and a new
 * selection updates the repository and the read-only label. finish always sets RESULT_OK before
 * closing.
 */
package it.velreria.vimar.meteonews.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.ListView;
import android.widget.RelativeLayout;

import it.velreria.vimar.meteonews.MeteoNewsApplication;
import it.velreria.vimar.meteonews.R;
import it.velreria.vimar.meteonews.XML.WeatherLocation;
import it.velreria.vimar.meteonews.databases.WeatherRepository;

import java.util.ArrayList;

public class PreferencesActivity extends PreferenceActivity {

	private static final String TAG = PreferencesActivity.class.getSimpleName();
	/**
	 * Set only by setupLayout, so both stay null unless the activity was opened with the
	 * "for_main" extra.
	 */
	private ListView preferencesList;
	private RelativeLayout preferencesMainContainer;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both checks must pass before the repository is read; empty default preferences are
		// treated as the module not having run yet.
		if (WeatherRepository.checkDbPresence(this, WeatherRepository.DB_NAME)) {
			if (PreferenceManager.getDefaultSharedPreferences(this).getAll().size() != 0) {
				addPreferencesFromResource(R.xml.preferences);
				setContentView(R.layout.preferences_layout);
				Intent caller = getIntent();
				// A missing extras bundle or a false "for_main" keeps the default layout look.
				if (caller.getExtras() != null && caller.getExtras().getBoolean("for_main") == true) {
					setupLayout();
				}
				PreferenceScreen root = this.getPreferenceScreen();
				ArrayList<WeatherLocation> locationList = MeteoNewsApplication.getWeatherRepo().getLocationList();
				// Parallel arrays: index i holds a location's display name in entries and its
				// geoname id in entryValues, so three stored locations give two arrays of length 3
				// matched by position.
				String[] entries = new String[locationList.size()];
				String[] entryValues = new String[locationList.size()];
				int i = 0;
				for (WeatherLocation loc : locationList) {
					entries[i] = loc.getName();
					entryValues[i] = loc.getGeoname_id();
					i++;
				}
				// Disabled so it acts as a read-only label; final because the change listener
				// rewrites its title.
				final Preference showPreferita = new Preference(this);
				showPreferita.setEnabled(false);
				String favouriteLoc = MeteoNewsApplication.getWeatherRepo().getFavouriteLocation().getName();
				showPreferita.setTitle(getResources().getString( R.string.favourite_place_is) +" "+ favouriteLoc);
				// The stored value is compared with the favourite's name ignoring case; a missing
				// key yields "NOTFOUND", which forces the name to be written. A failed write is
				// only logged.
				String preferitaVal = getPreferenceManager().getSharedPreferences().getString("preferita", "NOTFOUND");
				if(!preferitaVal.equalsIgnoreCase(favouriteLoc))
				{
					try{
						SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
						editor.putString("preferita", favouriteLoc);
						editor.commit();
					}
					catch (Exception e) {
						Log.e(TAG, e+"");
					}
				}

				ListPreference listPreference = new ListPreference(this);

				listPreference.setTitle(getResources().getString(R.string.select_favourite_place));
				// Shares the "preferita" key, so the entry value chosen here (a geoname id) is
				// what gets persisted under it.
				listPreference.setKey("preferita");
				listPreference.setEntries(entries);
				listPreference.setEntryValues(entryValues);

				listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					public boolean onPreferenceChange(Preference preference, Object newValue) {
						String geoname = (String) newValue;

						try {
							// Favourites are cleared before the new one is marked; if either call
							// fails the error is logged and the title is still refreshed from
							// whatever the repository now reports.
							MeteoNewsApplication.getWeatherRepo().resetFavourites();
							MeteoNewsApplication.getWeatherRepo().setFavourite(geoname);
						} catch (Exception e) {
							Log.e(TAG, e.getMessage());
						}
						WeatherLocation loc= MeteoNewsApplication.getWeatherRepo().getFavouriteLocation();
						showPreferita.setTitle(getResources().getString( R.string.favourite_place_is) +" "+ loc.getName());
						
						// Returning true lets the ListPreference store the new value.
						return true;
					}
				});

				root.addPreference(showPreferita);
				root.addPreference(listPreference);


				// The category is attached to the screen before the version entry is added to it,
				// so the child joins an attached hierarchy.
				PreferenceCategory infoCat = new PreferenceCategory(this);
				infoCat.setTitle(R.string.application_info);
				root.addPreference(infoCat);
				PackageManager pm = getPackageManager();
				PackageInfo pi = null;
				try {
					pi = pm.getPackageInfo(this.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				Preference version = new Preference(this);
				// The version label text is followed directly by versionName, with no separator
				// added.
				version.setTitle(getResources().getString(R.string.version) + pi.versionName);
				infoCat.addPreference(version);

			} else {
				// The OK button has no action of its own; the dialog closes and the activity stays
				// open with no preferences loaded.
				new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.application_not_initialized))
				.setMessage(getResources().getString(R.string.options_will_be_avaible_after_first_execution_of_this_module))
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int sumthin) {

					}
				}).show();
			}
		} else {
			// Same alert, shown when the database file is missing.
			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.application_not_initialized))
			.setMessage(getResources().getString(R.string.options_will_be_avaible_after_first_execution_of_this_module))
			.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int sumthin) {

				}
			}).show();
		}

	}

	/**
	 * Must run after setContentView, since it looks up views from the inflated layout; it sets the
	 * background and gives the list a fixed height of 504 with side margins of 25 and a bottom
	 * margin of 8.
	 */
	private void setupLayout() {
		preferencesMainContainer = (RelativeLayout) findViewById(R.id.preferencesMainContainer);
		preferencesMainContainer.setBackgroundResource(R.drawable.bg_preferences);

		preferencesList = (ListView) findViewById(android.R.id.list);
		RelativeLayout.LayoutParams preferencesListParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 504);
		preferencesListParams.setMargins(25, 0, 25, 8);
		preferencesList.setLayoutParams(preferencesListParams);
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		// Detaches the background drawable before the activity is torn down; does nothing when
		// setupLayout never ran.
		clearDrawable();
		super.onDestroy();
	}
	private void clearDrawable() {
		Log.i(TAG,"clearing backgorund...");
		if (preferencesMainContainer != null) {
			preferencesMainContainer.setBackgroundDrawable(null);
		}
	}

	protected void onPause() {
		super.onPause();
	}
	public void finish()
	{
		// The result must be set before super.finish so it is delivered to the caller.
		returnResult();
		super.finish();
	}

	private void returnResult()
	{
		// The empty intent carries no data; only the result code is meaningful.
		Intent i = new Intent();
		setResult(RESULT_OK, i);
	}
}
