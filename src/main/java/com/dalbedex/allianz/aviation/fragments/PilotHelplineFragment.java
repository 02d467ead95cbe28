/*
 * Shows the pilot helpline page inside the shared titled frame layout. The page has a custom
 * button labelled with the helpline number, and tapping it hands a tel: URI to the system so the
 * user can place the call.
 */
package com.dalbedex.allianz.aviation.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbedex.allianz.aviation.MainActivity;
import com.dalbedex.allianz.aviation.R;

public class PilotHelplineFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		LinearLayout mainLayout = (LinearLayout) inflater.inflate(
				R.layout.layout_with_text, container, false);
		
		
		((MainActivity) getActivity()).getSupportActionBar().setTitle(
				R.string.pilot_helpline_title);
		
		LinearLayout contentPlace = (LinearLayout) mainLayout.findViewById(R.id.content_linearLayout);
		
		// With a non-null root, inflate attaches the layout to contentPlace and returns
		// contentPlace itself, so later lookups search that whole container.
		LinearLayout pilotHelpLineLayout = (LinearLayout) inflater.inflate(
				R.layout.pilot_helpline_layout, contentPlace);
		
		View btn = pilotHelpLineLayout.findViewById(R.id.custom_button);
		
		ImageView thumbnail = (ImageView) btn.findViewById(R.id.custom_button_thumbnail);
		thumbnail.setImageResource(R.drawable.emergency_call_button);
		
		TextView text = (TextView) btn.findViewById(R.id.custom_button_text);
		text.setText(getString(R.string.pilot_helpline_button) + " " + getString(R.string.pilot_helpline_number));
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the same string resource as the label, so the shown and dialled numbers
				// match. ACTION_VIEW on a tel: URI opens the dialler with the number filled in
				// instead of calling directly.
				Uri number = Uri.parse("tel:" + getString(R.string.pilot_helpline_number));
				Intent callIntent = new Intent(Intent.ACTION_VIEW, number);
				startActivity(callIntent);		
			}
		});
		

		// Looks up a thumbnail by id across the whole container, not only inside btn.
		thumbnail = (ImageView) pilotHelpLineLayout.findViewById(R.id.custom_button_thumbnail);
		thumbnail.setImageResource(R.drawable.pilothelpline_button);
		
		return mainLayout;
	}
	

}
