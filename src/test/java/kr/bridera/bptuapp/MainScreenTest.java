/*
 * Robolectric tests that drive MainActivity through its launch intents, web view clients,
 * JavaScript bridge and dialogs. A LocalServer answers as the service at HOME. Each test starts a
 * fresh server in setUp and stops it in tearDown, so port 8080 can be bound again. Work that
 * downloads or posts finishes asynchronously, so those tests poll with waitFor before asserting.
 * Static values in VariableHandler and ScriptInterface carry over between launches within a test,
 * and several assertions depend on that.
 */
package kr.bridera.bptuapp;

import static kr.bridera.bptuapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.google.android.gms.auth.api.Auth;
import com.plugin.lib.ScriptInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * HOME must match service_url, because expected addresses are built by appending paths to it
     * and the server listens there.
     */
    static final String HOME = "http://localhost:8080";
    Application app;
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Binding fails if an earlier server still holds port 8080, which is why tearDown always
        // stops it.
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Seeding badge_count with 5 shows that launching resets it. The 5 must become 0 both in the
     * preferences and in the broadcast extra.
     */
    @Test
    public void launcherOpensServiceUrlAndResetsBadge() {
        app.getSharedPreferences("tkdsetting", Context.MODE_PRIVATE).edit().putInt("badge_count", 5).commit();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The launcher finishes itself, and the intent it started is replayed into launch.
        assertTrue(intro.isFinishing());
        MainActivity main = launch(shadowOf(intro).getNextStartedActivity());
        assertEquals(HOME, lastUrl(main));
        assertEquals(0, app.getSharedPreferences("tkdsetting", Context.MODE_PRIVATE).getInt("badge_count", -1));
        // Only the first badge-update broadcast is checked, and get() throws if none was sent.
        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).findFirst().get();
        assertEquals(0, badge.getIntExtra("badge_count", -1));
        assertEquals("kr.bridera.bptuapp", badge.getStringExtra("badge_count_package_name"));
        // A bare intent with neither url nor autoLogin extras must still load HOME.
        assertEquals(HOME, lastUrl(launch(new Intent()))); // 추가 정보 없이 시작해도 첫 화면
    }

    /**
     * Credentials saved through the bridge turn the next plain launch into a login-check request.
     */
    @Test
    public void savedLoginLaunchesLoginPage() {
        ScriptInterface js = (ScriptInterface) shadowOf(web(launch())).getJavascriptInterface("callAndroidScript");
        js.setUserInfo("kim", "p&w 1", "Y", "N");
        // The expected query percent-encodes the password, so & becomes %26 and the space becomes
        // %20. The third argument ends up in saveID and the fourth in saveLogin, and gotoUrl
        // carries HOME unencoded.
        assertEquals(HOME + "/mall/m_login_check.php?ConfirmUId=kim&ConfirmUPasswd=p%26w%201&saveLogin=N&saveID=Y&gotoUrl=" + HOME,
                lastUrl(launch()));
        // 보기 버튼처럼 autoLogin "no" 면 저장된 로그인을 쓰지 않는다
        assertEquals(HOME + "/a.php", lastUrl(launch(new Intent().putExtra("url", "/a.php").putExtra("autoLogin", "no"))));
    }

    /**
     * Each special scheme must be handled outside the web view by starting an activity. The
     * started intents are read back in order with getNextStartedActivity.
     */
    @Test
    public void linksStartTheirActivities() {
        MainActivity main = launch();
        ShadowActivity shadow = shadowOf(main);
        assertTrue(follow(main, "tel:0212345678"));
        assertEquals(Intent.ACTION_DIAL, shadow.getNextStartedActivity().getAction());
        assertTrue(follow(main, "sms:01012345678"));
        // sms: links are expected to become smsto: with the same number.
        assertEquals(Uri.parse("smsto:01012345678"), shadow.getNextStartedActivity().getData());
        assertTrue(follow(main, "market://details?id=com.example.app"));
        assertEquals(Uri.parse("market://details?id=com.example.app"), shadow.getNextStartedActivity().getData());
        // 설치되지 않은 앱의 intent:// 는 마켓으로
        assertTrue(follow(main, "intent://scan/#Intent;scheme=zxing;package=com.example.scan;end"));
        // The store fallback is built from the link's package parameter, so
        // package=com.example.scan gives details?id=com.example.scan.
        assertEquals(Uri.parse("market://details?id=com.example.scan"), shadow.getNextStartedActivity().getData());
        // 알림 설정 (Android O 이상: 시스템 설정)
        assertTrue(follow(main, HOME + "/setting_2.php"));
        Intent setting = shadow.getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", setting.getAction());
        assertEquals("kr.bridera.bptuapp", setting.getStringExtra("android.provider.extra.APP_PACKAGE"));
        // 카카오톡: 없으면 설치를 묻고, 있으면 연다
        assertTrue(follow(main, "kakaolink://send?msg=1"));
        assertEquals("카카오톡을 설치 하시겠습니까?", dialogTitle());
        assertNull(shadow.getNextStartedActivity());
        // Registering a bare PackageInfo under the messenger's package name turns the next attempt
        // from the install prompt into opening the link.
        PackageInfo kakao = new PackageInfo();
        kakao.packageName = "com.kakao.talk";
        shadowOf(app.getPackageManager()).installPackage(kakao);
        assertTrue(follow(main, "kakaolink://send?msg=1"));
        assertEquals(Uri.parse("kakaolink://send?msg=1"), shadow.getNextStartedActivity().getData());
        assertFalse(follow(main, HOME + "/hotel.php")); // tel: 이 아니면 웹뷰에서 연다
        // 외부 페이지는 javascript interface, 파일 접근 없이 연다
        assertFalse(web(main).getSettings().getAllowFileAccess());
        // HOME appears only in the query of this outside address, yet the bridge must still be
        // removed.
        assertFalse(follow(main, "https://example.com/?u=" + HOME));
        assertNull(shadowOf(web(main)).getJavascriptInterface("callAndroidScript"));
        // 서비스 페이지는 웹뷰에 남는다
        assertFalse(follow(main, HOME + "/mall/list.php?PAGE=2"));
        assertNotNull(shadowOf(web(main)).getJavascriptInterface("callAndroidScript"));
        // nowUrl must hold the address without its query, so ?PAGE=2 is dropped.
        assertEquals(HOME + "/mall/list.php", VariableHandler.nowUrl);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void attachmentLandsInDownloadAndOpens() throws Exception {
        // Downloads are expected under the Download folder of external storage, which the test
        // creates first.
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        server.answer("/files/notice.pdf", 200, "PDF-DATA");
        MainActivity main = launch();
        assertTrue(follow(main, HOME + "/files/notice.pdf"));
        // The download finishes asynchronously, so the test polls until the viewer activity has
        // been started.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        // The file is shared through the app's fileprovider authority, with the Download folder as
        // the path root.
        assertEquals("content://kr.bridera.bptuapp.fileprovider/Download/notice.pdf", view.getData().toString());
        assertEquals("PDF-DATA", new String(Files.readAllBytes(new File(download, "notice.pdf").toPath())));
        // 폴더 밖으로 나가는 이름은 거절
        assertTrue(follow(main, HOME + "/files/..%2F..%2Fescape.pdf"));
        // A refusal has no event to wait for, so a fixed pause comes before the negative checks.
        Thread.sleep(300);
        assertFalse(new File(Environment.getExternalStorageDirectory().getParentFile(), "escape.pdf").exists());
        assertNull(shadowOf(main).getNextStartedActivity());
        // 열 앱이 없는 기기: 다운로드 완료만 알린다
        shadowOf(app).checkActivities(true);
        assertTrue(follow(main, HOME + "/files/notice.pdf"));
        waitFor(() -> "파일 다운로드가 완료되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("파일 다운로드가 완료되었습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressImageSavesUnderDcim() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        server.answer("/img/photo.jpg", 200, "JPEG");
        MainActivity main = launch();
        WebView web = web(main);
        // The hit-test result marks the long press as landing on an image at that address, which
        // the context menu then offers to download.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, HOME + "/img/photo.jpg"));
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        web.createContextMenu(menu);
        assertEquals("다운받기", menu.findItem(1).getTitle());
        // Item id 1 is the download entry, and the image must be saved under DCIM with its own
        // file name.
        menu.performIdentifierAction(1, 0);
        waitFor(() -> "파일 다운로드가 완료되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("JPEG", new String(Files.readAllBytes(new File(dcim, "photo.jpg").toPath())));
    }

    @Test
    public void googleLoginPostsAccountAndOpensNextPage() {
        MainActivity main = launch();
        // The sign-in page stays in the web view and starts the Google sign-in intent for a
        // result.
        assertFalse(follow(main, HOME + "/mall/googleLogin.php"));
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Auth.GoogleSignInApi.ACTION_SIGN_IN, signIn.intent.getAction());
        // The same email and displayName extras are returned for each of the three successful
        // results below.
        Intent account = new Intent().putExtra("email", "kim@example.com").putExtra("displayName", "Kim");

        // Answers are single-quoted JSON. regist must lead to m_member.php with the FCM token, and
        // already_regist must lead to m_googleJoin.php.
        server.answer("/mall/m_google_login.php", 200, "{'result':'regist','loginId':'kim@example.com'}");
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, account);
        String token = ScriptInterface.getRegId();
        assertEquals(HOME + "/mall/m_member.php?login=google&loginEmail=kim@example.com&loginName=Kim&token=" + token, lastUrl(main));
        // The posted form percent-encodes @ as %40, while the next page's query carries the email
        // raw.
        assertEquals("/mall/m_google_login.php fcmToken=" + token + "&googleEmail=kim%40example.com&googleName=Kim", server.bodies.get(server.bodies.size() - 1));

        server.answer("/mall/m_google_login.php", 200, "{'result':'already_regist','loginId':'kim@example.com'}");
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, account);
        assertEquals(HOME + "/mall/m_googleJoin.php?loginEmail=kim@example.com&loginName=Kim&token=" + token, lastUrl(main));

        // Any other result falls back to the login page with a retry toast.
        server.answer("/mall/m_google_login.php", 200, "{'result':'error','loginId':''}");
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, account);
        assertEquals(HOME + "/mall/m_login.php", lastUrl(main));
        assertEquals("다시 시도해주세요", ShadowToast.getTextOfLatestToast());

        // Loading another page first shows that a cancelled sign-in also returns to the login page
        // instead of staying where it is.
        web(main).loadUrl(HOME + "/other.php");
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(HOME + "/mall/m_login.php", lastUrl(main));
    }

    @Test
    public void bridgeKeepsWhatThePageSets() {
        AccountManager accounts = AccountManager.get(app);
        // The account, phone-state permission and line number are set before launch so the bridge
        // can report them.
        shadowOf(accounts).addAccount(new Account("kim@gmail.com", "com.google"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
        MainActivity main = launch();
        ScriptInterface js = (ScriptInterface) shadowOf(web(main)).getJavascriptInterface("callAndroidScript");

        assertEquals("kim@gmail.com", js.getGmail());
        assertEquals("01012345678", ScriptInterface.getPhoneNumber());
        String token = ScriptInterface.getRegId();
        assertFalse(token.isEmpty());
        launch();
        // The token must be non-empty and stay unchanged across a second launch.
        assertEquals(token, ScriptInterface.getRegId()); // 한번 만든 토큰을 유지

        js.setShopUid("77");
        assertEquals("77", js.getShopUid());
        js.setUserLogout("N");
        // setUserLogout must persist its flag under keeploginflag in tkdsetting.
        assertEquals("N", app.getSharedPreferences("tkdsetting", Context.MODE_PRIVATE).getString("keeploginflag", ""));
        js.setJscount(3);
        assertEquals(3, ScriptInterface.getJscount());

        js.setSmsPhone("01099998888");
        // The SMS composer is read from the application shadow, which shows it was started through
        // the application context.
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:01099998888"), sms.getData());

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Without fine-location permission the position is the string "0". With the permission it
        // is a JSON object holding my_lat and my_lon.
        assertEquals("0", ScriptInterface.getMyPosition());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(ScriptInterface.getMyPosition().matches("\\{\"my_lat\":.*,\"my_lon\":.*\\}"));
        // 받기 전이면 마지막으로 알려진 위치, 한번 받으면 해제
        ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.25);
        gps.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // 37.5 and 127.25 are exact doubles, so they print unchanged in the expected JSON.
        assertEquals("{\"my_lat\":37.5,\"my_lon\":127.25}", ScriptInterface.getMyPosition());
        gps.simulateLocation(fix);
        gps.simulateLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(Looper.getMainLooper()).idle();
        // After fixes arrive from both providers and the main looper runs, no location listener
        // may remain registered.
        assertTrue(gps.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void backKeyGoesBackOrAsksToExit() {
        MainActivity main = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // 이전 페이지가 없으면 종료 팝업
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(" 어플 종료 ", dialogTitle());

        // Two history entries are pushed so a back step exists. Following the outside link removes
        // the bridge, and back must call goBack exactly once and restore the bridge.
        shadowOf(web(main)).pushEntryToHistory(HOME);
        web(main).loadUrl(HOME + "/mall/list.php");
        shadowOf(web(main)).pushEntryToHistory(HOME + "/mall/list.php");
        follow(main, "https://example.com/");
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web(main)).getGoBackInvocations());
        assertNotNull(shadowOf(web(main)).getJavascriptInterface("callAndroidScript")); // 서비스 페이지로 돌아가면 다시 등록

        // 첫 화면에서는 뒤로 가지 않고 종료를 묻는다
        web(main).loadUrl(HOME + "/");
        // On HOME plus "/" back is not taken even though history remains, so the goBack count
        // stays at 1.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web(main)).getGoBackInvocations());
        // Pressing yes in the exit dialog must finish the screen.
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void networkErrorsShowTheirDialogs() {
        // With no active network, launch must show the network settings dialog and load nothing,
        // so lastUrl stays null.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = launch();
        assertEquals("네트워크 설정", dialogTitle());
        assertNull(lastUrl(offline));
    }

    @Test
    public void pageErrorShowsFailPage() throws Exception {
        MainActivity main = launch();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The error must switch the view to the bundled
        // failure asset and show the connection-error dialog.
        shadowOf(web(main)).getWebViewClient().onReceivedError(web(main), -2, "down", HOME + "/x.php");
        assertEquals("file:///android_asset/www/statusFail.html", lastUrl(main));
        assertEquals("통신연결오류", dialogTitle());
        assertNotNull(main.getAssets().open("www/statusFail.html"));
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void jsDialogsAndFileChooser() {
        MainActivity main = launch();
        WebChromeClient chrome = shadowOf(web(main)).getWebChromeClient();
        // A no-op receiver is enough for getResult to report which button closed the dialog.
        JsResult confirm = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(web(main), HOME, "삭제할까요?", confirm));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("삭제할까요?", shadowOf(dialog).getMessage());
        click(AlertDialog.BUTTON_NEGATIVE);
        // Cancel on a confirm must yield false, and OK on an alert must yield true.
        assertFalse(confirm.getResult());

        JsResult alert = new JsResult(r -> { });
        assertTrue(chrome.onJsAlert(web(main), HOME, "저장되었습니다", alert));
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(alert.getResult());

        // A one-element array lets the lambda pass the chosen Uris back out.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = v -> chosen[0] = v;
        assertTrue(chrome.onShowFileChooser(web(main), callback, null));
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // One content Uri returned as data must reach the callback as a single-element array.
        assertArrayEquals(new Uri[] {photo}, chosen[0]);
    }

    /**
     * An answer of 1.0 must not raise the update dialog, while 2.0 must raise it, and accepting
     * must open this package's store page.
     */
    @Test
    public void updateCheckAsksWhenServiceHasAnotherVersion() throws Exception {
        server.answer("/app/version.txt", 200, "1.0");
        launch();
        // The request is recorded as its path plus a space and an empty body, hence the trailing
        // space.
        waitFor(() -> server.bodies.contains("/app/version.txt "));
        // The pause and the idle give the answer time to reach the main thread before the negative
        // check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("업데이트", dialogTitle());

        server.answer("/app/version.txt", 200, "2.0");
        MainActivity main = launch();
        waitFor(() -> "업데이트".equals(dialogTitle()));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=kr.bridera.bptuapp"), shadowOf(main).getNextStartedActivity().getData());
    }

    /**
     * Index 1 returns the first insert and index 2 the second, from both the upper-case and
     * lower-case selectors. A missing index such as 9 yields an empty string.
     */
    @Test
    public void dbManagerKeepsSmsContacts() {
        DBManager db = new DBManager(app, "sms.db", null, 1);
        db.insert("insert into DATA_LIST_1 (childName, phoneNumber, SmshisNum) values ('민수', '01011112222', '3');");
        db.insert("insert into DATA_LIST_1 (childName, phoneNumber, SmshisNum) values ('지은', '01033334444', '5');");
        assertEquals("민수", db.select_Child_Data(1));
        assertEquals("01033334444", db.select_Phone_Data(2));
        assertEquals("지은", db.select_child_Data(2));
        assertEquals("01011112222", db.select_phone_Data(1));
        assertEquals("5", db.select_smshis_Data(2));
        assertEquals("", db.select_Phone_Data(9));
        db.createTable(); // onCreate 가 이미 만든 테이블
        // get_count returns the row count as a string, while get_index returns it as an int, both
        // 2 here.
        assertEquals("2", db.get_count());
        assertEquals(2, db.get_index());
        // The static lists are cleared so the assertions see only what print_List_Save_Data adds.
        VariableHandler.smschil_dblist.clear();
        VariableHandler.phoneNumber_dblist.clear();
        VariableHandler.smshisNum_dblist.clear();
        // Each row prints as its index, then childName, phoneNumber and SmshisNum pairs separated
        // by commas, ending with a newline.
        assertTrue(db.print_List_Save_Data().startsWith("1 : childName = 민수, phoneNumber = 01011112222, SmshisNum = 3\n"));
        assertEquals("[민수, 지은]", VariableHandler.smschil_dblist.toString());
        assertEquals("[01011112222, 01033334444]", VariableHandler.phoneNumber_dblist.toString());
        assertEquals("[3, 5]", VariableHandler.smshisNum_dblist.toString());
    }
}
