/*
 * Shows travel information for one country in a WebView, with a tappable chooser above it that
 * drops down a list of countries read from the database. onCreateView builds the views, fills the
 * list through initCountryChooser, restores the position kept in MainActivity, then loads either
 * that country's page or a no-selection page. Picking a row stores the position back in
 * MainActivity and loads the new page. Tapping the chooser hides the list, and so does the back
 * key, which reaches onKey once onResume has registered this fragment with MainActivity. Pages are
 * built by joining an HTML prefix from the assets with a per-country file from app storage.
 */
package com.dalbedex.allianz.aviation.fragments.countryinfo;

import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class TravelInfoFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		View.OnKeyListener {
	private final String TAG = TravelInfoFragment.class.getSimpleName();
	
	private TextView mCountryChooser;
	private WebView mContentPage;
	private ListView mCountryListView;

	/**
	 * Created by getCountryAdapter and then used by onCreateView, onClick and onItemClick, so it
	 * is null until initCountryChooser has run.
	 */
	private CountryListAdapter countryAdapter;

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 * Uses a webView for the content and a country chooser above it
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		//inflate basic container layout
		LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.layout_with_text, container, false);
		((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.txt_countryinfo_main_title);
		//identify content place in basic container layout
		LinearLayout contentPlace = (LinearLayout) mainLayout.findViewById(R.id.content_linearLayout);
		//inflate detailed content layout (countryinfo specific)
		LinearLayout content = (LinearLayout) inflater.inflate(R.layout.countryinfo_detail_layout, contentPlace);
		//identify country chooser and entry container
		mCountryChooser = (TextView) content.findViewById(R.id.country_chooser);
		// The arrow points down while the list is hidden and is swapped for the up icon while it
		// is shown; ScaledDrawable wraps it before it becomes the right-hand compound drawable.
		ScaleDrawable scaleDrawable = new ScaledDrawable(getResources()
				.getDrawable(R.drawable.country_chooser_icon_down));
		mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null, null, scaleDrawable, null);
		mCountryListView = (ListView) content.findViewById(R.id.country_list);
		//identify custom webView for content display
		mContentPage = (WebView) content.findViewById(R.id.content_page);
		
		//perform basic initialisation
		initContent();
		// Must run before the selection check below, because it is what creates countryAdapter.
		initCountryChooser();

		// A code leads to that country's page; null falls back to the no-selection page.
		String countryCode = countryAdapter.getSelectedCountryCode();
		if (countryCode != null) {
			viewCountryInfo(countryCode);
		} else {
			viewNotSelectedPage();
		}

		return mainLayout;
	}

	/* (non-Javadoc)
	 * @see android.app.Fragment#onResume()
	 * Registers this fragment as key listener, so the back button
	 * can hide the shown country chooser
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d(TAG, "on resume called...");
		
		// MainActivity passes key events to this listener, so onKey can use the back key to close
		// an open country list.
		MainActivity.setOnKeyListener(this);
	}
	
	private void initContent() {
		//content received by selection
	}
	
	@SuppressWarnings("deprecation")
	private void initCountryChooser() {
		//set adapter
		mCountryListView.setAdapter(getCountryAdapter());
		//add onClickListeners
		mCountryChooser.setOnClickListener(this);
		mCountryListView.setOnItemClickListener(this);
		//set preselection
		int selectedPos = MainActivity.getInstance().getSelectedCountryPos();
		if (selectedPos >= 0) {
			countryAdapter.setSelectedCountry(selectedPos);
			mCountryChooser.setText(countryAdapter.getItem(selectedPos));
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		if (v.equals(mCountryChooser)) {
			LogUtils.d(TAG, "Clicked country chooser");
			// Toggles the list: a hidden list is refreshed and faded in with the up arrow, and a
			// visible one is hidden and shown with the down arrow.
			if (mCountryListView.getVisibility() == View.GONE) {
				countryAdapter.notifyDataSetChanged();
				mCountryListView.setVisibility(View.VISIBLE);
				Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
				mCountryListView.startAnimation(fadeInAnimation);
				ScaleDrawable scaleDrawable = new ScaledDrawable(getResources()
						.getDrawable(R.drawable.country_chooser_icon_up));
				mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null, null, scaleDrawable, null);
			} else {
				Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
				mCountryListView.setVisibility(View.GONE);
				mCountryListView.startAnimation(fadeOutAnimation);
				ScaleDrawable scaleDrawable = new ScaledDrawable(getResources()
						.getDrawable(R.drawable.country_chooser_icon_down));
				mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null, null, scaleDrawable, null);
			}
		}
			
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position selects the country, sets the chooser text and
		// is stored in MainActivity, so it only holds while the list order from getCountryAdapter
		// stays the same.
		countryAdapter.setSelectedCountry(position);
		mCountryChooser.setText(countryAdapter.getItem(position));
		
		// Closes the list the same way as the hide branch of onClick before loading the chosen
		// page.
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		mCountryListView.setVisibility(View.GONE);
		mCountryListView.startAnimation(fadeOutAnimation);
		ScaleDrawable scaleDrawable = new ScaledDrawable(getResources()
				.getDrawable(R.drawable.country_chooser_icon_down));
		mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null, null, scaleDrawable, null);

		viewCountryInfo(countryAdapter.getSelectedCountryCode());
		MainActivity.getInstance().setSelectedCountryPos(position);
		LogUtils.d(TAG, "selected: " + countryAdapter.getSelectedCountryCode());
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Consumes back only while the list is open; otherwise false leaves the key to the
		// activity's normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mCountryListView.getVisibility() == View.VISIBLE) {
			Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
			mCountryListView.setVisibility(View.GONE);
			mCountryListView.startAnimation(fadeOutAnimation);
			ScaleDrawable scaleDrawable = new ScaledDrawable(getResources()
					.getDrawable(R.drawable.country_chooser_icon_down));
			mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null, null, scaleDrawable, null);
			return true;
		}
		return false;
	}

	/**
	 * Also stores the adapter in countryAdapter as a side effect. The database is open only for
	 * the two reads and is closed before the adapter is built; the names are derived from the code
	 * list, and the adapter receives both lists.
	 */
	private CountryListAdapter getCountryAdapter() {
		final DataBaseController dataSource = new DataBaseController(getActivity());
		dataSource.open();

		ArrayList<String> countryIsoCodes = dataSource.giveCountryIsoCodes();
		ArrayList<String> countryNames = dataSource.giveCountryNames(countryIsoCodes, getActivity());

		dataSource.close();
		countryAdapter = new CountryListAdapter(getActivity(), countryNames, countryIsoCodes);

		return countryAdapter;
	}

	/**
	 * Loads the html page requested and fill it in the content view of
	 * this fragment.
	 * 
	 */
	private void viewCountryInfo(String countryCode) {
		// Lower-casing with Locale.US keeps the name the same on devices whose language
		// lower-cases letters differently, so code DE becomes de_sinfo.html in the app's private
		// files directory.
		String filename = countryCode.toLowerCase(Locale.US)+"_sinfo.html";
		File infoFile = getActivity().getFileStreamPath(filename);
		LogUtils.d(TAG, "File: " + infoFile.getAbsolutePath());
		// Without that file the missing-page asset is shown on its own, without the style prefix.
		if (infoFile.exists()) {
			StringBuilder buffer = new StringBuilder();
			try {
				// The style prefix comes first and the country file second; the end tags appended
				// after them close the body and html elements for the whole page.
				buffer.append(getFileAsString(getActivity().getAssets().open("style_prefix.html")));
				buffer.append(getFileAsString(infoFile));
				buffer.append(""
						+ "</body> \n"
						+ " </html>");
				
				LogUtils.d("TravelInfoFragment: ", "Load page: "+infoFile.getName());
				// scrollTo resets the view to the top, so a newly chosen country does not open at
				// the previous page's scroll position.
				mContentPage.loadDataWithBaseURL(null, buffer.toString(), "text/html", "UTF-8", null);
				mContentPage.scrollTo(0, 0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			StringBuilder buffer = new StringBuilder();
			try {
				buffer.append(getFileAsString(getActivity().getAssets().open("countryinfo_missing.html")));
				mContentPage.loadDataWithBaseURL(null, buffer.toString(), "text/html", "UTF-8", null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Built the same way as a country page, but with the no-selection asset as the body.
	 */
	private void viewNotSelectedPage() {
		StringBuilder buffer = new StringBuilder();
		try {
			buffer.append(getFileAsString(getActivity().getAssets().open("style_prefix.html")));
			buffer.append(getFileAsString(getActivity().getAssets().open("countryinfo_noselection.html")));
			buffer.append(""
						+ "</body> \n"
						+ " </html>");
			
			mContentPage.loadDataWithBaseURL(null, buffer.toString(), "text/html", "UTF-8", null);
			mContentPage.scrollTo(0, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads line by line with the platform default charset and ends every line with \n, so CRLF
	 * files or files without a final newline still give one newline per line. On an error it
	 * returns what was read so far, which is an empty string if the file could not be opened.
	 */
	private String getFileAsString(File file) {
		StringBuilder buffer = new StringBuilder();
		FileReader reader;
		try {
			reader = new FileReader(file);
			BufferedReader bReader = new BufferedReader(reader);
			String line = bReader.readLine();
			while (line != null) {
				buffer.append(line).append("\n");
				line = bReader.readLine();
			}
			bReader.close();
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		return buffer.toString();
	}

	/**
	 * Works like the File version, but for an asset stream, which is closed through the reader
	 * after a full read; an error yields the text read so far.
	 */
	private String getFileAsString(InputStream in) {
		StringBuilder buffer = new StringBuilder();
		InputStreamReader reader;
		try {
			reader = new InputStreamReader(in);
			BufferedReader bReader = new BufferedReader(reader);
			String line = bReader.readLine();
			while (line != null) {
				buffer.append(line).append("\n");
				line = bReader.readLine();
			}
			reader.close();
			bReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		return buffer.toString();
	}

}
