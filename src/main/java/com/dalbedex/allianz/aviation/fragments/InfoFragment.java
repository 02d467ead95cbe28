/*
 * Shows the info screen, a titled frame holding a list with rows for info_agcs, info_settings and
 * info_imprint that open AGCSInfoFragment, SyncFragment and ImprintFragment. onCreateView inflates
 * the frame and nests the list layout inside it. initContent then fills the adapter and the
 * row-to-fragment map that onListItemClick reads.
 */
package com.dalbedex.allianz.aviation.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalbedex.allianz.aviation.MainActivity;
import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.adapter.AdapterUtil;
import com.dalbedex.allianz.aviation.fragments.info.AGCSInfoFragment;
import com.dalbedex.allianz.aviation.fragments.info.ImprintFragment;
import com.dalbedex.allianz.aviation.fragments.info.SyncFragment;
import com.dalbedex.allianz.aviation.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoFragment extends ListFragment {

	private HashMap<Integer, Class<?>> mContentFragments;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		LinearLayout mainLayout = (LinearLayout) inflater.inflate(
				R.layout.layout_with_text, container, false);

		
		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				R.string.menu_info);
		
		LinearLayout contentPlace = (LinearLayout) mainLayout.findViewById(R.id.content_linearLayout);
		
		// Attaches the list layout inside the content container, because ListFragment looks for
		// its list among the views returned from onCreateView.
		inflater.inflate(R.layout.list_layout, contentPlace);
		
		initContent();
		
		return mainLayout;

	}
	
	private void initContent() {

		ArrayList<TypedArray> data = new ArrayList<TypedArray>();
		data.add(getResources().obtainTypedArray(R.array.info_agcs));
		data.add(getResources().obtainTypedArray(R.array.info_settings));
		data.add(getResources().obtainTypedArray(R.array.info_imprint));
		
		SimpleCursorAdapter adapter = AdapterUtil.createSingleCursorAdapter(
				getActivity(), data);
		
		// Keys match the order of the typed arrays above; for example, position 1 (info_settings)
		// opens SyncFragment.
		mContentFragments = new HashMap<Integer, Class<?>>();
		mContentFragments.put(0, AGCSInfoFragment.class);
		mContentFragments.put(1, SyncFragment.class);
		mContentFragments.put(2, ImprintFragment.class);
		
		
		// Set before the view is returned; ListFragment keeps the adapter and attaches it once its
		// list view is set up.
		setListAdapter(adapter);
		
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Positions without a map entry do nothing.
		if (mContentFragments != null
				&& mContentFragments.containsKey(position)) {
			MainActivity.loadFragment(mContentFragments.get(position), null,
					true);

			LogUtils.d(toString(), "v: " + v.toString() + ", position: "
					+ position + ", id: " + id);
		}
	}
	

}
