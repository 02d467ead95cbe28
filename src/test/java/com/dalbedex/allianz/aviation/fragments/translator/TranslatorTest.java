/*
 * Tests the translator's two rows. Row 0 opens an online translator in a WebView whose URL depends
 * on the selected country's language. Row 1 is a drugs search whose autocompletion comes from a
 * cursor. openOnlineTranslator returns the WebView's last loaded URL. suggestionsFor types text
 * and waits for the filter to swap in a new cursor before reading the names.
 */
package com.dalbedex.allianz.aviation.fragments.translator;

import static com.dalbedex.allianz.aviation.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.dalbedex.allianz.aviation.MainActivity;
import com.dalbedex.allianz.aviation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TranslatorTest {

    /**
     * Position of France in the country chooser.
     */
    private static final int FRANCE = 1;

    private String openOnlineTranslator(MainActivity activity) {
        MainActivity.loadFragment(TranslatorFragment.class, null, true);
        idle();
        tapRow(((TranslatorFragment) shownFragment(activity)).getListView(), 0);
        assertTrue(shownFragment(activity) instanceof OnlineTranslatorFragment);
        // The translator's WebView is the first child of content_linearLayout.
        ViewGroup content = (ViewGroup) shownFragment(activity).getView().findViewById(R.id.content_linearLayout);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void onlineTranslatorTranslatesIntoTheChosenCountrysLanguage() {
        MainActivity activity = startApp().get();
        // With no country selected, the plain translator_url resource is loaded.
        assertEquals(activity.getString(R.string.translator_url), openOnlineTranslator(activity));

        activity.setSelectedCountryPos(FRANCE);
        // With France selected, the source language stays de and the target becomes fr.
        assertEquals("https://translate.google.com/?sl=de&tl=fr&op=translate", openOnlineTranslator(activity));
        // a country with no language row has no code
        assertNull(MainActivity.getDatabase().giveCountryLanguageCode("XX"));
    }

    private List<String> suggestionsFor(AutoCompleteTextView search, String typed) throws Exception {
        CursorAdapter suggestions = (CursorAdapter) search.getAdapter();
        // Filtering replaces the adapter's cursor, so a cursor that is no longer the same object
        // shows that the filter has finished.
        Cursor before = suggestions.getCursor();
        search.setText(typed);
        // the suggestions are filtered on another thread
        waitFor(() -> suggestions.getCursor() != before);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < suggestions.getCount(); i++) {
            // convertToString gives the text that choosing the row would put into the field.
            names.add(suggestions.convertToString((Cursor) suggestions.getItem(i)).toString());
        }
        return names;
    }

    @Test
    public void drugsTranslatorSuggestsMedicinesAndListsTheIngredientsOfThePick() throws Exception {
        MainActivity activity = startApp().get();
        MainActivity.loadFragment(TranslatorFragment.class, null, true);
        idle();
        tapRow(((TranslatorFragment) shownFragment(activity)).getListView(), 1);
        View screen = shownFragment(activity).getView();
        AutoCompleteTextView search = (AutoCompleteTextView) screen.findViewById(R.id.drugs_search);

        assertEquals(Arrays.asList("Aspirin", "Aspirin Complex"), suggestionsFor(search, "asp"));

        // pick the second suggestion in the drop-down
        search.showDropDown();
        idle();
        // The drop-down list is only reachable through the private "mPopup" field, so this depends
        // on that field's name in the platform class.
        ListView dropDown = ((ListPopupWindow) ReflectionHelpers.getField(search, "mPopup")).getListView();
        // Clicks position 1 with its view and id, as a tap on the second suggestion would.
        dropDown.performItemClick(dropDown.getChildAt(1), 1, dropDown.getItemIdAtPosition(1));
        idle();
        assertEquals("Aspirin Complex", search.getText().toString());
        ListView ingredients = (ListView) screen.findViewById(R.id.drugs_content_list);
        // Picking "Aspirin Complex" fills the search field and lists its two ingredients in this
        // order.
        assertEquals(2, ingredients.getAdapter().getCount());
        assertEquals("Acetylsalicylsäure", ingredients.getAdapter().getItem(0));
        assertEquals("Pseudoephedrin", ingredients.getAdapter().getItem(1));

        // A string with no match still swaps in a new cursor, which is empty.
        assertEquals(Arrays.asList(), suggestionsFor(search, "xyz"));
    }
}
