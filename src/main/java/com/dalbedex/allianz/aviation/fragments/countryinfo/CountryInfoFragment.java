/*
 * Shows a country picker above a WebView and renders a locally stored HTML info page for the
 * chosen country. The picker is a TextView that shows or hides a ListView, and the list is filled
 * from the country database through CountryListAdapter each time the view is created; picking a
 * row updates the adapter, the label and the page. The selected position is kept in
 * MainActivity.getInstance(): this fragment reads it when building its view and writes it on each
 * pick, so the choice is shared with CountryInfoMainFragment. Each page is built as one string
 * from an asset prefix, the country's file and closing tags, then loaded with loadDataWithBaseURL.
 * A missing file or a missing selection shows a fixed asset page instead.
 */
package com.dalbedex.allianz.aviation.fragments.countryinfo;

import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbedex.allianz.aviation.MainActivity;
import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.adapter.CountryListAdapter;
import com.dalbedex.allianz.aviation.adapter.DataBaseController;
import com.dalbedex.allianz.aviation.utils.LogUtils;
import com.dalbedex.allianz.aviation.utils.ScaledDrawable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class CountryInfoFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnKeyListener {

	private final String TAG = CountryInfoFragment.class.getSimpleName();
	// Obtained UI elements
	private WebView mContentPage;
	private ListView mCountryListView;
	private TextView mCountryChooser;
	/**
	 * Assigned as a side effect of getCountryAdapter and read by every handler below, so it stays
	 * null until initCountryChooser has run.
	 */
	private CountryListAdapter mCountryAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The outer layout is not attached here; the fragment's container attaches the returned
		// view.
		LinearLayout mainLayout = (LinearLayout) inflater.inflate(
				R.layout.layout_with_text, container, false);

		((MainActivity) this.getActivity()).getSupportActionBar()
				.setTitle(R.string.txt_countryinfo_title);

		LinearLayout contentPlace = (LinearLayout) mainLayout
				.findViewById(R.id.content_linearLayout);

		// Inflating with a root attaches the detail layout to contentPlace and returns
		// contentPlace itself, so the lookups below search inside that layout.
		LinearLayout content = (LinearLayout) inflater.inflate(
				R.layout.countryinfo_detail_layout, contentPlace);

		mCountryChooser = (TextView) content
				.findViewById(R.id.country_chooser);
		// Get the scale drawable (because of different pixels on device-types)
		// in order to set the drawable-right of the TextView
		ScaleDrawable scaleDrawable = new ScaledDrawable(getResources()
				.getDrawable(R.drawable.country_chooser_icon_down));
		// The down arrow marks the initial closed state of the list; onClick swaps it for the up
		// arrow while the list is open.
		mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null, null,
				scaleDrawable, null);
		// Get ListView for spinner-feature
		mCountryListView = (ListView) content.findViewById(R.id.country_list);
		// Initialize Adapter and ListView
		initCountryChooser();

		// Get WebView for deploying country-specific info
		mContentPage = (WebView) content.findViewById(R.id.content_page);
		// Get selected country for reloading the page on return (from backstack)
		String countryCode = mCountryAdapter.getSelectedCountryCode();
		// A restored selection rebuilds that country's page, so coming back from the back stack
		// shows the same country; without one, a prompt page is shown.
		if (countryCode != null) {
			// Build the content data and show the info page
			viewCountryInfo(countryCode);
		} else {
			// Show info-page for notifying the user about the necessity
			// of selecting a country first...
			viewNotSelectedPage();
		}

		return mainLayout;

	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d(TAG,"on resume called...");
		// Runs on every resume, so this fragment is handed to MainActivity again after another
		// screen has been shown.
		MainActivity.setOnKeyListener(this);
	}

	/**
	 * Initialize country-chooser
	 */
	private void initCountryChooser() {
		// Bind listener and adapter to country chooser and list
		mCountryListView.setAdapter(getCountryAdapter());
		mCountryChooser.setOnClickListener(this);
		mCountryListView.setOnItemClickListener(this);

		// Get the last selected country and show it
		// in the chooser text
		int selectedPos = MainActivity.getInstance().getSelectedCountryPos();
		// A negative stored position means no country has been chosen yet, e.g. -1 leaves the
		// label and adapter untouched; any other value must be a valid row in the freshly built
		// adapter.
		if (selectedPos >= 0) {
			mCountryAdapter.setSelectedCountry(selectedPos);
			mCountryChooser.setText(mCountryAdapter.getItem(selectedPos));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mCountryChooser)) {
			LogUtils.d(TAG, "Clicked country chooser");
			// A GONE list is opened and any other state closes it, so each click toggles between
			// the two states.
			if (mCountryListView.getVisibility() == ListView.GONE) {
				// Make list visible
				mCountryAdapter.notifyDataSetChanged();
				mCountryListView.setVisibility(ListView.VISIBLE);

				Animation fadeInAnimation = AnimationUtils.loadAnimation(
						this.getActivity(), R.anim.fade_in);
				mCountryListView.startAnimation(fadeInAnimation);

				ScaleDrawable scaleDrawable = new ScaledDrawable(getResources()
						.getDrawable(R.drawable.country_chooser_icon_up));
				mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null,
						null, scaleDrawable, null);
			} else {
				Animation fadeOutAnimation = AnimationUtils.loadAnimation(
						this.getActivity(), R.anim.fade_out);
				// Visibility is set to GONE before the fade starts, so the state is already closed
				// when the next click or back key checks it.
				mCountryListView.setVisibility(ListView.GONE);
				mCountryListView.startAnimation(fadeOutAnimation);

				ScaleDrawable scaleDrawable = new ScaledDrawable(getResources()
						.getDrawable(R.drawable.country_chooser_icon_down));
				mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null,
						null, scaleDrawable, null);
			}

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's selection is updated first because viewCountryInfo below reads the code
		// back from the adapter.
		mCountryAdapter.setSelectedCountry(position);
		mCountryChooser.setText(mCountryAdapter.getItem(position));
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(
				this.getActivity(), R.anim.fade_out);
		mCountryListView.setVisibility(ListView.GONE);
		mCountryListView.startAnimation(fadeOutAnimation);

		ScaleDrawable scaleDrawable = new ScaledDrawable(getResources()
				.getDrawable(R.drawable.country_chooser_icon_down));
		mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null, null,
				scaleDrawable, null);

		// Each time a country is selected load the country specific info
		viewCountryInfo(mCountryAdapter.getSelectedCountryCode());
		// Storing the position lets CountryInfoMainFragment and a later rebuild of this view
		// restore the same choice.
		MainActivity.getInstance().setSelectedCountryPos(position);
		LogUtils.d(TAG, "selected: " + mCountryAdapter.getSelectedCountryCode());
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		  
		boolean handled = false;
		// The back key is consumed only while the list is open; returning false in every other
		// case leaves back handling to the caller.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& mCountryListView.getVisibility() == ListView.VISIBLE) {
			// Make list invisible
			Animation fadeOutAnimation = AnimationUtils.loadAnimation(
					this.getActivity(), R.anim.fade_out);
			mCountryListView.setVisibility(ListView.GONE);
			mCountryListView.startAnimation(fadeOutAnimation);

			ScaleDrawable scaleDrawable = new ScaledDrawable(getResources()
					.getDrawable(R.drawable.country_chooser_icon_down));
			mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null, null,
					scaleDrawable, null);
			
			handled = true;
		}
		return handled;
	}

	/**
	 * Sets the CountryAdapter and fills it with data
	 */
	private CountryListAdapter getCountryAdapter() {
		// Get names of all countries that are in the db
		DataBaseController dataSource = new DataBaseController(getActivity());
		// The database is opened only for the two queries and closed before the adapter is built,
		// so the adapter works from the returned lists.
		dataSource.open();
		ArrayList<String> countryIsoCodes = dataSource.giveCountryIsoCodes();
		// Names are looked up for the same code list, and the adapter receives both lists
		// together.
		ArrayList<String> countryNames = dataSource.giveCountryNames(
				countryIsoCodes, getActivity());
		dataSource.close();
		// The field is set here as well as returned; initCountryChooser relies on that side
		// effect.
		this.mCountryAdapter = new CountryListAdapter(this.getActivity(),
				countryNames, countryIsoCodes);
		return mCountryAdapter;
	}

	/*
	 * Builds the main-page for given countrycode and loads it into the
	 * specified view.
	 */
	private void viewCountryInfo(String countryCode) {
		// Build the path to the page given the countrycode
		String filename = countryCode.toLowerCase(Locale.US) + "_ginfo.html";
		// The file is looked up in the app's private files directory, not in the assets.
		File infoFile = getActivity().getFileStreamPath(filename);
		LogUtils.d(TAG,"File: " + infoFile.getAbsolutePath());
		if (infoFile.exists()) {
			StringBuilder buffer = new StringBuilder();
			try {

				buffer.append(getFileAsString(getActivity().getAssets().open(
						"style_prefix.html")));
				buffer.append(getFileAsString(infoFile));
				// These closing tags assume the style_prefix.html asset leaves body and html open.
				buffer.append("</body> \n </html>");
				LogUtils.d(TAG,"Load page: " + infoFile.getName());
				// With a null base URL, the page is loaded from the built string alone.
				mContentPage.loadDataWithBaseURL(null, buffer.toString(),
						"text/html", "UTF-8", null);
				// Resets the scroll offset so a newly chosen country's page does not keep the
				// previous page's position.
				mContentPage.scrollTo(0, 0);
			} catch (IOException e) {
				Log.e(this.getClass().getName(), e.getMessage(), e);
			}
		} else {
			StringBuilder buffer = new StringBuilder();
			try {
				// The missing-page asset is loaded on its own, without the style prefix, closing
				// tags or scroll reset.
				buffer.append(getFileAsString(getActivity().getAssets().open(
						"countryinfo_missing.html")));
				mContentPage.loadDataWithBaseURL(null, buffer.toString(),
						"text/html", "UTF-8", null);
			} catch (IOException e) {
				Log.e(this.getClass().getName(), e.getMessage(), e);
			}
		}
	}

	/*
	 * Reads the HTML-page that notifies the user about the necessity to choose
	 * a country first.
	 */
	private void viewNotSelectedPage() {
		// Same assembly as viewCountryInfo: style prefix, then the prompt asset, then closing
		// tags.
		StringBuilder buffer = new StringBuilder();
		try {

			buffer.append(getFileAsString(getActivity().getAssets().open(
					"style_prefix.html")));
			buffer.append(getFileAsString(getActivity().getAssets().open(
					"countryinfo_noselection.html")));
			buffer.append("</body> \n </html>");
			mContentPage.loadDataWithBaseURL(null, buffer.toString(),
					"text/html", "UTF-8", null);
			mContentPage.scrollTo(0, 0);
		} catch (IOException e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}
	}

	/**
	 * Creates a string from the given file.
	 * 
	 * @param file
	 *            The file.
	 * @return String representation of the file.
	 */
	private String getFileAsString(File file) {

		// If reading fails, the lines read so far are returned, so the result can be empty or
		// partial but is never null.
		StringBuilder buffer = new StringBuilder();
		try {

			FileReader reader = new FileReader(file);
			BufferedReader bReader = new BufferedReader(reader);
			String line = bReader.readLine();
			while (line != null) {
				// Each line gets a "\n" appended, so line endings become "\n" and the text always
				// ends with one, e.g. "a\r\nb" gives "a\nb\n".
				buffer.append(line).append("\n");
				line = bReader.readLine();
			}

			bReader.close();
			reader.close();
		} catch (IOException e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}
		return buffer.toString();
	}

	private String getFileAsString(InputStream in) {
		StringBuilder buffer = new StringBuilder();
		try {

			// No charset is given, so the stream is decoded with the platform default charset.
			InputStreamReader reader = new InputStreamReader(in);
			BufferedReader bReader = new BufferedReader(reader);
			String line = bReader.readLine();
			while (line != null) {
				buffer.append(line).append("\n");
				line = bReader.readLine();
			}
			reader.close();
			bReader.close();

		} catch (IOException e) {
			Log.e(this.getClass().getName(), e.getMessage(), e);
		}
		return buffer.toString();
	}

}
