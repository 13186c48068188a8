/*
 * Holds the views of one forecast detail panel, each looked up once by id within a given
 * container, so callers can fill them without repeated searches.
 */
package it.velreria.vimar.meteonews.beans;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ForecastDetailBean {

	public ImageView bimage;
	public TextView btitle;
	public TextView btemp;
	public TextView windDesc;
	public ImageView windArrow;
	public TextView sunshine;
	public TextView uv;
	public TextView humidity;
	public TextView precipitation;
	
	/**
	 * Each int is a view id searched only inside container; an id not found there leaves its field
	 * null. The title id comes before the image id, unlike the field order.
	 */
	public ForecastDetailBean(LinearLayout container, int txttitle,
			int imgitem, int txttemp, int txtWindDesc,
			int imgWindArrow, int txtSunshine, int txtUv, int txtHumidity,
			int txtPrecipitation)
	{
		
		this.btitle = (TextView) container.findViewById(txttitle);
		this.bimage = (ImageView) container.findViewById(imgitem);
			this.btemp = (TextView) container.findViewById(txttemp);
		this.windDesc = (TextView) container.findViewById(txtWindDesc);
		this.windArrow = (ImageView) container.findViewById(imgWindArrow);
		this.sunshine = (TextView) container.findViewById(txtSunshine);
		this.uv = (TextView) container.findViewById(txtUv);
		this.humidity = (TextView) container.findViewById(txtHumidity);
			this.precipitation = (TextView) container.findViewById(txtPrecipitation);
		
	}
}
