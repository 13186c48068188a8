/*
 * Runs the main weather screen. It copies launch-intent extras into the shared Constants settings,
 * builds a left column listing saved locations and a right panel showing the selected one, and
 * lets users with the right permission add, reorder and delete locations. onCreate shows a splash
 * dialog that cannot be cancelled, then a worker thread seeds the favourite location and hands
 * back to the UI thread to build the list and select that favourite. Selection lives in the static
 * CurrentState fields, which the click listener, the reorder buttons, onResume and WeatherUpdater
 * all read and write. A click fetches a fresh forecast only when the stored one is older than
 * Constants.LAST_UPDATE_DELAY_MILLISEC.
 */
package it.velreria.vimar.meteonews.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.velreria.vimar.lib.beans.ClockData;
import it.velreria.vimar.lib.model.ContentDataWrapper;
import it.velreria.vimar.lib.model.VimarCommonUtils;
import it.velreria.vimar.lib.services.Binding;
import it.velreria.vimar.meteonews.MeteoNewsApplication;
import it.velreria.vimar.meteonews.R;
import it.velreria.vimar.meteonews.XML.WeatherLocation;
import it.velreria.vimar.meteonews.XML.WeatherProcessor;
import it.velreria.vimar.meteonews.adapters.StringAdapter;
import it.velreria.vimar.meteonews.cache.ImagesCache;
import it.velreria.vimar.meteonews.databases.WeatherRepository;
import it.velreria.vimar.meteonews.dialogs.SearchDialog;
import it.velreria.vimar.meteonews.layouts.ShowWeatherLocationLayoutPremium;
import it.velreria.vimar.meteonews.layouts.UpdateProgressLayout;
import it.velreria.vimar.meteonews.navigation.AppNavigation;
import it.velreria.vimar.meteonews.navigation.AppNavigationState;
import it.velreria.vimar.meteonews.navigation.CurrentState;
import it.velreria.vimar.meteonews.utils.Constants;
import it.velreria.vimar.meteonews.utils.GenericUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;

/**
 * The wrapper, currentUser and currentUser_policies fields used below are not declared here, so
 * they are inherited from Binding; manageMessage overrides a hook of that base class.
 */
public class MainActivity extends Binding{

/****************************************************************************************
 * 
 * attributi
 * 
 ****************************************************************************************/
	
	public final int PREFERENCES_REQUEST_CODE 			= 10001;


	// Static fields

	private static final String AND 					= "&";
	/**
	 * The escaped form of the ampersand; onCreate swaps it for a plain "&" in several
	 * URL-parameter extras.
	 */
	private static final String AND_AMP 				= "&amp;";
	/**
	 * Static, so a new ClockData replaces it on every onCreate; updateClock passes whichever
	 * instance is current.
	 */
	private static ClockData clock;

	// Object fields

	private WeatherUpdater weatherUpdater;

	/**
	 * Built on the UI thread only after the worker in onCreate finishes, so it is null until then;
	 * onResume checks for that before using it.
	 */
	private ListView llv;

	/**
	 * mh is the right-hand panel; its single child is either the forecast view or organizeLayout,
	 * and it is emptied and refilled whenever that changes.
	 */
	private RelativeLayout llvContainer, mh;

	/**
	 * Header above the list that shows either a progress animation with "updating" text or the
	 * time of the last refresh.
	 */
	private UpdateProgressLayout llvHeader;

	private LinearLayout MainContainer;

	private final static String TAG 					= MainActivity.class.getSimpleName();
	/**
	 * Points to the most recently created activity; onCreate overwrites it on every launch.
	 */
	private static MainActivity instance 				= null;
	/**
	 * Filled from resources in onCreate; the static getters below return null if they are called
	 * before that.
	 */
	private static String[] weatherImages 				= null;
	private static String[] weatherLabels 				= null;
	private StringAdapter stringAdapter;
	private ImageButton organizeButton;
	private ImageButton addLocButton;
	private RelativeLayout organizeLayout;
	private LinearLayout layout;
	private Timer notifierTimer;
	/**
	 * Kept so restart can carry the same extras into the relaunched activity.
	 */
	private Intent startIntent;
	/**
	 * Each list click pushes a navigation state for the selected location.
	 */
	private AppNavigation appNav 						= new AppNavigation();
	/**
	 * True while organizeLayout fills mh; clicks then leave mh alone so the organize controls stay
	 * visible.
	 */
	private boolean organize_flag 						= false;

	// Widget
	private ImageView stateAbsent;
	private ImageView stateMute;
	private ImageView stateDoor;
	private ImageView stateSDcard;
	/**
	 * Shown at the end of the synchronous part of onCreate and dismissed only by the UI runnable
	 * that finishes initialisation.
	 */
	private Dialog progressSplashDialog;
	

	/****************************************************************************************
	 * 
	 * metodi statici
	 * 
	 ****************************************************************************************/
	
	public static MainActivity getInstance(){

		// Returns null before the first onCreate and the newest instance after that.
		return instance;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);


		// initialize main vat

		instance = this;


		// get extra params

		this.startIntent = this.getIntent();

		// Each block below overwrites one static Constants field with the trimmed extra. An absent
		// extra keeps the current value, which persists across restarts because the fields are
		// static.
		if (this.startIntent.getExtras() != null 
				&& this.startIntent.getStringExtra("forecast_limit") != null ){

			try {
				// A value that does not parse, such as "abc" or " ", throws and is swallowed, so
				// FORECAST_LIMIT keeps its previous value.
				Constants.FORECAST_LIMIT = Integer.parseInt(this.startIntent.getExtras().getString("forecast_limit").trim());	

			}catch (Exception e) {

			}
		}

		if (this.startIntent.getExtras() != null 
				&& this.startIntent.getStringExtra("country") != null  ){

			Constants.COUNTRY = this.startIntent.getExtras().getString("country").trim();
		}

		if (this.startIntent.getExtras() != null 
				&& this.startIntent.getStringExtra("http_geoname_url_params") != null  ){

			Constants.HTTP_GEONAME_URL_PARAMS = this.startIntent.getExtras().getString("http_geoname_url_params").trim();

		}

		if (this.startIntent.getExtras() != null 
				&& this.startIntent.getStringExtra("http_search_url_params") != null  ){

			Constants.HTTP_SEARCH_URL_PARAMS = this.startIntent.getExtras().getString("http_search_url_params").trim();
			// Turns escaped ampersands back into separators, e.g. "a=1&amp;b=2" becomes "a=1&b=2".
			// The pattern has no regex metacharacters, so replaceAll matches it literally.
			Constants.HTTP_SEARCH_URL_PARAMS = Constants.HTTP_SEARCH_URL_PARAMS.replaceAll(AND_AMP, AND);


		}

		if (this.startIntent.getExtras() != null 
				&& this.startIntent.getStringExtra("http_today_forecast_url_params") != null  ){

			// Same ampersand restoration as for the search params.
			Constants.HTTP_TODAY_FORECAST_URL_PARAMS = this.startIntent.getExtras().getString("http_today_forecast_url_params").trim();
			Constants.HTTP_TODAY_FORECAST_URL_PARAMS = Constants.HTTP_TODAY_FORECAST_URL_PARAMS.replaceAll(AND_AMP, AND);


		}

		if (this.startIntent.getExtras() != null 
				&& this.startIntent.getStringExtra("http_tomorrow_forecast_url_params") != null  ){

			Constants.HTTP_TOMORROW_FORECAST_URL_PARAMS = this.startIntent.getExtras().getString("http_tomorrow_forecast_url_params").trim();
			Constants.HTTP_TOMORROW_FORECAST_URL_PARAMS = Constants.HTTP_TOMORROW_FORECAST_URL_PARAMS.replaceAll(AND_AMP, AND);

		}

		if (this.startIntent.getExtras() != null 
				&& this.startIntent.getStringExtra("http_geoname_observation_url") != null  ){

			Constants.HTTP_GEONAME_OBSERVE_URL = this.startIntent.getExtras().getString("http_geoname_observation_url").trim();
		}

		if (this.startIntent.getExtras() != null 
				&& this.startIntent.getStringExtra("http_futureDay_forecast_url") != null  ){

			Constants.HTTP_FORES_CUMULATION_URL = this.startIntent.getExtras().getString("http_futureDay_forecast_url").trim();
		}

		if (this.startIntent.getExtras() != null 
				&& this.startIntent.getStringExtra("http_futureDay_forecast_url_params") != null  ){

			Constants.HTTP_FORES_CUMULATION_PARAMS = this.startIntent.getExtras().getString("http_futureDay_forecast_url_params").trim();
			Constants.HTTP_FORES_CUMULATION_PARAMS = Constants.HTTP_FORES_CUMULATION_PARAMS.replaceAll(AND_AMP, AND);


		}

		if (this.startIntent.getExtras() != null 
				&& this.startIntent.getStringExtra("http_today_water_url") != null  ){

			// The water URL and its params are only trimmed; unlike the forecast params, no
			// "&amp;" conversion is applied to them.
			Constants.HTTP_TODAY_WATER_URL = this.startIntent.getExtras().getString("http_today_water_url").trim();
		}

		if (this.startIntent.getExtras() != null 
				&& this.startIntent.getStringExtra("http_today_water_url_params") != null  ){

			Constants.HTTP_TODAY_WATER_URL_PARAMS = this.startIntent.getExtras().getString("http_today_water_url_params").trim();
		}


		if (this.startIntent.getExtras() != null 
				&& this.startIntent.getStringExtra("http_today_forecast_url_params_premium") != null  ){

			Constants.HTTP_TODAY_FORECAST_URL_PARAMS_PREMIUM = this.startIntent.getExtras().getString("http_today_forecast_url_params_premium").trim();
			Constants.HTTP_TODAY_FORECAST_URL_PARAMS_PREMIUM = Constants.HTTP_TODAY_FORECAST_URL_PARAMS_PREMIUM.replaceAll(AND_AMP, AND);


		}

		if (this.startIntent.getExtras() != null 
				&& this.startIntent.getStringExtra("http_tomorrow_forecast_url_params_premium") != null  ){

			Constants.HTTP_TOMORROW_FORECAST_URL_PARAMS_PREMIUM  = this.startIntent.getExtras().getString("http_tomorrow_forecast_url_params_premium").trim();
			Constants.HTTP_TOMORROW_FORECAST_URL_PARAMS_PREMIUM = Constants.HTTP_TOMORROW_FORECAST_URL_PARAMS_PREMIUM.replaceAll(AND_AMP, AND);

		}


		// changing default locale language

		Configuration config = new Configuration();
		// The default locale is pushed into the resources before the layout is inflated, so the
		// strings it loads follow that locale.
		config.locale = Locale.getDefault();
		this.getBaseContext().getResources().updateConfiguration(config,
				this.getBaseContext().getResources().getDisplayMetrics());


		// Setup the layout manager view
		layout = (LinearLayout) getLayoutInflater().inflate(R.layout.main_layout, null);

		// The content view must be set before the findViewById calls below, or they would return
		// null.
		setContentView(layout);

		TextView today = (TextView) findViewById(R.id.date);

		TextView digitalClock = (TextView) findViewById(R.id.digitalclock);

		stateAbsent = (ImageView) findViewById(R.id.icon_state_absent);
		stateMute = (ImageView) findViewById(R.id.icon_state_mute);
		stateDoor = (ImageView) findViewById(R.id.icon_state_door);
		stateSDcard = (ImageView) findViewById(R.id.icon_state_sdcard);

		// The wrapper must exist before doPoliciesCheck runs further down, because that method
		// reads the user's permissions through it.
		this.wrapper = new ContentDataWrapper(this);

		this.organizeLayout 					= (RelativeLayout)View.inflate(this, R.layout.organize_container, null);
		// Both buttons are looked up here because doPoliciesCheck, called later in onCreate, shows
		// or hides them.
		this.organizeButton						= (ImageButton) findViewById(R.id.organizeButton);
		this.addLocButton						= (ImageButton) findViewById(R.id.addButton);
		MainActivity.weatherImages 				= getResources().getStringArray(R.array.weather_pics_array);
		MainActivity.weatherLabels 				= getResources().getStringArray(R.array.weather_labels_array);


		this.progressSplashDialog = new Dialog(this);
		Window w = this.progressSplashDialog.getWindow();
		w.setGravity(Gravity.CENTER);
		w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		w.setLayout(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressSplashDialog.setContentView(R.layout.progressbar_layout);
		progressSplashDialog.setCancelable(false);
		// Not cancellable, so the user cannot reach the screen before the list exists;
		// initialization_runnable_ui dismisses it.
		progressSplashDialog.show();



		// Clock

		clock = new ClockData(instance, digitalClock, today);




		// policies check

		this.doPoliciesCheck();


		// initialzation of main thread

		Runnable initialization_runnable = new Runnable(){

			// Runs on a plain thread so the database check and any network fetch stay off the UI
			// thread.
			public void run() {

				// This counts as a first run when the database file is missing or no preferences
				// are stored; in that case the favourite's name is saved under "preferita" and the
				// splash text changes to "initializing".
				if (!WeatherRepository.checkDbPresence(MainActivity.this, WeatherRepository.DB_NAME) || PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getAll().size() == 0) {

					// setting up the preference for the favourite location

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("preferita", MainActivity.this.getFavouriteLocationByCountry()[0]);
					editor.commit();

					Runnable change_progressSplashText = new Runnable() {

						@Override
						public void run() {

							((TextView) MainActivity.this.progressSplashDialog.findViewById(R.id.progressBarText)).setText(R.string.initializing);

						}
					};

					// Views may only be touched on the UI thread, so the text change is posted
					// there.
					MainActivity.this.runOnUiThread(change_progressSplashText);

				}


				// With an empty repository the favourite is fetched: by its geoname when the
				// country's table has one, otherwise by place name through refreshForecasts.
				if(MeteoNewsApplication.getWeatherRepo().getLocationList().size()<1){

					String favPlace = MainActivity.this.getFavouriteLocationByCountry()[0];
					String geoName =  MainActivity.this.getFavouriteLocationByCountry()[1];

					WeatherLocation temp_wp;

					if (geoName!=null && geoName.trim().length()>0) {

						temp_wp = WeatherProcessor.getLocationAndForecast(geoName);

					} else {

						temp_wp = WeatherProcessor.refreshForecasts(favPlace);
					}

					// A null result, for example after a failed fetch, leaves the repository empty
					// and the list shows no rows.
					if (temp_wp != null) {

						// The favourite flag is set, and the last update is stamped now so the
						// first click within the refresh delay does not fetch again.
						temp_wp.setFavouriteFlag(1);
						temp_wp.setLast_update(new GregorianCalendar());
						MeteoNewsApplication.getWeatherRepo().insertLocation(temp_wp);
					}

				}

				// The GUI is built only after the repository work above, so the adapter created in
				// initGui already sees the inserted favourite.
				Runnable initialization_runnable_ui = new Runnable() {

					@Override
					public void run() {

						// Left menu

						MainContainer = (LinearLayout) findViewById(R.id.MainContainer);
						mh = (RelativeLayout) layout.findViewById(R.id.RightContainer);

						StateListDrawable slt = new StateListDrawable();

						// A negated attribute means "state not set", so this entry matches a row
						// that is focused but not pressed.
						int[] state_focus    = new int[] {android.R.attr.state_focused, -android.R.attr.state_pressed};
						int[] state_pressed  = new int[] {android.R.attr.state_pressed};

						slt.addState(state_focus, new PaintDrawable(MainActivity.this.getResources().getColor(R.color.list_state_over)));
						slt.addState(state_pressed, new PaintDrawable(MainActivity.this.getResources().getColor(R.color.list_state_press)));

						llv = new ListView(MainActivity.this);
						llv.setBackgroundColor(Color.TRANSPARENT);
						llv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						llv.setFadingEdgeLength(5);
						llv.setSelector(slt);

						// initGui adds llv to the layout and sets its adapter, so llv must be
						// constructed first.
						initGui();

						progressSplashDialog.dismiss();


					}
				};

				MainActivity.this.runOnUiThread(initialization_runnable_ui);



			}
		};

		Thread t = new Thread(initialization_runnable);
		t.start();



	}

	public static String[] getWeatherImages(){
		return weatherImages;
	}

	public static String[] getWeatherLabels(){
		return weatherLabels;
	}

	/**
	 * Builds the left column as three views stacked with RelativeLayout BELOW rules: the banner,
	 * the update header and the list. It also attaches the click listener that drives selection
	 * and refresh, then selects the favourite.
	 */
	private void initGui(){

		llvContainer = (RelativeLayout) layout.findViewById(R.id.LeftContainer);

		final ImageView llvBanner = new ImageView(this);
		// These ids are what the BELOW rules refer to, so they must be set before the layout
		// params are built.
		llvBanner.setId(3001);
		Bitmap banner = BitmapFactory.decodeResource(getResources(), R.drawable.meteonews_logo);

		// The bitmap is passed together with its own width and height.
		llvBanner.setImageBitmap(GenericUtils.resizeImage(banner,banner.getWidth(),banner.getHeight()));

		RelativeLayout.LayoutParams llvBannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		llvBannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		llvBannerParams.setMargins(0, 0, 0, 20);


		llvHeader = new UpdateProgressLayout(this, getResources().getString(R.string.top_weather));
		llvHeader.setId(3002);
		llvHeader.getFixedTextView().setTextColor(getResources().getColor(R.color.leftmenu_text_color));
		llvHeader.getFixedTextView().setTypeface(Typeface.SANS_SERIF);
		llvHeader.getTextView().setTextSize(13);
		llvHeader.getTextView().setTextColor(getResources().getColor(R.color.leftmenu_text_color));
		
		RelativeLayout.LayoutParams llvHeaderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		llvHeaderParams.addRule(RelativeLayout.BELOW, llvBanner.getId());

		RelativeLayout.LayoutParams llvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		llvParams.addRule(RelativeLayout.BELOW, llvHeader.getId());


		llvContainer.addView(llvBanner, llvBannerParams);
		llvContainer.addView(llvHeader, llvHeaderParams);
		llvContainer.addView(llv, llvParams);


		// The adapter is built over the repository's current location list; later changes refill
		// it or replace it.
		stringAdapter 							= new StringAdapter(MainActivity.this, R.layout.row, MeteoNewsApplication.getWeatherRepo().getLocationList());
		
		stringAdapter.notifyDataSetChanged();

		llv.setAdapter(stringAdapter);

		llv.setId(1002);
		llv.setVerticalFadingEdgeEnabled(true);
		llv.setCacheColorHint(Color.TRANSPARENT);
		llv.setDivider(null);

		// Every selection path (a tap, showItem, onResume, and the reorder and delete buttons)
		// comes through this listener. Its work runs on a new thread, and each view step is posted
		// back to the UI thread.
		llv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

				Runnable r_click = new Runnable() {

					@Override
					public void run() {

						// Skips positions that no longer exist, such as a click replayed after the
						// list shrank.
						if (parent.getAdapter().getCount() > position) {

							// Get the current list item
							CurrentState.currentSelectedItem = position;

							// currentNextDayView is cleared so the new location does not reuse the
							// previous location's next-day view.
							CurrentState.currentLocation = (WeatherLocation) parent.getAdapter().getItem(position);
							CurrentState.currentNextDayView = null;

							appNav.pushState(new AppNavigationState(CurrentState.currentLocation));

							Runnable r_click_gui = new Runnable() {

								@Override
								public void run() {

									// A row on screen but cut off at the top is scrolled to 5px
									// from the top; one cut off at the bottom is scrolled so its
									// bottom sits 5px above the list's bottom. Example: list
									// height 400 and row height 60 give
									// setSelectionFromTop(position, 335). A row off screen goes to
									// 5px from the top.
									if(position >= llv.getFirstVisiblePosition() && position <= llv.getLastVisiblePosition() ) {

										// Lista posizionata correttamente, l'oggetto e' disegnato
										// Verifico se occorre ricentrarlo
										if(llv.getChildAt(position - llv.getFirstVisiblePosition()) != null ){
											int topPixels = llv.getChildAt(position - llv.getFirstVisiblePosition()).getTop();
											int bottomPixels = llv.getChildAt(position - llv.getFirstVisiblePosition()).getBottom();
											if( topPixels < 0 ){
												//selectedItem non visibile...
												llv.setSelectionFromTop(position, 5);
											} else {
												if( bottomPixels > llv.getHeight() ){
													//centro l'item portandolo in fondo
													llv.setSelectionFromTop(position, llv.getHeight() - llv.getChildAt(position - llv.getFirstVisiblePosition()).getHeight() - 5);

												}
											}
										}


									} else {
										 //posiziona in cima a listview l'oggetto richiesto

										llv.setSelectionFromTop(position, 5);
									}

									// Gui
									if (!organize_flag) {

										// The forecast panel is rebuilt for the new
										// CurrentState.currentLocation unless organize mode owns
										// mh.
										mh.removeAllViews();

										mh.addView(new ShowWeatherLocationLayoutPremium(MainActivity.this), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
									}

									((StringAdapter) parent.getAdapter()).notifyDataSetChanged();

								}
							};

							MainActivity.this.runOnUiThread(r_click_gui);

							// With cancel(true), AsyncTask delivers onCancelled instead of
							// onPostExecute, so a slower fetch for an earlier selection cannot
							// overwrite the list or the panel.
							if(weatherUpdater!=null){
								weatherUpdater.cancel(true);
							}

							// Posted to the UI thread because AsyncTask.execute has to be called
							// from the main thread.
							Runnable r_click_gui_2 = new Runnable() {

								@Override
								public void run() {

									// A null timestamp counts as stale, so a location that has
									// never been updated is always fetched.
									GregorianCalendar last_update = CurrentState.currentLocation.getLast_update();
									
									// refresh the forecast when it is older than one hour
									if(last_update==null || System.currentTimeMillis() - last_update.getTimeInMillis() > Constants.LAST_UPDATE_DELAY_MILLISEC){

										// A fresh task is created each time because an AsyncTask
										// instance can be executed only once.
										weatherUpdater = new WeatherUpdater();
										weatherUpdater.execute(CurrentState.currentLocation);

									} else {
										
										// For a recent stored forecast no fetch happens; the
										// header simply shows the stored update time.
										llvHeader.hideProgressAnimation();
										llvHeader.setText(getString(R.string.updated_at)+" "+Constants.formatter4Gui.format(last_update.getTime()));
									}
								}
							};

							MainActivity.this.runOnUiThread(r_click_gui_2);

						}
					}
				};

				Thread t_click = new Thread(r_click);
				t_click.start();
			}
		});

		// setup favourite item		
		showFavouriteItem();
	}

	/**
	 * Relaunches the screen with the original extras copied onto the current intent; finish runs
	 * first, which cancels any pending refresh.
	 */
	public void restart(){
		Intent intent = getIntent();
		if( startIntent!=null && startIntent.getExtras()!=null){

			intent.putExtras(startIntent.getExtras());
		}

		finish();
		startActivity(intent);
	}

	/**
	 * Selects the favourite at index 0, on a thread of its own. When the repository has none, it
	 * is fetched by the country's geoname. If that fetch returns null, nothing is selected.
	 */
	public void showFavouriteItem() {
		Runnable show_fav = new Runnable() {

			@Override
			public void run() {


				// showItem resets this straight away to -1 before it selects the row.
				CurrentState.currentSelectedItem = 0;
				WeatherLocation pref = MeteoNewsApplication.getWeatherRepo().getFavouriteLocation();

				if(pref==null){

					// Index 1 of the country table is the geoname, so this fetch goes by geoname
					// only, never by place name.
					pref = WeatherProcessor.getLocationAndForecast(getFavouriteLocationByCountry()[1]);

					if (pref == null) {
						return;
					}

					pref.setFavouriteFlag(1);
					MeteoNewsApplication.getWeatherRepo().updateLocation(pref);

				}

				CurrentState.currentLocation = pref;
				// Hands over to showItem, which waits for the list to draw and then clicks the
				// matching row.
				showItem(pref);
			}

		};

		new Thread(show_fav).start();
		
	}

	/**
	 * Clears the selection first so onResume and the reorder buttons see "nothing selected" until
	 * the click arrives. It then finds the row whose geoname matches, ignoring case, and clicks it
	 * on the UI thread.
	 */
	public void showItem(final WeatherLocation location) {
		
		// -1 is the "no selection" value that onResume, onUpPressed and onDownPressed check for.
		CurrentState.currentSelectedItem = -1;
		CurrentState.currentLocation = null;
		
		
		Runnable r = new Runnable() {

			@Override
			public void run() {

				// Waits on this worker thread until the list has drawn at least one row, so the
				// click posted below has child views to work with. The yield makes each turn read
				// the count again; an empty loop may read it once and spin forever.
				while(llv.getChildCount()==0){ Thread.yield(); }


				// The lookup and the click run on the UI thread because they read adapter items
				// and child views.
				Runnable r2 = new Runnable() {

					@Override
					public void run() {

						int idx_fav_location = -1;
						WeatherLocation loc;

						// A linear scan that stops at the first row with the same geoname.
						for(int i=0;i<llv.getAdapter().getCount();i++){
							loc = (WeatherLocation) llv.getAdapter().getItem(i);
							if (loc.getGeoname_id().compareToIgnoreCase(location.getGeoname_id()) == 0) {

								idx_fav_location = i;
								break;

							}
						}

						// performItemClick goes through the same listener as a tap, so selection,
						// scrolling, panel rebuild and a possible refresh all follow.
						llv.performItemClick(llv.getChildAt(idx_fav_location), idx_fav_location, idx_fav_location);

					}
				};

				runOnUiThread(r2);

			}
		};

		Thread t = new Thread(r);
		t.start();
	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// After a RESULT_OK for PREFERENCES_REQUEST_CODE, the adapter is emptied, refilled from
		// the repository and the favourite is selected again; other codes only reach super.
		switch (requestCode) {

		case PREFERENCES_REQUEST_CODE:

			if (resultCode == Activity.RESULT_OK) {

				// clear stringadapter

				stringAdapter.clear();
				stringAdapter.notifyDataSetChanged();

				// repopulate adapter

				ArrayList<WeatherLocation> locationList = MeteoNewsApplication.getWeatherRepo().getLocationList();
				for(int i=0; i<locationList.size();i++){

					stringAdapter.add(locationList.get(i));
				}

				stringAdapter.notifyDataSetChanged();

				showFavouriteItem();

			}

			break;

		default:
			break;
		}


		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Drops the main container's background and everything in ImagesCache when the activity is
	 * destroyed.
	 */
	private void clearDrawable(){
		
		if(this.MainContainer != null){
			
			this.MainContainer.setBackgroundDrawable(null);
		}
		
		ImagesCache.clear();
		
	}


	@Override
	protected void onDestroy() {
		
		// The selection index is static and outlives this instance, so it is cleared to keep a
		// later onResume from replaying a click on a stale row.
		CurrentState.currentSelectedItem = -1;
		this.clearDrawable();
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Cancelling here stops a running refresh from touching views of a finishing activity.
		if(weatherUpdater!=null){
			weatherUpdater.cancel(true);
		}
		try {
			if (notifierTimer!=null) {
				notifierTimer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.finish();
	}
	

	@Override
	protected void onResume() {
		
		super.onResume();
		
		// clock and status icons
		
		this.updateStatusFlag();
		this.updateClock();
		
		// Replays the click on the remembered row, which rebuilds the panel and refreshes it if
		// stale.
		if (llv!=null &&  CurrentState.currentSelectedItem!=-1) {
			
			llv.performItemClick(llv.getChildAt(CurrentState.currentSelectedItem), CurrentState.currentSelectedItem, CurrentState.currentSelectedItem);
		}
		
		// When the stored temperature setting differs from the cached format, the cache is updated
		// and the panel is rebuilt so it shows the new unit.
		if (this.mh!=null && !CurrentState.CURENT_TEMPERATURE_FORMAT.equals(this.wrapper.getSettingByName(Constants.TEMPERATURE_SETTING_NAME).getValue())) {
			
			CurrentState.CURENT_TEMPERATURE_FORMAT = this.wrapper.getSettingByName(Constants.TEMPERATURE_SETTING_NAME).getValue();
			this.mh.removeAllViews();
			this.mh.addView( new ShowWeatherLocationLayoutPremium(MainActivity.this), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * countries_array, favourite_place_name_array and favourite_geonames_array are read as
	 * parallel arrays. Entry 0 is the default, and the first country equal to the trimmed
	 * Constants.COUNTRY, ignoring case, picks its index. Example: COUNTRY " it " matching "IT" at
	 * index 2 returns names[2] and geonames[2].
	 */
	public String[] getFavouriteLocationByCountry(){
		
		String[] favourite_place = new String[2];
		
		String[] contries = getResources().getStringArray(R.array.countries_array);
		String[] favNames = getResources().getStringArray(R.array.favourite_place_name_array);
		String[] favGeonames = getResources().getStringArray(R.array.favourite_geonames_array);
		
		favourite_place[0] = favNames[0];
		favourite_place[1] = favGeonames[0];
		
		for(int i=0; i< contries.length; i++){
			
			if(contries[i].equalsIgnoreCase(Constants.COUNTRY.trim())){
				
				favourite_place[0] = favNames[i];
				favourite_place[1] = favGeonames[i];
				
				break;
			}
		}
		
		return favourite_place;
	}

	/**
	 * Opens the search dialog and highlights the add button while it is open. A chosen location is
	 * inserted or updated, the list is refilled and the location is selected.
	 */
	public void onAddPlacePressed(View v){

		SearchDialog searchDialog = new SearchDialog(this, MeteoNewsApplication.getWeatherRepo());
		searchDialog.setCancelable(true);
		searchDialog.setCanceledOnTouchOutside(true);

		resetIcons();

		addLocButton.setBackgroundResource(R.drawable.add_over);


		searchDialog.setOnSearchEventListener(new SearchDialog.OnSearchEventListener() {


			@Override
			public void searchEvent(WeatherLocation location) {

				// A null result changes nothing.
				if (location != null) {
					ShowWeatherLocationLayoutPremium.setArrowsVisible(false);
					try {
						boolean exist = MeteoNewsApplication.getWeatherRepo().existsLocation(location);

						// For a location already stored, its favourite flag is kept, and its last
						// update is moved back a year so the next click always fetches fresh data.
						if (exist) {
							WeatherLocation old = MeteoNewsApplication.getWeatherRepo().getLocationById(location);
							if (old.getFavouriteFlag() == 1)
								location.setFavouriteFlag(1);
							GregorianCalendar c = new GregorianCalendar();
							// roll changes only the year field; for example, 15 March of one year
							// becomes 15 March of the year before.
							c.roll(Calendar.YEAR, -1);
							location.setLast_update(c);
							MeteoNewsApplication.getWeatherRepo().updateLocation(location);

						} else {

							MeteoNewsApplication.getWeatherRepo().insertLocation(location);
						}

						// clear stringadapter

						stringAdapter.clear();
						stringAdapter.notifyDataSetChanged();

						// repopulate adapter

						ArrayList<WeatherLocation> locationlist = MeteoNewsApplication.getWeatherRepo().getLocationList();

						for (int i = 0; i < locationlist.size(); i++) {

							stringAdapter.add(locationlist.get(i));
						}

						stringAdapter.notifyDataSetChanged();

						resetIcons();

						// Selects the added location through the same wait-and-click path as the
						// favourite.
						showItem(location);

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Leaves organize mode and empties the panel; the panel is filled again by the
					// click that showItem posts.
					if (organize_flag) {

						mh.removeAllViews();
						organize_flag = false;
					}
				}
			}
		});

		// Dismissing restores the normal icons but keeps the edit icon highlighted while organize
		// mode is still on.
		searchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {

			resetIcons();
			if(organize_flag){
				organizeButton.setBackgroundResource(R.drawable.edit_over);
			}

		}
		});

		searchDialog.show();

	}


	/**
	 * Puts both toolbar buttons back to their normal images; callers then highlight whichever one
	 * is active.
	 */
	public void resetIcons(){
		addLocButton.setBackgroundResource(R.drawable.add);
		organizeButton.setBackgroundResource(R.drawable.edit_button);
	}

	/**
	 * Enters organize mode: organizeLayout replaces the forecast panel, and clicks stop rebuilding
	 * mh until the mode ends.
	 */
	public void onOrganizeButtonPressed(View v){

		organize_flag = true;
		mh.removeAllViews();
		mh.addView(organizeLayout);


		resetIcons();

		organizeButton.setBackgroundResource(R.drawable.edit_over);

	}

	/**
	 * Moves the selected location up one place. The row is found by the geoname of currentLocation
	 * rather than by the selection index, swapped with the one above, every row is renumbered and
	 * saved, and the new position is clicked.
	 */
	public void onUpPressed(View v){

		if (CurrentState.currentSelectedItem!=-1) {

			ArrayList<WeatherLocation> locations = MeteoNewsApplication.getWeatherRepo().getLocationList();



			for (int i = 0; i < locations.size(); i++) {

				if(CurrentState.currentLocation.getGeoname_id().equalsIgnoreCase(locations.get(i).getGeoname_id())){

					if(i!=0){

						// Moving into index 0 makes this row the favourite: its name goes to
						// "preferita" and the flags swap; the loop below writes every row again.
						if(i==1){

							//aggiorno preferenza

							// setting up the preference for the favourite location
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("preferita", locations.get(i).getName());
							editor.commit();
							locations.get(i-1).setFavouriteFlag(0);
							locations.get(i).setFavouriteFlag(1);
							MeteoNewsApplication.getWeatherRepo().updateLocationValues(locations.get(i));

						}

						// Example: the row at index 2 swaps with index 1 and the selection index
						// drops from 2 to 1.
						Collections.swap(locations, i, i-1);
						CurrentState.currentSelectedItem=CurrentState.currentSelectedItem-1;
					}

					break;

				}
			}


			// setLocationOrder(i) renumbers the rows 0 to n-1 in their new order and saves each
			// one.
			stringAdapter.clear();
			for (int i = 0; i < locations.size(); i++) {

				locations.get(i).setLocationOrder(i);
				MeteoNewsApplication.getWeatherRepo().updateLocationValues(locations.get(i));

				stringAdapter.add(locations.get(i));
			}
			stringAdapter.notifyDataSetChanged();
			// The adapter is set again so the ListView rebinds its rows in the new order.
			llv.setAdapter(stringAdapter);

			llv.performItemClick(llv.getChildAt(CurrentState.currentSelectedItem), CurrentState.currentSelectedItem, CurrentState.currentSelectedItem);

		}
	}


	/**
	 * The mirror of onUpPressed: it swaps the selected row with the next one and does nothing to
	 * the order for the last row.
	 */
	public void onDownPressed(View v){

		if (CurrentState.currentSelectedItem != -1 ) {

			ArrayList<WeatherLocation> locations = MeteoNewsApplication.getWeatherRepo().getLocationList();

			for (int i = 0; i < locations.size(); i++) {

				if(CurrentState.currentLocation.getGeoname_id().equalsIgnoreCase(locations.get(i).getGeoname_id())){

					if(i!=locations.size()-1){

						// Moving the row at index 0 down hands the favourite to the row below:
						// "preferita" takes that row's name and both rows are saved with swapped
						// flags.
						if(i==0){

							//aggiorno preferenza

							// setting up the preference for the favourite location
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("preferita", locations.get(i+1).getName());
							editor.commit();
							locations.get(i).setFavouriteFlag(0);
							locations.get(i+1).setFavouriteFlag(1);
							MeteoNewsApplication.getWeatherRepo().updateLocationValues(locations.get(i));
							MeteoNewsApplication.getWeatherRepo().updateLocationValues(locations.get(i+1));
						}

						Collections.swap(locations, i, i+1);
						CurrentState.currentSelectedItem++;
					}

					break;

				}
			}


			stringAdapter.clear();
			for (int i = 0; i < locations.size(); i++) {

				locations.get(i).setLocationOrder(i);
				MeteoNewsApplication.getWeatherRepo().updateLocationValues(locations.get(i));

				stringAdapter.add(locations.get(i));
			}
			stringAdapter.notifyDataSetChanged();
			llv.setAdapter(stringAdapter);

			llv.performItemClick(llv.getChildAt(CurrentState.currentSelectedItem), CurrentState.currentSelectedItem, CurrentState.currentSelectedItem);

		}
	}

	/**
	 * Deletes the selected location unless its geoname equals the favourite's, in which case a
	 * toast explains that the favourite cannot be removed. The adapter is then refilled from the
	 * repository.
	 */
	public void onDeletePressed(View v){



		WeatherLocation pref = MeteoNewsApplication.getWeatherRepo().getFavouriteLocation();
		String id_provincia_preferita = pref.getGeoname_id();

		if(((WeatherLocation)llv.getAdapter().getItem(CurrentState.currentSelectedItem)).getGeoname_id().compareToIgnoreCase(id_provincia_preferita)!=0){

			WeatherLocation location2remove =  (WeatherLocation) llv.getItemAtPosition(CurrentState.currentSelectedItem);
			MeteoNewsApplication.getWeatherRepo().deleteLocation(location2remove);

			stringAdapter.clear();

			stringAdapter.notifyDataSetChanged();


			// repopulate adapter

			ArrayList<WeatherLocation> adapter_list = MeteoNewsApplication.getWeatherRepo().getLocationList();

			for(int i=0;i<adapter_list.size();i++){

				stringAdapter.add(adapter_list.get(i));
			}

			stringAdapter.notifyDataSetChanged();
			
			// When the last row was deleted, the selection moves up one. Example: 4 rows with
			// index 3 selected leave 3 rows, 3 > 2, so index 2 is clicked.
			if(CurrentState.currentSelectedItem > (stringAdapter.getCount()-1)){

				CurrentState.currentSelectedItem--;
				llv.performItemClick(llv.getChildAt(CurrentState.currentSelectedItem), CurrentState.currentSelectedItem, CurrentState.currentSelectedItem);
			}




		}else{
			Toast.makeText(MainActivity.this, this.getResources().getString(R.string.you_can_not_remove_favourite_place), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Leaves organize mode, makes the row at the selection index current again and rebuilds the
	 * forecast panel.
	 */
	public void onEndPressed(View v){

		this.organize_flag = false;
		CurrentState.currentLocation = (WeatherLocation) llv.getAdapter().getItem(CurrentState.currentSelectedItem);

		mh.removeAllViews();
		mh.addView( new ShowWeatherLocationLayoutPremium(MainActivity.this), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		organizeButton.setBackgroundResource(R.drawable.edit_button);

	}
	
	public void onIconPressed(View v){
		
		// moveTaskToBack(true) sends the whole task to the background without finishing this
		// activity.
		moveTaskToBack(true);
	}
	
	public void onSettingsPressed(View v){
		
		// Settings are requested only by broadcasting this action; the activity itself starts no
		// screen.
		Intent intent = new Intent("it.velreria.vimar.action.ACTION_SETTINGS");
		sendBroadcast(intent);
	}
	
	
	/**
	 * Posting to the UI thread lets manageMessage and onResume call this from any thread.
	 */
	public void updateStatusFlag() {

		Runnable r = new Runnable() {


			@Override
			public void run() {
				
				VimarCommonUtils.updateStatusIcons(MainActivity.this, stateAbsent, stateMute, stateDoor, stateSDcard);
			}
		};
		
		runOnUiThread(r);
	}
	
	public void updateClock() {

		Runnable r = new Runnable() {

			@Override
			public void run() {

				VimarCommonUtils.updateClock(clock);

			}
		};
		runOnUiThread(r);
	}
	
	/**
	 * Reads the user's permissions as one "|"-joined string and searches it for "EDIT_METEO".
	 * Example: "VIEW|EDIT_METEO" shows the add and organize buttons. Without the permission both
	 * are hidden and organize mode is closed; during onCreate organize_flag is still false, so mh,
	 * not yet set, is not touched.
	 */
	public void doPoliciesCheck() {
		
		currentUser_policies = this.wrapper.getPermissionOfUserAsString(currentUser, 0, "|");
		
		if (currentUser_policies.indexOf("EDIT_METEO") > -1) {
			
			this.organizeButton.setVisibility(View.VISIBLE);
			this.addLocButton.setVisibility(View.VISIBLE);
			
		}else {
			
			this.organizeButton.setVisibility(View.GONE);
			this.addLocButton.setVisibility(View.GONE);
			
			if (organize_flag) {
				organize_flag = false;

				mh.removeAllViews();
				mh.addView( new ShowWeatherLocationLayoutPremium(MainActivity.this), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			}
			
		}
	}
	
	
	@Override
	public void manageMessage(Message msg){
		
		// Code 2 reloads the current user and re-checks permissions on the UI thread, code 3
		// refreshes the status icons, code 5 refreshes the clock, and other codes are ignored.
		switch (msg.what) {
		
		case 2:
			
			this.currentUser = this.wrapper.getCurrentUser();
			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					MainActivity.this.doPoliciesCheck();	
				}
			});
			
			break;
			
		case 3:
			
			this.updateStatusFlag();
			
			break;
			
		case 5:
			
			this.updateClock();
			
			break;

		default:
			break;
		}
	}

	/**
	 * Refreshes one location in the background. doInBackground reads the stored row and fetches
	 * forecasts for it, or fetches by name when it is not stored. onPostExecute, on the UI thread,
	 * saves the result, rebuilds the adapter and redraws the panel if that location is still
	 * selected.
	 */
	class WeatherUpdater extends AsyncTask<WeatherLocation, Void , Void> {

		/**
		 * Written in doInBackground and read in onPostExecute; it is null when the fetch failed or
		 * the task was cancelled before fetching.
		 */
		private WeatherLocation temp_wp;
		private final String TAG = WeatherUpdater.class.getSimpleName();
		/**
		 * True when the location was not in the repository before the fetch.
		 */
		private boolean toInsert = false;

		@Override
		protected Void doInBackground(WeatherLocation... params) {

			if(!isCancelled()){

				Runnable r1 = new Runnable() {


					@Override
					public void run() {


						llvHeader.showProgressAnimation();
						llvHeader.setText(getString(R.string.updating));
					}
				};

				// doInBackground runs off the UI thread, so the header change is posted.
				runOnUiThread(r1);

				WeatherLocation location = params[0];


				if(!isCancelled()){			

					try {

						temp_wp = MeteoNewsApplication.getWeatherRepo().getLocation(location.getGeoname_id(), false);

						if (temp_wp == null) {

							toInsert = true;
							temp_wp = WeatherProcessor.refreshForecasts(location.getName());

						} else {

							temp_wp = WeatherProcessor.getForecast(temp_wp);
						}

					} catch (IllegalStateException ise) {

						ise.printStackTrace();
					}

					if(isCancelled()){

					}

				}

			} 

			return null;
		}


		@Override
		protected void onProgressUpdate(Void... unused) {

		}


		@Override
		protected void onPostExecute(Void unused) {

			GregorianCalendar now = new GregorianCalendar();

			// A null result ends with the connection-problem text in the header.
			if (temp_wp !=null && !isCancelled()) {

				try {

					// The fetched data is saved only if the location was already stored or exists
					// now; its favourite flag is taken from the stored row, because the fetched
					// object may not carry it.
					if (!toInsert || MeteoNewsApplication.getWeatherRepo().existsLocation(temp_wp)) {

						temp_wp.setLast_update(now);
						WeatherLocation old = MeteoNewsApplication.getWeatherRepo().getLocationById(temp_wp);
						if (old.getFavouriteFlag() == 1 ) {
							temp_wp.setFavouriteFlag(1);
						}
						MeteoNewsApplication.getWeatherRepo().updateLocation(temp_wp);
					}

					// A new adapter replaces the field, so the reorder and delete handlers work on
					// this instance from now on.
					stringAdapter = new StringAdapter(MainActivity.this, R.layout.row, MeteoNewsApplication.getWeatherRepo().getLocationList());
					stringAdapter.notifyDataSetChanged();
					llv.setAdapter(stringAdapter);

					// The panel is redrawn only when the refreshed location is still the current
					// one, so a refresh never replaces the view of another selection.
					if (CurrentState.currentLocation != null && CurrentState.currentLocation.getGeoname_id().compareTo(temp_wp.getGeoname_id())==0) {

						mh.removeAllViews();
						mh.addView( new ShowWeatherLocationLayoutPremium(MainActivity.this), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

					}



				} catch (IllegalStateException ise) {

					ise.printStackTrace();
				}

				llvHeader.hideProgressAnimation();
				llvHeader.setText(getString(R.string.updated_at)+" "+Constants.formatter4Gui.format(now.getTime()));

			}else{

				llvHeader.hideProgressAnimation();
				llvHeader.setText(getString(R.string.connection_problem));
				
			}

		}
	}
	
	/**
	 * Returns 0 until initGui has set llvContainer, and otherwise the container's width plus 4
	 * pixels.
	 */
	public int getLeftContainerWidth(){
		
		int width = 0;
		
		if(this.llvContainer != null){
			
			width = llvContainer.getWidth() + 4;
		}
		
		return width;
	}
	



}
