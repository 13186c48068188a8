/*
 * Builds the weather screen for the location chosen in CurrentState. It shows either an inflated
 * error view or a vertical stack with a nowcasting view above a scrollable row of day views.
 * Clicking a day routes to onClick, which updates CurrentState, passes that day's forecast to the
 * nowcasting view and highlights the day. The selection lives in CurrentState static fields and
 * the arrow containers are static, so the most recently built row is the one they track. Only the
 * Context-only constructor calls setup; the other constructors leave the layout empty until setup
 * is called.
 */
package it.velreria.vimar.meteonews.layouts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import it.velreria.vimar.meteonews.MeteoNewsApplication;
import it.velreria.vimar.meteonews.R;
import it.velreria.vimar.meteonews.XML.ForecastInformation;
import it.velreria.vimar.meteonews.XML.WeatherLocation;
import it.velreria.vimar.meteonews.activities.MainActivity;
import it.velreria.vimar.meteonews.navigation.CurrentState;

import java.util.ArrayList;

public class ShowWeatherLocationLayoutPremium extends RelativeLayout implements View.OnClickListener{
	
	WeatherLocation location;
	NowcastingWeatherLocationViewPremium now;
	/**
	 * Static and overwritten each time a NextDaysWeatherLocationView is built, so setArrowsVisible
	 * acts on the arrows of the last row created.
	 */
	private static RelativeLayout left_arrow_container;
	private static RelativeLayout right_arrow_container;
	
	/**
	 * Unlike the Context-only constructor, this one does not call setup, so the caller must call
	 * it.
	 */
	public ShowWeatherLocationLayoutPremium(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowWeatherLocationLayoutPremium(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ShowWeatherLocationLayoutPremium(Context context) {
		super(context);
		setup();
	}
	
	/**
	 * Day views of the current row, filled by NextDaysWeatherLocationView and walked by
	 * cleanAllBg; it stays null until a row is built.
	 */
	ArrayList<NextDayWeatherViewPremium> nextDaysViewArray = null;
	/**
	 * Looks up the location in the repository by the geoname id of CurrentState.currentLocation,
	 * then clears existing children so that repeated calls rebuild the screen rather than stack
	 * views.
	 */
	public void setup(){
		location = MeteoNewsApplication.getWeatherRepo().getLocation(CurrentState.currentLocation.getGeoname_id());
		removeAllViews();
		// A null or empty error code means valid data; any other text shows the error layout and
		// skips the forecast views.
		if(location.getErrorCode()!=null && location.getErrorCode().length()!= 0){
			//GESTIONE ERRORE
			RelativeLayout.LayoutParams errorLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			errorLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			errorLayoutParams.setMargins(4, 8, 4, 0);
			
			LocationErrorView errorView = new LocationErrorView(getContext(), location);
			errorView.setId(103);
			addView(errorView, errorLayoutParams);
			
			return;
		}
		
		
		LinearLayout rightlinearcont = new LinearLayout(getContext());
		rightlinearcont.setOrientation(LinearLayout.VERTICAL);
		
		// The nowcasting view must exist before the day row is built, because the row's
		// constructor clicks the first day and onClick calls now.setForecast.
		now = new NowcastingWeatherLocationViewPremium(getContext(), location, null);
		now.setId(101);
		RelativeLayout.LayoutParams nowParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nowParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		NextDaysWeatherLocationView nextdays = new NextDaysWeatherLocationView(getContext(), location);
		nextdays.setId(102);
		RelativeLayout.LayoutParams nextdaysParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nextdaysParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	
		rightlinearcont.addView(now,nowParams);
		rightlinearcont.addView(nextdays, nextdaysParams);
		addView(rightlinearcont);
	}
	
	/**
	 * The null checks cover calls made before any day row has been built.
	 */
	public static void setArrowsVisible(boolean flag){
		if(flag){
			if(left_arrow_container != null) left_arrow_container.setVisibility(View.VISIBLE);
			if(right_arrow_container != null) right_arrow_container.setVisibility(View.VISIBLE);
		}else{
			if(left_arrow_container != null) left_arrow_container.setVisibility(View.GONE);
			if(right_arrow_container != null) right_arrow_container.setVisibility(View.GONE);
		}
	}
	
	private class LocationErrorView extends RelativeLayout{

		public LocationErrorView(Context context, WeatherLocation location) {
			super(context);
			LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mInflater.inflate(R.layout.error_layout, this);
		}
		
	}
	
	class NextDaysWeatherLocationView extends RelativeLayout{

		public NextDaysWeatherLocationView(Context context, WeatherLocation location) {
			super(context);
			
			LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mInflater.inflate(R.layout.nextdays_layout_premium, this);
			
			// These assignments replace the static arrow references with this row's containers.
			left_arrow_container = (RelativeLayout) findViewById(R.id.left_arrow_container);
			right_arrow_container = (RelativeLayout)findViewById(R.id.right_arrow_container);
			final ImageView left_arrow = (ImageView) findViewById(R.id.left_arrow);
			final ImageView right_arrow = (ImageView)findViewById(R.id.right_arrow);
			final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv);
			
			final LinearLayout center_container = (LinearLayout)findViewById(R.id.center_container);
			LinearLayout.LayoutParams nextDayParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Margins are in pixels, 25 on each side of every day view.
			nextDayParams.setMargins(25, 0, 25, 0);
			
			nextDaysViewArray = new ArrayList<NextDayWeatherViewPremium>();
			// Reset here so a view from a previously shown location cannot stay selected if this
			// location has no forecasts.
			CurrentState.currentNextDayView = null;
			
			ArrayList<ForecastInformation> infos = location.getForecastInfos();
			for(int i=0; i< infos.size(); i++){
				ForecastInformation forecast = infos.get(i);
				// Only the first forecast in the list is flagged as today, and its view becomes
				// the initial selection.
				if(i==0) forecast.setToday(true);
				NextDayWeatherViewPremium view = new NextDayWeatherViewPremium(getContext(), forecast.getStart_datetime().getTime(), forecast.getTemp_min(), forecast.getTemp_max(), forecast.getSymb(), forecast);
				nextDaysViewArray.add(view);
				if(i==0) 
					CurrentState.currentNextDayView  = view;
				view.setClickable(true);
				// Every day view reports clicks to the enclosing layout's onClick, which handles
				// the selection.
				view.setOnClickListener(ShowWeatherLocationLayoutPremium.this);
				center_container.addView(view,nextDayParams);
			}
			
			ViewTreeObserver vto = horizontalScrollView.getViewTreeObserver(); 
			// Widths are only known after layout, so the maximum scroll is computed in a one-shot
			// global layout listener that removes itself on the first call.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			    @Override 
			    public void onGlobalLayout() { 
			        horizontalScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
			        // For example, content 1200 px, display 800, left container 200 and two 40 px
			        // arrows give 1200-800+200+40+40 = 680.
			        maxScrollX = horizontalScrollView.getChildAt(0).getMeasuredWidth() - MainActivity.getInstance().getWindowManager().getDefaultDisplay().getWidth()+MainActivity.getInstance().getLeftContainerWidth()+left_arrow.getWidth()+right_arrow.getWidth();
			    } 
			 }); 
			
			horizontalScrollView.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					
					// Arrow images follow the scroll position seen at each touch: at 0 the left
					// arrow is disabled, at exactly maxScrollX the right arrow is disabled, and
					// otherwise both are enabled.
					if(horizontalScrollView.getScrollX() == 0){
						left_arrow.setImageResource(R.drawable.left_arrow_disabled);
						right_arrow.setImageResource(R.drawable.right_arrow_enabled);
					}else{
						if(horizontalScrollView.getScrollX() ==  maxScrollX){
							left_arrow.setImageResource(R.drawable.left_arrow_enabled);
							right_arrow.setImageResource(R.drawable.right_arrow_disabled);
						}else{
							left_arrow.setImageResource(R.drawable.left_arrow_enabled);
							right_arrow.setImageResource(R.drawable.right_arrow_enabled);
						}
					}
					
					// Returning false lets the HorizontalScrollView still handle the touch and
					// scroll.
					return false;
				}
			});
			
			// Selects the first day. With no forecasts, currentNextDayView is null, so this throws
			// here and is only printed.
			try{
				CurrentState.currentNextDayView.performClick();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Stays 0 until the layout listener runs.
		 */
		private int maxScrollX;
		
	}
	
	/**
	 * Ignores clicks from anything but day views, and skips the work when the same day of the same
	 * location is clicked again.
	 */
	public void onClick(View v) {
		if(v instanceof NextDayWeatherViewPremium){
			if(CurrentState.currentNextDayView != v || CurrentState.currentLocation != location){
				CurrentState.currentNextDayView = (NextDayWeatherViewPremium)v;
				CurrentState.currentLocation = location;
				ForecastInformation fore = CurrentState.currentNextDayView.getForecast();
				now.setForecast(fore);
				// All backgrounds are cleared before the chosen day gets the selected drawable, so
				// only one day is highlighted.
				cleanAllBg();				
				CurrentState.currentNextDayView.setBackgroundResource(R.drawable.selected_day);
			}
		}
	}
	
	public void cleanAllBg(){
		for(int i=0; i<nextDaysViewArray.size(); i++){
			nextDaysViewArray.get(i).setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
