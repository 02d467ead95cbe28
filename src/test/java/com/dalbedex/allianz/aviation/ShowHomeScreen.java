/*
 * Builds the launcher activity from the app's own launch intent, lets the main looper settle, then
 * writes the action bar title, the country chooser text and one line per home row to standard
 * output. It asserts nothing, so it passes whenever the screen can be built.
 */
package com.dalbedex.allianz.aviation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.widget.TextView;


import com.dalbedex.allianz.aviation.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command. Starts the app's launcher activity under Robolectric,
 * as the launcher would, and prints what its home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowHomeScreen {

    @Test
    public void show() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException when the launcher is not a MainActivity, which
        // shownFragment below requires.
        Class<? extends MainActivity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        AppTestSupport.idle();

        HomeFragment home = (HomeFragment) AppTestSupport.shownFragment(activity);
        Resources res = activity.getResources();
        StringBuilder out = new StringBuilder("\n=== " + activity.getSupportActionBar().getTitle() + " ===\n");
        out.append("[").append(((TextView) home.getView().findViewById(R.id.country_chooser)).getText()).append(" v]\n");
        Cursor rows = ((SimpleCursorAdapter) home.getListAdapter()).getCursor();
        for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
            // Column 0 gets one added, and the alpha byte is masked off so %06X prints six digits,
            // e.g. 0xFF123456 becomes 123456; an empty cursor prints only the heading.
            out.append(String.format("%d. %s - %s  (icon %s, background %s, text #%06X)%n",
                    rows.getInt(0) + 1, rows.getString(1), rows.getString(2),
                    res.getResourceEntryName(rows.getInt(3)), res.getResourceEntryName(rows.getInt(4)),
                    rows.getInt(5) & 0xFFFFFF));
        }
        System.out.println(out);
    }
}
