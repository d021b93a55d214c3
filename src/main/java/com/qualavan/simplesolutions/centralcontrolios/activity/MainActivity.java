/*
 * Runs the app's settings screen, where switches, list rows and dialogs read and write one private
 * SharedPreferences file under the keys "vibrate", "service", "position" and "background". Every
 * write goes through a single shared editor. Turning the service switch on starts a permission
 * chain: first the runtime read-storage and camera permissions, then the overlay and
 * write-settings screens. onActivityResult links those two screens, so returning from one opens
 * the other until both are granted and ControlPanelService starts. Choosing a new slider position
 * or the default background stops and restarts that service. The preference fields are set in
 * onCreate before any listener can fire, so every handler depends on onCreate having run.
 */
package com.qualavan.simplesolutions.centralcontrolios.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.qualavan.simplesolutions.centralcontrolios.R;
import com.qualavan.simplesolutions.centralcontrolios.service.ControlPanelService;
import com.crashlytics.android.Crashlytics;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity {
    private Switch vibrateSwitch;
    private Switch serviceSwitch;
    /**
     * These request codes let onActivityResult tell the overlay screen from the write-settings
     * screen when the user returns, so the two values must stay different.
     */
    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 1234;
    private static final int WRITE_SETTINGS_PERMISSION_REQUEST_CODE = 5678;
    /**
     * rateApp is assigned in initView and the other three rows in onCreate, and each gets its
     * click listener there.
     */
    private LinearLayout controlSetting, addFavoriteApps, background, rateApp;

    AlertDialog backgroundDialog;
    /**
     * Labels for the background dialog. Index 0 and index 1 match the switch cases in
     * openBackgroundDialog, so reordering them swaps what each choice does.
     */
    CharSequence values[] = new CharSequence[]{"Select Default Background", "Choice Color"};
    private static final String PREFS_FILE = "com.qualavan.simplesolutions.centralcontrolios";
    private SharedPreferences mSharedpreferences;
    /**
     * One editor is shared by every handler, and each put is followed by apply(), which saves the
     * change asynchronously.
     */
    private SharedPreferences.Editor mSharedpreferencesEditor;
    private RadioGroup positionRadioGroup;
    /**
     * Holds the position stored when the slider dialog opened, so that the Ok handler can tell
     * whether the choice changed.
     */
    String slidercurrentPosition = null;

    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        StartAppSDK.init(this, getString(R.string.app_id));
        // Automatic interstitial ads are spaced at least 20 seconds apart.
        StartAppAd.setAutoInterstitialPreferences(new AutoInterstitialPreferences().setSecondsBetweenAds(20));
        // This must run before rateApp gets its listener below; otherwise rateApp is still null
        // and setOnClickListener throws.
        initView();
        mSharedpreferences = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        mSharedpreferencesEditor = mSharedpreferences.edit();
        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = getPackageName();
                try {
                    // The market: URI opens an installed store app. If no activity can handle it,
                    // the ActivityNotFoundException falls through to the web URL for the same
                    // package id.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

        vibrateSwitch = findViewById(R.id.vibrateSwitch);
        serviceSwitch = findViewById(R.id.Switch);

        controlSetting = findViewById(R.id.controlSetting);
        controlSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlerDialog();
            }
        });

        addFavoriteApps = findViewById(R.id.addFavoriteApps);
        addFavoriteApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, AddFavoriteApps.class));
            }
        });

        background = findViewById(R.id.Background);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBackgroundDialog();
            }
        });
        // The saved state is restored before the listener is attached, so restoring it writes
        // nothing back. When the key is absent the switch starts unchecked.
        vibrateSwitch.setChecked(mSharedpreferences.getBoolean("vibrate", false));
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    mSharedpreferencesEditor.putBoolean("vibrate", true);
                    mSharedpreferencesEditor.apply();
                } else {
                    mSharedpreferencesEditor.putBoolean("vibrate", false);
                    mSharedpreferencesEditor.apply();
                }
            }
        });
        // The order matters here: if the listener were attached first, restoring a stored true
        // would call AskPermissions on every launch.
        serviceSwitch.setChecked(mSharedpreferences.getBoolean("service", false));
        serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    // "service" is not written on this path. It is stored as true only where the
                    // service is actually started.
                    AskPermissions();
                } else {
                    // Switching off stops the service and stores false at once, with no permission
                    // checks.
                    stopService(new Intent(MainActivity.this, ControlPanelService.class));
                    Toast.makeText(MainActivity.this, "Central Control Disabled", Toast.LENGTH_SHORT).show();
                    mSharedpreferencesEditor.putBoolean("service", false);
                    mSharedpreferencesEditor.apply();
                }
            }
        });
    }

    private void initView() {
        rateApp=findViewById(R.id.rate_app);
    }

    private void AskPermissions() {
        String rationale = "Camera and storage permissions are required because...";
        Permissions.Options options = new Permissions.Options()
                .setRationaleDialogTitle("Info")
                .setSettingsDialogTitle("Warning!");
        // Only onGranted is overridden, so nothing in this method acts when a runtime permission
        // is refused, and "service" stays unchanged.
        Permissions.check(this/*context*/, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                rationale,
                options,
                new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        // Settings.canDrawOverlays and Settings.System.canWrite need API 23, hence
                        // this guard. Older devices take the else branch and start the service
                        // directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Each call opens at most one settings screen, overlay first. The
                            // other screen is opened from onActivityResult once the user comes
                            // back.
                            if (!Settings.canDrawOverlays(MainActivity.this)) {
                                // ask for setting
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
                            } else if (!Settings.System.canWrite(MainActivity.this)) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, WRITE_SETTINGS_PERMISSION_REQUEST_CODE);
                            }
                            // count the permissions that are currently granted
                            int grantedCount = 0;
                            if (Settings.canDrawOverlays(MainActivity.this)) {
                                grantedCount++;
                            }
                            if (Settings.System.canWrite(MainActivity.this)) {
                                grantedCount++;
                            }
                            // Example: overlay and write-settings granted but storage not, so the
                            // count is 2 and the toast asks for permission. With all three granted
                            // the count is 3 and the service starts.
                            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                grantedCount++;
                            }
                            // Three checks feed this count, so all three must pass: overlay, write
                            // settings and read storage. The count runs right after a settings
                            // screen is launched, before the user returns from it. On a first
                            // request it usually falls to the else branch, and the service is then
                            // started from onActivityResult instead.
                            if (grantedCount > 2) {
                                startService(new Intent(MainActivity.this, ControlPanelService.class));
                                Toast.makeText(MainActivity.this, "Central Control Enabled", Toast.LENGTH_LONG).show();
                                mSharedpreferencesEditor.putBoolean("service", true);
                                mSharedpreferencesEditor.apply();
                            } else {
                                Toast.makeText(MainActivity.this, "Give permission to run app", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // On devices below API 23 there is no overlay or write-settings
                            // screen, so the runtime permissions alone are enough.
                            startService(new Intent(MainActivity.this, ControlPanelService.class));
                            mSharedpreferencesEditor.putBoolean("service", true);
                            mSharedpreferencesEditor.apply();
                            Toast.makeText(MainActivity.this, "Central Control Enabled", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * The two settings screens are chained. Returning from one checks the other permission and
     * either opens its screen or, once both are granted, starts the service and stores "service"
     * as true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is never read; the handler queries the real permission state after the screen
        // closes.
        if (requestCode == OVERLAY_PERMISSION_REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Example: returning from the overlay screen with write-settings still missing opens
            // that screen next. Its result then arrives at the second block.
            if (!Settings.System.canWrite(this)) { // if not construct intent to request permission
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, WRITE_SETTINGS_PERMISSION_REQUEST_CODE);
            } else if (Settings.canDrawOverlays(this)) {
                startService(new Intent(MainActivity.this, ControlPanelService.class));
                mSharedpreferencesEditor.putBoolean("service", true);
                mSharedpreferencesEditor.apply();
                Toast.makeText(MainActivity.this, "Central Control Enabled", Toast.LENGTH_LONG).show();
            }
        }

        // Mirrors the block above from the other side, so the chain ends whichever screen the user
        // finishes on.
        if (requestCode == WRITE_SETTINGS_PERMISSION_REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
            } else if (Settings.System.canWrite(this)) {
                startService(new Intent(this, ControlPanelService.class));
                mSharedpreferencesEditor.putBoolean("service", true);
                mSharedpreferencesEditor.apply();
                Toast.makeText(MainActivity.this, "Central Control Enabled", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a new dialog on every click and keeps it in backgroundDialog so the item listener can
     * dismiss it.
     */
    private void openBackgroundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Select Your Choice");
        // Passing -1 leaves no item preselected. A single-choice list does not close itself, so
        // the listener dismisses backgroundDialog.
        builder.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The choice is stored first, then the service is stopped and started
                        // again.
                        mSharedpreferencesEditor.putString("background", "default");
                        mSharedpreferencesEditor.apply();
                        stopService(new Intent(MainActivity.this, ControlPanelService.class));
                        startService(new Intent(MainActivity.this, ControlPanelService.class));
                        Toast.makeText(MainActivity.this, "Default Background Selected", Toast.LENGTH_LONG).show();
                        break;
                    case 1:
                        // The color choice is handled in the Background activity, and this dialog
                        // still closes below.
                        startActivity(new Intent(MainActivity.this, Background.class));
                        break;
                }
                backgroundDialog.dismiss();
            }
        });
        backgroundDialog = builder.create();
        backgroundDialog.show();
    }

    /**
     * Shows the slider-position dialog with the stored choice preselected, and saves the new
     * choice when Ok is pressed.
     */
    private void handlerDialog() {
        // The inflated view is used both for the radio group and, in the Ok handler, to look up
        // the checked button.
        View subView = LayoutInflater.from(this).inflate(R.layout.dialog_layout_control_handle, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Slider Position");
        builder.setView(subView);
        positionRadioGroup = subView.findViewById(R.id.radioGroup);
        // Returns "" when no position was ever saved, and "" falls through to checking the center
        // button.
        slidercurrentPosition = mSharedpreferences.getString("position", "");
        if (slidercurrentPosition.equalsIgnoreCase("left")) {
            positionRadioGroup.check(R.id.left);
        } else if (slidercurrentPosition.equalsIgnoreCase("right")) {
            positionRadioGroup.check(R.id.right);
        } else {
            positionRadioGroup.check(R.id.center);
        }
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selectedId = positionRadioGroup.getCheckedRadioButtonId();
                RadioButton selectedRadioButton = subView.findViewById(selectedId);
                // The position comes from the button's label, not its id. Any label other than
                // left or right is stored as "center".
                String selectedText = selectedRadioButton.getText().toString();
                if (selectedText.equalsIgnoreCase("left")) {
                    mSharedpreferencesEditor.putString("position", "left");
                    mSharedpreferencesEditor.apply();
                } else if (selectedText.equalsIgnoreCase("right")) {
                    mSharedpreferencesEditor.putString("position", "right");
                    mSharedpreferencesEditor.apply();
                } else {
                    mSharedpreferencesEditor.putString("position", "center");
                    mSharedpreferencesEditor.apply();
                }
                // Example: the stored value was "" and the user presses Ok on center. "center"
                // differs from "", so the service restarts even though center was already shown.
                if (!slidercurrentPosition.equalsIgnoreCase(mSharedpreferences.getString("position", ""))) {
                    stopService(new Intent(MainActivity.this, ControlPanelService.class));
                    startService(new Intent(MainActivity.this, ControlPanelService.class));
                    Toast.makeText(MainActivity.this, "Service restarted", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancel only closes the dialog. Nothing is saved and the service is not touched.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }
}
