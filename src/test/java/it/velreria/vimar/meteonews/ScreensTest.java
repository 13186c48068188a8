/*
 * Robolectric tests that launch MainActivity or PreferencesActivity, click their buttons and hand
 * MainActivity the panel messages 2, 3 and 5 straight through manageMessage, then check what the
 * screen shows. The panel state that the activity reads is written into the "panel"
 * SharedPreferences before each message. Screen.idleUntil waits for the expected change before
 * anything is asserted.
 */
package it.velreria.vimar.meteonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.velreria.vimar.meteonews.activities.MainActivity;
import it.velreria.vimar.meteonews.activities.PreferencesActivity;
import it.velreria.vimar.meteonews.dialogs.SearchDialog;
import it.velreria.vimar.meteonews.dialogs.SearchDialog_old;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** The screens open; the panel's user, status icons and clock; the logo and settings buttons. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Records the move to the background that Robolectric's host does not carry out. */
	public static class RecordingMainActivity extends MainActivity {
		/**
		 * Holds the argument of the last moveTaskToBack call and stays false until one is made, so
		 * a click that never reaches it fails the assertion.
		 */
		boolean movedToBack;

		@Override
		public boolean moveTaskToBack(boolean nonRoot) {
			// Storing the argument rather than plain true also checks that the logo passes true.
			movedToBack = nonRoot;
			// super is not called, so the activity stays in place and the test can go on clicking
			// it.
			return true;
		}
	}

	@Test
	public void mainScreenShowsItsLayout() throws Exception {
		MainActivity activity = Screen.launch(MainActivity.class, new Intent());
		// The clock text may not be set yet at launch, so the test waits until it is not empty
		// before matching it.
		Screen.idleUntil(() -> Screen.text(activity, R.id.digitalclock).length() > 0);
		assertTrue(activity.findViewById(R.id.LeftContainer) != null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.addButton).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.organizeButton).getVisibility());
		// The time must be two digits, a colon and two digits, such as "09:05", as the HH:mm
		// pattern writes it.
		assertTrue(Screen.text(activity, R.id.digitalclock).matches("\\d\\d:\\d\\d"));
		assertTrue(Screen.text(activity, R.id.date).length() > 0);
	}

	@Test
	public void preferencesBeforeFirstStartSayTheAppIsNotInitialized() {
		// setup() creates, starts and resumes the activity, and getLatestAlertDialog returns the
		// dialog it shows last.
		Robolectric.buildActivity(PreferencesActivity.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Application not initialized", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void bothSearchDialogsOpenWithTitleInputAndButtons() throws Exception {
		MainActivity activity = Screen.launch(MainActivity.class, new Intent());
		// Both dialog classes must pass the same checks.
		for (Dialog dialog : new Dialog[] { new SearchDialog(activity, null), new SearchDialog_old(activity, null) }) {
			dialog.show();
			// getRootView climbs from the found view to the window's root, so the texts of the
			// whole dialog are gathered.
			String texts = Screen.texts(dialog.findViewById(100).getRootView());
			// The trailing newline keeps "Search\n" from matching inside "Search a place\n", so
			// each label is checked on its own. On failure the message lists every text found.
			assertTrue(texts, texts.contains("Search a place\n") && texts.contains("Search\n") && texts.contains("End\n"));
			assertTrue(dialog.findViewById(101) instanceof EditText);
			dialog.dismiss();
		}
	}

	@Test
	public void editButtonsFollowTheUserPermissionAfterMessage2() throws Exception {
		MainActivity activity = Screen.launchShowingForecast();
		activity.findViewById(R.id.organizeButton).performClick();
		// An empty permission set is stored on purpose: without the key the stub's default
		// EDIT_METEO would still allow editing.
		RuntimeEnvironment.getApplication().getSharedPreferences("panel", 0).edit()
				.putString("current_user", "guest").putStringSet("permissions_guest", Collections.emptySet()).commit();
		activity.manageMessage(Message.obtain(null, 2));
		Screen.idleUntil(() -> activity.findViewById(R.id.addButton).getVisibility() == View.GONE);
		assertEquals(View.GONE, activity.findViewById(R.id.organizeButton).getVisibility());
		assertTrue("the organize panel gave way to the forecast", activity.findViewById(R.id.button_end) == null);
		assertTrue(activity.findViewById(R.id.location) != null);

		// No permissions_admin key is stored, so the default EDIT_METEO applies and both buttons
		// come back.
		RuntimeEnvironment.getApplication().getSharedPreferences("panel", 0).edit().putString("current_user", "admin").commit();
		activity.manageMessage(Message.obtain(null, 2));
		Screen.idleUntil(() -> activity.findViewById(R.id.addButton).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.organizeButton).getVisibility());
	}

	@Test
	public void message3SetsTheStatusIconsAndMessage5TheClock() throws Exception {
		MainActivity activity = Screen.launch(MainActivity.class, new Intent());
		// mute and sdcard are left unset, so they read false and their icons must be GONE.
		RuntimeEnvironment.getApplication().getSharedPreferences("panel", 0).edit()
				.putBoolean("absent", true).putBoolean("door", true).commit();
		activity.manageMessage(Message.obtain(null, 3));
		Screen.idleUntil(() -> activity.findViewById(R.id.icon_state_absent).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.icon_state_mute).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_state_door).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.icon_state_sdcard).getVisibility());

		((TextView) activity.findViewById(R.id.digitalclock)).setText("");
		((TextView) activity.findViewById(R.id.date)).setText("");
		// The clock and date were cleared first, so any text that appears now must come from
		// message 5.
		activity.manageMessage(Message.obtain(null, 5));
		Screen.idleUntil(() -> Screen.text(activity, R.id.digitalclock).length() > 0);
		assertTrue(Screen.text(activity, R.id.digitalclock).matches("\\d\\d:\\d\\d"));
		assertTrue(Screen.text(activity, R.id.date).length() > 0);
	}

	@Test
	public void logoSendsTheAppBackAndSettingsSendsThePanelBroadcast() throws Exception {
		RecordingMainActivity activity = Screen.launch(RecordingMainActivity.class, new Intent());
		activity.findViewById(R.id.logoImg).performClick();
		assertTrue(activity.movedToBack);
		activity.findViewById(R.id.settingsButton).performClick();
		// get(0) is the first broadcast the application recorded, so the settings click must be
		// the first broadcast sent in this test.
		assertEquals("it.velreria.vimar.action.ACTION_SETTINGS",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}
}
