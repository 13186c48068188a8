/*
 * Shows one forecast of a weather location as a summary panel and, on demand, a panel of up to
 * eight detail rows loaded in the background. The constructor inflates the layout and wires the
 * toggle button. setForecast fills the summary, using the live observation for today, and clears
 * task_done. toggleDetails switches panels and calls startInitTask when no load has finished. A
 * timer then runs a fresh ForecastAsynchTask on the UI thread, which loads rows into infos
 * (refetching when the stored count is 0 or over 8), renders them with populateDetails and sets
 * task_done.
 */
package it.velreria.vimar.meteonews.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.velreria.vimar.meteonews.MeteoNewsApplication;
import it.velreria.vimar.meteonews.R;
import it.velreria.vimar.meteonews.XML.ForecastInformation;
import it.velreria.vimar.meteonews.XML.WeatherLocation;
import it.velreria.vimar.meteonews.XML.WeatherProcessor;
import it.velreria.vimar.meteonews.activities.MainActivity;
import it.velreria.vimar.meteonews.beans.ForecastDetailBean;
import it.velreria.vimar.meteonews.cache.ImagesCache;
import it.velreria.vimar.meteonews.navigation.CurrentState;
import it.velreria.vimar.meteonews.utils.Constants;
import it.velreria.vimar.meteonews.utils.GenericUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class NowcastingWeatherLocationViewPremium extends RelativeLayout{

	private static String TAG = NowcastingWeatherLocationViewPremium.class.getSimpleName();

	private WeatherLocation location;
	/**
	 * The current background load, replaced on each timer run; cancelled before its replacement
	 * starts.
	 */
	private ForecastAsynchTask forecastAsynchTask;
	/**
	 * Forecast on display; the background task reads its id to look up detail rows.
	 */
	private ForecastInformation forecast;

	/**
	 * Summary panel, shown in turn with weatherDetails: when one is VISIBLE the other is GONE.
	 */
	private RelativeLayout weatherDescription;
	private LinearLayout weatherDetails;

	private ImageView previsioneIcon;
	private TextView data;
	private TextView txtLocation;
	private TextView temperatureTextView;
	private TextView temperatureMinTextView;
	private TextView temperatureMaxTextView;
	private TextView humidity;
	private TextView precipitation;
	private TextView sunshine;
	private TextView uv;
	private TextView sea;
	private TextView windDesc;

	private ProgressBar detailsProgressBar;
	Button forecastDetailButton;
	private RelativeLayout mainContainer;

	/**
	 * Detail rows, written by doInBackground and read in onPostExecute.
	 */
	ArrayList<ForecastInformation> infos;
	/**
	 * True once a load has finished; setForecast clears it so the next opening of the details
	 * reloads them.
	 */
	private boolean task_done;

	Context context;

	/**
	 * Keeps the location and forecast, falling back to the location's first forecast when
	 * currentFore is null, then inflates the layout and looks up its child views.
	 */
	public NowcastingWeatherLocationViewPremium(Context passedContext, WeatherLocation currentLocation, ForecastInformation currentFore) {
		super(passedContext);

		this.context = passedContext;
		this.location = currentLocation;
		this.forecast = currentFore;
		// With no forecasts the constructor returns here, so nothing is inflated and every view
		// field stays null.
		if (this.location.getForecastInfos().size() == 0) {
			return;
		} else {
			Log.w(TAG, location.toString());
		}
		// fall back to the first available forecast
		if(this.forecast == null)
			this.forecast = this.location.getForecastInfos().get(0);

		// Inflating with this as root attaches the layout to this view and returns this, so the
		// cast to RelativeLayout holds.
		this.mainContainer = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nowcasting_layout_premium, this);
		// Created up front so that the first timer run has a task to call cancel on; a task never
		// executed is only marked cancelled.
		forecastAsynchTask = new ForecastAsynchTask();
		this.weatherDescription = (RelativeLayout)findViewById(R.id.weatherDescriptions);
		this.weatherDetails = (LinearLayout)findViewById(R.id.weatherDetails);
		this.previsioneIcon = (ImageView)findViewById(R.id.previsioneIcon);

		this.data=(TextView)findViewById(R.id.data);
		this.txtLocation=(TextView)findViewById(R.id.location);

		this.temperatureTextView = (TextView)findViewById(R.id.temperatura);
		this.temperatureMinTextView = (TextView)findViewById(R.id.temperaturaMin);
		this.temperatureMaxTextView = (TextView)findViewById(R.id.temperaturaMax);

		this.humidity=(TextView)findViewById(R.id.humidity);
		this.precipitation=(TextView)findViewById(R.id.precipitation);
		this.sunshine=(TextView)findViewById(R.id.sunshine);
		this.uv=(TextView)findViewById(R.id.uv);
		this.sea = (TextView)findViewById(R.id.sea);
		this.windDesc=(TextView)findViewById(R.id.windDesc);
		detailsProgressBar = (ProgressBar)findViewById(R.id.details_progressbar);

		forecastDetailButton = (Button)findViewById(R.id.button24h);
		forecastDetailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// false makes this a true toggle: an open details panel is closed instead of
				// reloaded.
				toggleDetails(false);
			}
		});
		mainContainer.invalidate();
	}

	/**
	 * Starts one load of detail rows after a short delay, on a one-shot Timer.
	 */
	protected void startInitTask() 
	{
		final Timer timer = new Timer();
		TimerTask init = new TimerTask() {
			@Override
			public void run() {

				Runnable init = new Runnable() {
					public void run() {

						Log.e("TAG", "Running Timer");
						// A new task is made on every run because an AsyncTask instance can be
						// executed only once. The Timer fires on its own thread, so execute() is
						// posted to the UI thread. An earlier task still running is cancelled, so
						// its rows never land beside the new ones.
						forecastAsynchTask.cancel(false);
						forecastAsynchTask = new ForecastAsynchTask();
						forecastAsynchTask.execute();
					}
				};
				MainActivity.getInstance().runOnUiThread(init);
				// The Timer has run its one task, so its thread is ended.
				timer.cancel();
			}
		};
		// The load begins 500 ms after the call.
		timer.schedule(init, 500);
	}


	/**
	 * Inflates a row container with eight fixed slots and fills slot i from items.get(i); items
	 * past the eighth are ignored, and slots with no item keep the layout's defaults.
	 */
	private LinearLayout populateDetails(ArrayList<ForecastInformation> items){
		
		LinearLayout descContainer = (LinearLayout)inflate(context, R.layout.details_item_layout, null);

		// Each array holds one column's ids in slot order, so index i picks the views of row i.
		int []btitle = new int[8];
		btitle[0] = R.id.btitle_0;
		btitle[1] = R.id.btitle_1;
		btitle[2] = R.id.btitle_2;
		btitle[3] = R.id.btitle_3;
		btitle[4] = R.id.btitle_4;
		btitle[5] = R.id.btitle_5;
		btitle[6] = R.id.btitle_6;
		btitle[7] = R.id.btitle_7;
		int []bimage = {R.id.bimage_0, R.id.bimage_1, R.id.bimage_2, R.id.bimage_3, R.id.bimage_4, R.id.bimage_5, R.id.bimage_6, R.id.bimage_7};
		int []btemp = {R.id.btemp_0, R.id.btemp_1, R.id.btemp_2, R.id.btemp_3, R.id.btemp_4, R.id.btemp_5, R.id.btemp_6, R.id.btemp_7};
		int []windDesc = new int[8];
		windDesc[0] = R.id.windDesc_0;
		windDesc[1] = R.id.windDesc_1;
		windDesc[2] = R.id.windDesc_2;
		windDesc[3] = R.id.windDesc_3;
		windDesc[4] = R.id.windDesc_4;
		windDesc[5] = R.id.windDesc_5;
		windDesc[6] = R.id.windDesc_6;
		windDesc[7] = R.id.windDesc_7;
		int []windArrow = new int[8];
		windArrow[0] = R.id.windArrow_0;
		windArrow[1] = R.id.windArrow_1;
		windArrow[2] = R.id.windArrow_2;
		windArrow[3] = R.id.windArrow_3;
		windArrow[4] = R.id.windArrow_4;
		windArrow[5] = R.id.windArrow_5;
		windArrow[6] = R.id.windArrow_6;
		windArrow[7] = R.id.windArrow_7;
		int []sunshine = new int[8];
		sunshine[0] = R.id.sunshine_0;
		sunshine[1] = R.id.sunshine_1;
		sunshine[2] = R.id.sunshine_2;
		sunshine[3] = R.id.sunshine_3;
		sunshine[4] = R.id.sunshine_4;
		sunshine[5] = R.id.sunshine_5;
		sunshine[6] = R.id.sunshine_6;
		sunshine[7] = R.id.sunshine_7;
		int []uv = new int[8];
		uv[0] = R.id.uv_0;
		uv[1] = R.id.uv_1;
		uv[2] = R.id.uv_2;
		uv[3] = R.id.uv_3;
		uv[4] = R.id.uv_4;
		uv[5] = R.id.uv_5;
		uv[6] = R.id.uv_6;
		uv[7] = R.id.uv_7;
		int []humidity = new int[8];
		humidity[0] = R.id.humidity_0;
		humidity[1] = R.id.humidity_1;
		humidity[2] = R.id.humidity_2;
		humidity[3] = R.id.humidity_3;
		humidity[4] = R.id.humidity_4;
		humidity[5] = R.id.humidity_5;
		humidity[6] = R.id.humidity_6;
		humidity[7] = R.id.humidity_7;
		int []precipitation = new int[8];
		precipitation[0] = R.id.precipitation_0;
		precipitation[1] = R.id.precipitation_1;
		precipitation[2] = R.id.precipitation_2;
		precipitation[3] = R.id.precipitation_3;
		precipitation[4] = R.id.precipitation_4;
		precipitation[5] = R.id.precipitation_5;
		precipitation[6] = R.id.precipitation_6;
		precipitation[7] = R.id.precipitation_7;

		// Runs min(items.size(), 8) times, e.g. 5 items fill slots 0 to 4.
		for(int i=0; (i<items.size() && i!=8);i++){
			// Receives the container and slot i's ids; its fields are the views filled below.
			ForecastDetailBean element = new ForecastDetailBean(descContainer,
																btitle[i],
																bimage[i],
																btemp[i],
																windDesc[i],
																windArrow[i],
																sunshine[i],
																uv[i],
																humidity[i],
																precipitation[i]);

			// These dashes stay when the time or temperature cannot be read, since the catch only
			// logs.
			String title = "-";
			String temp = "-";

			try 
			{
				// The title is the row's end hour, zero-padded: an end at 9 gives "9:00", then
				// "09:00"; 14 gives "14:00".
				int hour = items.get(i).getEnd_datetime().get(Calendar.HOUR_OF_DAY);
				title = hour + ":00";
				if (hour < 10)
					title = "0"+title;

				// The global temperature format picks the unit; any other value than CELSIUS is
				// shown as converted Fahrenheit.
				if(CurrentState.CURENT_TEMPERATURE_FORMAT.equals(Constants.CELSIUS))
					temp = items.get(i).getTemp()+" "+getContext().getString(R.string.celsius_degree);
				else
					temp = GenericUtils.fromCelsiusToFahrenheit(items.get(i).getTemp()) + " "+getContext().getString(R.string.fahrenheit_degree);

			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}


			// A missing direction becomes "", which skips the arrow below.
			String windDir = getValue(items.get(i).getWinddir(),null);
			// Missing numbers become "0" and missing units "", e.g. no data gives "0 " for wind
			// and humidity.
			String windDescrValue = getValue(items.get(i).getWindforce(),"0") + " " + getValue(items.get(i).getWindforce_unit(),null);
			String humidityValue = getValue(items.get(i).getHum(),"0") + " " + getValue(items.get(i).getHum_unit(),null);
			// E.g. min "1", max "3" and unit "mm" give "1 - 3 mm"; the unit comes from the
			// minimum's unit.
			String precipitationValue = getValue(items.get(i).getPrecip_rangemin(),"0") + " - " + 
										getValue(items.get(i).getPrecip_rangemax(),"0") + " " + 
										getValue(items.get(i).getPrecip_rangemin_unit(), null);
			
			String sunshineValue = getValue(items.get(i).getSun_prob(),"0") + " " + getValue(items.get(i).getSun_prob_unit(), null);
			String uvValue = getResources().getString(R.string.uv_string) + " " + getValue(items.get(i).getUv(),"0");

			element.btitle.setText(title);

			// The row icon comes from ImagesCache by symbol and day/night flag.
			Bitmap b = ImagesCache.getImage(items.get(i).getSymb(), items.get(i).getDaynight(), context);

			element.bimage.setImageBitmap(b);
			element.btemp.setText(temp);
			element.humidity.setText(humidityValue);
			element.precipitation.setText(precipitationValue);
			element.sunshine.setText(sunshineValue);
			element.uv.setText(uvValue);
			element.windDesc.setText(windDescrValue);
			// The direction must parse as an integer; Integer.parseInt throws
			// NumberFormatException otherwise, and nothing here catches it.
			if (windDir != null && windDir.trim().length() > 0)
			{
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.wind_arrow);  
				Matrix mtx = new Matrix(); 
				mtx.postRotate(Integer.parseInt(windDir));
				// The arrow drawable is rotated by the direction in degrees, e.g. 90 turns it a
				// quarter turn clockwise on screen; filter=true smooths the rotated pixels.
				Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mtx, true);      
				BitmapDrawable bmd = new BitmapDrawable(rotatedBMP);
				element.windArrow.setImageDrawable(bmd);
			}
		}
		return descContainer;
	}

	/**
	 * Three cases: open details are closed unless reloadOnly; finished rows are shown as they are;
	 * otherwise a load starts. reloadOnly=true never closes the panel, so callers can use it to
	 * refresh open details.
	 */
	public void toggleDetails(boolean reloadOnly){
		if (weatherDetails.getVisibility() == View.VISIBLE && !reloadOnly) {
			weatherDetails.setVisibility(View.GONE);
			weatherDescription.setVisibility(View.VISIBLE);
			previsioneIcon.setVisibility(View.VISIBLE);
			forecastDetailButton.setBackgroundResource(R.drawable.button24h_more);
			detailsProgressBar.setVisibility(View.GONE);
		} else 
			if (task_done)
			{
				// Rows from the last finished load are reused without reloading.
				weatherDescription.setVisibility(View.GONE);
				previsioneIcon.setVisibility(View.GONE);
				weatherDetails.setVisibility(View.VISIBLE);
				forecastDetailButton.setBackgroundResource(R.drawable.button24h_less_over);
				detailsProgressBar.setVisibility(View.GONE);
			}
			else 
			{
				// The spinner shows at once; onPreExecute later hides the summary and shows the
				// details panel.
				detailsProgressBar.setVisibility(View.VISIBLE);
				startInitTask();
				forecastDetailButton.setBackgroundResource(R.drawable.button24h_less_over);
			}
	}

	/**
	 * Shows a new forecast and publishes it in CurrentState.currentForecast. Clearing task_done
	 * makes open details go through startInitTask, so they reload for this forecast.
	 */
	public void setForecast(ForecastInformation forecast) 
	{
		this.forecast = forecast;
		CurrentState.currentForecast =forecast;
		task_done = false;

		if (weatherDetails.getVisibility() == View.VISIBLE)
			toggleDetails(true);


		String symbol;
		String dayNight;
		String temperature = "";
		String temperatureMin = "";
		String temperatureMax = "";
		String water = "";


		String windDir;
		String windDescr;
		String humidityValue;
		String precipitationValue = "";
		String sunshineValue = "";
		String uvValue = "";

		// Stays null for any day other than today, and for today when the location has no
		// observation.
		ForecastInformation now = null;

		// Live "now" values are used only for today's forecast. Other days, and today without an
		// observation, show min/max plus the forecast's own precipitation, sunshine and UV.
		if(forecast.isToday())
		{
			now = location.getNow();
		}

		if (now != null)
		{
			symbol = now.getSymb();
			dayNight = now.getDaynight();

			if (CurrentState.CURENT_TEMPERATURE_FORMAT.equals(Constants.CELSIUS))
			{
				temperature = getValue(now.getTemp())+" "+getContext().getString(R.string.celsius_degree);
			} else {
				temperature = getValue(GenericUtils.fromCelsiusToFahrenheit(now.getTemp())) + " "+getContext().getString(R.string.fahrenheit_degree);
			}

			windDir = getValue(now.getWinddir());
			windDescr = getValue(now.getWindforce())+ " " +  getValue(now.getWindforce_unit());
			humidityValue = getValue(now.getHum()) + " " + getValue(now.getHum_unit());
			
			// location.getNow() is the same object as now here; an empty value hides the sea row.
			water = getValue(location.getNow().getFreez_level_ground());
			

			// The unit is added only to a present value, so an empty value stays empty and the row
			// is hidden below.
			if (water.length() > 0)
			{
				if (CurrentState.CURENT_TEMPERATURE_FORMAT.equals(Constants.CELSIUS))
				{
					// Celsius is appended with no space ("12°" style), while Fahrenheit gets a
					// space before its unit.
					water = water + getContext().getString(R.string.celsius_degree);
				} else {
					water = GenericUtils.fromCelsiusToFahrenheit(water)+ " "+getContext().getString(R.string.fahrenheit_degree);
				}
			}

		} else {
			symbol = forecast.getSymb();
			dayNight = forecast.getDaynight();

			if ( CurrentState.CURENT_TEMPERATURE_FORMAT.equals(Constants.CELSIUS))
			{
				temperatureMin = getValue(forecast.getTemp_min())+ " "+getContext().getString(R.string.celsius_degree);
			} else {
				temperatureMin = getValue(GenericUtils.fromCelsiusToFahrenheit(forecast.getTemp_min())) + " "+getContext().getString(R.string.fahrenheit_degree);
			}
			if ( CurrentState.CURENT_TEMPERATURE_FORMAT.equals(Constants.CELSIUS))
			{
				temperatureMax = getValue(forecast.getTemp_max())+" "+getContext().getString(R.string.celsius_degree);
			} else {
				temperatureMax = getValue(GenericUtils.fromCelsiusToFahrenheit(forecast.getTemp_max())) + " "+getContext().getString(R.string.fahrenheit_degree);
			}

			windDir = getValue(forecast.getWinddir());
			windDescr = getValue(forecast.getWindforce()) + " " +  getValue(forecast.getWindforce_unit());
			humidityValue = getValue(forecast.getHum()) + " " + getValue(forecast.getHum_unit());
			// The summary joins the range with "/" and uses the maximum's unit, e.g. "1/3 mm",
			// unlike the detail rows' "1 - 3 mm".
			precipitationValue = getValue(forecast.getPrecip_rangemin())+"/"+getValue(forecast.getPrecip_rangemax())+ " "+getValue(forecast.getPrecip_rangemax_unit());
			sunshineValue = getValue(forecast.getSun_prob()) + " " + getValue(forecast.getSun_prob_unit());
			
			uvValue =getValue(forecast.getUv());
		}

		previsioneIcon.setImageBitmap(ImagesCache.getImage(symbol, dayNight, context));

		// Month and weekday names of the default locale are capitalized and set on the shared
		// static formatter, so the change persists for every other user of
		// Constants.formatter4GuiDetail.
		DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
		// DateFormatSymbols weekday arrays hold an empty name at index 0, which Capitalize keeps
		// as "".
		dfs.setMonths(Capitalize(dfs.getMonths()));
		dfs.setWeekdays(Capitalize(dfs.getWeekdays()));
		Constants.formatter4GuiDetail.setDateFormatSymbols(dfs);

		this.txtLocation.setText(location.getName());

		// Only the observation branch shows a single temperature and the sea row; the forecast
		// branch shows min, max, precipitation, sunshine and UV.
		if (now != null)
		{
			// For today, the date shown is the end time of the current observation.
			String date = Constants.formatter4GuiDetail.format(now.getEnd_datetime().getTime());

			data.setText(date);
			temperatureTextView.setText(getResources().getString(R.string.temperature_row_desc) + getResources().getString(R.string.colon) + " " + 
					temperature);

			temperatureMinTextView.setText("");
			temperatureMaxTextView.setText("");

			// A single space, not "", is used to clear these rows in the observation branch.
			precipitation.setText(" ");
			sunshine.setText(" ");
			uv.setText(" ");

			Log.e(TAG,"water_length: "+water.length());
			Log.e(TAG,"water: "+water);
			if (water.length() > 0)
			{
				sea.setText(context.getResources().getString(R.string.sea)+" "+water);
				sea.setVisibility(View.VISIBLE);
			} else {
				sea.setText("");
				sea.setVisibility(View.GONE);
			}
		} else {
			// For forecasts the date shown is the forecast's start time.
			data.setText(Constants.formatter4GuiDetail.format(forecast.getStart_datetime().getTime()));

			temperatureTextView.setText(getResources().getString(R.string.temperature_row_desc) + getResources().getString(R.string.colon));
			temperatureMinTextView.setText(getResources().getString(R.string.min)+ temperatureMin);
			temperatureMaxTextView.setText(getResources().getString(R.string.max)+ temperatureMax);

			precipitation.setText(getResources().getString(R.string.precipitation_row_desc) + getResources().getString(R.string.colon) + " " + precipitationValue);
			sunshine.setText(getResources().getString(R.string.sunshine_row_desc) + getResources().getString(R.string.colon) + " " + sunshineValue);
			uv.setText(getResources().getString(R.string.uv_row_desc) + getResources().getString(R.string.colon) + " " + uvValue);
				
			sea.setText("");
			sea.setVisibility(View.GONE);
		}

		windDesc.setText(getResources().getString(R.string.wind_row_desc) + getResources().getString(R.string.colon) + " " + windDescr);
		if (windDir != null && windDir.trim().length() > 0)
		{
			Matrix mtx = new Matrix(); 
			mtx.postRotate(Integer.parseInt(windDir));
		}

		// Humidity comes from whichever branch ran, so it is always set.
		humidity.setText(getResources().getString(R.string.humidity_row_desc) + getResources().getString(R.string.colon) + " " + humidityValue);

		ShowWeatherLocationLayoutPremium.setArrowsVisible(true);

	}

	/**
	 * Returns value unless it is null or empty, then the fallback, with a null fallback read as
	 * "": getValue(null, "0") gives "0", getValue("", null) gives "".
	 */
	public String getValue(String value, String fallbackvalue)
	{
		if (fallbackvalue == null)
			fallbackvalue = "";
		return (value == null || value.length() == 0) ? fallbackvalue : value;
	}

	/**
	 * Same as getValue(value, null): null or empty becomes "".
	 */
	public String getValue(String value)
	{
		return (value == null || value.length() == 0) ? "" : value;
	}


	/**
	 * One-shot load of detail rows. onPreExecute and onPostExecute run on the UI thread;
	 * doInBackground runs on a worker thread and only touches infos and the repository.
	 */
	private class ForecastAsynchTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			weatherDescription.setVisibility(View.GONE);
			previsioneIcon.setVisibility(View.GONE);
			// Old rows are removed first, so a reload replaces them instead of stacking new rows
			// below.
			weatherDetails.removeAllViews();
			weatherDetails.setVisibility(View.VISIBLE);
			detailsProgressBar.setVisibility(View.VISIBLE);

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Stored detail rows are looked up by the location's geoname id and the forecast id.
			infos = MeteoNewsApplication.getWeatherRepo().getForecastDetails(location.getGeoname_id(), forecast.getId()); 
			// no usable stored details: fetch them again and reload from the repository
			if((infos == null) || (infos.size() == 0) || (infos.size() > 8))
			{

				Log.e("TAG", "GET STUFF");
				// The fetch runs on the worker thread; the rows are then read back from the
				// repository, and if they are still empty, onPostExecute adds nothing.
				WeatherProcessor.getForecastDetailsOfForecast(location, forecast);
				infos = MeteoNewsApplication.getWeatherRepo().getForecastDetails(location.getGeoname_id(), forecast.getId()); 

			}
			return null;
		}

		/**
		 * A task cancelled by startInitTask gets onCancelled instead of this, so it adds no rows
		 * and leaves task_done as it is.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With null or no rows the panel stays empty, but task_done is still set, so later
			// toggles show the empty panel without loading again.
			if(infos != null && infos.size() > 0){
				weatherDetails.addView(populateDetails(infos));
			}
			detailsProgressBar.setVisibility(View.GONE);
			task_done = true;
		}

	}
	// capitalizes the first letter of each name (used for month and weekday names)
	public String[] Capitalize(String [] old){
		// Returns a new array; only the first char is upper-cased with Character.toUpperCase, e.g.
		// "gennaio" becomes "Gennaio", and "" stays "".
		String[] capitalized = new String[old.length];
		for(int i=0; i<old.length;i++)
		{
			if(old[i].length()>0)
				capitalized[i] = Character.toUpperCase(old[i].charAt(0)) + old[i].substring(1);
			else
				capitalized[i] = "";
		}
		return capitalized;
	}

}
