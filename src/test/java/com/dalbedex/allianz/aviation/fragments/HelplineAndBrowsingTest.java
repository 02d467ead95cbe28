/*
 * Checks two home rows end to end under Robolectric: row 0 leads to the helpline screen, whose
 * button starts a tel: view intent with the number from resources, and row 2 leads to the LBA page
 * loaded in a WebView under its title.
 */
package com.dalbedex.allianz.aviation.fragments;

import static com.dalbedex.allianz.aviation.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalbedex.allianz.aviation.MainActivity;
import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.fragments.browsing.LBAFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelplineAndBrowsingTest {

    @Test
    public void helplineButtonOpensTheDialerWithTheNumber() {
        MainActivity activity = startApp().get();
        tapRow(((HomeFragment) shownFragment(activity)).getListView(), 0);
        assertTrue(shownFragment(activity) instanceof PilotHelplineFragment);

        View button = shownFragment(activity).getView().findViewById(R.id.custom_button);
        // The expected text is built from the same resource, so only the prefix is fixed by the
        // test.
        String number = activity.getString(R.string.pilot_helpline_number);
        assertEquals("Jetzt anrufen: " + number,
                ((TextView) button.findViewById(R.id.custom_button_text)).getText().toString());

        button.performClick();
        // Robolectric records started activities instead of launching them, so the intent can be
        // inspected and no dialer opens.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:" + number), dial.getData());
    }

    @Test
    public void lbaRowLoadsTheAuthoritySiteUnderItsTitle() {
        MainActivity activity = startApp().get();
        tapRow(((HomeFragment) shownFragment(activity)).getListView(), 2);
        assertTrue(shownFragment(activity) instanceof LBAFragment);
        assertEquals("Luftfahrt-Bundesamt", activity.getSupportActionBar().getTitle());

        ViewGroup content = (ViewGroup) shownFragment(activity).getView().findViewById(R.id.content_linearLayout);
        // BrowsingFragment adds its WebView as the first child of the content layout, and the
        // shadow reports the URL passed to loadUrl without any network access.
        WebView page = (WebView) content.getChildAt(0);
        assertEquals("https://www.lba.de/", shadowOf(page).getLastLoadedUrl());
    }
}
