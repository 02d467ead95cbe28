/*
 * Builds the home screen, which has a list of feature rows that each open another fragment, and a
 * country chooser that drops down a country list read from the database. onCreateView inflates the
 * layout and fills the feature list. onResume rebuilds the country adapter, restores the selection
 * stored on MainActivity and registers this fragment as the activity's key listener. A chooser
 * click, a country pick and the back key all collapse the list the same way: hide it with a
 * fade-out and point the arrow icon down. The chosen position is written back to MainActivity so
 * it is restored on the next resume.
 */
package com.dalbedex.allianz.aviation.fragments;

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
import com.dalbedex.allianz.aviation.fragments.browsing.DFSFragment;
import com.dalbedex.allianz.aviation.fragments.browsing.LBAFragment;
import com.dalbedex.allianz.aviation.fragments.countryinfo.CountryInfoMainFragment;
import com.dalbedex.allianz.aviation.fragments.currencycalc.CurrencyCalcFragment;
import com.dalbedex.allianz.aviation.fragments.documentsafe.DocumentSafeFragment;
import com.dalbedex.allianz.aviation.fragments.translator.TranslatorFragment;
import com.dalbedex.allianz.aviation.fragments.weather.WeatherFragment;
import com.dalbedex.allianz.aviation.utils.LogUtils;
import com.dalbedex.allianz.aviation.utils.ScaledDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends ListFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnKeyListener {

	private final String TAG = HomeFragment.class.getSimpleName();
	private TextView mCountryChooser;
	private ListView mCountryListView;
	private CountryListAdapter mCountryAdapter;
	/**
	 * Maps a feature row position to the fragment class opened for it. The keys must follow the
	 * order of the typed arrays added in initContent.
	 */
	private Map<Integer, Class<?>> mContentFragments;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		LinearLayout mainLayout = (LinearLayout) inflater.inflate(
				R.layout.home_layout, container, false);

		mCountryChooser = (TextView) mainLayout
				.findViewById(R.id.country_chooser);

		// Starts with the down arrow because the country list begins collapsed. onClick swaps it
		// for the up arrow when the list opens.
		ScaleDrawable scaleDrawable = new ScaledDrawable(getResources()
				.getDrawable(R.drawable.country_chooser_icon_down));

		mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null, null,
				scaleDrawable, null);

		mCountryListView = (ListView) mainLayout
				.findViewById(R.id.country_list);

		initContent();

		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				R.string.app_title);
		
		return mainLayout;

	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d(TAG, "on resume called...");
		// Runs on every resume rather than once in onCreateView. The country list is therefore
		// re-read from the database and the stored selection reapplied each time the fragment
		// returns to the front.
		initCountryChooser();
		// Routes key events to onKey, so back closes an open country list before the activity
		// handles it.
		MainActivity.setOnKeyListener(this);
	}

	private void initContent() {

		// The order of rows here gives the positions used by onListItemClick, so it must stay
		// aligned with the keys in mContentFragments.
		List<TypedArray> data = new ArrayList<TypedArray>();
		data.add(getResources().obtainTypedArray(R.array.home_pilot_helpline));
		data.add(getResources().obtainTypedArray(R.array.home_weather));
		data.add(getResources().obtainTypedArray(R.array.home_LBA));
		data.add(getResources().obtainTypedArray(R.array.home_DFS));
		data.add(getResources().obtainTypedArray(R.array.home_currency_converter));
		data.add(getResources().obtainTypedArray(R.array.home_translator));
		data.add(getResources().obtainTypedArray(R.array.home_document_safe));
		data.add(getResources().obtainTypedArray(R.array.home_travel_hints));
		
		SimpleCursorAdapter adapter = AdapterUtil.createHomeCursorAdapter(
				getActivity(), data);

		// For example, tapping the fourth row (position 3, home_DFS) opens DFSFragment, and the
		// last row (position 7, home_travel_hints) opens CountryInfoMainFragment.
		mContentFragments = new HashMap<Integer, Class<?>>();
		mContentFragments.put(0, PilotHelplineFragment.class);
		mContentFragments.put(1, WeatherFragment.class);
		mContentFragments.put(2, LBAFragment.class);
		mContentFragments.put(3, DFSFragment.class);
		mContentFragments.put(4, CurrencyCalcFragment.class);
		mContentFragments.put(5, TranslatorFragment.class);
		mContentFragments.put(6, DocumentSafeFragment.class);
		mContentFragments.put(7, CountryInfoMainFragment.class);
		
		setListAdapter(adapter);

	}

	private void initCountryChooser() {

		mCountryChooser.setOnClickListener(this);
		mCountryListView.setOnItemClickListener(this);
		mCountryAdapter = getCountryAdapter();
		mCountryListView.setAdapter(mCountryAdapter);
		mCountryListView.invalidate();

		// A negative position means no country has been chosen yet, and the chooser then keeps the
		// text set in the layout.
		int selectedPos = MainActivity.getInstance().getSelectedCountryPos();

		if (selectedPos >= 0) {
			mCountryAdapter.setSelectedCountry(selectedPos);
			mCountryChooser.setText(mCountryAdapter.getItem(selectedPos));
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Positions without a map entry, such as any above 7, do nothing.
		if (mContentFragments != null
				&& mContentFragments.containsKey(position)) {
			MainActivity.loadFragment(mContentFragments.get(position), null, true);

			LogUtils.d(toString(), "v: " + v.toString() + ", position: "
					+ position + ", id: " + id );
		}
	}

	@Override
	public void onClick(View v) {
		LogUtils.d(TAG, "Clicked country chooser");
		// Only the chooser label toggles the list; any other view passed to this listener is
		// ignored.
		if (v.equals(mCountryChooser)) {
			LogUtils.d(TAG, "Clicked country chooser 2");
			// Opening refreshes the adapter so the current selection is drawn, shows the list,
			// fades it in and points the arrow up.
			if (mCountryListView.getVisibility() == View.GONE) {
				mCountryAdapter.notifyDataSetChanged();
				mCountryListView.setVisibility(View.VISIBLE);
				Animation fadeInAnimation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.fade_in);
				mCountryListView.startAnimation(fadeInAnimation);

				ScaleDrawable scaleDrawable = new ScaledDrawable(getResources()
						.getDrawable(R.drawable.country_chooser_icon_up));

				mCountryChooser
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								scaleDrawable, null);
			} else {

				Animation fadeOutAnimation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.fade_out);
				// Closing mirrors opening: the list is hidden, faded out and the arrow points back
				// down.
				mCountryListView.setVisibility(View.GONE);
				mCountryListView.startAnimation(fadeOutAnimation);

				ScaleDrawable scaleDrawable = new ScaledDrawable(getResources()
						.getDrawable(R.drawable.country_chooser_icon_down));

				mCountryChooser
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								scaleDrawable, null);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Marks the pick in the adapter and on the chooser label, then collapses the list exactly
		// as onClick does.
		mCountryAdapter.setSelectedCountry(position);
		mCountryChooser.setText(mCountryAdapter.getItem(position));

		Animation fadeOutAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.fade_out);
		mCountryListView.setVisibility(View.GONE);
		mCountryListView.startAnimation(fadeOutAnimation);

		ScaleDrawable scaleDrawable = new ScaledDrawable(getResources()
				.getDrawable(R.drawable.country_chooser_icon_down));

		mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null, null,
				scaleDrawable, null);

		// Stored on MainActivity so initCountryChooser can restore it after the fragment is paused
		// or recreated.
		MainActivity.getInstance().setSelectedCountryPos(position);

		LogUtils.d("HomeFragment: ",
				"selected: " + mCountryAdapter.getSelectedCountryCode());

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Back is consumed only while the list is open. Any other key, or back with the list
		// hidden, returns false so the activity handles it normally.
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (mCountryListView.getVisibility() == View.VISIBLE)) {

			Animation fadeOutAnimation = AnimationUtils.loadAnimation(
					getActivity(), R.anim.fade_out);
			mCountryListView.setVisibility(View.GONE);
			mCountryListView.startAnimation(fadeOutAnimation);

			ScaleDrawable scaleDrawable = new ScaledDrawable(getResources()
					.getDrawable(R.drawable.country_chooser_icon_down));

			mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null, null,
					scaleDrawable, null);
			handled = true;

		}
		return handled;

	}

	private CountryListAdapter getCountryAdapter() {

		DataBaseController dataSource = MainActivity.getDatabase();

		ArrayList<String> countryIsoCodes = dataSource.giveCountryIsoCodes();

		// Names are looked up from the ISO codes just read, and the adapter receives both lists.
		ArrayList<String> countryNames = dataSource.giveCountryNames(
				countryIsoCodes, getActivity());

		// Also assigns the field, so the assignment in initCountryChooser stores the same
		// instance.
		mCountryAdapter = new CountryListAdapter(getActivity(), countryNames,
				countryIsoCodes);

		return mCountryAdapter;

	}

}
