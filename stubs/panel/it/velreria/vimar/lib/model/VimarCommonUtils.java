/*
 * Stand-in for the panel library's helpers (it.velreria.vimar.lib, the maker's, served by no
 * registry): the clock and the status icons of the panel's top bar. A status icon shows while its
 * flag ("absent", "mute", "door", "sdcard") is true in the panel state.
 */
package it.velreria.vimar.lib.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import it.velreria.vimar.lib.beans.ClockData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VimarCommonUtils {

	public static void updateClock(ClockData clock) {
		Date now = new Date();
		clock.clock.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now));
		clock.date.setText(new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.getDefault()).format(now));
	}

	public static void updateStatusIcons(Context context, ImageView absent, ImageView mute, ImageView door, ImageView sdcard) {
		SharedPreferences state = ContentDataWrapper.state(context);
		show(absent, state.getBoolean("absent", false));
		show(mute, state.getBoolean("mute", false));
		show(door, state.getBoolean("door", false));
		show(sdcard, state.getBoolean("sdcard", false));
	}

	private static void show(ImageView icon, boolean flag) {
		icon.setVisibility(flag ? View.VISIBLE : View.GONE);
	}
}
