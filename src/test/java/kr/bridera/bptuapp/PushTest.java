/*
 * Tests how the app handles pushes and notification settings under Robolectric. push() starts the
 * messaging service with an intent whose extras hold the message data, then takes the activity the
 * app started from it. popup() builds that activity so its views and buttons can be checked.
 * Posted notifications are counted through the shadow NotificationManager, and the badge count and
 * the sound and vibration switches are read from the "tkdsetting" preferences. setUp clears
 * VariableHandler.tmpActivity, and talkRefreshReloadsTheOpenRoom shows that this field decides
 * whether a refresh reopens MainActivity or shows the popup.
 */
package kr.bridera.bptuapp;

import static kr.bridera.bptuapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.fcm.FireBaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Base URL that a push's relative "url" is joined to; the first test expects
     * "/mall/view.php?no=3" to load as HOME + "/mall/view.php?no=3".
     */
    static final String HOME = "http://localhost:8080";
    Application app;
    ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow records every notification the app posts or cancels, so the tests can count
        // what is still showing.
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Starts each test with no main screen recorded, so a screen left over from another test
        // does not turn the popup into a reload.
        VariableHandler.tmpActivity = null;
    }

    /** Firebase delivers a push by starting the service with the message's data. */
    private Intent push(String... data) {
        Intent intent = new Intent();
        // Arguments are read as key, value pairs: push("msg", "x", "url", "/a") gives extras msg=x
        // and url=/a. An odd count would throw ArrayIndexOutOfBoundsException on data[i + 1].
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        Robolectric.buildService(FireBaseMessagingService.class, intent).create().startCommand(0, 1);
        // Takes the started activity off Robolectric's queue, so each push is checked once; gives
        // null if the push started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private AlimActivity popup(Intent intent) {
        return Robolectric.buildActivity(AlimActivity.class, intent).setup().get();
    }

    private String message(AlimActivity alim) {
        return ((TextView) alim.findViewById(R.id.msgView)).getText().toString();
    }

    @Test
    public void pushShowsPopupAndViewOpensItsPage() {
        MainActivity open = launch();
        // The '%' and '+' check that the text reaches the popup unchanged, without decoding or
        // formatting.
        Intent intent = push("msg", "새 글이 등록되었습니다 100%+", "url", "/mall/view.php?no=3");
        assertEquals(AlimActivity.class.getName(), intent.getComponent().getClassName());
        // A service has no task of its own, so the popup it starts must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        AlimActivity alim = popup(intent);
        assertEquals("새 글이 등록되었습니다 100%+", message(alim));
        // The receipt time is shown as "yyyy-MM-dd HH:mm" digits.
        assertTrue(((TextView) alim.findViewById(R.id.msgTime)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(1, notifications.size());
        assertEquals("bptuapp", notifications.getAllNotifications().get(0).getChannelId());
        assertEquals(1, app.getSharedPreferences("tkdsetting", Context.MODE_PRIVATE).getInt("badge_count", -1));

        alim.findViewById(R.id.btn_view).performClick();
        // The view button restarts the main screen with autoLogin "no", finishes both the old main
        // screen and the popup, and cancels the popup's notification.
        Intent main = shadowOf(alim).getNextStartedActivity();
        assertEquals("no", main.getStringExtra("autoLogin"));
        assertTrue(open.isFinishing());
        assertTrue(alim.isFinishing());
        assertEquals(0, notifications.size());
        assertEquals(HOME + "/mall/view.php?no=3", lastUrl(launch(main)));
    }

    @Test
    public void closeCancelsAndPopupWithoutExtrasShowsLastMessage() {
        AlimActivity first = popup(push("msg", "첫 알림", "url", "/a.php"));
        AlimActivity second = popup(push("msg", "둘째 알림", "url", "/b.php"));
        // Each push posts its own notification, so two pushes leave two.
        assertEquals(2, notifications.size());
        second.findViewById(R.id.btn_close).performClick();
        assertTrue(second.isFinishing());
        assertEquals(1, notifications.size()); // 이 팝업의 알림만 지운다
        assertFalse(first.isFinishing());
        // A popup opened with no extras shows the most recent push's text, not the first one's.
        assertEquals("둘째 알림", message(popup(new Intent())));
    }

    @Test
    public void talkRefreshReloadsTheOpenRoom() {
        MainActivity main = launch();
        // Opens room 1 so that a chat room is showing when the refresh arrives.
        follow(main, HOME + "/talk/room.php?room_uid=1");
        Intent refresh = push("event", "talk_refresh", "room_uid", "12");
        assertEquals(MainActivity.class.getName(), refresh.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The old screen is finished, and the one relaunched from the refresh intent loads the
        // room named by the push's room_uid (12), not the room that was open.
        assertEquals(HOME + "/talk/room.php?room_uid=12", lastUrl(launch(refresh)));
        // 메인화면이 닫혀 있으면 알림 팝업
        VariableHandler.tmpActivity = null;
        assertEquals(AlimActivity.class.getName(), push("event", "talk_refresh", "msg", "톡").getComponent().getClassName());
    }

    @Test
    public void settingsStoreSoundAndVibration() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox sound = setting.findViewById(R.id.sound_onoff);
        CheckBox vibration = setting.findViewById(R.id.vibration_onoff);
        // Both switches start checked when nothing is stored yet.
        assertTrue(sound.isChecked() && vibration.isChecked());
        sound.performClick();
        // Vibration is clicked twice so it ends on again: the test checks that each click is
        // stored, not just the first.
        vibration.performClick();
        vibration.performClick();
        assertEquals("0", app.getSharedPreferences("tkdsetting", Context.MODE_PRIVATE).getString("sound_onoff", ""));
        assertEquals("1", app.getSharedPreferences("tkdsetting", Context.MODE_PRIVATE).getString("vibration_onoff", ""));
        // A new SettingActivity reads its state from the stored preferences, so sound stays off.
        assertFalse(Robolectric.buildActivity(SettingActivity.class).setup().get().<CheckBox>findViewById(R.id.sound_onoff).isChecked());
    }
}
