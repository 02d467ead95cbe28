/*
 * Opens the AGCS information page under its own title, taking both from string resources in
 * onCreate, which runs before BrowsingFragment builds its view.
 */
package com.dalbedex.allianz.aviation.fragments.info;

import android.os.Bundle;

import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.fragments.browsing.BrowsingFragment;

public class AGCSInfoFragment extends BrowsingFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the page ships in the app's assets
		mUrl = getString(R.string.info_agcs_url);
		mTitle = getString(R.string.info_agcs_title);
	}
}
