/*
 * Robolectric tests of the sound player Mp3Activity, its licence texts, its donor-only loop and
 * sound lists, and the donation screen. Before each test, empty sound files are created and
 * ShadowMediaPlayer is given their media info, so MediaPlayer can prepare them. Premium is reached
 * only by delivering a purchase to the app's billing data source while the donation screen is
 * open. After that, an extra photo, looping and the recent-sounds list become available. The
 * player's MediaPlayer is private and is read through reflection.
 */
package com.mivelix.user.gbd;

import static com.mivelix.user.gbd.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

/** The sound player, sound lists and donations. */
@RunWith(RobolectricTestRunner.class)
public class SoundsAndDonationsTest {
    /**
     * The Application, set in start() and used for the files directory and the database helper.
     */
    private Context app;

    @Before
    public void start() throws Exception {
        startApp();
        app = RuntimeEnvironment.getApplication();
        for (String sound : new String[] {"Great_Kiskadee_1003.mp3", "Cocoa_Thrush_1001.mp3", "Cocoa_Thrush_1002.mp3", "Great_Kiskadee_1004.mp3"}) {
            File file = new File(app.getFilesDir(), sound);
            file.createNewFile();
            // the host's part: what the media file holds
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("file://" + file)),
                    new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
    }

    private static Mp3Activity player(String url) {
        return open(Mp3Activity.class, new Intent().putExtra("URL", url));
    }

    private static MediaPlayer mediaPlayer(Mp3Activity activity) throws Exception {
        // mediaPlayer is a private field of Mp3Activity; renaming it makes this lookup throw
        // NoSuchFieldException.
        Field field = Mp3Activity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(activity);
    }

    private int recentCount() {
        DataBaseHelper db = new DataBaseHelper(app);
        db.openDataBase();
        // count(*) always yields one row, so moveToFirst followed by getInt(0) gives the count.
        Cursor c = db.myDataBase.rawQuery("select count(*) from recentMP3", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    /** The one way a test reaches premium: the store delivers a purchase, the donation screen records it. */
    private void donate() {
        DonationsActivity donations = open(DonationsActivity.class, new Intent());
        Purchase purchase;
        try {
            // The Purchase constructor parses JSON and declares a checked exception, which is
            // rethrown as AssertionError so donate() needs no throws clause.
            purchase = new Purchase("{\"productId\":\"venezuela_donation_20\",\"purchaseState\":0}", "signature");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ((MyApplication) app).appContainer.billingDataSource.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, donations.findViewById(R.id.donations_buttons).getVisibility());
    }

    @Test
    public void playerFromSpeciesPagePlaysPausesSeeksAndGoesHome() throws Exception {
        // the host's part: this file takes a second to prepare
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("file://" + new File(app.getFilesDir(), "Great_Kiskadee_1003.mp3"))),
                new ShadowMediaPlayer.MediaInfo(30000, 1000));
        BirdActivity bird = open(BirdActivity.class, new Intent().putExtra("args", "9"));
        tap(bird.findViewById(R.id.webView1), "mp3player://Great_Kiskadee_1003.mp3");
        Mp3Activity mp3 = follow(bird, Mp3Activity.class);
        String upper = page(mp3.findViewById(R.id.song_title));
        for (String part : new String[] {"Great Kiskadee", "back://Pitangus x", "J. Ruiz", "2014-02-20", "Hato El Cedral - Venezuela", "Calls"}) {
            assertTrue(part, upper.contains(part));
        }
        MediaPlayer player = mediaPlayer(mp3);
        // a tap before the player is prepared is ignored
        mp3.findViewById(R.id.imageButton).performClick();
        assertFalse(player.isPlaying());
        // Idling for one second lets the 1000 ms preparation finish, so the second click starts
        // playback.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        mp3.findViewById(R.id.imageButton).performClick();
        assertTrue(player.isPlaying());
        SeekBar seek = mp3.findViewById(R.id.SeekBar01);
        assertEquals(30000, seek.getMax());
        // The seek goes through the bar's touch handling: after setProgress, an ACTION_DOWN is
        // dispatched, and the player's position must then equal 12000 ms.
        seek.setProgress(12000);
        long now = SystemClock.uptimeMillis();
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12000, player.getCurrentPosition());
        // imageButton2 stops playback.
        mp3.findViewById(R.id.imageButton2).performClick();
        assertFalse(player.isPlaying());

        tap(mp3.findViewById(R.id.song_title), "back://Pitangus x");
        assertEquals("Pitangus x", shadowOf(mp3).getNextStartedActivity().getStringExtra("args"));
        // imageDestroy starts MainActivity and finishes the player.
        mp3.findViewById(R.id.imageDestroy).performClick();
        Intent home = shadowOf(mp3).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(mp3.isFinishing());
    }

    @Test
    public void loopAndListsAreForDonorsOnly() {
        Mp3Activity mp3 = player("mp3player://Great_Kiskadee_1003.mp3");
        mp3.findViewById(R.id.imageButton3).performClick();
        assertEquals("Loop", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        mp3.findViewById(R.id.imageButton4).performClick();
        assertEquals("Sound Lists", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(null, shadowOf(mp3).getNextStartedActivity());
        mp3.findViewById(R.id.imageButton).performClick();
        assertEquals(0, recentCount());
    }

    @Test
    public void licenceTexts() {
        // song_title2 follows each recording's licence: 1001 is BY-NC-SA, 1002 BY-SA and 1003
        // BY-NC-ND. 1004, the purchased recording, is all rights reserved and shows no Date in its
        // header.
        String ncsa = page(player("mp3player://Cocoa_Thrush_1001.mp3").findViewById(R.id.song_title2));
        assertTrue(ncsa.contains("(BY-NC-SA)") && ncsa.contains("NonCommercial</b>") && ncsa.contains("Adapt"));
        String sa = page(player("mp3player://Cocoa_Thrush_1002.mp3").findViewById(R.id.song_title2));
        assertTrue(sa.contains("(BY-SA)") && !sa.contains("NonCommercial</b>"));
        String ncnd = page(player("mp3player://Great_Kiskadee_1003.mp3").findViewById(R.id.song_title2));
        assertTrue(ncnd.contains("(BY-NC-ND)") && ncnd.contains("NoDerivatives") && !ncnd.contains("Adapt"));
        Mp3Activity bought = player("mp3player://Great_Kiskadee_1004.mp3");
        assertTrue(page(bought.findViewById(R.id.song_title2)).contains("All rights reserved."));
        assertFalse(page(bought.findViewById(R.id.song_title)).contains("Date"));
        // a recording with no licence given is shown as BY-NC-ND
        DataBaseHelper db = new DataBaseHelper(app);
        // The database is opened read-write to blank 1003's licence. The next player reads the
        // changed row, shows BY-NC-ND and still shows Date in its header.
        db.openDataBaseRW();
        db.myDataBase.execSQL("update SoundFiles set license = null where _id = 1003");
        db.close();
        Mp3Activity unnamed = player("mp3player://Great_Kiskadee_1003.mp3");
        assertTrue(page(unnamed.findViewById(R.id.song_title2)).contains("(BY-NC-ND)"));
        assertTrue(page(unnamed.findViewById(R.id.song_title)).contains("Date"));
    }

    @Test
    public void donationPageLaunchesTheStoreWhichAnswersUnpaid() {
        DonationsActivity donations = fromMenu(R.id.action_donation, DonationsActivity.class);
        String text = page(donations.findViewById(R.id.donate_html_text));
        assertTrue(text.contains("2 additional photos"));
        assertFalse(text.contains("location"));
        // Each store button is clicked in turn, with the looper idled after each. No purchase
        // arrives, so the buttons stay visible and isPremium stays false until donate() runs.
        // After that, donation20.txt exists and a new donation screen shows the thanks text.
        for (int button : new int[] {0, 1, 2}) {
            android.view.ViewGroup buttons = donations.findViewById(R.id.donations_buttons);
            buttons.getChildAt(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, donations.findViewById(R.id.donations_buttons).getVisibility());
        assertFalse(new Premium().isPremium(app));
        donate();
        assertTrue(new File(app.getFilesDir(), "donation20.txt").exists());
        DonationsActivity again = open(DonationsActivity.class, new Intent());
        assertEquals("  Thank you for your donation!",
                ((android.widget.TextView) again.findViewById(R.id.donations_layout_donated_text)).getText().toString());
    }

    @Test
    public void donorsLoopAndListRecentSounds() throws Exception {
        // The same species page is built before and after donate(), and photo 102 appears only
        // after.
        String locked = page(open(BirdActivity.class, new Intent().putExtra("args", "9")).findViewById(R.id.webView1));
        assertFalse(locked.contains("new://Great_Kiskadee_102.jpg"));
        donate();
        String open = page(open(BirdActivity.class, new Intent().putExtra("args", "9")).findViewById(R.id.webView1));
        assertTrue(open.contains("new://Great_Kiskadee_102.jpg"));
        Mp3Activity mp3 = player("mp3player://Great_Kiskadee_1003.mp3");
        // Opening a sound as a donor records it in recentMP3, so the count is 1.
        assertEquals(1, recentCount());
        ImageButton loop = mp3.findViewById(R.id.imageButton3);
        // Each click flips MediaPlayer looping: while looping the icon is mp3_cycle_off, otherwise
        // mp3_cycle.
        loop.performClick();
        assertTrue(mediaPlayer(mp3).isLooping());
        assertEquals(R.drawable.mp3_cycle_off, shadowOf(loop.getDrawable()).getCreatedFromResId());
        loop.performClick();
        assertFalse(mediaPlayer(mp3).isLooping());
        assertEquals(R.drawable.mp3_cycle, shadowOf(loop.getDrawable()).getCreatedFromResId());

        // A second sound is opened so the list has two recent entries after its Recent Sounds
        // header, three rows in all. Clicking one reopens the player with a URL extra of a slash
        // plus the file name.
        player("mp3player://Cocoa_Thrush_1001.mp3");
        mp3.findViewById(R.id.imageButton4).performClick();
        MiscActivity lists = follow(mp3, MiscActivity.class);
        androidx.recyclerview.widget.RecyclerView rv = list(lists);
        assertEquals(3, rows(rv).size());
        assertEquals("Recent Sounds", rows(rv).get(0));
        click(rv, "Great Kiskadee _1003");
        Mp3Activity again = follow(lists, Mp3Activity.class);
        assertEquals("/Great_Kiskadee_1003.mp3", again.getIntent().getStringExtra("URL"));
    }
}
