/*
 * Turns each search-result MenuItem into a list row with an icon, a title and a details line made
 * from the item's country and state. Rows come from recycled views when available and are filled
 * from the list given to the constructor.
 */
package it.velreria.vimar.meteonews.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.velreria.vimar.meteonews.R;
import it.velreria.vimar.meteonews.XML.MenuItem;
import it.velreria.vimar.meteonews.cache.ImagesCache;
import it.velreria.vimar.meteonews.utils.GenericUtils;

import java.util.ArrayList;

public class MenuItemAdapter extends ArrayAdapter<MenuItem>{

	private ArrayList<MenuItem> items;
	/**
	 * Field initializers run after super(...), so getContext() already returns the adapter's
	 * context here.
	 */
	private LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	public MenuItemAdapter(Context context, int textViewResourceId, ArrayList<MenuItem> items){
		super(context, textViewResourceId, items);
		this.items=items;
	}

	public View getView(int position, View convertView, ViewGroup parent){
		View v = convertView;
		// Inflates a new row only when the list has no recycled view to reuse.
		if(v == null){
			v = mInflater.inflate(R.layout.row_search, null);

		}
		ImageView iv = (ImageView)v.findViewById(R.id.iv);
		TextView tvTitle = (TextView)v.findViewById(R.id.tvTitle);
		TextView tvDetails = (TextView)v.findViewById(R.id.tvDetails);

		MenuItem o = items.get(position);

		if(o != null) {
			tvTitle.setText(o.getTitle());
			// Details are built from non-blank parts only: country "IT" and state "Lazio" give
			// "<country label> IT <state label> Lazio"; both blank or null give an empty line.
			String val="";
			if(o.getCountry()!=null && o.getCountry().trim().length()>0)
			{
				val=val.concat(getContext().getResources().getString(R.string.lbl_counrty)+ " "+o.getCountry().trim()+" ");
			}
			if(o.getState()!=null && o.getState().trim().length()>0)
			{
				val=val.concat(getContext().getResources().getString(R.string.lbl_state)+ " "+ o.getState().trim());
			}
			tvDetails.setText(val);
			Bitmap ico = o.getImgIco();
			// A missing icon is replaced by the shared error image, fetched with a null dayNight
			// so the night prefix is used; an existing icon is resized with 52 and 60.
			if (ico == null) {
				ico = ImagesCache.getImage(ImagesCache.ERROR_IMG, null, this.getContext());
			}
			else
			{
				ico = GenericUtils.resizeImage(ico, 52, 60);
			}

			iv.setImageBitmap(ico);
		}else{
			// A null item only clears the row background, leaving any recycled row's old text and
			// image in place.
			v.setBackgroundColor(Color.TRANSPARENT);
		}
		return v;
	}
}
