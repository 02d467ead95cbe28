package com.dalbedex.allianz.aviation.fragments.browsing;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dalbedex.allianz.aviation.MainActivity;
import com.dalbedex.allianz.aviation.R;

/**
 * Shows the page mUrl in a WebView, with mTitle in the action bar. Subclasses set both in
 * onCreate.
 */
public class BrowsingFragment extends Fragment {

	protected String mUrl;
	protected String mTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout mainLayout = (LinearLayout) inflater.inflate(
				R.layout.layout_with_text, container, false);

		((MainActivity) getActivity()).getSupportActionBar().setTitle(mTitle);

		LinearLayout contentPlace = (LinearLayout) mainLayout.findViewById(R.id.content_linearLayout);

		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// links open in this view instead of the browser
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(mUrl);
		contentPlace.addView(webView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		return mainLayout;
	}
}
