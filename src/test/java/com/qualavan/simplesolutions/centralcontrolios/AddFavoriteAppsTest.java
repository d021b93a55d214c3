/*
 * Drives the favourite-apps screen under Robolectric, reading its two lists back as label strings
 * and checking the preference slots it writes. Favourites live in pairs of keys, AppLabelN and
 * AppPakageN, and the tests allow at most four, with N running from 0 to 3; every other listed app
 * sits in the other list. Every test starts with one favourite, beta, in slot 0.
 */
package com.qualavan.simplesolutions.centralcontrolios;

import static com.qualavan.simplesolutions.centralcontrolios.PanelHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.SpannedString;
import android.widget.Adapter;
import android.widget.ListView;

import com.qualavan.simplesolutions.centralcontrolios.activity.AddFavoriteApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddFavoriteAppsTest {

    private AddFavoriteApps screen;

    @Before
    public void setUp() {
        // zeta's label is a SpannedString while the expected lists hold String, and List.equals
        // compares with String.equals, so the screen must store labels as plain strings.
        installApp("app.zeta", new SpannedString("zeta"), true);
        installApp("app.alpha", "Alpha", true);
        installApp("app.beta", "beta", true);
        // Installed with false, this app is not listed.
        installApp("app.hidden", "Hidden", false);
        prefs().edit().putString("AppLabel0", "beta").putString("AppPakage0", "app.beta").commit();
        screen = Robolectric.buildActivity(AddFavoriteApps.class).setup().get();
    }

    private List<Object> rows(int listId) {
        Adapter adapter = ((ListView) screen.findViewById(listId)).getAdapter();
        List<Object> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) labels.add(adapter.getItem(i));
        return labels;
    }

    /**
     * Passes the position as the item id too, matching getItemId, along with a null row view.
     */
    private void tap(int listId, int pos) {
        ((ListView) screen.findViewById(listId)).performItemClick(null, pos, pos);
    }

    @Test
    public void listsLaunchableAppsLessFavourites() {
        // Central Control has no installApp call here, so it is the package the tests run as; beta
        // is absent because slot 0 already holds it.
        assertEquals(Arrays.asList("Alpha", "Central Control", "zeta"), rows(R.id.appsNotincludedList));
        assertEquals(Arrays.asList("beta"), rows(R.id.appsIncludedList));
    }

    @Test
    public void tappingAppAddsFavouriteUpToFour() {
        tap(R.id.appsNotincludedList, 0);
        assertEquals(Arrays.asList("beta", "Alpha"), rows(R.id.appsIncludedList));
        assertEquals(Arrays.asList("Central Control", "zeta"), rows(R.id.appsNotincludedList));
        assertEquals("Alpha", prefs().getString("AppLabel1", null));
        assertEquals("app.alpha", prefs().getString("AppPakage1", null));
        assertEquals("App added", ShadowToast.getTextOfLatestToast());

        // Two more taps fill slots 2 and 3 with Central Control and zeta, which makes four
        // favourites.
        tap(R.id.appsNotincludedList, 0);
        tap(R.id.appsNotincludedList, 0);
        assertEquals(4, rows(R.id.appsIncludedList).size());
        installApp("app.omega", "omega", true);
        // The screen is rebuilt so it lists the newly installed omega; tapping omega is then
        // refused, and slot 3 keeps zeta.
        screen = Robolectric.buildActivity(AddFavoriteApps.class).setup().get();
        tap(R.id.appsNotincludedList, 0);
        assertEquals("Remove an app first", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("omega"), rows(R.id.appsNotincludedList));
        assertEquals("zeta", prefs().getString("AppLabel3", null));
    }

    @Test
    public void tappingFavouriteRemovesIt() {
        tap(R.id.appsNotincludedList, 0);
        // Removing beta from slot 0 moves Alpha down from slot 1 to slot 0, and slot 1 is cleared
        // to empty strings rather than deleted.
        tap(R.id.appsIncludedList, 0);
        assertEquals(Arrays.asList("beta", "Central Control", "zeta"), rows(R.id.appsNotincludedList));
        assertEquals(Arrays.asList("Alpha"), rows(R.id.appsIncludedList));
        assertEquals("app.alpha", prefs().getString("AppPakage0", null));
        assertEquals("", prefs().getString("AppLabel1", null));
        assertEquals("", prefs().getString("AppPakage1", null));
        assertEquals("App removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAndBackRestartService() {
        screen.findViewById(R.id.saveTV).performClick();
        assertNotNull(shadowOf(screen).getNextStoppedService());
        assertNotNull(shadowOf(screen).getNextStartedService());
        screen.onBackPressed();
        assertNotNull(shadowOf(screen).getNextStoppedService());
        assertNotNull(shadowOf(screen).getNextStartedService());
    }
}
