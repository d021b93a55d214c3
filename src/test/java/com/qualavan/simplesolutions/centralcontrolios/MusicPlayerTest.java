/*
 * Robolectric tests of the panel service's music player, run against a fake media store that holds
 * three audio rows, one of them not music. Each test opens the song list or presses the panel's
 * buttons, then checks the title and artist labels, the seek bar, the play/pause icon and the
 * state of the shadow player. `player` is whichever MediaPlayer the service created most recently,
 * so the assertions follow the service's current player. The order in which the songs were added
 * sets the list order, and skipping wraps around between the two music songs.
 */
package com.qualavan.simplesolutions.centralcontrolios;

import static com.qualavan.simplesolutions.centralcontrolios.PanelHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    @Before
    public void setUp() {
        // The provider and the player capture must be in place before songs are added and before
        // the service starts and reads the store.
        installMediaStore();
        addSong("/music/alpha.mp3", "Alpha", "Ann", 245000, 1);
        // The memo row has is_music 0, so only Alpha and Beta should reach the player's list, and
        // the later tests rely on that two-song loop.
        addSong("/music/memo.amr", "Memo", "Me", 5000, 0);
        addSong("/music/beta.mp3", "Beta", "Bob", 61000, 1);
        startPanel();
    }

    /**
     * Clicking openAudioList shows the list, and the lookup goes through panel() again so it finds
     * songsList in the current overlay window.
     */
    private static ListView openList() {
        click(R.id.openAudioList);
        return panel().findViewById(R.id.songsList);
    }

    private static String text(int id) {
        return ((TextView) panel().findViewById(id)).getText().toString();
    }

    /**
     * It checks both the labels and the shadow player's state, so a song whose labels change but
     * whose playback failed still fails.
     */
    private static void assertPlaying(String title, String artist) {
        assertEquals(title, text(R.id.tital));
        assertEquals(artist, text(R.id.artist));
        assertEquals(State.STARTED, player.getState());
    }

    @Test
    public void startReadsOnlyMusicRows() {
        ListView list = openList();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Alpha", list.getAdapter().getItem(0));
        assertEquals("Beta", list.getAdapter().getItem(1));
    }

    @Test
    public void songListShowsTitlesAndArtistsUntilClosed() {
        ListView list = openList();
        assertEquals(View.VISIBLE, panel().findViewById(R.id.musicPlayer).getVisibility());
        assertEquals(View.GONE, panel().findViewById(R.id.lnlControl).getVisibility());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Beta", ((TextView) row.findViewById(R.id.songTitle)).getText().toString());
        assertEquals("Bob", ((TextView) row.findViewById(R.id.songArtist)).getText().toString());

        click(R.id.trashImg);
        assertEquals(View.GONE, panel().findViewById(R.id.musicPlayer).getVisibility());
        assertEquals(View.VISIBLE, panel().findViewById(R.id.lnlControl).getVisibility());
    }

    @Test
    public void tappingSongPlaysIt() {
        ListView list = openList();
        // Registering an IOException for Alpha's source makes its setDataSource throw, so tapping
        // row 0 must leave the player IDLE rather than crash or start.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context(), Uri.parse("/music/alpha.mp3")), new IOException());
        list.performItemClick(null, 0, 0);
        assertEquals(State.IDLE, player.getState());
        list.performItemClick(null, 1, 1);
        assertPlaying("Beta", "Bob");
        assertEquals(61000, ((android.widget.SeekBar) panel().findViewById(R.id.mediaPlayerSeekbar)).getMax());
        // 61000 ms is 1 minute 1 second, and the label shows minutes and seconds without zero
        // padding, giving 1:1.
        assertEquals("1:1", text(R.id.durationTextView));
        ImageView playPause = panel().findViewById(R.id.play_pause);
        assertEquals(R.mipmap.pause_music, shadowOf(playPause.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playPausesResumesAndSkipsAround() {
        // Before anything has played, the next button leaves the player IDLE.
        click(R.id.nextSong);
        assertEquals(State.IDLE, player.getState());
        click(R.id.play_pause);
        assertPlaying("Alpha", "Ann");
        // 245000 ms is 4 minutes 5 seconds, hence 4:5.
        assertEquals("4:5", text(R.id.durationTextView));
        // The shadow player's position follows the scheduler clock, so three idle seconds put it
        // at 3000 ms, and resuming must keep that position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(R.id.play_pause2);
        assertEquals(State.PAUSED, player.getState());
        ImageView playPause = panel().findViewById(R.id.play_pause);
        assertEquals(R.mipmap.play_music, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        click(R.id.play_pause);
        assertEquals(State.STARTED, player.getState());
        assertEquals(3000, player.getCurrentPositionRaw());

        click(R.id.nextSong);
        assertPlaying("Beta", "Bob");
        // With two music songs the skips wrap: next from Beta returns to Alpha, and previous from
        // Alpha goes to Beta. The second set of buttons acts like the first.
        click(R.id.nextSong2);
        assertPlaying("Alpha", "Ann");
        click(R.id.previousSong);
        assertPlaying("Beta", "Bob");
        click(R.id.previousSong2);
        assertPlaying("Alpha", "Ann");
    }

    @Test
    public void endedTrackMovesOnAndSeekBarSeeks() {
        openList().performItemClick(null, 1, 1);
        // Beta lasts 61 s, so 62 s of idle time runs it to completion, and completion moves on,
        // wrapping to Alpha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertPlaying("Alpha", "Ann");

        // dragOpen runs before the seek bar is touched, which leaves the panel in its DRAGGING
        // state.
        dragOpen();
        View seekBar = panel().findViewById(R.id.mediaPlayerSeekbar);
        // A touch at the middle of the bar should seek to about half of Alpha's 245000 ms
        // (122500), within a 5% tolerance of 12250 ms.
        send(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f, 5);
        send(seekBar, MotionEvent.ACTION_MOVE, seekBar.getWidth() / 2f + 1, 5);
        send(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(245000 / 2, player.getCurrentPositionRaw(), 245000 / 20);
    }
}
