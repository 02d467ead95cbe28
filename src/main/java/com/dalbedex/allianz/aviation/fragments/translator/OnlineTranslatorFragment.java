package com.dalbedex.allianz.aviation.fragments.translator;

import android.os.Bundle;

import com.dalbedex.allianz.aviation.MainActivity;
import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.adapter.CountryListAdapter;
import com.dalbedex.allianz.aviation.adapter.DataBaseController;
import com.dalbedex.allianz.aviation.fragments.browsing.BrowsingFragment;

import java.util.ArrayList;

/**
 * The web translator, translating into the language of the chosen country. With no country
 * chosen, the translator opens without a target language.
 */
public class OnlineTranslatorFragment extends BrowsingFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle = getString(R.string.translator_online_title);
		mUrl = getString(R.string.translator_url);

		int selectedPos = MainActivity.getInstance().getSelectedCountryPos();
		if (selectedPos >= 0) {
			// the stored position indexes the country list sorted by name
			DataBaseController dataSource = MainActivity.getDatabase();
			ArrayList<String> countryIsoCodes = dataSource.giveCountryIsoCodes();
			CountryListAdapter countryAdapter = new CountryListAdapter(getActivity(),
					dataSource.giveCountryNames(countryIsoCodes, getActivity()), countryIsoCodes);
			countryAdapter.setSelectedCountry(selectedPos);
			String languageCode = dataSource.giveCountryLanguageCode(countryAdapter.getSelectedCountryCode());
			mUrl = getString(R.string.translator_url_language, languageCode);
		}
	}
}
