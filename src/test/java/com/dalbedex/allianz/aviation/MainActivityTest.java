/*
 * Drives the single activity under Robolectric as a user would: starting it, tapping rows, opening
 * the country chooser, pressing Back and using the menu. Each test then checks the shown fragment,
 * the title and the list contents. The tests share no state, since each starts a fresh app through
 * startApp.
 */
package com.dalbedex.allianz.aviation;

import static com.dalbedex.allianz.aviation.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbedex.allianz.aviation.fragments.HomeFragment;
import com.dalbedex.allianz.aviation.fragments.InfoFragment;
import com.dalbedex.allianz.aviation.fragments.translator.TranslatorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * "Österreich" sits between "Italien" and "Schweiz", an order plain String.compareTo would not
     * give, because 'Ö' (U+00D6) sorts after every ASCII letter and so after "Vereinigte Staaten".
     */
    private static final List<String> SEEDED_COUNTRIES_BY_NAME = Arrays.asList("Deutschland", "Frankreich",
            "Großbritannien", "Italien", "Österreich", "Schweiz", "Spanien", "Vereinigte Staaten");

    @Test
    public void startShowsHomeWithItsEightRows() {
        MainActivity activity = startApp().get();
        HomeFragment home = (HomeFragment) shownFragment(activity);
        assertEquals("Reisebegleiter für Piloten", activity.getSupportActionBar().getTitle());

        ListView rows = home.getListView();
        assertEquals(8, rows.getAdapter().getCount());
        // Each row is built with a null convertView, as on first layout, so text, icon and
        // background are checked on a freshly inflated row.
        for (int i = 0; i < 8; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            TextView title = (TextView) row.findViewById(R.id.list_item_title);
            assertFalse(title.getText().toString().isEmpty());
            assertFalse(((TextView) row.findViewById(R.id.list_item_subtitle)).getText().toString().isEmpty());
            assertNotNull(((ImageView) row.findViewById(R.id.list_item_thumbnail)).getDrawable());
            assertNotNull(row.getBackground());
            // the helpline row is the emergency row, with red text
            assertEquals(i == 0 ? 0xFFB71C1C : 0xFF1A1A1A, title.getCurrentTextColor());
        }
        assertEquals("Piloten-Hotline", ((TextView) rows.getAdapter().getView(0, null, rows)
                .findViewById(R.id.list_item_title)).getText().toString());
    }

    @Test
    public void chooserListsSeededCountriesByNameAndKeepsThePick() {
        MainActivity activity = startApp().get();
        View home = shownFragment(activity).getView();
        TextView chooser = (TextView) home.findViewById(R.id.country_chooser);
        ListView countries = (ListView) home.findViewById(R.id.country_list);

        // Clicking the chooser opens the country list in place; tapping row 1 must hide the list
        // again, show the name in the chooser and store position 1 in the activity.
        chooser.performClick();
        assertEquals(View.VISIBLE, countries.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            names.add((String) countries.getAdapter().getItem(i));
        }
        assertEquals(SEEDED_COUNTRIES_BY_NAME, names);

        tapRow(countries, 1);
        assertEquals(View.GONE, countries.getVisibility());
        assertEquals("Frankreich", chooser.getText().toString());
        assertEquals(1, activity.getSelectedCountryPos());

        // the pick shows on the other screens' choosers
        tapRow(((HomeFragment) shownFragment(activity)).getListView(), 5);
        // The translator's chooser can show "Frankreich" only if the pick outlived the change of
        // screen.
        assertTrue(shownFragment(activity) instanceof TranslatorFragment);
        TextView translatorChooser = (TextView) shownFragment(activity).getView().findViewById(R.id.country_chooser);
        assertEquals("Frankreich", translatorChooser.getText().toString());
    }

    @Test
    public void backClosesAnOpenCountryListBeforeLeavingTheScreen() {
        MainActivity activity = startApp().get();
        View home = shownFragment(activity).getView();
        home.findViewById(R.id.country_chooser).performClick();
        // Back goes first to the listener the shown fragment registered with MainActivity; here it
        // must close the list and consume the key, so Home stays shown and the activity does not
        // finish. idle lets any pending fragment transaction take effect before the checks.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, home.findViewById(R.id.country_list).getVisibility());
        assertTrue(shownFragment(activity) instanceof HomeFragment);
        assertFalse(activity.isFinishing());

        tapRow(((HomeFragment) shownFragment(activity)).getListView(), 5);
        View translator = shownFragment(activity).getView();
        translator.findViewById(R.id.country_chooser).performClick();
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, translator.findViewById(R.id.country_list).getVisibility());
        assertTrue(shownFragment(activity) instanceof TranslatorFragment);

        // With no list open, Back falls through to the back stack and returns to Home.
        activity.onBackPressed();
        idle();
        assertTrue(shownFragment(activity) instanceof HomeFragment);
    }

    @Test
    public void menuItemOpensInfoWithItsThreeRows() {
        MainActivity activity = startApp().get();
        // Item id 1 is MENU_INFO, and the assertion holds because onOptionsItemSelected returns
        // true for that id.
        assertTrue(shadowOf(activity).clickMenuItem(1));
        idle();
        InfoFragment info = (InfoFragment) shownFragment(activity);
        assertEquals(3, info.getListView().getAdapter().getCount());
        assertEquals("Info", activity.getSupportActionBar().getTitle());
    }
}
