package com.mivelix.user.gbd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the tests share: starting the app as a phone does, and playing the user's taps. */
final class TestSupport {
    private TestSupport() {
    }

    /** The launcher activity, which copies the database; later screens read it. */
    static SplashActivity startApp() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    static void setPref(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity the last one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return open(expected, next);
    }

    /** Opens a screen from the main menu's options. */
    static <T extends Activity> T fromMenu(int item, Class<T> expected) {
        MainActivity main = open(MainActivity.class, new Intent());
        shadowOf(main).clickMenuItem(item);
        return follow(main, expected);
    }

    static String page(WebView webView) {
        if (shadowOf(webView).getLastLoadDataWithBaseURL() == null) {
            return shadowOf(webView).getLastLoadData().data;
        }
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** A tap on a link of the page; true when the app handled it. */
    static boolean tap(WebView webView, String url) {
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    static RecyclerView list(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.recycler_view);
        layout(rv);
        return rv;
    }

    private static void layout(RecyclerView rv) {
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
    }

    /** The text of each row, in order. */
    static List<String> rows(RecyclerView rv) {
        layout(rv);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(text(rv.getChildAt(i)));
        }
        return texts;
    }

    /** Clicks the row showing this text. */
    static void click(RecyclerView rv, String text) {
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (text.equals(text(rv.getChildAt(i)))) {
                rv.getChildAt(i).performClick();
                layout(rv);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(rv));
    }

    private static String text(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText().toString();
        }
        return ((TextView) row.findViewById(R.id.list_item_map_artist_name)).getText().toString();
    }
}
