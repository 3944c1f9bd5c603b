package com.mivelix.user.gbd;

import static com.mivelix.user.gbd.TestSupport.*;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host (README): the launcher screen, its text, then enter and the main
 * menu's orders with their families. Run with: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        SplashActivity splash = startApp();
        WebView page = splash.findViewById(R.id.splash_html);
        System.out.println("Splash: " + page(page).replaceAll("<style>.*?</style>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        tap(page, "main://go?enter=Enter");
        MainActivity main = follow(splash, MainActivity.class);
        androidx.recyclerview.widget.RecyclerView menu = list(main);
        for (String order : rows(menu)) {
            click(menu, order);
        }
        System.out.println("Main menu:");
        for (String row : rows(menu)) {
            System.out.println(row.contains(" - ") ? "    " + row : row);
        }
    }
}
