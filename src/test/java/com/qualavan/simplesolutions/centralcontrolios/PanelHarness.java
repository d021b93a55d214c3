/*
 * Fakes the device's audio catalogue as a ContentProvider backed by a single in-memory SQLite
 * table, and gives the tests static helpers to seed songs, install apps, start ControlPanelService
 * and work its overlay window by clicks and raw touch events. installMediaStore must run first,
 * because it registers the provider that addSong inserts into and the listener that fills
 * `player`, the one piece of shared state, each time a MediaPlayer is created. startPanel then
 * creates the service and runs pending main-looper work so its window exists. The view helpers all
 * find that window through panel(), which returns null until the service has added it.
 */
package com.qualavan.simplesolutions.centralcontrolios;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.qualavan.simplesolutions.centralcontrolios.service.ControlPanelService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

/**
 * Stands in for the device's media provider; also installs apps, starts the panel service as
 * startService does and drives its overlay window.
 */
public class PanelHarness extends ContentProvider {

    /** The shadow of the player that the service made last. */
    static ShadowMediaPlayer player;

    /**
     * It is opened in onCreate, and every query and insert goes to its single audio table.
     */
    private SQLiteDatabase db;

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the provider for MediaStore's authority; call before any song is added. */
    static void installMediaStore() {
        // This creates the provider, runs its onCreate and routes the MediaStore authority to it,
        // so the service's resolver queries land on the table below.
        Robolectric.setupContentProvider(PanelHarness.class, MediaStore.AUTHORITY);
        // Each MediaPlayer created from now on replaces `player`, so tests always see the newest
        // one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    static void addSong(String path, String title, String artist, int durationMs, int isMusic) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        // insert ignores the URI, so every song lands in the same audio table.
        context().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The shadow player needs media info for each source it is given, and this supplies the
        // song's duration with a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Installs an app, with a launcher activity when launchable. */
    static void installApp(String packageName, CharSequence label, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel gives the app its label without any string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager = shadowOf(context().getPackageManager());
        packageManager.installPackage(info);
        if (launchable) {
            // The launcher activity is named after the package, for example com.example gives
            // com.example.Main, and the MAIN/LAUNCHER filter lets launcher-intent queries find it.
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            packageManager.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager.addIntentFilterForActivity(main, filter);
        }
    }

    static ServiceController<ControlPanelService> startPanel() {
        ServiceController<ControlPanelService> controller =
                Robolectric.buildService(ControlPanelService.class).create().startCommand(0, 1);
        // Running queued main-looper work lets the service add its overlay window before the
        // helpers look for it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static List<View> overlays() {
        ShadowWindowManagerImpl wm = Shadow.extract(context().getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** The panel's overlay window, among the windows of any open screens. */
    static View panel() {
        for (View view : overlays()) {
            // Only the panel's window holds the slider id, which is how it is told apart from
            // other open windows.
            if (view.findViewById(R.id.slu_layout_unlock) != null) return view;
        }
        return null;
    }

    static WindowManager.LayoutParams window() {
        // This throws a NullPointerException when no panel window is present, as every helper
        // chained on panel() does.
        return (WindowManager.LayoutParams) panel().getLayoutParams();
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences("com.qualavan.simplesolutions.centralcontrolios", Context.MODE_PRIVATE);
    }

    static void send(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // downTime and eventTime are the same instant and metaState is 0, which is enough for
        // views that read only the action and position.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags the tab upwards without letting go: the panel reports DRAGGING. */
    static void dragOpen() {
        View slider = panel().findViewById(R.id.slu_layout_unlock);
        send(slider, MotionEvent.ACTION_DOWN, 10, 45);
        // It moves from y 45 up to y 5 in eight steps of 5 px, 40 px in all, with x fixed at 10.
        for (int y = 40; y >= 5; y -= 5) {
            send(slider, MotionEvent.ACTION_MOVE, 10, y);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets go of the drag: the panel settles back to COLLAPSED. */
    static void release() {
        send(panel().findViewById(R.id.slu_layout_unlock), MotionEvent.ACTION_UP, 10, 5);
        // Two seconds of idle time give the settle animation time to finish before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Touches view id at the given fraction of its height from the top, and lets go. */
    static void touch(int id, float fromTop) {
        View view = panel().findViewById(id);
        // The height is a fraction from the top, for example a height of 200 and fromTop 0.25
        // gives y 50, with x fixed at 1 near the left edge.
        float y = view.getHeight() * fromTop;
        send(view, MotionEvent.ACTION_DOWN, 1, y);
        send(view, MotionEvent.ACTION_UP, 1, y);
    }

    static void click(int id) {
        // performClick calls the click listener directly, so no touch events are sent.
        panel().findViewById(id).performClick();
    }

    @Override
    public boolean onCreate() {
        // A null path makes the database in-memory, so each new provider starts with an empty
        // table.
        db = SQLiteDatabase.create(null);
        // The column names equal the MediaStore.Audio.Media constants that addSong and the service
        // use, so their projections and selections match.
        db.execSQL("CREATE TABLE audio (_data TEXT, title TEXT, artist TEXT, duration INTEGER, is_music INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The URI is ignored and projection, selection, arguments and sort order pass straight
        // through, with no grouping.
        return db.query("audio", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        db.insert("audio", null, values);
        // It returns the given URI rather than a row URI.
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Rows are never removed or changed, so delete and update both report 0 rows affected.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
