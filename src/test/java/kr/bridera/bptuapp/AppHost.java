package kr.bridera.bptuapp;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host's part under Robolectric: starts the app as the launcher does and prints the address the main screen loaded. */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
        System.out.println("main screen loaded: " + shadowOf((WebView) main.findViewById(R.id.main_webview)).getLastLoadedUrl());
    }
}
