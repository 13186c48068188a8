/*
 * Inflates nextday_view_premium into itself and fills it with one forecast day: localized weekday,
 * day with month and year, a weather icon from ImagesCache and a two-line Max/Min temperature.
 * Temperatures arrive as Celsius strings and are converted to Fahrenheit only when
 * CurrentState.CURENT_TEMPERATURE_FORMAT is not Constants.CELSIUS. getWeatherImg reads the
 * day/night flag from the stored forecast, so the forecast must be set before the icon is
 * requested, as the constructor does.
 */
package it.velreria.vimar.meteonews.layouts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.velreria.vimar.meteonews.R;
import it.velreria.vimar.meteonews.XML.ForecastInformation;
import it.velreria.vimar.meteonews.cache.ImagesCache;
import it.velreria.vimar.meteonews.navigation.CurrentState;
import it.velreria.vimar.meteonews.utils.Constants;
import it.velreria.vimar.meteonews.utils.GenericUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NextDayWeatherViewPremium extends RelativeLayout {

	LayoutInflater mInflater;
	TextView temp;
	TextView day;
	ForecastInformation forecast;

	public NextDayWeatherViewPremium(Context context, Date date, String tmin, String tmax, String img,
			ForecastInformation f) {

		super(context);

		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the inflated children to this view, so the findViewById
		// calls below find them.
		mInflater.inflate(R.layout.nextday_view_premium,this);
		forecast = f;

		TextView day = (TextView) findViewById(R.id.day);
		TextView dayMonth = (TextView) findViewById(R.id.dayMonth);
		ImageView icon = (ImageView) findViewById(R.id.icon);
		TextView temp = (TextView) findViewById(R.id.temp);

		Log.e("TAG", "locale: "+Locale.getDefault().toString());

		SimpleDateFormat formatter4DayOfWeek = new SimpleDateFormat("EEEE", Locale.getDefault());
		day.setText(GenericUtils.normalizeCase(formatter4DayOfWeek.format(date)));
		day.setTypeface(Typeface.SANS_SERIF);
		day.setTextColor(Color.WHITE);
		day.setTextSize(15);


		// "dd" gives a zero-padded two-digit day, so the fifth day of a month shows as "05".
		SimpleDateFormat formatter4Day = new SimpleDateFormat("dd", Locale.getDefault());
		SimpleDateFormat formatter4MonthYewar = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
		dayMonth.setText(formatter4Day.format(date)+" "+GenericUtils.normalizeCase(formatter4MonthYewar.format(date)));
		dayMonth.setTypeface(Typeface.SANS_SERIF);
		dayMonth.setTextColor(Color.WHITE);
		dayMonth.setTextSize(12);

		// Width 90 with height 0 scales to 90 wide with proportional height, then crops: a 120x100
		// source becomes 90x75, then 60 rows starting at row 7.
		icon.setImageBitmap(getWeatherImg(img, 90, 0));

		String temperature_string = "";

		// A null or empty value shows "N/P" instead of a number; the same rule applies to the
		// minimum below.
		if (tmax != null && tmax.length() >= 1) {
			if (CurrentState.CURENT_TEMPERATURE_FORMAT.equals(Constants.CELSIUS)) {
				temperature_string += ("Max " + tmax + getContext().getString(R.string.celsius_degree));
			} else {
				temperature_string += ("Max " + GenericUtils.fromCelsiusToFahrenheit(tmax) + getContext().getString(R.string.fahrenheit_degree));
			}
		} else {
			temperature_string += ("N/P ");
		}

		// The newline puts Max on the first line and Min on the second.
		temperature_string += "\n";

		if (tmin != null && tmin.length() >= 1) {
			if (CurrentState.CURENT_TEMPERATURE_FORMAT.equals(Constants.CELSIUS)) {
				temperature_string += ("Min " + tmin + getContext().getString(R.string.celsius_degree));
			} else {
				temperature_string += ("Min " + GenericUtils.fromCelsiusToFahrenheit(tmin) + getContext().getString(R.string.fahrenheit_degree));
			}
		} else {
			temperature_string += ("N/P");
		}

		temp.setText(temperature_string);
		temp.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
		temp.setTextColor(Color.WHITE);
		temp.setTextSize(14);
	}

	public void selfDestruct(View topbar) {
	}

	public ForecastInformation getForecast() {
		return forecast;
	}

	/**
	 * Returns null when img is null or empty, or when width and height are both 0; both -1 returns
	 * the cached image unscaled and uncropped. A 0 on one side keeps the aspect ratio. If any step
	 * throws, whatever image was last assigned is returned.
	 */
	public Bitmap getWeatherImg(String img, int width, int height) {

		Bitmap image = null;

		if (img != null && img.length() >= 1) {

			try {

				int w;
				int h;
				image = ImagesCache.getImage(img, forecast.getDaynight(), getContext());

				if (width == 0 && height == 0) {
					return null;
				} else {

					if (width != -1 || height != -1) {

						if (height == 0) {
							// Multiplying before dividing keeps integer precision: height 100,
							// width 120 and target 90 give 100 * 90 / 120 = 75.
							image = GenericUtils.resizeImage(image, width, image.getHeight() * width / image.getWidth());
						} else if (width == 0) {
							image = GenericUtils.resizeImage(image, image.getWidth() * height / image.getHeight(), height);
						} else {
							image = GenericUtils.resizeImage(image, width, height);
						}

						w = image.getWidth();
						h = image.getHeight();

						// keep the central 80% of the height
						image = Bitmap.createBitmap(image, 0, (int) (h * 0.1f), w, (int) (h * 0.8f));
					}
				}
			} catch (Exception e) {
			}
		}

		return image;
	}
}
