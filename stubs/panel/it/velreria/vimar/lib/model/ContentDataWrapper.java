/*
 * Stand-in for the panel library's access to the panel's own data (it.velreria.vimar.lib, the
 * maker's, served by no registry). The panel state lives in the SharedPreferences file "panel", so
 * that a run can set it: "current_user" (default "admin"), "permissions_<user>" (a string set,
 * default EDIT_METEO), each setting under its own name (TEMPERATURE default "C") and the status
 * flags read by VimarCommonUtils.
 */
package it.velreria.vimar.lib.model;

import android.content.Context;
import android.content.SharedPreferences;

import it.velreria.vimar.lib.beans.Setting;

import java.util.Collections;

public class ContentDataWrapper {

	public static final String PANEL_STATE = "panel";

	private final SharedPreferences panel;

	public ContentDataWrapper(Context context) {
		panel = state(context);
	}

	public String getCurrentUser() {
		return panel.getString("current_user", "admin");
	}

	/**
	 * The permissions of the user joined by the separator. The level argument of the real library
	 * is not modelled here.
	 */
	public String getPermissionOfUserAsString(String user, int level, String separator) {
		return String.join(separator, panel.getStringSet("permissions_" + user, Collections.singleton("EDIT_METEO")));
	}

	public Setting getSettingByName(String name) {
		return new Setting(panel.getString(name, "TEMPERATURE".equals(name) ? "C" : null));
	}

	static SharedPreferences state(Context context) {
		return context.getSharedPreferences(PANEL_STATE, Context.MODE_PRIVATE);
	}
}
