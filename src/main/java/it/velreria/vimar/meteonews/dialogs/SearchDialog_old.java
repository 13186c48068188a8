/*
 * Builds a search dialog entirely in code: a title, a text field, a result list, a progress
 * spinner and two buttons placed in a RelativeLayout. Pressing the search button, or Enter in the
 * field, runs WeatherProcessor.getResultsByPlace on a new background thread and turns each
 * WeatherLocation into a MenuItem. The list is then posted back through mHandler, where a
 * MenuItemAdapter fills the list view. Tapping a real result hands its WeatherLocation to the
 * registered OnSearchEventListener and closes the dialog. setOnSearchEventListener must be called
 * before a result is tapped, because the item handler calls the listener without a null check.
 */
package it.velreria.vimar.meteonews.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.velreria.vimar.meteonews.R;
import it.velreria.vimar.meteonews.XML.MenuItem;
import it.velreria.vimar.meteonews.XML.WeatherLocation;
import it.velreria.vimar.meteonews.XML.WeatherProcessor;
import it.velreria.vimar.meteonews.adapters.MenuItemAdapter;
import it.velreria.vimar.meteonews.databases.WeatherRepository;

import java.util.ArrayList;

public class SearchDialog_old extends Dialog implements android.view.View.OnClickListener {

	private static final String TAG = SearchDialog.class.getSimpleName();

	private RelativeLayout main;
	private EditText input;
	private Button closeButton;
	private Button searchButton;
	private TextView title;
	private ListView r_llv;
	private ProgressBar progressBar;

	/**
	 * Created while the dialog is constructed, so it is bound to that thread's Looper (normally
	 * the UI thread); runnables posted from the search thread run there.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Replaced by a new adapter each time a search completes.
	 */
	private MenuItemAdapter mia;

	private OnSearchEventListener onSearchEventListener;

	/**
	 * Receives the location behind the tapped row, or null if that row's associated object could
	 * not be cast to WeatherLocation.
	 */
	public interface OnSearchEventListener {
		public void searchEvent(WeatherLocation choosen);

	}

	public void setOnSearchEventListener(OnSearchEventListener onSearchEventListener) {
		this.onSearchEventListener = onSearchEventListener;
	}

	/**
	 * Only the context reaches the superclass; all views are built in onCreate, so the view fields
	 * stay null until the dialog is first shown.
	 */
	public SearchDialog_old(Context context, WeatherRepository weatherRepo) {
		super(context);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Used only to reach Resources for colours, strings and drawables.
		View tempView = new View(this.getContext());
		main = new RelativeLayout(this.getContext());
		main.setBackgroundColor(tempView.getResources().getColor(R.color.dark_gray));
		// Fixed 570 by 372 pixel size for the whole content area.
		ViewGroup.LayoutParams mainParams = new ViewGroup.LayoutParams(570, 372);
		setContentView(main, mainParams);

		title = new TextView(this.getContext());
		// The ids 99, 100, 101 and 103 are set by hand: onClick switches on 99 and 103, and the
		// layout rules refer to 100 and 101, so changing an id means changing every place that
		// uses it.
		title.setId(100);
		title.setText(title.getResources().getString(R.string.search_place_label));
		title.setTextColor(tempView.getResources().getColor(R.color.dialog_text_color));
		title.setTextSize(16);
		title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		title.setGravity(Gravity.CENTER);
		title.setBackgroundDrawable(tempView.getResources().getDrawable(R.drawable.button_bg));
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		input = new EditText(this.getContext());
		input.setId(101);
		input.setBackgroundColor(tempView.getResources().getColor(R.color.input_bg_color));
		input.setTextColor(tempView.getResources().getColor(R.color.input_text_color));
		input.setTextSize(16);
		input.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		input.setSingleLine();
		input.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				// Enter goes through the same path as tapping search, then hides the soft
				// keyboard; returning false lets the field still handle the key itself.
				case KeyEvent.KEYCODE_ENTER:
					searchButton.performClick();
					// Hide soft keyboard
					InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
				return false;
			}
		});

		RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(380, 38);
		inputParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		inputParams.addRule(RelativeLayout.BELOW, title.getId());
		// Margins of 12 on the left, top and right separate the field from the dialog edges and
		// the title.
		inputParams.setMargins(12, 12, 12, 0);

		closeButton = new Button(this.getContext());
		closeButton.setId(99);
		closeButton.setText(tempView.getResources().getString(R.string.label_end));
		closeButton.setTextColor(tempView.getResources().getColor(R.color.button_text_color_over));
		closeButton.setTextSize(18);
		closeButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		closeButton.setBackgroundDrawable(tempView.getResources().getDrawable(R.drawable.button_bg));
		closeButton.setOnClickListener(this);

		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(285, RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		searchButton = new Button(this.getContext());
		searchButton.setId(103);
		searchButton.setText(tempView.getResources().getString(R.string.search_label));
		searchButton.setTextColor(tempView.getResources().getColor(R.color.button_text_color_over));
		searchButton.setTextSize(18);
		searchButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		searchButton.setBackgroundDrawable(tempView.getResources().getDrawable(R.drawable.button_bg));
		searchButton.setPadding(0, 0, 0, 0);

		RelativeLayout.LayoutParams searchButtonParams = new RelativeLayout.LayoutParams(285, RelativeLayout.LayoutParams.WRAP_CONTENT);
		searchButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		searchButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// Inverse-style spinner centred over the dialog, kept invisible until a search starts.
		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleInverse);
		progressBar.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		r_llv = new ListView(this.getContext());
		StateListDrawable slt = new StateListDrawable();
		// A negative attribute means "state absent", so this entry matches focused but not
		// pressed; StateListDrawable uses the first entry that matches, so the order of addState
		// matters.
		final int[] state_rgb484848_focus = { android.R.attr.state_focused, -android.R.attr.state_pressed };
		final int[] state_rgb484848_pressed = { android.R.attr.state_pressed };
		slt.addState(state_rgb484848_focus, new PaintDrawable(tempView.getResources().getColor(R.color.list_state_over)));
		slt.addState(state_rgb484848_pressed, new PaintDrawable(tempView.getResources()
				.getColor(R.color.list_state_press)));
		r_llv.setSelector(slt);
		r_llv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		r_llv.setCacheColorHint(r_llv.getResources().getColor(R.color.dark_gray));

		// Because the list is aligned both to the input's left edge and to the parent's right
		// edge, RelativeLayout sizes it between those edges and the 180 width is overridden.
		RelativeLayout.LayoutParams r_llvParams = new RelativeLayout.LayoutParams(180, RelativeLayout.LayoutParams.WRAP_CONTENT);
		r_llvParams.addRule(RelativeLayout.ALIGN_LEFT, input.getId());
		r_llvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		r_llvParams.addRule(RelativeLayout.BELOW, input.getId());
		r_llvParams.setMargins(0, 12, 12, 0);

		// Children added later are drawn above earlier ones, so the list lies over the spinner.
		main.addView(closeButton, closeButtonParams);
		main.addView(title, titleParams);
		main.addView(input, inputParams);
		main.addView(searchButton, searchButtonParams);
		main.addView(progressBar, progressBarParams);
		main.addView(r_llv, r_llvParams);

		searchButton.setOnClickListener(this);
		// Only swaps the text colour on press and release; returning false lets the click listener
		// still receive the tap.
		searchButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					searchButton.setTextColor(v.getResources().getColor(R.color.button_text_color_out));
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					searchButton.setTextColor(v.getResources().getColor(R.color.button_text_color_over));
				}
				return false;
			}
		});

		r_llv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {



				// The placeholder row built when a search finds nothing has id "noresult"; tapping
				// it does nothing and the dialog stays open.
				if (((MenuItem) (parent.getItemAtPosition(position))).getId().compareTo("noresult") != 0) {
					WeatherLocation choosen = null;
					// A failed cast is only logged, so the listener is still called, with null.
					try {
						MenuItem selected = ((MenuItem) (parent.getItemAtPosition(position)));
						choosen = (WeatherLocation) selected.getAssociated();
						Log.w(TAG,"CHOOSEN = " +choosen);

					} catch (Exception e) {
						Log.e("ERRORE ",e.getMessage());
					}

					onSearchEventListener.searchEvent(choosen);
					dismiss();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 99:
			dismiss();
			break;
		case 103:
			// Blank or whitespace-only queries are ignored.
			if (!input.getText().toString().trim().contentEquals("")) {
				// Clearing the adapter removes the previous results, and disabling the field keeps
				// the query unchanged until the results are posted back and the field is
				// re-enabled.
				r_llv.setAdapter(null);
				progressBar.setVisibility(View.VISIBLE);
				input.setEnabled(false);

				Runnable r_search = new Runnable() {
					public void run() {

						// Runs on the worker thread, so the place lookup does not block the UI.
						ArrayList<WeatherLocation> searchResult = WeatherProcessor.getResultsByPlace(input.getText()
								.toString().trim());
						final ArrayList<MenuItem> foundItems = new ArrayList<MenuItem>();

						// A null or empty result becomes a single placeholder row instead of an
						// empty list.
						if (searchResult != null && searchResult.size() >= 1) {
							Log.w("", "RESULTS: " + String.valueOf(searchResult.size()));

							for (int i = 0; i < searchResult.size(); i++) {
								MenuItem item = WeatherProcessor.getSmallLocation(searchResult.get(i));

								foundItems.add(item);
							}
						} else {
							Log.w("", "NO RESULTS");
							MenuItem noResultMenuItem = new MenuItem();
							noResultMenuItem.setId("noresult");
							// A 60 by 60 transparent bitmap fills the icon slot so the placeholder
							// row matches the layout of real rows.
							Bitmap trasparentIconBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(trasparentIconBitmap);
							canvas.drawColor(Color.TRANSPARENT);
							View tempView = new View(getContext());
							noResultMenuItem.setImgIco(trasparentIconBitmap);
							noResultMenuItem.setTitle(tempView.getResources().getString(R.string.no_results_label));
							noResultMenuItem.setCountry("");
							noResultMenuItem.setState("");
							foundItems.add(noResultMenuItem);
						}

						// Hiding the spinner, creating the adapter and re-enabling the field
						// change views, so this work is posted to mHandler to run on the UI
						// thread.
						Runnable r_search_gui = new Runnable() {
							public void run() {
								progressBar.setVisibility(View.INVISIBLE);
								mia = new MenuItemAdapter(getContext(), R.layout.row_search, foundItems);
								r_llv.setAdapter(mia);
								input.setEnabled(true);
							}
						};

						mHandler.post(r_search_gui);
					}
				};

				// Each search starts its own thread; nothing here cancels it if the dialog is
				// dismissed first.
				Thread t = new Thread(r_search);
				t.start();
			}

			break;
		}
	}

}
