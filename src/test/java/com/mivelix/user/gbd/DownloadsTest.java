package com.mivelix.user.gbd;

import static com.mivelix.user.gbd.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packs from the Downloads screen, media from the species and location pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadsTest.FullCursorDownloadManager.class)
public class DownloadsTest {
    /** Robolectric's DownloadManager, answering queries with a cursor that has every move. */
    @Implements(DownloadManager.class)
    public static class FullCursorDownloadManager extends ShadowDownloadManager {
        /**
         * Copies four columns from the stock cursor into a MatrixCursor row by row: id, status,
         * local URI and URI; any other column is absent from the copy.
         */
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            String[] columns = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_URI};
            MatrixCursor full = new MatrixCursor(columns);
            // The stock shadow's query supplies the rows, which are read once, forward.
            Cursor found = super.query(query);
            while (found.moveToNext()) {
                full.addRow(new Object[] {found.getLong(found.getColumnIndex(columns[0])),
                        found.getInt(found.getColumnIndex(columns[1])), found.getString(found.getColumnIndex(columns[2])),
                        found.getString(found.getColumnIndex(columns[3]))});
            }
            // The stock cursor is closed after copying, since only the copy is returned.
            found.close();
            return full;
        }
    }

    private Context app;
    /**
     * Requests are numbered from 0 in the order they are enqueued, and the tests refer to them by
     * that number.
     */
    private ShadowDownloadManager downloads;

    @Before
    public void start() throws Exception {
        // the splash registers the download receiver once a process: a new test is a new process
        Field registered = SplashActivity.class.getDeclaredField("receiversRegistered");
        // The field is static, so setBoolean is given null in place of an instance.
        registered.setAccessible(true);
        registered.setBoolean(null, false);
        startApp();
        app = RuntimeEnvironment.getApplication();
        downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** The phone's part: the download lands at its destination and DownloadManager says so. */
    private File complete(long id, byte[] content) throws Exception {
        DownloadManager.Request request = downloads.getRequest(id);
        File file = new File(shadowOf(request).getDestination().getPath());
        // Parent folders are made first, so the write cannot fail on a missing directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        // The status is set before the broadcast, so a receiver that queries this id sees it as
        // successful.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling the main looper runs the receiver, and anything it posts, before the test checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    /** Idles the main looper until the pack being unzipped in the background is done, or 10 s pass. */
    private static void unzipped() throws Exception {
        // The loop ends as soon as the latest toast is no longer the unzipping message; 200 rounds
        // of 50 ms make the 10 s limit.
        for (int i = 0; i < 200 && "Unzipping...".equals(ShadowToast.getTextOfLatestToast()); i++) {
            // Sleeping lets the background unzip progress, and idling then delivers what it posted
            // to the main thread.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String url(long id) {
        // Source URL of the request with this id.
        return shadowOf(downloads.getRequest(id)).getUri().toString();
    }

    @Test
    public void packIsEnqueuedOnceUnzippedAndMarked() throws Exception {
        DownloadsActivity activity = fromMenu(R.id.action_downloads, DownloadsActivity.class);
        WebView wv = activity.findViewById(R.id.pref_html_text);
        String page = page(wv);
        assertTrue(page.contains("Free space: "));
        assertTrue(page.contains("<a href=new://SOUNDS_9.zip>Sound Files 10</a>"));
        // Before any pack is installed, no pack name carries the check mark.
        assertFalse(page.contains("\u2714"));

        tap(wv, "new://MAPS.zip");
        tap(wv, "new://MAPS.zip");
        // The second tap on the same pack must not enqueue another download, so the count stays at
        // 1.
        assertEquals(1, downloads.getRequestCount());
        assertEquals("https://files.example/Venezuela1140/MAPS.zip", url(0));

        // The pack delivered here is a zip with one map photo.
        ByteArrayZip zip = new ByteArrayZip();
        zip.add("map_Cocoa_Thrush.jpg", "jpeg");
        // The count is taken before completion, so only toasts raised by this download and its
        // unzip are counted.
        int toasts = ShadowToast.shownToastCount();
        File downloaded = complete(0, zip.bytes());
        unzipped();
        File files = app.getFilesDir();
        assertTrue(new File(files, "map_Cocoa_Thrush.jpg").exists());
        assertTrue(new File(files, "MAPS.txt").exists());
        // After a good unzip, the entry is in the files folder, a MAPS.txt marker exists and the
        // downloaded archive is deleted.
        assertFalse(downloaded.exists());
        assertTrue(page(wv).contains(" \u2714 <a href=new://MAPS.zip>"));
        assertEquals("Files installed.", ShadowToast.getTextOfLatestToast());
        // each status message is shown once
        assertEquals(toasts + 2, ShadowToast.shownToastCount());

        // a pack cut short is neither marked nor reported as installed, and the archive stays
        tap(wv, "new://SOUNDS_0.zip");
        ByteArrayZip sounds = new ByteArrayZip();
        sounds.add("Cocoa_Thrush_1001.mp3", "a recording long enough to be cut short");
        byte[] whole = sounds.bytes();
        // This is request 1, the second one enqueued in this test; keeping only half of the
        // archive's bytes makes a file that cannot be read to its end.
        File cut = complete(1, java.util.Arrays.copyOf(whole, whole.length / 2));
        unzipped();
        assertEquals("Files could not be installed.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(files, "SOUNDS_0.txt").exists());
        assertTrue(cut.exists());
        assertFalse(page(wv).contains(" \u2714 <a href=new://SOUNDS_0.zip>"));
    }

    @Test
    public void pageMediaNeedsNetworkAndPermission() {
        // Opens the species page with args 9.
        BirdActivity bird = open(BirdActivity.class, new Intent().putExtra("args", "9"));
        WebView wv = bird.findViewById(R.id.webView1);
        tap(wv, "new://Great_Kiskadee_101.jpg");
        // Without WRITE_EXTERNAL_STORAGE the tap enqueues nothing and asks for that permission
        // instead.
        assertEquals(0, downloads.getRequestCount());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(bird).getLastRequestedPermission().requestedPermissions[0]);

        // With no active network the same tap shows the No Internet dialog, although permission is
        // still missing, so the test expects the network check to come first.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(wv, "new://Great_Kiskadee_101.jpg");
        assertEquals("No Internet!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, downloads.getRequestCount());
    }

    @Test
    public void mediaDownloadsLandAndTheDeleteButtonRemovesThem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BirdActivity bird = open(BirdActivity.class, new Intent().putExtra("args", "9"));
        WebView wv = bird.findViewById(R.id.webView1);
        // Each link form maps to the URL and destination file name at the same index, and the loop
        // relies on request ids following tap order, 0 to 5. An 800 prefix leads to a file name
        // ending in an underscore, and a trailing X on a sound link is dropped from the file name.
        String[] links = {"Great_Kiskadee_101.jpg", "800Great_Kiskadee_101.jpg", "map,Great_Kiskadee", "loc_1",
                "Great_Kiskadee_1003.mp3", "Great_Kiskadee_1004.mp3X"};
        String[] urls = {"http://www.media-downloads.example/Venezuela/Great_Kiskadee_101.jpg",
                "http://www.media-downloads.example/cgi-bin/dumpjpg.cgi?id=Great_Kiskadee_101.jpg&pais=Venezuela",
                "http://www.media-downloads.example/VenezuelaMaps9/Great_Kiskadee.jpg",
                "http://www.media-downloads.example/cgi-bin/dumpjpg.cgi?id=loc_1.jpg",
                "http://www.media-downloads.example/songs/0/1003.mp3",
                "http://www.media-downloads.example/songsB/0/1004.mp3"};
        String[] names = {"Great_Kiskadee_101.jpg", "Great_Kiskadee_101_.jpg", "map_Great_Kiskadee.jpg", "loc_1.jpg",
                "Great_Kiskadee_1003.mp3", "Great_Kiskadee_1004.mp3"};
        for (int i = 0; i < links.length; i++) {
            tap(wv, "new://" + links[i]);
            assertEquals(urls[i], url(i));
            assertEquals(names[i], new File(shadowOf(downloads.getRequest(i)).getDestination().getPath()).getName());
        }

        // Only requests 0, 1, 2 and 4 are completed; the location photo and the second sound stay
        // pending.
        complete(0, new byte[] {1, 2, 3});
        File files = app.getFilesDir();
        // Once it lands, the photo is shown from the files folder by its file URL.
        assertTrue(page(wv).contains("<img alt=Great_Kiskadee_101.jpg src=file://" + files + "/Great_Kiskadee_101.jpg>"));
        // the 800 photo replaces the 512 one
        complete(1, new byte[] {1, 2, 3, 4});
        // Completing request 1 removes the earlier photo, and the page then shows the underscore
        // file.
        assertFalse(new File(files, "Great_Kiskadee_101.jpg").exists());
        assertTrue(page(wv).contains("<img alt=Great_Kiskadee_101_.jpg"));
        complete(2, new byte[] {5});
        complete(4, new byte[] {6});
        // With a map and a sound present, the page offers a map view link, a player link for the
        // sound and a delete link for species 9.
        String page = page(wv);
        assertTrue(page.contains("family://viewmap:9,9"));
        assertTrue(page.contains("<a href=mp3player://Great_Kiskadee_1003.mp3>"));
        assertTrue(page.contains("delete://9"));

        // The enter=Delete query answers the confirmation, and every downloaded file of this
        // species is removed; the sound goes back to a download link.
        tap(wv, "delete://9?enter=Delete");
        assertFalse(new File(files, "Great_Kiskadee_101_.jpg").exists());
        assertFalse(new File(files, "map_Great_Kiskadee.jpg").exists());
        assertFalse(new File(files, "Great_Kiskadee_1003.mp3").exists());
        assertTrue(page(wv).contains("new://Great_Kiskadee_1003.mp3"));
        assertFalse(page(wv).contains("delete://"));
    }

    @Test
    public void locationPhotoLandsAndIsDeleted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The LOC extra opens a location page rather than a species page.
        BirdActivity place = open(BirdActivity.class, new Intent().putExtra("LOC", "HPITT"));
        WebView wv = place.findViewById(R.id.webView1);
        tap(wv, "new://loc_1");
        complete(0, new byte[] {7});
        File photo = new File(app.getFilesDir(), "loc_1.jpg");
        assertTrue(page(wv).contains("<img src=file://" + photo + ">"));
        // Here a plain delete link removes the photo with no dialog shown, which the null latest
        // dialog confirms.
        tap(wv, "delete://HPITT");
        assertFalse(photo.exists());
        assertTrue(page(wv).contains("new://loc_1"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Builds a zip in memory; bytes closes the stream and writes the archive's end, so add must
     * not be called after it.
     */
    private static final class ByteArrayZip {
        private final java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        private final ZipOutputStream zip = new ZipOutputStream(buffer);

        void add(String name, String content) throws Exception {
            zip.putNextEntry(new ZipEntry(name));
            // getBytes uses the platform default charset, which matters only for non-ASCII
            // content.
            zip.write(content.getBytes());
            zip.closeEntry();
        }

        byte[] bytes() throws Exception {
            zip.close();
            return buffer.toByteArray();
        }
    }
}
