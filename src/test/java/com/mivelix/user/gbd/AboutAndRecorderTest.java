/*
 * Robolectric checks of two screens opened from the menu: the About page's text and its bird link,
 * and the recorder's permission request followed by a start and stop cycle.
 */
package com.mivelix.user.gbd;

import static com.mivelix.user.gbd.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** About and the recorder. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndRecorderTest {
    @Test
    public void aboutPageShowsCountsRateLinkAndVersion() {
        startApp();
        AboutActivity about = fromMenu(R.id.action_about, AboutActivity.class);
        String page = page(about.findViewById(R.id.about_html_text));
        // The page is read back from its view as one string, so these checks match exact phrases.
        assertTrue(page.contains("15 species, 3 free photos of 3 species and 4 sound files."));
        assertTrue(page.contains("details?id=com.mivelix.user.gbd.venezuela&hl=en_US>Rate this app</a>"));
        assertTrue(page.contains("VERSION: com.mivelix.user.gbd.venezuela 1140"));
        // Tapping a bird link starts another screen, with the number after the scheme as its args
        // extra.
        tap(about.findViewById(R.id.about_html_text), "bird://9");
        assertEquals("9", shadowOf(about).getNextStartedActivity().getStringExtra("args"));
    }

    @Test
    public void recorderAsksForTheMicrophoneThenRecordsIntoFiles() {
        startApp();
        RecorderActivity recorder = fromMenu(R.id.action_recorder, RecorderActivity.class);
        Button button = recorder.findViewById(R.id.recorder_button);
        // Permission is not granted yet, so the first press only requests RECORD_AUDIO.
        button.performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(recorder).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        button.performClick();
        assertEquals("Stop", button.getText().toString());
        button.performClick();
        String said = ((TextView) recorder.findViewById(R.id.recorder_text)).getText().toString();
        // Only a prefix is checked, because the file name carries the current time in
        // milliseconds.
        assertTrue(said.startsWith("Recording saved to " + new File(recorder.getFilesDir(), "recording_")));
        assertEquals("Record", button.getText().toString());
    }
}
