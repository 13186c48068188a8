/*
 * Shows a dialog, built entirely in code, where the user types a place name, runs a search on a
 * worker thread through WeatherProcessor and picks one of the results. The worker turns each
 * WeatherLocation into a MenuItem, or into a single "noresult" placeholder row when nothing comes
 * back, then posts to a Handler to show the list and re-enable input. Picking a real row hands its
 * associated WeatherLocation to the registered OnSearchEventListener and dismisses the dialog.
 * onClick dispatches on the hard-coded view ids 99 (close) and 103 (search) set in onCreate.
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

public class SearchDialog extends Dialog implements android.view.View.OnClickListener{

	private final static String TAG = SearchDialog.class.getSimpleName();

	/**
	 * Bound to the thread that creates the dialog; the worker posts its view updates through it so
	 * they run on that thread.
	 */
	private Handler mHandler = new Handler();

	private RelativeLayout main;
	private TextView title;
	private EditText input;
	private ListView r_llv;
	private Button closeButton;
	private Button searchButton;
	private MenuItemAdapter mia;
	private ProgressBar progressBar;
	/**
	 * Called when a result row is picked, so it must be set before the user can choose one.
	 */
	private OnSearchEventListener onSearchEventListener;
	
 
	public void setOnSearchEventListener(OnSearchEventListener onSearchEventListener)
	{
		this.onSearchEventListener = onSearchEventListener;
	}

	public SearchDialog(Context context, WeatherRepository weatherRepo) {
		super(context);


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, or the window feature cannot be changed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Used only to reach the Resources for colours, strings and drawables.
		View tempView = new View(getContext());

		main = new RelativeLayout(getContext());
		main.setBackgroundColor(tempView.getResources().getColor(R.color.dark_gray));
		// The content area has a fixed size of 570 by 372.
		ViewGroup.LayoutParams mainParams = new ViewGroup.LayoutParams(570, 372);
		setContentView(main,mainParams);

		title = new TextView(getContext());
		// Fixed ids let the RelativeLayout rules below reference views: title 100, input 101,
		// close 99, search 103.
		title.setId(100);
		title.setText(title.getResources().getString(R.string.search_place_label));
		title.setTextColor(tempView.getResources().getColor(R.color.button_text_color));
		title.setTextSize(16);
		title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		title.setGravity(Gravity.CENTER);
		title.setBackgroundDrawable(tempView.getResources().getDrawable(R.drawable.button_bg));

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(570 , RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		input = new EditText(getContext());
		input.setId(101);
		input.setBackgroundColor(tempView.getResources().getColor(R.color.input_bg_color));
		input.setTextColor(tempView.getResources().getColor(R.color.input_text_color));
		input.setTextSize(16);
		input.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		input.setSingleLine();
		
		input.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				// Enter runs the same path as tapping the search button, then hides the soft
				// keyboard; returning false lets the EditText still handle the key.
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					searchButton.performClick();
					InputMethodManager mgr = (InputMethodManager) SearchDialog.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					  mgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
					break;
				default:
					break;
				}
				
				return false;
			}
		});
		
		
		RelativeLayout.LayoutParams inputParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		inputParams.addRule(RelativeLayout.BELOW, title.getId());
		inputParams.setMargins(12, 12, 12, 0);

		closeButton = new Button(getContext());
		closeButton.setId(99);
		closeButton.setText(tempView.getResources().getString(R.string.label_end));
		closeButton.setTextColor(tempView.getResources().getColor(R.color.button_text_color_over));
		closeButton.setTextSize(18);
		closeButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		closeButton.setBackgroundDrawable(tempView.getResources().getDrawable(R.drawable.button_bg));
		closeButton.setOnClickListener(this);
		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(285 , RelativeLayout.LayoutParams.WRAP_CONTENT);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


		searchButton = new Button(getContext());
		searchButton.setId(103);
		searchButton.setText(tempView.getResources().getString(R.string.search_label));
		searchButton.setTextColor(tempView.getResources().getColor(R.color.button_text_color_over));
		searchButton.setTextSize(18);
		searchButton.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		searchButton.setBackgroundDrawable(tempView.getResources().getDrawable(R.drawable.button_bg));
		searchButton.setPadding(0,0,0,0);
		RelativeLayout.LayoutParams searchButtonParams = new RelativeLayout.LayoutParams(285 , RelativeLayout.LayoutParams.WRAP_CONTENT);
		searchButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		searchButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


		r_llv = new ListView(getContext());
		
		
		StateListDrawable slt = new StateListDrawable();
		// A negative attribute means that state must be off, so the first set matches "focused and
		// not pressed". StateListDrawable uses the first matching set, so a pressed row falls to
		// the second entry and any other state gets no highlight.
		int [] state_rgb484848_focus = { android.R.attr.state_focused, -android.R.attr.state_pressed };
		int [] state_rgb484848_pressed = { android.R.attr.state_pressed };

		slt.addState(state_rgb484848_focus, new PaintDrawable(tempView.getResources().getColor(R.color.list_state_over)));
		slt.addState(state_rgb484848_pressed,new PaintDrawable(tempView.getResources().getColor(R.color.list_state_press)));
		
		r_llv.setSelector(slt);
		r_llv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		r_llv.setCacheColorHint(r_llv.getResources().getColor(R.color.dark_gray));

		RelativeLayout.LayoutParams r_llvParams = new RelativeLayout.LayoutParams(180 , RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Aligning to the input's left edge and to the parent's right edge stretches the list
		// between them, so the 180 width has no effect.
		r_llvParams.addRule(RelativeLayout.ALIGN_LEFT, input.getId());
		r_llvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		r_llvParams.addRule(RelativeLayout.BELOW, input.getId());
		// Keeps the list between the input field and the buttons along the bottom.
		r_llvParams.addRule(RelativeLayout.ABOVE, searchButton.getId());
		r_llvParams.setMargins(0, 12, 12, 0);

		main.addView(closeButton, closeButtonParams);
		main.addView(title, titleParams);
		main.addView(input, inputParams);
		main.addView(searchButton, searchButtonParams);
		main.addView(r_llv, r_llvParams);

		// Added last so it is drawn above the other children, centred, and hidden until a search
		// starts.
		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleInverse);
		progressBar.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		main.addView(progressBar, progressBarParams);

		searchButton.setOnClickListener(this);
		searchButton.setOnTouchListener(new View.OnTouchListener() {

			// Swaps the search button's text colour on press and release; returning false lets the
			// click still reach onClick.
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					searchButton.setTextColor(v.getResources().getColor(R.color.button_text_color_out));
				}
				if (event.getAction()==MotionEvent.ACTION_UP) {
					searchButton.setTextColor(v.getResources().getColor(R.color.button_text_color_over));
				}
				return false;
			}
		});

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case 99:
			dismiss();
			break;
		case 103:

			// Empty or whitespace-only input starts no search.
			if (!input.getText().toString().trim().contentEquals("")) {
				// Previous results are cleared and the input is disabled until the worker's
				// results are shown.
				r_llv.setAdapter(null);
				progressBar.setVisibility(View.VISIBLE);
				input.setEnabled(false);
				Runnable r_search = new Runnable() {

					public void run() {
						ArrayList<WeatherLocation> searchResult = WeatherProcessor.getResultsByPlace(input.getText().toString().trim());

						
						final ArrayList<MenuItem> foundItems = new ArrayList<MenuItem>();
						// A null or empty result becomes one "noresult" row with a transparent 60
						// by 60 icon and blank country and state, so its details line is empty.
						if ( searchResult == null || searchResult.size() < 1) {
							Log.w("", "NO RESULTS");
							MenuItem noResultMenuItem = new MenuItem();
							noResultMenuItem.setId("noresult");
							// transparent placeholder icon for the "no results" row
							Bitmap trasparentIconBitmap=Bitmap.createBitmap(60,60,Bitmap.Config.ARGB_8888);
							
							Canvas canvas = new Canvas(trasparentIconBitmap); 
							
							canvas.drawColor(Color.TRANSPARENT); 
							View tempView = new View(getContext());
							noResultMenuItem.setImgIco(trasparentIconBitmap);
							noResultMenuItem.setTitle(tempView.getResources().getString(R.string.no_results_label));
							noResultMenuItem.setCountry("");
							noResultMenuItem.setState("");
							foundItems.add(noResultMenuItem);

						} else {
							Log.w("","RESULTS: "+ searchResult.size());
							// Each result is converted by getSmallLocation, keeping the order of
							// the search results.
							for (int i = 0; i< searchResult.size(); i++) {
								foundItems.add(WeatherProcessor.getSmallLocation(searchResult.get(i)));
							}
						}

						Runnable r_search_gui = new Runnable() {
							// Runs on the Handler's thread: hides the spinner, shows a fresh
							// adapter for this search and re-enables input.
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
				Thread t = new Thread(r_search);
				t.start();

				// Set again on every search, replacing the previous listener.
				r_llv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						WeatherLocation choosen = null;
						// The placeholder row is ignored, so tapping it leaves the dialog open.
						// For other rows, if reading the associated location fails, the error is
						// logged and null is passed to the listener.
						if (((MenuItem)parent.getItemAtPosition(position)).getId().compareTo("noresult") != 0) {
							try {
								MenuItem selected = ((MenuItem)parent.getItemAtPosition(position));
								choosen = selected.getAssociated();
								Log.w(TAG, "CHOOSEN = " + choosen);
							} catch (Exception e) {
								Log.e("ERRORE ", e.getMessage());
							}
							onSearchEventListener.searchEvent(choosen);
							dismiss();

						}
					} 
				});
			}

		default:
			break;
		}
	}

	/**
	 * Receives the location the user picked, or null when it could not be read from the selected
	 * row.
	 */
	public interface OnSearchEventListener
{
	public void searchEvent(WeatherLocation loc);
}
}
