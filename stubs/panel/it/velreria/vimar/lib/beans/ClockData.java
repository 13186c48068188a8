/*
 * Stand-in for the panel library's clock bean (it.velreria.vimar.lib, the maker's, served by no
 * registry): the two views that VimarCommonUtils.updateClock writes the time and the date into.
 */
package it.velreria.vimar.lib.beans;

import android.content.Context;
import android.widget.TextView;

public class ClockData {

	public final TextView clock;
	public final TextView date;

	public ClockData(Context context, TextView clock, TextView date) {
		this.clock = clock;
		this.date = date;
	}
}
