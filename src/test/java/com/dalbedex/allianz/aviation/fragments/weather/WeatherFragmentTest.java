/*
 * Tests the weather screen, which is row 1 of the home list. A station code is typed and Done is
 * pressed, and the METAR and TAF reports are fetched. The app keeps the weather service's URL. The
 * JVM's HTTP proxy properties point it at localhost on ContentServer.DEFAULT_PORT, where the
 * content server answers the weather path, and they are cleared after each test. A code of the
 * wrong length or a failed connection shows an alert dialog. An unknown station instead puts error
 * text in both report fields.
 */
package com.dalbedex.allianz.aviation.fragments.weather;

import static com.dalbedex.allianz.aviation.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbedex.allianz.aviation.MainActivity;
import com.dalbedex.allianz.aviation.R;
import com.dalbedex.allianz.aviation.fragments.HomeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.ContentServer;

/**
 * The weather service is reached through the JVM's HTTP proxy, which points at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherFragmentTest {

    private MainActivity mActivity;
    private View mScreen;

    @Before
    public void openWeather() throws Exception {
        startContentServer();
        // The proxy properties are set before the app starts and before any request is made.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(ContentServer.DEFAULT_PORT));
        mActivity = startApp().get();
        tapRow(((HomeFragment) shownFragment(mActivity)).getListView(), 1);
        mScreen = shownFragment(mActivity).getView();
    }

    @After
    public void clearProxy() {
        // Clearing the properties keeps the proxy from affecting later tests in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void enterAndDone(String code) {
        EditText field = (EditText) mScreen.findViewById(R.id.weather_code_edittext);
        field.setText(code);
        // Calling onEditorAction with IME_ACTION_DONE acts as pressing Done on the keyboard.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private String text(int id) {
        return ((TextView) mScreen.findViewById(id)).getText().toString();
    }

    @Test
    public void doneShowsMetarAndTafOfTheStation() throws Exception {
        EditText field = (EditText) mScreen.findViewById(R.id.weather_code_edittext);
        // The field filters what is typed: "eddf1" is stored as "EDDF", upper-cased and cut to
        // four characters.
        field.setText("eddf1");
        assertEquals("EDDF", field.getText().toString());

        enterAndDone("EDDF");
        // Both reports arrive asynchronously, so this waits until both fields have text.
        waitFor(() -> !text(R.id.weather_metar_text).isEmpty() && !text(R.id.weather_tafs_text).isEmpty());
        assertEquals("EDDF 171150Z 24012KT 9999 FEW030 BKN045 08/03 Q1012 NOSIG", text(R.id.weather_metar_text));
        assertEquals("TAF EDDF 171100Z 1712/1818 24010KT 9999 FEW030 BECMG 1718/1720 BKN012",
                text(R.id.weather_tafs_text));
    }

    @Test
    public void unknownStationShowsTheNoReportText() throws Exception {
        // "ZZZZ" is not in stations.tsv, so the server answers with no data, and both fields must
        // show the error text.
        enterAndDone("ZZZZ");
        waitFor(() -> !text(R.id.weather_metar_text).isEmpty() && !text(R.id.weather_tafs_text).isEmpty());
        assertEquals("Es ist ein Fehler aufgetreten!", text(R.id.weather_metar_text));
        assertEquals("Es ist ein Fehler aufgetreten!", text(R.id.weather_tafs_text));
    }

    @Test
    public void codeOfWrongLengthShowsTheInputError() {
        // A three-letter code is rejected on the spot with the input error dialog, and no report
        // is shown.
        enterAndDone("EDD");
        idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(mActivity.getString(R.string.weather_error_input), shadowOf(error).getMessage().toString());
        assertEquals("", text(R.id.weather_metar_text));
    }

    @Test
    public void failedConnectionShowsTheConnectionError() throws Exception {
        // nothing listens on port 1
        System.setProperty("http.proxyPort", "1");
        enterAndDone("EDDF");
        String connectionError = mActivity.getString(R.string.weather_error_connection);
        // The connection fails on another thread, so this waits for an alert whose message is the
        // connection error.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && connectionError.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
