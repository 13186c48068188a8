/*
 * Binds each WeatherLocation to a row view showing its name, reusing rows the ListView hands back.
 * It colours only the row whose position equals the shared CurrentState.currentSelectedItem, so an
 * index of -1 highlights no row.
 */
package it.velreria.vimar.meteonews.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.velreria.vimar.meteonews.R;
import it.velreria.vimar.meteonews.XML.WeatherLocation;
import it.velreria.vimar.meteonews.navigation.CurrentState;

import java.util.ArrayList;

/**
 * Adapter for the left list of saved locations (row layout), showing each location's name. The row
 * at CurrentState.currentSelectedItem is drawn as selected.
 */
public class StringAdapter extends ArrayAdapter<WeatherLocation>{

	/**
	 * Built during field initialisation, which runs after the super constructor has stored the
	 * context, so getContext() already returns it here.
	 */
	private LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	public StringAdapter(Context context, int textViewResourceId, ArrayList<WeatherLocation> items){
		super(context, textViewResourceId, items);
	}

	public View getView(int position, View convertView, ViewGroup parent){
		View v = convertView;
		if(v == null){
			// Inflated with no parent, so the row layout's own layout parameters are not resolved
			// against the list.
			v = mInflater.inflate(R.layout.row, null);
		}
		((TextView)v.findViewById(R.id.txt_row)).setText(getItem(position).getName());
		// Both branches set the background because a recycled row may still carry the pressed
		// colour from its previous position.
		if(position == CurrentState.currentSelectedItem){
			v.setBackgroundColor(getContext().getResources().getColor(R.color.list_state_press));
		}else{
			v.setBackgroundColor(Color.TRANSPARENT);
		}
		return v;
	}
}
