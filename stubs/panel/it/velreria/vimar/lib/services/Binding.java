/*
 * Stand-in for the panel library's base activity (it.velreria.vimar.lib, the maker's, served by no
 * registry). The real one binds to the panel's service, which hands its messages to manageMessage;
 * this one only reads the logged-in user from the panel state that ContentDataWrapper keeps.
 */
package it.velreria.vimar.lib.services;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import it.velreria.vimar.lib.model.ContentDataWrapper;

public abstract class Binding extends Activity {

	protected ContentDataWrapper wrapper;
	protected String currentUser;
	protected String currentUser_policies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wrapper = new ContentDataWrapper(this);
		currentUser = wrapper.getCurrentUser();
	}

	/**
	 * Called by the panel's service: 2 the logged-in user changed, 3 the status flags changed,
	 * 5 the clock ticked.
	 */
	public abstract void manageMessage(Message msg);
}
