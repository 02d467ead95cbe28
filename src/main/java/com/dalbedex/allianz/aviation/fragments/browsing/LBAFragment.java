/*
 * Points the inherited BrowsingFragment at the LBA page by setting mUrl and mTitle from string
 * resources after the parent's onCreate.
 */
package com.dalbedex.allianz.aviation.fragments.browsing;

import android.os.Bundle;

import com.dalbedex.allianz.aviation.R;

public class LBAFragment extends BrowsingFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getString(R.string.lba_url);
		mTitle = getString(R.string.lba_title);
	}
}
