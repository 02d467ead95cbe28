package com.dalbedex.allianz.aviation;

import static com.dalbedex.allianz.aviation.AppTestSupport.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import com.dalbedex.allianz.aviation.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHome() {
        MainActivity activity = startApp().get();
        HomeFragment home = (HomeFragment) shownFragment(activity);
        ListView rows = home.getListView();
        assertEquals(8, rows.getAdapter().getCount());
        assertEquals("Reisebegleiter für Piloten", activity.getSupportActionBar().getTitle());
    }
}
