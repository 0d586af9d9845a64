package kr.bridera.bptuapp;

import static kr.bridera.bptuapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void launcherOpensServiceUrl() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertTrue(intro.isFinishing());
        MainActivity main = launch(next);
        assertEquals("http://localhost:8080", lastUrl(main));
    }
}
