package com.dalbedex.allianz.aviation.fragments.translator;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalbedex.allianz.aviation.MainActivity;
import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.adapter.CountryDBHelper;
import com.dalbedex.allianz.aviation.adapter.DataBaseController;

import java.util.ArrayList;

/**
 * Suggests the medicines whose names start with the typed text and lists the active ingredients
 * of the picked one.
 */
public class DrugsTranslatorFragment extends Fragment implements AdapterView.OnItemClickListener {

	private DataBaseController mDataSource;
	private ArrayAdapter<String> mContentAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.layout_with_text, container, false);
		((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.translator_drugs_title);

		LinearLayout contentPlace = (LinearLayout) mainLayout.findViewById(R.id.content_linearLayout);
		inflater.inflate(R.layout.drugs_translator_layout, contentPlace);

		mDataSource = MainActivity.getDatabase();

		// suggestions come from the medicine table, matched by the start of the name
		SimpleCursorAdapter suggestions = new SimpleCursorAdapter(getActivity(),
				android.R.layout.simple_dropdown_item_1line, null,
				new String[] { CountryDBHelper.CLN_MEDNAME }, new int[] { android.R.id.text1 }, 0);
		suggestions.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				return mDataSource.getMatchingMedicines(constraint == null ? null : constraint.toString());
			}
		});
		// column 1 holds the name that the field shows for a picked suggestion
		suggestions.setStringConversionColumn(1);

		AutoCompleteTextView search = (AutoCompleteTextView) mainLayout.findViewById(R.id.drugs_search);
		search.setAdapter(suggestions);
		search.setOnItemClickListener(this);

		mContentAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView contentList = (ListView) mainLayout.findViewById(R.id.drugs_content_list);
		contentList.setAdapter(mContentAdapter);

		return mainLayout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the id of a suggestion is the medicine's row id
		mContentAdapter.clear();
		mContentAdapter.addAll(mDataSource.giveMediContent((int) id));
	}
}
