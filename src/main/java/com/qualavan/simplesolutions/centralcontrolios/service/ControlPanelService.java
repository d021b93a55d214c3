/*
 * Runs as a long-lived started service that puts a slide-up control panel into a system overlay
 * window at the bottom of the screen. Its buttons reach device settings, launch apps and drive a
 * small music player. onCreate inflates the layout and attaches it to WindowManager as a collapsed
 * strip. It then sets up the seekbars, loads the device's music list, syncs the toggle icons and
 * attaches the sliding-panel listener. That listener and hideControl both resize the one shared
 * WMparams between full screen and the strip. The playback fields (mPlayer, songs,
 * currentSongIndex, maxSongsIndex, playingFirstTime) are shared by list clicks, the transport
 * buttons and the completion listener. onDestroy removes the overlay and releases the player and
 * the legacy camera.
 */
package com.qualavan.simplesolutions.centralcontrolios.service;

import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qualavan.simplesolutions.centralcontrolios.R;
import com.qualavan.simplesolutions.centralcontrolios.adapter.audioList;
import com.qualavan.simplesolutions.centralcontrolios.model.BoxedVertical;
import com.qualavan.simplesolutions.centralcontrolios.model.RowListSong;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so that one onClick switch on the view id serves every button
 * registered in onCreate.
 */
public class ControlPanelService extends Service implements View.OnClickListener {

    private LinearLayout lnlControl;
    private ListView list;

    private View view;
    private WindowManager wm;
    /**
     * Window layout for the overlay, shared by onCreate, the panel listener and hideControl; it is
     * changed in place and reapplied with updateViewLayout each time.
     */
    WindowManager.LayoutParams WMparams;
    private Context mContext;
    /**
     * heightPanel is the collapsed window height in raw pixels. widthSlide is the collapsed width.
     */
    private int widthScreen = 0, heightScreen = 0, heightPanel = 50, widthSlide;
    private ImageView wifi, mobile_data, previousSong, nextSong, bluetooth, rotation, sound, imgSlide,
            torch, calculator, gallery, alarm, cameraImg, previousSong2, nextSong2, play_pause2, play_pause, trashImg,
            ExtraApps1, ExtraApps2, ExtraApps3, ExtraApps4;
    RelativeLayout musicPlayer, lnlSlideUp;
    private TextView title, artist, durationTextView;
    private BoxedVertical volumeSeekbar = null, brightnessSeekbar = null;
    private AudioManager audioManager = null;
    private SlidingUpPanelLayout slu_layout_unlock;
    /**
     * Cached SCREEN_BRIGHTNESS_MODE written by getBrightMode: 1 is automatic, 0 is manual. If a
     * read fails it keeps its last value, which is 0 before any successful read.
     */
    private int brightnessmode;
    /**
     * Used only on the pre-M torch path; it is opened lazily, and released when the torch is
     * switched off or the service is destroyed.
     */
    private Camera camera;
    /**
     * Torch state as set by this service only; it is never read back from the hardware, so it
     * starts false whatever the real torch state is.
     */
    private Boolean isFlashOn = false;
    private Camera.Parameters parameters;
    private LinearLayout openAudioList, ExtraApps, brightness_Auto;
    private MediaPlayer mPlayer;
    private List<RowListSong> songs;
    /**
     * songCurrentLength is the position in ms saved on pause and sought to on resume.
     * maxSongsIndex is set to songs.size() - 1 when playback first starts and bounds the
     * wrap-around in nextSong and previousSong.
     */
    private int songCurrentLength, currentSongIndex = 0, maxSongsIndex = 0;
    /**
     * Stays true until a track is first started, from the list or from play/pause. While it is
     * true, next and previous do nothing and play/pause loads the first song.
     */
    private Boolean playingFirstTime = true;
    private SeekBar mediaPlayerSeekbar;
    /**
     * Package names read from the preference keys AppPakage0 to AppPakage3 by setExtraAppLayout,
     * then used by the ExtraApps cases in onClick to build launch intents.
     */
    private String holdPakagename_1, holdPakagename_2, holdPakagename_3, holdPakagename_4;

    private SharedPreferences mSharedpreferences;
    /**
     * Name of the private preferences file; the keys "position", "background", "vibrate" and
     * AppPakage0-3 are read from it.
     */
    private static final String PREFS_FILE = "com.qualavan.simplesolutions.centralcontrolios";
    /**
     * Two calculator components: the calculator2 pair is tried first, and the popupcalculator pair
     * is used only if starting the first one throws.
     */
    public static final String CALCULATOR_PACKAGE = "com.android.calculator2";
    public static final String CALCULATOR_CLASS = "com.android.calculator2.Calculator";
    public static final String CALCULATOR_PACKAGE_NAME = "com.sec.android.app.popupcalculator";
    public static final String CALCULATOR_CLASS_NAME = "com.sec.android.app.popupcalculator.Calculator";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients get no binder; the service is used only through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then rebuilds the overlay. The incoming intent is not read, so a null intent on restart
        // does no harm.
        return START_STICKY;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The layout is inflated with no parent because it becomes the root view of its own
        // overlay window.
        view = View.inflate(this, R.layout.layout_control_panel, null);

        // Full screen height in raw pixels, used as the window height while the panel is dragged
        // open.
        heightScreen = mContext.getResources().getDisplayMetrics().heightPixels;
        lnlSlideUp = view.findViewById(R.id.lnlSlideUp);
        lnlControl = view.findViewById(R.id.lnlControl);
        musicPlayer = view.findViewById(R.id.musicPlayer);
        songs = new ArrayList<>();
        list = view.findViewById(R.id.songsList);
        mPlayer = new MediaPlayer();
        title = view.findViewById(R.id.tital);
        artist = view.findViewById(R.id.artist);
        durationTextView = view.findViewById(R.id.durationTextView);
        // Preferences are opened before the layout params are built, because the gravity and
        // background below depend on them.
        mSharedpreferences = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        ExtraApps = view.findViewById(R.id.ExtraApps);
        mediaPlayerSeekbar = view.findViewById(R.id.mediaPlayerSeekbar);

        calculator = view.findViewById(R.id.Calculator);
        cameraImg = view.findViewById(R.id.Camera);
        alarm = view.findViewById(R.id.Alarm);
        gallery = view.findViewById(R.id.Gallery);
        wifi = view.findViewById(R.id.wifi);
        mobile_data = view.findViewById(R.id.mobile_data);
        bluetooth = view.findViewById(R.id.bluetooth);
        rotation = view.findViewById(R.id.rotation);
        torch = view.findViewById(R.id.torch);
        brightness_Auto = view.findViewById(R.id.brightness_Auto);
        sound = view.findViewById(R.id.sound);
        openAudioList = view.findViewById(R.id.openAudioList);
        trashImg = view.findViewById(R.id.trashImg);
        play_pause = view.findViewById(R.id.play_pause);
        nextSong = view.findViewById(R.id.nextSong);
        previousSong = view.findViewById(R.id.previousSong);
        play_pause2 = view.findViewById(R.id.play_pause2);
        nextSong2 = view.findViewById(R.id.nextSong2);
        previousSong2 = view.findViewById(R.id.previousSong2);
        imgSlide = view.findViewById(R.id.imgSlide);
        ExtraApps1 = view.findViewById(R.id.ExtraApps1);
        ExtraApps2 = view.findViewById(R.id.ExtraApps2);
        ExtraApps3 = view.findViewById(R.id.ExtraApps3);
        ExtraApps4 = view.findViewById(R.id.ExtraApps4);

        calculator.setOnClickListener(this);
        openAudioList.setOnClickListener(this);
        cameraImg.setOnClickListener(this);
        alarm.setOnClickListener(this);
        gallery.setOnClickListener(this);
        wifi.setOnClickListener(this);
        mobile_data.setOnClickListener(this);
        bluetooth.setOnClickListener(this);
        rotation.setOnClickListener(this);
        torch.setOnClickListener(this);
        brightness_Auto.setOnClickListener(this);
        sound.setOnClickListener(this);
        trashImg.setOnClickListener(this);
        play_pause.setOnClickListener(this);
        nextSong.setOnClickListener(this);
        previousSong.setOnClickListener(this);
        play_pause2.setOnClickListener(this);
        nextSong2.setOnClickListener(this);
        previousSong2.setOnClickListener(this);
        ExtraApps1.setOnClickListener(this);
        ExtraApps2.setOnClickListener(this);
        ExtraApps3.setOnClickListener(this);
        ExtraApps4.setOnClickListener(this);

        widthScreen = mContext.getResources().getDisplayMetrics().widthPixels;
        // The collapsed strip is a quarter of the screen width; for example, a 1080 px wide screen
        // gives a 270 x 50 px window.
        widthSlide = (widthScreen / 4);
        // The overlay type depends on API level: TYPE_APPLICATION_OVERLAY from O onward,
        // TYPE_SYSTEM_ERROR before. FLAG_NOT_FOCUSABLE leaves key input with the app underneath,
        // and FLAG_NOT_TOUCH_MODAL passes touches outside the window through to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WMparams = new WindowManager.LayoutParams(widthSlide, heightPanel, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        } else {
            WMparams = new WindowManager.LayoutParams(widthSlide, heightPanel, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        }

        // The "position" preference sets the horizontal anchor. Any value other than left or
        // right, including a missing key (empty default), centres the strip at the bottom.
        if (mSharedpreferences.getString("position", "").equalsIgnoreCase("left")) {
            WMparams.gravity = Gravity.BOTTOM | Gravity.LEFT;

        } else if (mSharedpreferences.getString("position", "").equalsIgnoreCase("right")) {
            WMparams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        } else {
            WMparams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        }

        wm.addView(view, WMparams);

        // Starts collapsed: the full panel content is hidden and only the slide handle image
        // shows, which matches the small window size.
        lnlSlideUp.setVisibility(View.GONE);
        imgSlide.setVisibility(View.VISIBLE);

        // An empty or "default" background uses the bundled drawable. Otherwise the stored value
        // is read as colour digits without the leading '#', so "FF0000" becomes "#FF0000". A value
        // Color.parseColor cannot read throws IllegalArgumentException out of onCreate.
        String holdBackGroundColor = mSharedpreferences.getString("background", "");
        if (holdBackGroundColor.equalsIgnoreCase("default") || holdBackGroundColor.equalsIgnoreCase("")) {
            lnlSlideUp.setBackground(getResources().getDrawable(R.drawable.bg_11));
        } else {
            String color = "#" + holdBackGroundColor;
            lnlSlideUp.setBackgroundColor(Color.parseColor(color));
        }

        // Setup runs after addView: the seekbars get their ranges, readAudio fills songs for the
        // list and player, picUpdate syncs icons with system state, findView attaches the panel
        // listener, and setExtraAppLayout fills the app shortcut slots.
        brightnessSeekbar();
        volumeSeekBar();
        MediaPlayerSeekBar();
        readAudio();
        picUpdate();
        findView();
        setExtraAppLayout();

        // When a track finishes, nextSong starts the following one and wraps to index 0 after the
        // last, so playback loops through the whole list.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                nextSong();
            }
        });

        // The clicked position is used directly as an index into songs. That works because the
        // adapter built in the openAudioList case lists titles in the same order as songs.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // reset returns the player to idle, so a new data source can be set whatever state
                // it was in. If setDataSource fails, the handler returns with the player idle and
                // the UI unchanged.
                mPlayer.reset();
                Uri songUri = Uri.parse(songs.get(position).getData());
                try {
                    mPlayer.setDataSource(getApplicationContext(), songUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    // prepare is synchronous, so the player is ready before start runs on the same
                    // thread.
                    mPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mPlayer.start();
                title.setText(songs.get(position).getTitle());
                artist.setText(songs.get(position).getArtist());
                // The seekbar max is the track length in ms, so progress values match
                // getCurrentPosition and seekTo without any conversion.
                mediaPlayerSeekbar.setMax(Integer.parseInt(songs.get(position).getDuration()));

                // For example, a duration of 245000 ms gives 245 s, shown as "4:5" because seconds
                // are not zero-padded.
                long seconds = Integer.parseInt(songs.get(position).getDuration()) / 1000;
                long second = seconds % 60;
                String duration = (seconds / 60) + ":" + second;
                durationTextView.setText(duration);
                // Starts the one-second progress polling that moves the seekbar while the track
                // plays.
                mediaPlayerSeekbarUpdate();
                // Records the index and the upper bound that nextSong and previousSong wrap
                // around.
                currentSongIndex = position;
                maxSongsIndex = songs.size() - 1;
                playingFirstTime = false;
                play_pause.setImageResource(R.mipmap.pause_music);
                play_pause2.setImageResource(R.mipmap.pause_music);
            }
        });
    }

    /**
     * Only changes made by the user (the fromUser flag b) seek the player, so the polling loop's
     * setProgress calls never feed back into seekTo.
     */
    private void MediaPlayerSeekBar() {
        mediaPlayerSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (b)
                    mPlayer.seekTo(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * The first run is posted to the main looper, and each run then reposts itself through
     * mHandler every 1000 ms with the current position. Because the repost comes after the read,
     * any exception from the read (for example after onDestroy releases the player) ends the loop.
     */
    private void mediaPlayerSeekbarUpdate() {
        Handler mHandler = new Handler();
        Handler mediaPlayerSeekbarUpdate = new Handler(Looper.getMainLooper());
        mediaPlayerSeekbarUpdate.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mediaPlayerSeekbar.setProgress(mPlayer.getCurrentPosition());
                    mHandler.postDelayed(this, 1000);
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * Reads the four saved package names and shows each slot's app icon when a package is stored;
     * a missing key leaves that slot GONE. If a package is not installed, the stack trace is
     * logged and the slot stays visible with its layout icon.
     */
    private void setExtraAppLayout() {
        holdPakagename_1 = mSharedpreferences.getString("AppPakage0", "");
        holdPakagename_2 = mSharedpreferences.getString("AppPakage1", "");
        holdPakagename_3 = mSharedpreferences.getString("AppPakage2", "");
        holdPakagename_4 = mSharedpreferences.getString("AppPakage3", "");

        // The ExtraApps container's visibility is set only in this first branch, so it follows
        // slot 1 alone.
        if (holdPakagename_1 != "") {
            ExtraApps.setVisibility(View.VISIBLE);
            ExtraApps1.setVisibility(View.VISIBLE);
            try {
                ExtraApps1.setImageDrawable(getPackageManager().getApplicationIcon(holdPakagename_1));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            ExtraApps.setVisibility(View.GONE);
            ExtraApps1.setVisibility(View.GONE);
        }
        if (holdPakagename_2 != "") {
            ExtraApps2.setVisibility(View.VISIBLE);
            try {
                ExtraApps2.setImageDrawable(getPackageManager().getApplicationIcon(holdPakagename_2));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else
            ExtraApps2.setVisibility(View.GONE);

        if (holdPakagename_3 != "") {
            ExtraApps3.setVisibility(View.VISIBLE);
            try {
                ExtraApps3.setImageDrawable(getPackageManager().getApplicationIcon(holdPakagename_3));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else
            ExtraApps3.setVisibility(View.GONE);

        if (holdPakagename_4 != "") {
            ExtraApps4.setVisibility(View.VISIBLE);
            try {
                ExtraApps4.setImageDrawable(getPackageManager().getApplicationIcon(holdPakagename_4));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else
            ExtraApps4.setVisibility(View.GONE);
    }

    /**
     * Advances with wrap-around: with 10 songs, maxSongsIndex is 9, so index 9 becomes 10 and then
     * 0. If setDataSource fails, the method returns with the index already moved and the player
     * idle.
     */
    private void nextSong() {
        mPlayer.reset();
        currentSongIndex++;
        if (currentSongIndex > maxSongsIndex)
            currentSongIndex = 0;
        Uri songUri = Uri.parse(songs.get(currentSongIndex).getData());

        try {
            mPlayer.setDataSource(getApplicationContext(), songUri);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            mPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mPlayer.start();

        title.setText(songs.get(currentSongIndex).getTitle());
        artist.setText(songs.get(currentSongIndex).getArtist());
        mediaPlayerSeekbar.setMax(Integer.parseInt(songs.get(currentSongIndex).getDuration()));
        long seconds = Integer.parseInt(songs.get(currentSongIndex).getDuration()) / 1000;
        // No new progress loop starts here; the loop begun at first playback keeps polling
        // mPlayer, and only the seekbar max and the duration label change.
        durationTextView.setText((seconds / 60) + ":" + (seconds % 60));
    }


    /**
     * Steps back with wrap-around: index 0 becomes -1 and is then set to maxSongsIndex, the last
     * track.
     */
    private void previousSong() {
        mPlayer.reset();
        --currentSongIndex;
        if (currentSongIndex < 0)
            currentSongIndex = maxSongsIndex;
        Uri songUri = Uri.parse(songs.get(currentSongIndex).getData());

        try {
            mPlayer.setDataSource(getApplicationContext(), songUri);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            mPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mPlayer.start();

        title.setText(songs.get(currentSongIndex).getTitle());
        artist.setText(songs.get(currentSongIndex).getArtist());
        mediaPlayerSeekbar.setMax(Integer.parseInt(songs.get(currentSongIndex).getDuration()));
        long seconds = Integer.parseInt(songs.get(currentSongIndex).getDuration()) / 1000;
        durationTextView.setText((seconds / 60) + ":" + (seconds % 60));
    }

    /**
     * Queries external MediaStore audio for rows whose IS_MUSIC flag is non-zero. Cursor columns
     * follow the projection order, so indexes 0 to 3 are the file path, title, artist and
     * duration. Duration is kept as a string and parsed as milliseconds wherever a track starts.
     */
    private void readAudio() {

        ContentResolver musicResolver = mContext.getContentResolver();
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION};
        Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        Cursor cursor = musicResolver.query(musicUri, projection, selection, null, null);
        while (cursor.moveToNext()) {
            RowListSong audio = new RowListSong();
            String path = cursor.getString(0);
            audio.setData(path);
            String title = cursor.getString(1);

            audio.setTitle(title);

            String artistName = cursor.getString(2);
            audio.setArtist(artistName);

            String duration = cursor.getString(3);
            audio.setDuration(duration);

            songs.add(audio);
        }
        cursor.close();
    }

    /**
     * Syncs the toggle visuals with current system state: the Wi-Fi icon, the Bluetooth icon,
     * auto-rotate and brightness mode. BluetoothAdapter.getDefaultAdapter returns null on devices
     * without Bluetooth; the catch then leaves that icon as it was.
     */
    private void picUpdate() {
        WifiManager wifiMger = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMger.isWifiEnabled()) {
            wifi.setImageResource(R.mipmap.wifi_on);
        } else
            wifi.setImageResource(R.mipmap.wifi_off);

        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter.isEnabled()) {
                bluetooth.setImageResource(R.mipmap.bluetooth_on);
            } else
                bluetooth.setImageResource(R.mipmap.bluetooth_off);
        } catch (Exception ex) {
        }

        // ACCELEROMETER_ROTATION is 1 when auto-rotate is on; if the setting is absent, the
        // default 0 counts as off.
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            rotation.setBackgroundResource(R.drawable.blue_background);
        } else
            rotation.setBackgroundResource(R.drawable.bg_in_layout);

        getBrightMode();
        // Only 1 and 0 change the background; any other value leaves the brightness toggle as it
        // was.
        if (brightnessmode == 1)
            brightness_Auto.setBackgroundResource(R.drawable.blue_background);
        if (brightnessmode == 0)
            brightness_Auto.setBackgroundResource(R.drawable.bg_in_layout);
    }

    /**
     * Refreshes only the brightness-mode toggle, in the same way as the end of picUpdate.
     */
    private void PicUpdate_onPanelUpDown() {
        getBrightMode();
        if (brightnessmode == 1)
            brightness_Auto.setBackgroundResource(R.drawable.blue_background);
        if (brightnessmode == 0)
            brightness_Auto.setBackgroundResource(R.drawable.bg_in_layout);
    }

    /**
     * The panel state is matched by its enum name. On DRAGGING the window grows to full screen so
     * the panel can be pulled up; on COLLAPSED it shrinks back to the strip. Other states, such as
     * EXPANDED, leave the window as it is.
     */
    private void findView() {
        slu_layout_unlock = view.findViewById(R.id.slu_layout_unlock);

        slu_layout_unlock.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                String slideUp = newState.toString();

                if (slideUp.equalsIgnoreCase("DRAGGING")) {

                    // With the "vibrate" preference on, each change into DRAGGING gives a 50 ms
                    // vibration.
                    if (mSharedpreferences.getBoolean("vibrate", false))
                        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);

                    // The window must grow before the panel content can show, because the
                    // collapsed window is only widthSlide by heightPanel pixels and would clip it.
                    WMparams.height = heightScreen;
                    WMparams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    wm.updateViewLayout(view, WMparams);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                    );
                    slu_layout_unlock.setLayoutParams(lp);
                    lnlSlideUp.setVisibility(View.VISIBLE);
                    imgSlide.setVisibility(View.GONE);
                    // Icons are refreshed each time the panel opens, so Wi-Fi, Bluetooth, rotation
                    // or brightness changes made elsewhere appear.
                    picUpdate();
                }

                if (slideUp.equalsIgnoreCase("COLLAPSED")) {
                    WMparams.height = heightPanel;
                    WMparams.width = widthSlide;
                    wm.updateViewLayout(view, WMparams);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                    );
                    slu_layout_unlock.setLayoutParams(lp);
                    lnlSlideUp.setVisibility(View.GONE);
                    imgSlide.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }
        });
        // The panel's visible height is 10 px less than the window, e.g. 50 - 10 = 40 px, so the
        // handle sits inside the collapsed window.
        slu_layout_unlock.setPanelHeight(heightPanel - 10);
        slu_layout_unlock.setCoveredFadeColor(Color.CYAN);
        slu_layout_unlock.setShadowHeight(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlay window is removed explicitly, because otherwise it stays attached after the
        // service ends. The player and any legacy torch camera are then released and cleared.
        wm.removeView(view);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Launch actions (calculator, camera, alarm, gallery, data usage and the extra apps) call
        // hideControl afterwards so the started app isn't covered. The settings toggles and player
        // buttons keep the panel open.
        switch (v.getId()) {
            case R.id.Calculator:
                try {

                    Intent ii = new Intent();
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
                    // Service context, which has no task of its own.
                    ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ii.setAction(Intent.ACTION_MAIN);
                    ii.addCategory(Intent.CATEGORY_LAUNCHER);
                    ii.setComponent(new ComponentName(CALCULATOR_PACKAGE, CALCULATOR_CLASS));
                    mContext.startActivity(ii);

                } catch (Exception o) {
                    try {
                        Intent ii = new Intent();
                        ii.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ii.setAction(Intent.ACTION_MAIN);
                        ii.addCategory(Intent.CATEGORY_LAUNCHER);
                        ii.setComponent(new ComponentName(CALCULATOR_PACKAGE_NAME, CALCULATOR_CLASS_NAME));
                        mContext.startActivity(ii);

                    } catch (Exception y) {
                    }
                }
                hideControl();
                break;
            case R.id.Camera:
                try {
                    String action = MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA;
                    Intent intent = new Intent(action);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } catch (Exception ex) {
                }
                hideControl();
                break;
            case R.id.Alarm:
                try {
                    Intent i = new Intent(AlarmClock.ACTION_SET_ALARM);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                } catch (Exception ex) {
                }
                hideControl();
                break;

            case R.id.Gallery:
                try {
                    // Opens the internal images collection with ACTION_VIEW; if no app handles it,
                    // the exception is swallowed and the panel still collapses.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/internal/images/media"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception ex) {
                }
                hideControl();
                break;

            case R.id.wifi:
                try {
                    // Flips Wi-Fi based on its current state. The icon follows the requested
                    // state, and the boolean returned by setWifiEnabled is not checked.
                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(false);
                        wifi.setImageResource(R.mipmap.wifi_off);
                    } else {
                        wifiManager.setWifiEnabled(true);
                        wifi.setImageResource(R.mipmap.wifi_on);
                    }
                } catch (Exception ex) {
                }
                break;

            case R.id.mobile_data:
                try {
                    Intent dataUseIntent = new Intent();
                    // Targets the Settings app's data-usage screen by component; if that fails,
                    // the general settings screen opens instead, and a second failure is ignored.
                    ComponentName networkUsageComponent
                            = new ComponentName(
                            "com.android.settings",
                            "com.android.settings.Settings$DataUsageSummaryActivity");
                    dataUseIntent.setComponent(networkUsageComponent);
                    dataUseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dataUseIntent);
                } catch (Exception ex1) {
                    try {
                        Intent dataUseIntent = new Intent(Settings.ACTION_SETTINGS);
                        dataUseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(dataUseIntent);
                    } catch (Exception ex2) {
                    }
                }
                hideControl();
                break;
            case R.id.bluetooth:
                try {
                    // Flips the adapter based on isEnabled and updates the icon to match. A null
                    // adapter on devices without Bluetooth throws, and the catch leaves everything
                    // unchanged.
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter.isEnabled()) {
                        mBluetoothAdapter.disable();
                        bluetooth.setImageResource(R.mipmap.bluetooth_off);
                    } else {
                        mBluetoothAdapter.enable();
                        bluetooth.setImageResource(R.mipmap.bluetooth_on);
                    }
                } catch (Exception ex) {
                }
                break;
            case R.id.rotation:
                try {
                    // Writes ACCELEROMETER_ROTATION as the opposite of its current value. Writing
                    // system settings needs the write-settings permission; if it is refused, the
                    // exception is swallowed and the background stays as it was.
                    if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                        rotation.setBackgroundResource(R.drawable.bg_in_layout);
                    } else {
                        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                        rotation.setBackgroundResource(R.drawable.blue_background);
                    }
                } catch (Exception ec) {
                }
                break;
            case R.id.torch:
                try {
                    // From M onward the torch goes through CameraManager.setTorchMode with no
                    // camera object held. Earlier versions open the legacy Camera, set the flash
                    // mode through its parameters and run a preview to keep the light on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (isFlashOn) {
                            CameraManager cCamManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
                            // Always uses the first camera ID in the list; an empty list throws,
                            // and the catch leaves isFlashOn unchanged.
                            String cCameId = cCamManager.getCameraIdList()[0];
                            cCamManager.setTorchMode(cCameId, false);
                            isFlashOn = false;
                            torch.setBackgroundResource(R.drawable.bg_in_layout);

                        } else {
                            CameraManager cCamManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
                            String cCameId = cCamManager.getCameraIdList()[0];
                            cCamManager.setTorchMode(cCameId, true);
                            isFlashOn = true;
                            torch.setBackgroundResource(R.drawable.blue_background);
                        }

                    } else {
                        if (isFlashOn) {
                            // The off path opens a camera if none is held, so the parameters can
                            // be set before the camera is released at the end of this branch.
                            if (camera == null) {
                                camera = Camera.open();
                            }
                            parameters = camera.getParameters();
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            camera.setParameters(parameters);
                            camera.stopPreview();
                            isFlashOn = false;
                            torch.setBackgroundResource(R.drawable.bg_in_layout);
                            if (camera != null) {
                                camera.release();
                                camera = null;
                            }
                        } else {
                            if (camera == null) {
                                camera = Camera.open();
                            }
                            parameters = camera.getParameters();
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(parameters);
                            camera.startPreview();
                            isFlashOn = true;
                            torch.setBackgroundResource(R.drawable.blue_background);
                        }
                    }
                } catch (Exception e) {

                }
                break;
            case R.id.brightness_Auto:
                try {
                    // The mode is read again just before toggling: 1 (automatic) is set to manual,
                    // and 0 (manual) is set to automatic.
                    getBrightMode();
                    if (brightnessmode == 1) {
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        brightness_Auto.setBackgroundResource(R.drawable.bg_in_layout);
                    }
                    if (brightnessmode == 0) {
                        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                        brightness_Auto.setBackgroundResource(R.drawable.blue_background);
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.sound:
                // On M and later, if access to the notification policy has not been granted, its
                // settings screen is opened. The ringer change below is still attempted, and any
                // exception from it is swallowed.
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!notificationManager.isNotificationPolicyAccessGranted()) {
                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
                try {
                    final AudioManager audioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
                    // Cycles the ringer normal → vibrate → silent → normal, with the icon set to
                    // match each new mode.
                    switch (audioManager.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                            sound.setImageResource(R.mipmap.sound);
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            Log.i("RINGER_MODE_VIBRATE", "RINGER_MODE_SILENT");
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                            sound.setImageResource(R.mipmap.mute);
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                            sound.setImageResource(R.mipmap.vibrate);
                            break;
                    }
                } catch (Exception e) {
                }
                break;
            case R.id.openAudioList:
                // Swaps the control grid for the player view and builds the adapter from title and
                // artist arrays filled in songs order. List positions therefore match songs
                // indexes in the item click handler.
                lnlControl.setVisibility(View.GONE);
                musicPlayer.setVisibility(View.VISIBLE);

                String[] artists = new String[songs.size()];
                String[] titles = new String[songs.size()];

                for (int i = 0; i < songs.size(); i++) {
                    artists[i] = songs.get(i).getArtist();
                    titles[i] = songs.get(i).getTitle();
                }
                audioList mAdapter = new audioList(mContext, titles, artists);
                list.setAdapter(mAdapter);
                break;
            case R.id.trashImg:
                // Returns to the control grid; playback is not touched, so music keeps playing.
                lnlControl.setVisibility(View.VISIBLE);
                musicPlayer.setVisibility(View.GONE);
                break;
            case R.id.play_pause:
                PlayPauseImageMethod();
                break;
            case R.id.nextSong:
                nextSongImgMethod();
                break;
            case R.id.previousSong:
                previousSongImgMethod();
                break;
            case R.id.play_pause2:
                PlayPauseImageMethod();
                break;
            case R.id.nextSong2:
                nextSongImgMethod();
                break;
            case R.id.previousSong2:
                previousSongImgMethod();
                break;
            case R.id.ExtraApps1:
                // getLaunchIntentForPackage gives null when the package has no launcher activity
                // or is not installed; the panel collapses either way.
                Intent appIntent1 = getPackageManager().getLaunchIntentForPackage(holdPakagename_1);
                if (appIntent1 != null)
                    startActivity(appIntent1);
                hideControl();
                break;
            case R.id.ExtraApps2:
                Intent appIntent2 = getPackageManager().getLaunchIntentForPackage(holdPakagename_2);
                if (appIntent2 != null)
                    startActivity(appIntent2);
                hideControl();
                break;
            case R.id.ExtraApps3:
                Intent appIntent3 = getPackageManager().getLaunchIntentForPackage(holdPakagename_3);
                if (appIntent3 != null)
                    startActivity(appIntent3);
                hideControl();
                break;
            case R.id.ExtraApps4:
                Intent appIntent4 = getPackageManager().getLaunchIntentForPackage(holdPakagename_4);
                if (appIntent4 != null)
                    startActivity(appIntent4);
                hideControl();
                break;
        }
    }

    /**
     * Ignored until something has played, because maxSongsIndex and currentSongIndex are set only
     * when playback first starts; any exception is swallowed.
     */
    private void nextSongImgMethod() {
        try {
            if (!playingFirstTime) {
                nextSong();
            }
        } catch (Exception ex) {
        }
    }

    private void previousSongImgMethod() {
        try {
            if (!playingFirstTime) {
                previousSong();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * After the first play, this toggles between pause and resume. On the first press it loads
     * songs.get(0); with an empty list, that throws IndexOutOfBoundsException before the player is
     * touched, the outer catch swallows it, and nothing happens.
     */
    private void PlayPauseImageMethod() {
        try {
            if (!playingFirstTime) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    songCurrentLength = mPlayer.getCurrentPosition();
                    play_pause.setImageResource(R.mipmap.play_music);
                    play_pause2.setImageResource(R.mipmap.play_music);
                } else {
                    // Resumes from the position saved when the track was paused.
                    mPlayer.seekTo(songCurrentLength);
                    mPlayer.start();
                    play_pause.setImageResource(R.mipmap.pause_music);
                    play_pause2.setImageResource(R.mipmap.pause_music);
                }
            } else {
                Uri songUri = Uri.parse(songs.get(0).getData());
                // The stream type is set before the data source and prepare, because the player
                // accepts it only before preparation.
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mPlayer.setDataSource(getApplicationContext(), songUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    mPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mPlayer.start();
                play_pause.setImageResource(R.mipmap.pause_music);
                play_pause2.setImageResource(R.mipmap.pause_music);
                title.setText(songs.get(0).getTitle());
                artist.setText(songs.get(0).getArtist());
                mediaPlayerSeekbar.setMax(Integer.parseInt(songs.get(0).getDuration()));

                // For example, 61000 ms gives 61 s, which is 1 minute and 1 second, shown as
                // "1:1".
                long durationMs = Integer.parseInt(songs.get(0).getDuration());
                long minutes = (durationMs / 1000) / 60;
                long seconds = (durationMs / 1000) % 60;
                String duration = minutes + ":" + seconds;
                durationTextView.setText(duration);

                currentSongIndex = 0;
                maxSongsIndex = songs.size() - 1;
                playingFirstTime = false;
                mediaPlayerSeekbarUpdate();
            }
        } catch (Exception ex) {
        }
    }


    /**
     * getInt without a default throws SettingNotFoundException when the setting is absent; the
     * error is logged and brightnessmode keeps its previous value.
     */
    private void getBrightMode() {
        try {
            brightnessmode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            Log.d("tag", e.toString());
        }
    }

    /**
     * Shrinks the window back to the widthSlide × heightPanel strip and shows only the handle, as
     * the COLLAPSED branch does. It does not change the sliding panel's own state, and a failure
     * such as the view not being attached is only logged.
     */
    private void hideControl() {
        try {
            WMparams.height = heightPanel;
            WMparams.width = widthSlide;
            wm.updateViewLayout(view, WMparams);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            slu_layout_unlock.setLayoutParams(lp);
            lnlSlideUp.setVisibility(View.GONE);
            imgSlide.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The slider's range is the device's number of music-volume steps, so its points map directly
     * to a volume index. Flags of 0 change the volume without showing the system volume UI.
     */
    private void volumeSeekBar() {
        volumeSeekbar = view.findViewById(R.id.volumeSeekbar);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekbar.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
            @Override
            public void onPointsChanged(BoxedVertical boxedPoints, int points) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, points, 0);
            }

            @Override
            public void onStartTrackingTouch(BoxedVertical boxedPoints) {
            }

            @Override
            public void onStopTrackingTouch(BoxedVertical boxedPoints) {
            }
        });
    }

    private void brightnessSeekbar() {
        brightnessSeekbar = view.findViewById(R.id.brightnessSeekbar);
        // 255 is the top of the SCREEN_BRIGHTNESS scale, so slider points are written as raw
        // brightness values.
        brightnessSeekbar.setMax(255);
        brightnessSeekbar.setOnBoxedPointsChangeListener(new BoxedVertical.OnValuesChangeListener() {
            @Override
            public void onPointsChanged(BoxedVertical boxedPoints, int points) {
                // Each change writes the setting at once, so one drag produces many writes; this
                // call has no catch, so a refused write throws from the listener.
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, points);
            }

            @Override
            public void onStartTrackingTouch(BoxedVertical boxedPoints) {
            }

            @Override
            public void onStopTrackingTouch(BoxedVertical boxedPoints) {
            }
        });
    }
}
