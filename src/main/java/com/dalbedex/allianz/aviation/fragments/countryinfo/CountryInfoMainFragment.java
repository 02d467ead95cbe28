/*
 * Shows a two-row menu leading to travel info and country info, with the same country picker as
 * CountryInfoFragment above it. The menu rows come from two resource arrays made into a cursor
 * adapter, and a row click looks up the fragment class to open by the row id. The picker list is
 * rebuilt from the country database on every resume. A pick only stores its position in
 * MainActivity.getInstance(), where CountryInfoFragment reads it. While the picker list is open,
 * the back key closes it instead of leaving the screen.
 */
package com.dalbedex.allianz.aviation.fragments.countryinfo;

import android.content.res.TypedArray;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbedex.allianz.aviation.MainActivity;
import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.adapter.AdapterUtil;
import com.dalbedex.allianz.aviation.adapter.CountryListAdapter;
import com.dalbedex.allianz.aviation.adapter.DataBaseController;
import com.dalbedex.allianz.aviation.utils.LogUtils;
import com.dalbedex.allianz.aviation.utils.ScaledDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryInfoMainFragment extends ListFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, View.OnKeyListener {

	private final String TAG = CountryInfoMainFragment.class.getSimpleName();

	/**
	 * Maps a menu row id to the fragment class opened for it; null until initContent runs.
	 */
	private Map<Integer, Class<?>> mContentFragments;

	// Obtained UI elements
	private ListView mCountryListView;
	private TextView mCountryChooser;
	private CountryListAdapter mCountryAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout mainLayout = (LinearLayout) inflater.inflate(
				R.layout.layout_with_text, container, false);

		((MainActivity) this.getActivity()).getSupportActionBar()
				.setTitle(R.string.txt_countryinfo_main_title);

		LinearLayout contentPlace = (LinearLayout) mainLayout
				.findViewById(R.id.content_linearLayout);

		LinearLayout content = (LinearLayout) inflater.inflate(
				R.layout.countryinfo_layout, contentPlace);

		mCountryChooser = (TextView) content
				.findViewById(R.id.country_chooser);
		// Get the scale-drawable (because of different pixels on device-types)
		// in order to set the drawable-right of the TextView
		ScaleDrawable scaleDrawable = new ScaledDrawable(getResources()
				.getDrawable(R.drawable.country_chooser_icon_down));
		// The down arrow marks the initial closed state of the list.
		mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null, null,
				scaleDrawable, null);
		// Get ListView for spinner-feature
		mCountryListView = (ListView) content.findViewById(R.id.country_list);
		// Initialize Adapter and ListView
		this.initContent();
		return mainLayout;

	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d(TAG,"on resume called...");
		// Rebuilding the picker on each resume reloads the country list and the stored position,
		// so a country picked in CountryInfoFragment shows here on return.
		this.initCountryChooser();
		MainActivity.setOnKeyListener(this);
	}

	/**
	 * Sets the Adapter with content to the ListView
	 */
	private void initContent() {
		// Get the list with strings, drawables and colors from the resources
		List<TypedArray> data = new ArrayList<TypedArray>();
		// The arrays are added in the order travel info, then country info, which matches keys 0
		// and 1 in mContentFragments.
		data.add(getResources().obtainTypedArray(R.array.travel_info));
		data.add(getResources().obtainTypedArray(R.array.country_info));
		// Build the adapter
		SimpleCursorAdapter adapter = AdapterUtil.createSingleCursorAdapter(
				getActivity(), data);
		setListAdapter(adapter);

		// Put the content fragments in the map
		mContentFragments = new HashMap<Integer, Class<?>>();
		// Put TravelInfoFragment.
		mContentFragments.put(0, TravelInfoFragment.class);
		// Put CountryInfoFragment.
		mContentFragments.put(1, CountryInfoFragment.class);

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
		// A negative stored position means no country has been chosen, e.g. -1 leaves the label
		// unchanged.
		if (selectedPos >= 0) {
			mCountryAdapter.setSelectedCountry(selectedPos);
			mCountryChooser.setText(mCountryAdapter.getItem(selectedPos));
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// The lookup uses the row id, not the position, so only rows whose adapter id is 0 or 1
		// open a fragment and other ids are ignored.
		if (mContentFragments != null
				&& mContentFragments.containsKey((int) id)) {
			// Load associated fragment for chosen item
			MainActivity.loadFragment(mContentFragments.get((int) id), null,
					true);
			LogUtils.d(toString(), "v: " + v.toString() + ", position: "
					+ position + ", id: " + id);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mCountryChooser)) {
			LogUtils.d(TAG, "Clicked country chooser");
			// A GONE list is opened and any other state closes it, so each click toggles the
			// picker.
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
				// Animations to make it nice
				Animation fadeOutAnimation = AnimationUtils.loadAnimation(
						this.getActivity(), R.anim.fade_out);
				// Visibility becomes GONE at once, so the next click or back key sees the list as
				// closed.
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
		// Unlike CountryInfoFragment, a pick here loads no page; it only updates the label and
		// stores the position.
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
		// Remember the selected country
		MainActivity.getInstance().setSelectedCountryPos(position);
		LogUtils.d(TAG, "selected: " + mCountryAdapter.getSelectedCountryCode());
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key is consumed only while the list is open; otherwise false leaves back
		// handling to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mCountryListView.getVisibility() == ListView.VISIBLE) {
			// Make list invisible
			Animation fadeOutAnimation = AnimationUtils.loadAnimation(
					this.getActivity(), R.anim.fade_out);
			// Here the fade starts before the list is hidden, while the other close paths hide it
			// first.
			mCountryListView.startAnimation(fadeOutAnimation);
			mCountryListView.setVisibility(ListView.GONE);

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
		// The database is opened only for the two queries and closed before the adapter is built.
		dataSource.open();
		ArrayList<String> countryIsoCodes = dataSource.giveCountryIsoCodes();
		ArrayList<String> countryNames = dataSource.giveCountryNames(
				countryIsoCodes, getActivity());
		dataSource.close();
		// The field is set here as well as returned; initCountryChooser relies on that side
		// effect.
		this.mCountryAdapter = new CountryListAdapter(this.getActivity(),
				countryNames, countryIsoCodes);
		return mCountryAdapter;
	}
}
