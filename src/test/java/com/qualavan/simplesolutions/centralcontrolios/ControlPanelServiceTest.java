/*
 * Exercises the control panel service through the PanelHarness helpers. Each test sets device
 * state and stored preferences, starts the panel, and then checks its overlay window, its tile
 * images and the system changes that its clicks and slider touches make. The panel has two shapes,
 * a collapsed tab and a full-screen open panel. Dragging opens it, and release, a tile click or a
 * favourite click returns it to the tab.
 */
package com.qualavan.simplesolutions.centralcontrolios;

import static com.qualavan.simplesolutions.centralcontrolios.PanelHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class ControlPanelServiceTest {

    @Before
    public void setUp() {
        installMediaStore();
    }

    private static int imageOf(int id) {
        // Compares drawables by the resource id they were created from, which Robolectric's
        // drawable shadow records.
        return shadowOf(((ImageView) panel().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int backgroundOf(int id) {
        return shadowOf(panel().findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void assertCollapsed() {
        // Collapsed means a tab a quarter of the screen wide, by integer division, so 1080 pixels
        // give 270, and 50 pixels high, with the slide-up layout gone and the slide handle shown.
        assertEquals(context().getResources().getDisplayMetrics().widthPixels / 4, window().width);
        assertEquals(50, window().height);
        assertEquals(View.GONE, panel().findViewById(R.id.lnlSlideUp).getVisibility());
        assertEquals(View.VISIBLE, panel().findViewById(R.id.imgSlide).getVisibility());
    }

    @Test
    public void startShowsCollapsedTabWithCurrentStates() {
        context().getSystemService(WifiManager.class).setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        Settings.System.putInt(context().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        Settings.System.putInt(context().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        installApp("com.example.notes", "Notes", true);
        ColorDrawable notesIcon = new ColorDrawable(0xff00ff00);
        shadowOf(context().getPackageManager()).setApplicationIcon("com.example.notes", notesIcon);
        // Slot 0's package fills the first favourite view, ExtraApps1, with that app's own icon
        // instance; slot N maps to ExtraApps N+1, as favouriteSlotLaunchesItsApp also shows.
        prefs().edit().putString("position", "Right").putString("AppPakage0", "com.example.notes").commit();
        startPanel();

        assertEquals(1, overlays().size());
        assertCollapsed();
        // The stored value Right puts the tab at the bottom right, and the next test stores
        // lowercase left for the bottom left.
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, window().gravity);
        // With no background preference stored, the panel uses bg_11.
        assertEquals(R.drawable.bg_11, backgroundOf(R.id.lnlSlideUp));
        assertEquals(R.mipmap.wifi_on, imageOf(R.id.wifi));
        assertEquals(R.mipmap.bluetooth_on, imageOf(R.id.bluetooth));
        assertEquals(R.drawable.blue_background, backgroundOf(R.id.rotation));
        assertEquals(R.drawable.blue_background, backgroundOf(R.id.brightness_Auto));
        assertEquals(View.VISIBLE, panel().findViewById(R.id.ExtraApps1).getVisibility());
        assertSame(notesIcon, ((ImageView) panel().findViewById(R.id.ExtraApps1)).getDrawable());
        assertEquals(View.GONE, panel().findViewById(R.id.ExtraApps2).getVisibility());
    }

    @Test
    public void leftPositionAndNoFavouritesHideSlots() {
        prefs().edit().putString("position", "left").commit();
        startPanel();
        assertEquals(Gravity.BOTTOM | Gravity.LEFT, window().gravity);
        // With no favourite slot stored, the whole favourites container is gone, not just its
        // slots.
        assertEquals(View.GONE, panel().findViewById(R.id.ExtraApps).getVisibility());
    }

    @Test
    public void draggingOpensFullScreenAndCollapsingShrinks() {
        prefs().edit().putBoolean("vibrate", true).commit();
        startPanel();
        // Wifi is turned off after the panel starts, yet the opened panel shows wifi_off, so tile
        // states are read again when the panel opens.
        context().getSystemService(WifiManager.class).setWifiEnabled(false);
        dragOpen();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window().width);
        assertEquals(context().getResources().getDisplayMetrics().heightPixels, window().height);
        assertEquals(View.VISIBLE, panel().findViewById(R.id.lnlSlideUp).getVisibility());
        assertEquals(View.GONE, panel().findViewById(R.id.imgSlide).getVisibility());
        assertEquals(R.mipmap.wifi_off, imageOf(R.id.wifi));
        ShadowVibrator vibrator = shadowOf(context().getSystemService(android.os.Vibrator.class));
        // The stored vibrate flag gives a 50 millisecond pulse when the panel opens; the next test
        // shows no pulse when the flag was never stored.
        assertEquals(50, vibrator.getMilliseconds());

        release();
        assertCollapsed();
    }

    @Test
    public void draggingWithoutVibrateStoredDoesNotVibrate() {
        startPanel();
        dragOpen();
        assertFalse(shadowOf(context().getSystemService(android.os.Vibrator.class)).isVibrating());
    }

    @Test
    public void switchTilesToggleTheirState() {
        WifiManager wifi = context().getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().disable();
        Settings.System.putInt(context().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        // Registers camera 0 so the torch tile has a torch to switch; the test reads its torch
        // mode by that id.
        shadowOf(context().getSystemService(CameraManager.class)).addCamera("0",
                org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics());
        startPanel();

        click(R.id.wifi);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(R.mipmap.wifi_off, imageOf(R.id.wifi));
        click(R.id.bluetooth);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(R.mipmap.bluetooth_on, imageOf(R.id.bluetooth));
        // Each switch tile flips its setting and marks the on state with blue_background; after
        // two clicks the torch is off again and back on bg_in_layout.
        click(R.id.rotation);
        assertEquals(1, Settings.System.getInt(context().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(R.drawable.blue_background, backgroundOf(R.id.rotation));
        click(R.id.brightness_Auto);
        assertEquals(1, Settings.System.getInt(context().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
        assertEquals(R.drawable.blue_background, backgroundOf(R.id.brightness_Auto));
        click(R.id.torch);
        assertTrue(shadowOf(context().getSystemService(CameraManager.class)).getTorchMode("0"));
        click(R.id.torch);
        assertFalse(shadowOf(context().getSystemService(CameraManager.class)).getTorchMode("0"));
        assertEquals(R.drawable.bg_in_layout, backgroundOf(R.id.torch));
    }

    @Test
    public void soundCyclesRingerAndAsksForPolicyAccess() {
        AudioManager audio = context().getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        startPanel();
        // Without notification policy access, this first click still moves the ringer from normal
        // to vibrate, as the i = 0 check shows, and it also opens the policy access settings.
        click(R.id.sound);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(context()).getNextStartedActivity().getAction());

        shadowOf(context().getSystemService(android.app.NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        int[] modes = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
        int[] icons = {R.mipmap.vibrate, R.mipmap.mute, R.mipmap.sound};
        for (int i = 0; i < 3; i++) {
            // The cycle runs normal, vibrate, silent, normal, with the icons vibrate, mute and
            // sound; the click for i = 0 is the one made before access was granted.
            if (i > 0) click(R.id.sound);
            assertEquals(modes[i], audio.getRingerMode());
            assertEquals(icons[i], imageOf(R.id.sound));
        }
        // Once access is granted, no click opens the settings screen again.
        assertNull(shadowOf(context()).getNextStartedActivity());
    }

    @Test
    public void shortcutTilesOpenTheirScreenAndCollapse() {
        startPanel();
        int[] tiles = {R.id.mobile_data, R.id.Calculator, R.id.Camera, R.id.Alarm, R.id.Gallery};
        String[] opened = {"com.android.settings/com.android.settings.Settings$DataUsageSummaryActivity",
                "com.android.calculator2/com.android.calculator2.Calculator",
                MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, AlarmClock.ACTION_SET_ALARM, "content://media/internal/images/media"};
        for (int i = 0; i < tiles.length; i++) {
            // Each tile click collapses the panel, so the panel is dragged open again for every
            // tile.
            dragOpen();
            click(tiles[i]);
            Intent intent = shadowOf(context()).getNextStartedActivity();
            // Joining action, component and data lets one contains check match whichever of the
            // three a tile sets; a missing part appears as null in the string.
            String seen = intent.getAction() + intent.getComponent() + intent.getDataString();
            assertTrue(seen, seen.contains(opened[i]));
            assertCollapsed();
            release();
        }
    }

    @Test
    public void slidersWriteBrightnessAndVolume() {
        startPanel();
        dragOpen();
        // A touch at 0f gives brightness 255 and a touch at 1f gives 0, so the top of the slider
        // is full brightness.
        touch(R.id.brightnessSeekbar, 0f);
        assertEquals(255, Settings.System.getInt(context().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        touch(R.id.brightnessSeekbar, 1f);
        assertEquals(0, Settings.System.getInt(context().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        AudioManager audio = context().getSystemService(AudioManager.class);
        touch(R.id.volumeSeekbar, 0.5f);
        // The expected volume is half the stream maximum, rounded: with a maximum of 15,
        // Math.round(7.5f) is 8.
        assertEquals(Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2f),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void favouriteSlotLaunchesItsApp() {
        installApp("com.example.notes", "Notes", true);
        // Slot 1 holds an installed package and slot 2 one that is not installed; their views are
        // ExtraApps2 and ExtraApps3.
        prefs().edit().putString("AppPakage1", "com.example.notes").putString("AppPakage2", "com.example.gone").commit();
        startPanel();
        dragOpen();
        click(R.id.ExtraApps3);
        // Tapping the slot of the missing package starts nothing but still collapses the panel.
        assertNull(shadowOf(context()).getNextStartedActivity());
        assertCollapsed();
        dragOpen();
        click(R.id.ExtraApps2);
        assertEquals("com.example.notes", shadowOf(context()).getNextStartedActivity().getComponent().getPackageName());
        assertCollapsed();
    }

    @Test
    public void stoppingRemovesOverlayAndReleasesPlayer() {
        startPanel().destroy();
        assertTrue(overlays().isEmpty());
        // Destroying the service removes its overlay and leaves the harness's media player in the
        // END state, meaning it was released.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }
}
