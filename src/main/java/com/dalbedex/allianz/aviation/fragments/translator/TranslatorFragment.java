package com.dalbedex.allianz.aviation.fragments.translator;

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

/**
 * A fragment that is added to the activity and presents the
 * content for the translator information.
 * 
 */
public class TranslatorFragment extends ListFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		View.OnKeyListener {
	
	private Map<Integer, Class<?>> mContentFragments;
	
	private TextView mCountryChooser;
	private ListView mCountryListView;
	
	private CountryListAdapter mCountryAdapter;
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// main container with title
		LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.layout_with_text, container, false);
		// set title
		((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.txt_translator_title);
		
		LinearLayout contentPlace = (LinearLayout) mainLayout.findViewById(R.id.content_linearLayout);
		// own content
		LinearLayout content = (LinearLayout) inflater.inflate(R.layout.translator_layout, contentPlace);
		
		// add country chooser panel
		mCountryChooser = (TextView) content.findViewById(R.id.country_chooser);
		// The arrow icon shows the chooser state: down means the country list is closed. onClick,
		// onItemClick and onKey swap it the same way whenever they change the list's visibility.
		ScaleDrawable scaleDrawable = new ScaledDrawable(getResources().getDrawable(R.drawable.country_chooser_icon_down));
		mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null, null, scaleDrawable, null);
		
		// Both views must be found before initCountryChooser runs, since it sets their adapter,
		// listeners and text.
		mCountryListView = (ListView) content.findViewById(R.id.country_list);
		
		// create content list
		initContent();
		// set country chooser behavior
		initCountryChooser();
		
		return mainLayout;
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		LogUtils.d("TranslatorFragment: ", "on resume called...");
		// This runs on every resume so that this fragment receives key events (see onKey) whenever
		// it is showing.
		MainActivity.setOnKeyListener(this);
	}

	/**
	 * Creates the content list for this fragment.
	 */
	private void initContent() {
		// the data for the list
		List<TypedArray> data = new ArrayList<TypedArray>();
		// The order of these arrays sets the row order in the list, so it must match the keys 0
		// and 1 in mContentFragments.
		data.add(getResources().obtainTypedArray(R.array.translator_online));
		data.add(getResources().obtainTypedArray(R.array.translator_drugs));
		
		// create adapter for list
		SimpleCursorAdapter adapter = AdapterUtil.createSingleCursorAdapter(getActivity(), data);
		
		// array of classes to start child fragments on certain sections
		mContentFragments = new HashMap<Integer, Class<?>>();
		// initialize current content classes
		mContentFragments.put(0, OnlineTranslatorFragment.class);
		// onListItemClick looks up the row id cast to int. Ids without a key here are ignored.
		mContentFragments.put(1, DrugsTranslatorFragment.class);
		
		// set it to this fragment
		setListAdapter(adapter);
	}
	
	/**
	 * Initialize country chooser for 
	 * user interaction.
	 */
	private void initCountryChooser() {
		// set adapter and click listener for country dropdown menu
		mCountryListView.setAdapter(getCountryAdapter());
		// set chooser behavior
		mCountryChooser.setOnClickListener(this);
		mCountryListView.setOnItemClickListener(this);
		
		// change text of chooser and adapter if selected country was present
		int selectedPos = MainActivity.getInstance().getSelectedCountryPos();
		// A negative position means no country has been saved yet, so the chooser keeps its
		// default text.
		if(selectedPos >= 0) {
			// mCountryAdapter is only set by getCountryAdapter, which is called above, so this
			// must stay after setAdapter.
			mCountryAdapter.setSelectedCountry(selectedPos);
			mCountryChooser.setText(mCountryAdapter.getItem(selectedPos));
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.ListFragment#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The id is narrowed to int to match the map keys. Clicks on rows with no mapped class do
		// nothing.
		if(mContentFragments != null && mContentFragments.containsKey((int) id)) {
			// success -> start fragment
			MainActivity.loadFragment(mContentFragments.get((int)id), null, true);
			LogUtils.d(this.toString(), "v: " + v.toString() + ", position: " + position + ", id: " + id);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(mCountryChooser)) {
			LogUtils.d("TranslatorFragment: ", "Clicked country chooser");
			// Only GONE counts as closed. Any other visibility takes the else branch and closes
			// the list.
			if(mCountryListView.getVisibility() == View.GONE) {
				// show country list
				mCountryAdapter.notifyDataSetChanged();
				mCountryListView.setVisibility(View.VISIBLE);
				
				// add a smooth animation to our view
				Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
				mCountryListView.startAnimation(fadeInAnimation);
				
				ScaleDrawable scaleDrawable = new ScaledDrawable(getResources().getDrawable(R.drawable.country_chooser_icon_up));
				mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null, null, scaleDrawable, null);
			} else {
				// show selected country
				Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
				mCountryListView.setVisibility(View.GONE);
				mCountryListView.startAnimation(fadeOutAnimation);
				
				ScaleDrawable scaleDrawable = new ScaledDrawable(getResources().getDrawable(R.drawable.country_chooser_icon_down));
				mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null, null, scaleDrawable, null);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// set adapter selection
		mCountryAdapter.setSelectedCountry(position);
		mCountryChooser.setText(mCountryAdapter.getItem(position));
		
		// hide countries
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		mCountryListView.setVisibility(View.GONE);
		mCountryListView.startAnimation(fadeOutAnimation);
		
		ScaleDrawable scaleDrawable = new ScaledDrawable(getResources().getDrawable(R.drawable.country_chooser_icon_down));
		mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null, null, scaleDrawable, null);
		
		// save search country
		MainActivity.getInstance().setSelectedCountryPos(position);
		
		LogUtils.d("TranslatorFragment: ", "selected: " + mCountryAdapter.getSelectedCountryCode());
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// intercept handling back button if country chooser is open
		if(keyCode == KeyEvent.KEYCODE_BACK && mCountryListView.getVisibility() == View.VISIBLE) {
			// hide countries
			Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
			mCountryListView.setVisibility(View.GONE);
			mCountryListView.startAnimation(fadeOutAnimation);
			
			ScaleDrawable scaleDrawable = new ScaledDrawable(getResources().getDrawable(R.drawable.country_chooser_icon_down));
			mCountryChooser.setCompoundDrawablesWithIntrinsicBounds(null, null, scaleDrawable, null);
			return true;
		}
		return false;
	}
	
	/**
	 * Creates the country adapter.
	 * 
	 * @return the adapter holding the country names and ISO codes
	 */
	private CountryListAdapter getCountryAdapter() {
		// The database stays open only while the two lists are read. The names are looked up for
		// the code list just read.
		DataBaseController dataSource = new DataBaseController(getActivity());
		dataSource.open();
		
		ArrayList<String> countryIsoCodes = dataSource.giveCountryIsoCodes();
		ArrayList<String> countryNames = dataSource.giveCountryNames(countryIsoCodes, getActivity());
		
		dataSource.close();
		// set data source to be displayed in list
		mCountryAdapter = new CountryListAdapter(getActivity(), countryNames, countryIsoCodes);

		return mCountryAdapter;
	}
	
}
