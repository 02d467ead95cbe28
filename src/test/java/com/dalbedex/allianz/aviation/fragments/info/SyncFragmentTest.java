/*
 * Tests the info screen's update and what it enables. Each test first starts the content server
 * from the test support, then the app. Nothing is fetched until the "downloadWarning" dialog is
 * accepted, and a finished update is recognised by the "Updated" key in the default shared
 * preferences. After an update, the country pages appear in the travel hints and the downloaded
 * rates drive the currency calculator. The helpers pop the whole back stack when they are done, so
 * each call starts again from the base screen.
 */
package com.dalbedex.allianz.aviation.fragments.info;

import static com.dalbedex.allianz.aviation.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalbedex.allianz.aviation.MainActivity;
import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.fragments.HomeFragment;
import com.dalbedex.allianz.aviation.fragments.InfoFragment;
import com.dalbedex.allianz.aviation.fragments.countryinfo.CountryInfoMainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SyncFragmentTest {

    /**
     * Positions in the country chooser. USA is a country for which the server has no pages.
     */
    private static final int GERMANY = 0, SWITZERLAND = 5, USA = 7;

    private ActivityController<MainActivity> mApp;
    private MainActivity mActivity;

    @Before
    public void start() throws Exception {
        startContentServer();
        mApp = startApp();
        mActivity = mApp.get();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    /** Info, second row, update button: returns the download warning. */
    private AlertDialog openDownloadWarning() {
        MainActivity.loadFragment(InfoFragment.class, null, true);
        idle();
        // Row 1 of the info list must open SyncFragment, whose sync button shows the warning.
        tapRow(((InfoFragment) shownFragment(mActivity)).getListView(), 1);
        assertTrue(shownFragment(mActivity) instanceof SyncFragment);
        shownFragment(mActivity).getView().findViewById(R.id.sync_button).performClick();
        idle();
        DialogFragment warning = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("downloadWarning");
        // Returns the AlertDialog inside the tagged DialogFragment, so a test can press its
        // buttons.
        return (AlertDialog) warning.getDialog();
    }

    private void update() throws Exception {
        openDownloadWarning().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download runs off the main looper, so this polls for the "Updated" preference that
        // marks its end.
        waitFor(() -> preferences().contains("Updated"));
        idle();
        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so with a null name every back-stack
        // entry is popped.
        mActivity.getSupportFragmentManager().popBackStackImmediate(null, 1);
        idle();
    }

    /** Travel hints, the given row (0 travel info, 1 country info), for the country at position. */
    private String travelHintsPage(int row, int countryPos) {
        // Position -1 means that no country is selected, which the first assert shows as "Kein
        // Land ausgewählt".
        mActivity.setSelectedCountryPos(countryPos);
        MainActivity.loadFragment(CountryInfoMainFragment.class, null, true);
        idle();
        tapRow(((CountryInfoMainFragment) shownFragment(mActivity)).getListView(), row);
        WebView page = (WebView) shownFragment(mActivity).getView().findViewById(R.id.content_page);
        // The page is loaded as data with a base URL, and the shadow keeps the last such data
        // string.
        String data = shadowOf(page).getLastLoadDataWithBaseURL().data;
        mActivity.getSupportFragmentManager().popBackStackImmediate(null, 1);
        idle();
        return data;
    }

    @Test
    public void updateBringsTheCountryPages() throws Exception {
        assertTrue(travelHintsPage(0, -1).contains("Kein Land ausgewählt"));
        // Before an update, a chosen country shows the "Noch keine Hinweise" placeholder.
        assertTrue(travelHintsPage(0, GERMANY).contains("Noch keine Hinweise"));

        // the server's list has an escaped ampersand in a URL, which the parser hands over in pieces
        update();

        assertTrue(travelHintsPage(0, GERMANY).contains("Deutschland: Reise- und Sicherheitshinweise"));
        assertTrue(travelHintsPage(1, GERMANY).contains("Allgemeine Informationen zu Deutschland"));
        // the server has no pages for this country
        assertTrue(travelHintsPage(0, USA).contains("Noch keine Hinweise"));
        assertTrue(travelHintsPage(1, USA).contains("Noch keine Hinweise"));

        // a Turkish device lower-cases "IT" to a dotless i
        Locale locale = Locale.getDefault();
        // The default locale is switched for this JVM, so it has to be restored in the finally
        // block, or later tests would run in Turkish.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            // the chooser now lists the countries by their Turkish names
            MainActivity.loadFragment(HomeFragment.class, null, true);
            idle();
            ListAdapter countries = ((ListView) shownFragment(mActivity).getView().findViewById(R.id.country_list)).getAdapter();
            int italy = 0;
            // Italy's position depends on how the Turkish names sort, so it is found by its
            // display name in the current locale. If the name is never found, getItem runs past
            // the end.
            while (!countries.getItem(italy).equals(new Locale("", "IT").getDisplayCountry())) {
                italy++;
            }
            assertTrue(travelHintsPage(0, italy).contains("Italien: Reise- und Sicherheitshinweise"));
            assertTrue(travelHintsPage(1, italy).contains("Allgemeine Informationen zu Italien"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void downloadWarningSurvivesARotation() throws Exception {
        openDownloadWarning();
        mApp.recreate();
        mActivity = mApp.get();
        idle();
        DialogFragment warning = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("downloadWarning");
        ((AlertDialog) warning.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> preferences().contains("Updated"));
        assertTrue(mActivity.getFileStreamPath("de_ginfo.html").exists());
    }

    @Test
    public void deniedWarningDownloadsNothing() {
        openDownloadWarning().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // A refused warning leaves no "Updated" key, no country page and no currency.xml in the
        // "currency" directory.
        assertFalse(preferences().contains("Updated"));
        assertFalse(mActivity.getFileStreamPath("de_ginfo.html").exists());
        assertFalse(new File(mActivity.getDir("currency", Context.MODE_PRIVATE), "currency.xml").exists());
    }

    @Test
    public void currencyCalculatorConvertsWithTheDownloadedRates() throws Exception {
        mActivity.setSelectedCountryPos(SWITZERLAND);
        // Row 4 of the home list is the currency calculator. Before any update, its source spinner
        // is disabled.
        tapRow(((HomeFragment) shownFragment(mActivity)).getListView(), 4);
        assertFalse(shownFragment(mActivity).getView().findViewById(R.id.spn_currency_start).isEnabled());
        mActivity.getSupportFragmentManager().popBackStackImmediate();
        idle();

        update();

        tapRow(((HomeFragment) shownFragment(mActivity)).getListView(), 4);
        View screen = shownFragment(mActivity).getView();
        Spinner from = (Spinner) screen.findViewById(R.id.spn_currency_start);
        Spinner to = (Spinner) screen.findViewById(R.id.spn_currency_end);
        assertTrue(from.isEnabled());
        // EUR and the 30 downloaded currencies
        assertEquals(31, from.getAdapter().getCount());
        assertTrue(((String) from.getSelectedItem()).startsWith("EUR"));
        // The source defaults to EUR and the target to the selected country's currency, which is
        // CHF for Switzerland.
        assertTrue(((String) to.getSelectedItem()).startsWith("CHF"));
        // The date shown on screen is the stored "Updated" value.
        assertEquals(preferences().getString("Updated", null),
                ((TextView) screen.findViewById(R.id.last_actualisation_date)).getText().toString());

        EditText amountFrom = (EditText) screen.findViewById(R.id.txt_currency_start);
        EditText amountTo = (EditText) screen.findViewById(R.id.txt_currency_end);
        amountFrom.setText("100");
        // Conversion runs both ways with a comma and two decimals. 100 EUR gives 93,88 CHF at a
        // rate of about 0.9388, and 100 CHF gives 100 / 0.9388 ≈ 106,52 EUR.
        assertEquals("93,88", amountTo.getText().toString());
        amountTo.setText("100");
        assertEquals("106,52", amountFrom.getText().toString());

        // a paste that makes three decimals is undone
        amountFrom.setText("1,2");
        amountFrom.setSelection(3);
        // Inserting "345" after "1,2" would make "1,2345", which has more than two decimals, so
        // the whole insertion is reverted.
        amountFrom.getText().insert(3, "345");
        assertEquals("1,2", amountFrom.getText().toString());
    }
}
