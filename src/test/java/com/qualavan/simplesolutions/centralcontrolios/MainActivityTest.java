/*
 * Tests the settings screen the launcher opens: its switches, the rate link, the background and
 * slider dialogs, the favourites row, and the permission chain that has to finish before the panel
 * service starts. Each test launches MainActivity fresh and reads the results back from the app's
 * named preferences and from the activities and services Robolectric records as started or
 * stopped. Those records are queues, so each get call consumes one entry, and a later null means
 * nothing new was started.
 */
package com.qualavan.simplesolutions.centralcontrolios;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.nabinbhandari.android.permissions.PermissionsActivity;
import com.qualavan.simplesolutions.centralcontrolios.activity.AddFavoriteApps;
import com.qualavan.simplesolutions.centralcontrolios.activity.Background;
import com.qualavan.simplesolutions.centralcontrolios.activity.MainActivity;
import com.qualavan.simplesolutions.centralcontrolios.service.ControlPanelService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same preferences file that MainActivity reads and writes, named after the package and
     * private to the app.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.qualavan.simplesolutions.centralcontrolios", Context.MODE_PRIVATE);

    /** Launches MainActivity as the launcher does. */
    private MainActivity launch() {
        // An explicit launcher intent, so the activity gets the same action and category as a
        // launch from the home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private Intent nextService(MainActivity activity) {
        return shadowOf(activity).getNextStartedService();
    }

    @Test
    public void opensWithStoredSwitches() {
        prefs.edit().putBoolean("vibrate", true).putBoolean("service", false).commit();
        MainActivity activity = launch();
        assertTrue(((Switch) activity.findViewById(R.id.vibrateSwitch)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.Switch)).isChecked());
        // A stored service flag of false means the launch starts no service.
        assertNull(nextService(activity));
    }

    @Test
    public void rateOpensMarketElseWebPage() {
        MainActivity activity = launch();
        activity.findViewById(R.id.rate_app).performClick();
        // The first click opens the store's market URI for this package.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()),
                shadowOf(activity).getNextStartedActivity().getData());

        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = shadowOf(activity.getPackageManager())
                .addActivityIfNotPresent(new android.content.ComponentName("web.browser", "web.browser.Main"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // checkActivities(true) makes startActivity throw when nothing resolves an intent; only
        // the web URI has a resolver here, so the second click falls back from the market URI to
        // the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.rate_app).performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void vibrateSwitchStoresChoice() {
        Switch vibrate = launch().findViewById(R.id.vibrateSwitch);
        vibrate.setChecked(true);
        // Each toggle writes the vibrate flag at once, with no separate save step.
        assertTrue(prefs.getBoolean("vibrate", false));
        vibrate.setChecked(false);
        assertFalse(prefs.getBoolean("vibrate", true));
    }

    @Test
    public void enableSwitchRunsPermissionChainThenStartsService() {
        MainActivity activity = launch();
        ShadowAppOpsManager appOps = shadowOf(activity.getSystemService(AppOpsManager.class));
        // Write-settings access starts out denied, so that screen becomes part of the chain.
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        ((Switch) activity.findViewById(R.id.Switch)).setChecked(true);
        Intent ask = shadowOf(activity).getNextStartedActivity();
        // The first step is the permissions library's activity, asking for storage read and camera
        // access.
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());

        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Granting both permissions under request code 1 finishes that activity and hands the
        // chain back to MainActivity.
        permissions.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(permissions.isFinishing());

        // Neither overlay nor write-settings access is granted yet: the overlay screen opens first.
        Intent overlay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("Give permission to run app", ShadowToast.getTextOfLatestToast());

        // A screen left without its access opens the other one; the service waits for both.
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        Intent write = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, write.getAction());
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(write, Activity.RESULT_OK, null);
        // After write settings comes back allowed, the overlay screen opens again because overlay
        // access is still missing.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertNull(nextService(activity));
        // Cancelling again with write access alone starts no service and leaves the service flag
        // false.
        assertFalse(prefs.getBoolean("service", false));

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_OK, null);
        // Once overlay access exists, an OK result starts ControlPanelService and stores the flag
        // as true.
        assertEquals(ControlPanelService.class.getName(), nextService(activity).getComponent().getClassName());
        assertTrue(prefs.getBoolean("service", false));
        assertEquals("Central Control Enabled", ShadowToast.getTextOfLatestToast());

        ((Switch) activity.findViewById(R.id.Switch)).setChecked(false);
        // Unchecking the switch stops the service and stores false.
        assertEquals(ControlPanelService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs.getBoolean("service", true));
        assertEquals("Central Control Disabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backgroundDialogSelectsDefaultOrOpensPicker() {
        MainActivity activity = launch();
        activity.findViewById(R.id.Background).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("default", prefs.getString("background", ""));
        // Item 0 stores default and restarts the service by stopping it and then starting it.
        assertNotNull(shadowOf(activity).getNextStoppedService());
        assertNotNull(nextService(activity));
        assertEquals("Default Background Selected", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.Background).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Item 1 opens the Background colour screen.
        assertEquals(Background.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sliderDialogStoresPositionAndRestartsOnlyOnChange() {
        MainActivity activity = launch();
        activity.findViewById(R.id.controlSetting).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        RadioGroup group = dialog.findViewById(R.id.radioGroup);
        // With no position stored, the dialog preselects center.
        assertEquals(R.id.center, group.getCheckedRadioButtonId());
        group.check(R.id.left);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a handler message, so the main looper is
        // idled before the listener's effects are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("left", prefs.getString("position", ""));
        // Storing a new position restarts the service.
        assertNotNull(nextService(activity));
        assertEquals("Service restarted", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.controlSetting).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(R.id.left, ((RadioGroup) dialog.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the same position again starts no service, so a restart follows a change of
        // position and not a repeat.
        assertNull(nextService(activity));
    }

    @Test
    public void favouritesRowOpensAppPicker() {
        MainActivity activity = launch();
        activity.findViewById(R.id.addFavoriteApps).performClick();
        // The favourites row opens the AddFavoriteApps screen.
        assertEquals(AddFavoriteApps.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
