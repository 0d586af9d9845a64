package kr.bridera.bptuapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Shared steps: launching the main screen as IntroActivity does, and waiting on the app's own threads. */
class TestSupport {
    static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static MainActivity launch() {
        return launch(new Intent().putExtra("url", "").putExtra("autoLogin", "yes"));
    }

    static WebView web(MainActivity activity) {
        return activity.findViewById(R.id.main_webview);
    }

    static String lastUrl(MainActivity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
