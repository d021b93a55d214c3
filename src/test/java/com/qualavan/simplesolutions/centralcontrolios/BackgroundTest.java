/*
 * Checks the colour picker screen as MainActivity opens it. The picker starts from the colour
 * stored under color_3 in the default preferences. OK stores the choice in two places and restarts
 * the service, while Cancel leaves both the storage and the service alone.
 */
package com.qualavan.simplesolutions.centralcontrolios;

import static com.qualavan.simplesolutions.centralcontrolios.PanelHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.qualavan.simplesolutions.centralcontrolios.activity.Background;
import com.qualavan.simplesolutions.centralcontrolios.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /** Opens the screen as MainActivity's background dialog does. */
    private Background open() {
        // The screen is built from the intent MainActivity actually started after item 1 of its
        // background dialog is chosen, so whatever that intent carries reaches the screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.Background).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return Robolectric.buildActivity(Background.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static int colour(Background screen, int id) {
        return ((ColorPanelView) screen.findViewById(id)).getColor();
    }

    @Test
    public void pickerStartsAtSavedColour() {
        Background screen = open();
        // With no color_3 stored, the picker starts at opaque black.
        assertEquals(0xFF000000, ((ColorPickerView) screen.findViewById(R.id.cpv_color_picker_view)).getColor());

        PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("color_3", 0xFF112233).commit();
        screen = open();
        ColorPickerView picker = screen.findViewById(R.id.cpv_color_picker_view);
        assertEquals(0xFF112233, picker.getColor());
        // Both the old and the new panels start at the stored colour; setColor with its callback
        // flag then moves the new panel to the picked colour.
        assertEquals(0xFF112233, colour(screen, R.id.cpv_color_panel_old));
        assertEquals(0xFF112233, colour(screen, R.id.cpv_color_panel_new));
        picker.setColor(0xFF445566, true);
        assertEquals(0xFF445566, colour(screen, R.id.cpv_color_panel_new));
    }

    @Test
    public void okSavesColourAndServicePaintsIt() {
        Background screen = open();
        ((ColorPickerView) screen.findViewById(R.id.cpv_color_picker_view)).setColor(0xFF445566, true);
        screen.findViewById(R.id.okButton).performClick();
        // OK writes the colour twice: as an int under color_3 in the default preferences, and as
        // lowercase ARGB hex under background in the prefs() store, so 0xFF445566 becomes
        // ff445566.
        assertEquals(0xFF445566, PreferenceManager.getDefaultSharedPreferences(context()).getInt("color_3", 0));
        assertEquals("ff445566", prefs().getString("background", ""));
        assertNotNull(shadowOf(screen).getNextStoppedService());
        assertNotNull(shadowOf(screen).getNextStartedService());
        assertEquals("Service restarted", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        // A panel started afterwards paints its slide-up layout with that colour as a
        // ColorDrawable.
        installMediaStore();
        startPanel();
        assertEquals(0xFF445566, ((ColorDrawable) panel().findViewById(R.id.lnlSlideUp).getBackground()).getColor());
    }

    @Test
    public void cancelClosesWithoutSaving() {
        Background screen = open();
        ((ColorPickerView) screen.findViewById(R.id.cpv_color_picker_view)).setColor(0xFF445566, true);
        screen.findViewById(R.id.cancelButton).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(prefs().contains("background"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context()).contains("color_3"));
        // No service is started, so Cancel skips the restart that OK performs.
        assertNull(shadowOf(screen).getNextStartedService());
    }
}
