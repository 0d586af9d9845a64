/*
 * Hosts the web service in one WebView and links its pages to native features. onCreate sets up
 * the WebView, asks for permissions, prepares Google sign-in and loads a start URL chosen from the
 * launch intent. The WebViewClient then routes each navigation: special URLs (intent, market, tel,
 * sms, settings, photo, video and file downloads) go to native activities, and service pages load
 * with the JavaScript interface attached. Results from those activities return through
 * onActivityResult, which passes them to upload activities, the web file chooser or the login
 * pages. DownloadThread streams files and reports progress to mProgressHandler through the shared
 * max and mProgressDialog fields.
 */
package kr.bridera.bptuapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.plugin.lib.GoogleLoginHttpServiceTask;
import com.plugin.lib.ScriptInterface;
import com.solvefen.check.UpdateCheck;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Stack;

import kr.bridera.lib.upload.ImageListView;
import kr.bridera.lib.upload.photo.UploadQueue;
import kr.bridera.lib.upload.video.VideoUploadQueue;
import kr.bridera.sms.SmsArrayList;

@SuppressLint("NewApi")
public class MainActivity extends Activity {
    Context ctx = this;
    private int backKeyCount = 0;

    /**
     * =====================================================================
     *  GLOBAL VARIABLE
     * =====================================================================
     */
    public static boolean isActivity = false;
    /**
     * Start URL built in onCreate from the launch intent. Inside shouldOverrideUrlLoading the
     * parameter of the same name hides this field.
     */
    private String url="";

    /**
     * =====================================================================
     *  STACK
     * =====================================================================
     */
    private Stack<String> stack = new Stack<String>();
    /**
     * Starts true and is switched to false by the first navigation that reaches
     * shouldOverrideUrlLoading; nothing in this class sets it back.
     */
    private boolean flag = true;
    /**
     * Download target with a trailing slash. DownloadThread appends the file name to it directly,
     * and isInsideFolder checks the resulting path against this same string.
     */
    private String root = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Download/";

    /**
     * =====================================================================
     *  FILE CACHE
     * =====================================================================
     */
    final String FILENAME = "cache";

    /**
     * =====================================================================
     *  파일 선택 관련 변수
     * =====================================================================
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Holds the WebView's file-chooser callback from onShowFileChooser until onActivityResult
     * answers it. It is cleared after each answer so that the next chooser request starts fresh.
     */
    public ValueCallback mFilePathCallback;
    private ValueCallback<Uri> uploadMessage = null;
    public AlertDialog.Builder ad;/*앱 인터넷 종료 팝업창*/

    /**
     * =====================================================================
     *  사진 / 동영상 등록용 변수
     * =====================================================================
     */
    public static final int IMAGE_CAMERA = 2;
    /**
     * Both constants are request codes for startActivityForResult. SELECT_VIDEO has the same value
     * as FILECHOOSER_RESULTCODE. A video result still reaches its own branch in onActivityResult
     * because the FILECHOOSER branch also requires uploadMessage to be non-null.
     */
    public static final int SELECT_VIDEO = 1;
    /**
     * Absolute file path of the pending camera capture. It is set just before the camera intent
     * starts, and the upload step reads it back, so the path rather than the URI is what gets
     * uploaded.
     */
    private String mImageCapturePath;
    private static Uri mImageCaptureUri = null;
    private static Context context = null;
    private PackageManager pm;

    /**
     * Relative to the external storage root. Only the context-menu image save uses it, placing
     * saved images in that folder.
     */
    private static final String dirName = "/DCIM/";//다운로드 파일 경로

    /**
     * =====================================================================
     *  webView 설정
     * =====================================================================
     */
    private ScriptInterface sif;
    WebView appView;

    /**
     * VIEW_IMAGE shares its value with the literal 2 used for the "cancel" context-menu item. The
     * menu switch has no case for it, so choosing cancel does nothing except close the menu.
     */
    private static final int VIEW_IMAGE = 2;

    private static final int SAVE_IMAGE = 1;

    /**
     * =====================================================================
     *  구글로그인 변수
     * =====================================================================
     */
    private static final int GOOGLE_LOGIN = 6666;
    /**
     * Built in setGoogleLogin. shouldOverrideUrlLoading asks it for the sign-in intent whose
     * result returns with request code GOOGLE_LOGIN.
     */
    GoogleApiClient mGoogleApiClient;
    GoogleSignInOptions gso;
    private static String resultList;
    private static String resultVideoList;
    Uri selectedVideoUri;
    String videoName = null;
    /**
     * Copied from ScriptInterface.getMoviecount just before a video pick. A value of 1 or more
     * shows movieDialog instead of opening the picker.
     */
    int movieCount;
    /**
     * =====================================================================
     *  SMS 데이터
     * =====================================================================
     */
    private SmsArrayList smsArrayList = new SmsArrayList();

    private String WAP_URL = "bptuapp://";

    /**
     * Setup order matters: sif must exist before addJavascriptInterface registers it. The WebView
     * settings and clients are installed before the first loadUrl. The VariableHandler fields are
     * assigned only after a successful network check.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sif = new ScriptInterface(this); // interface initialize
        // Stores the current push token statically on ScriptInterface. The Google login path
        // fetches the token again when it builds its request.
        ScriptInterface.regId = FirebaseInstanceId.getInstance().getToken(); // 푸시 토큰
        sif.setGmail(this);
        // The phone number is read only if READ_PHONE_STATE is already granted at this moment. The
        // permission request below does not ask for it, so otherwise the number stays unset for
        // this launch.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            sif.setPhoneNumber(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number());
        }
        setGoogleLogin();
        int accessForegroundPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION); // 위치 정보 요청 권한
        int readPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE); // 파일 읽기 권한요청
        // Runs when either location or read-storage is not granted. The request asks for write,
        // read and camera with request code 1. The answer arrives in onRequestPermissionsResult,
        // which creates the download folder when write access is granted.
        if(accessForegroundPermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA},1);
            // 파일쓰기, 파일읽기, 카메라 권한 요청
        }
        // 백그라운드 액티비티 전환확인을 위한 스테틱 변수
        isActivity = true;
        UpdateCheck uc = new UpdateCheck(ctx); // update.jar 변수
        uc.start(); // 업데이트 체크시작
        i77_lib.update_badge(ctx,true); // 배지 초기화 ( 재설정 )

        // Last app version name stored in the "cache" preferences. It defaults to "1.0" when
        // nothing has been saved yet.
        String versionCode =  super.getSharedPreferences(FILENAME,MODE_PRIVATE).getString("versioncode", "1.0");
        appView = findViewById(R.id.main_webview);
        registerForContextMenu(appView); // 이미지 롱클릭 다운로드 메뉴
        WebSettings webSettings = appView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true); // local storage 활성화
        webSettings.setNeedInitialFocus(false);
        // This agent ends in PIBS_APP/ACTIVITY. shouldOverrideUrlLoading later replaces it with a
        // string ending in PIBS_APP/Activity, or with the bare PIBS_APP marker for share links.
        String userAgents =
                "Mozilla/5.0 (Linux; U; Android 4.4.2; ko-kr;) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30/PIBS_APP/ACTIVITY";
        webSettings.setUserAgentString(userAgents);
        webSettings.setSaveFormData(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false); // 파일 접근 차단 (android_asset 오류 페이지는 그대로 열린다)
        webSettings.setUseWideViewPort(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The WebView uses this encoding only for pages that do not declare their own charset.
        webSettings.setDefaultTextEncodingName("EUC-KR"); // 인코딩 설정

        smsArrayList.clearSmsMapItemAll();


        // Clears the cache and stores the installed version name when it differs from the saved
        // one. For example, on first run the saved value is the default "1.0"; if the installed
        // name is "2.3", the cache is cleared and "2.3" is saved, and later launches skip this
        // block until the version changes.
        if(versionCode.equals(getAppVersionName(this)) == false) {
            appView.clearCache(true); // 캐시 삭제
            SharedPreferences prefs = super.getSharedPreferences(FILENAME,MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("versioncode",getAppVersionName(this)); //String 형태로 저장
            editor.commit();
        }

        // This clear runs on every launch, whatever the version check above decided.
        appView.clearCache(true);

        webSettings.setJavaScriptEnabled(true);
        // Registers the bridge for the first page. From then on, setScriptInterface adds or
        // removes it for each navigation, depending on whether the target is a service page.
        appView.addJavascriptInterface(sif, "callAndroidScript"); // webview 에 javascript interface 함수 등록

        appView.setHorizontalScrollBarEnabled( false );
        appView.setVerticalScrollBarEnabled( false );
        appView.setScrollbarFadingEnabled( false );
        appView.setInitialScale(1);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
            // The branches below are tried in order, and the first that returns true keeps the URL
            // out of the WebView. A branch that throws inside its try block is only printed, and
            // checking continues with the next branch.
            appView.setWebViewClient(new WebViewClient()
             {
                @Override
                 public boolean shouldOverrideUrlLoading(WebView view,  String url )
                 {
                 // Drops the query string before saving the page. For example,
                 // "talk.php?room_uid=5" is saved as "talk.php". The talk-refresh launch path
                 // later rebuilds the URL by adding room_uid to this value.
                 String[] strUrl = url.split("\\?");
                 VariableHandler.nowUrl = strUrl[0]; // 현재페이지 원본 url 저장
                 Log.d("test","url 저장 : "+VariableHandler.nowUrl);

                    // Each navigation resets the back-key counter.
                    backKeyCount = 0;

                    if(flag == true){
                        flag = false; //처음들어왔을때 초기화면 거르기 위함.
                    }
                    /******** 인텐트 스키마 ********/
                    if (url != null && url.startsWith("intent://")) {
                        // Component and selector are cleared, so the parsed intent resolves only
                        // through its action, data and package. If that package has no launch
                        // intent, its store page is opened instead. Any failure falls through to
                        // the checks below.
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                                startActivity(intent);
                            } else {
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                                startActivity(marketIntent);
                            }
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                     /*안드로이드 마켓 링크*/
                    if (url != null && url.startsWith("market://")) { // 안드로이드 play store 열기 스키마
                        // Only the data of the parsed market link is reused, in a plain
                        // ACTION_VIEW intent, so the store app handles the link unchanged.
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                               intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(intent.getData()); // market:// 링크 그대로 (패키지 없음)
                            startActivity(marketIntent);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The match uses contains, so any URL with this text anywhere, including in
                    // its query, opens notification settings. On Android O and later the system
                    // app-notification screen opens; before that, SettingActivity opens. The stack
                    // is emptied first.
                    if(url.contains("setting_2")) { // app 알림 설정 변경 스키마
                        stack.clear();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                                    .putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(getApplicationContext(), SettingActivity.class));
                        }
                        return true;
                    }
                    // Sets the user agent to the bare PIBS_APP marker. That value stays in place
                    // until a later navigation gets past these early branches and reaches the
                    // reset below. If the messenger package checked in isInstalledApp is present,
                    // the WebView goes back one page before the link is handed over; otherwise a
                    // dialog offers the store page.
                    if (url.startsWith("kakaolink:")) {//카카오톡 공유 링크
                        webSettings.setUserAgentString("PIBS_APP");
                        if (isInstalledApp()){
                            appView.goBack();
                            stack.clear();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder kakaoPopup = new AlertDialog.Builder(MainActivity.this);
                            kakaoPopup.setTitle("카카오톡을 설치 하시겠습니까?")
                                    .setPositiveButton("네", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk"));
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).create().show();
                        }
                        return true;
                    }
                    // Every navigation that gets this far restores the full app user agent, which
                    // undoes the bare marker set by the share-link branch.
                    String userAgent =
                            "Mozilla/5.0 (Linux; U; Android 4.4.2; ko-kr;) AppleWebKit/534.30 (KHTML, like Gecko) " +
                                    "Version/4.0 Mobile Safari/534.30/PIBS_APP/Activity";
                    webSettings.setUserAgentString(userAgent);
                    // Opens the native gallery list instead of loading the page.
                    if(url.contains("photo_write_blank")) { // 갤러리 이미지 접근 스키마
                        Intent intent = new Intent(getApplicationContext(), ImageListView.class);
                        startActivity(intent);
                        return true;
                    }
                    if(url.contains("photo_action_blank")) { // 이미지 촬영시작 스키마
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String tmpCurl = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                        Log.d("test","Curl - "+tmpCurl);
                        mImageCapturePath = Environment.getExternalStorageDirectory() + "/download/"+getResources().getString(R.string.app_name) + "/" + tmpCurl; // 임시파일 저장경로
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){ // 버전코드에 따른 분기처리
                            mImageCaptureUri = FileProvider.getUriForFile(getApplicationContext(), getResources().getString(R.string.app_package_name) + ".fileprovider", new File(Environment.getExternalStorageDirectory()+"/download/"+getResources().getString(R.string.app_name),tmpCurl));
                        } else  {
                            mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/download/"+getResources().getString(R.string.app_name),tmpCurl)); // 촬영이미지를 외부에 접근할 수 있도록 Uri값 적용
                        }
                        Log.d("test",Environment.getExternalStorageDirectory().getPath());
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri); // Uri 값 전송
                        startActivityForResult(intent, IMAGE_CAMERA);
                        return true;
                    }
                    // Removes the top stack entry if there is one, then either blocks a second
                    // video or opens the system video picker. If no app can pick a video, a toast
                    // is shown instead, and the URL is still consumed.
                    if(url.contains("movie_write_blank")) {
                        if (!stack.isEmpty()) {
                            stack.pop();
                        }
                        movieCount = ScriptInterface.getMoviecount();

                        if(movieCount >= 1) {
                            movieDialog();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("video/*");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            try {
                                startActivityForResult(intent, SELECT_VIDEO);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(MainActivity.this, R.string.pick_video_false, Toast.LENGTH_SHORT).show();
                            }
                        }
                        return true;
                    }
                     // ACTION_DIAL only fills in the dialer; no call is placed without the user.
                     if (url.startsWith("tel:")) {
                         stack.clear();
                         Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                         startActivity(intent);
                         return true;
                     }
                    // Every "sms:" occurrence is removed, then the rest is used as the smsto:
                    // recipient. For example, "sms:123" becomes "smsto:123", and the compose
                    // screen opens with an empty body.
                    if(url.contains("sms:")){ // sms 발신
                        url=url.replace("sms:","");
                        Uri uri = Uri.parse("smsto:"+url);
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                        sendIntent.putExtra("sms_body", "");
                        startActivity(sendIntent);
                        return  true;
                    }
                    // Images and documents match with contains, and videos only with endsWith. So
                    // "a.pdf?x=1" is downloaded, while "b.mp4?x=1" falls through to the WebView.
                    // ".doc" also matches ".docx".
                    if(url.contains(".jpg")||url.contains(".png")||url.contains(".bmp")||url.contains(".gif")||
                            url.contains(".ppt")||url.contains(".pptx")||url.contains(".doc")||url.contains(".docx")||
                            url.contains(".hwp")||url.contains(".pdf")||url.contains(".txt")||url.endsWith(".mp4")||
                            url.endsWith(".avi")||url.endsWith(".3gp")||url.endsWith(".flv")||url.endsWith(".wmv")){
                        Log.i("test",url);
                        download(url,root);
                        return true;
                    }
                    // Attaches or detaches the bridge for the URL about to load. The change takes
                    // effect from the page that this navigation opens.
                    setScriptInterface(url);
                    // Both branches return false, so every URL that reaches this point loads in
                    // the WebView. Only a service-page URL containing googleLogin also starts
                    // Google sign-in in parallel.
                    if( isServicePage(url) ) {
                        if(url.contains("googleLogin")) {
                            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                            startActivityForResult(signInIntent, GOOGLE_LOGIN);
                        }
                        return false;
                    }
                    else {
                        return false;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Repeats the settings redirect for pages that finish loading without passing
                    // through shouldOverrideUrlLoading, such as pages opened with loadUrl.
                    if(url.contains("setting_2")) { // app 알림 설정 변경 스키마
                        stack.clear();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                                    .putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(getApplicationContext(), SettingActivity.class));
                        }

                    }

                    appView.setVisibility(View.VISIBLE);
                }

                 @Override
                 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                     super.onReceivedError(view, errorCode, description, failingUrl);
                     // Reports the error through i77_lib.net_error using the context stored in
                     // VariableHandler. The error page is then loaded from assets; it still opens
                     // even though file access is off.
                     i77_lib.net_error(VariableHandler.tmpContext,1);
                     view.loadUrl("file:///android_asset/www/statusFail.html"); // 오류 페이지로 이동
                     Toast.makeText(getApplicationContext(), "errorCode : "+errorCode+" / description :"+description+ " / failingUrl :"+failingUrl, Toast.LENGTH_LONG).show();
                     Log.d("test","errorCode : "+errorCode+" / description :"+description+ " / failingUrl :"+failingUrl);
                 }
             });

        // Asks the WebView for focus on each press and release so page elements can take focus.
        // Returning false lets the WebView handle the touch as usual.
        appView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if(!v.hasFocus()){
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        appView.setWebChromeClient(new WebChromeClient() {
            // Replaces the JavaScript confirm with a native dialog that cannot be cancelled. The
            // page's script waits until OK calls confirm or the cancel button calls cancel.
            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {

                System.out.println("onJsConfirm ======================> ");
                new AlertDialog.Builder(view.getContext()).setTitle("알림창")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialoginterface, int i) {
                                        result.confirm();

                                    }
                                })
                        .setNegativeButton("취소",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).create().show();

                return true;
            }

            // Shows page alerts natively. Pressing OK confirms the alert and also calls
            // sif.setUserInfo with four empty strings, and this happens on every alert.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
                System.out.println("onJsAlert ======================> "+message);

                new AlertDialog.Builder(view.getContext()).setTitle("알림창")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialoginterface, int i) {
                                        result.confirm();
                                        sif.setUserInfo( "", "", "", ""); // 자동로그인 여부 저장
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                return true;
            }

            /* 웹뷰 파일 선택 (이미지) */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
                // Keeps the callback so onActivityResult can answer it. The picker accepts one
                // image through ACTION_GET_CONTENT and returns with request code 0.
                mFilePathCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(i, 0); // 파일 선택 결과는 requestCode 0 으로 받음

                return true;
            }
        });

        /*
        ROOT dir make
         */
        File folder = new File(Environment.getExternalStorageDirectory().getPath()+"/download/"+getResources().getString(R.string.app_name));
        // mkdir creates only the last folder level, so this step relies on
        // external-storage/download already existing. The permission callback uses mkdirs for the
        // same path. A new folder is announced to the media scanner, and before KitKat a mount
        // broadcast is sent as well.
        Log.d("download", "폴더 없으면 생성, mkdir - "+Environment.getExternalStorageDirectory().getPath()+"/download/"+getResources().getString(R.string.app_name));
        // 폴더 생성
        if( !folder.exists() )
        {
            folder.mkdir();

            if( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT )
            {
                sendBroadcast( new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +
                        Environment.getExternalStorageDirectory())) );
            }
            Uri uri = Uri.fromFile(folder);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(intent);
        }

        /*
        network check
         */
        int ip = i77_lib.getWifiIpAsInt(ctx); // 네트워크가 잘 연결되어있으면 확인
        // Only a return value of 1 counts as connected. In any other case an exit dialog is shown,
        // no page loads, and this activity does not set the VariableHandler fields. Static helpers
        // such as setResultList depend on those fields.
        if(ip != 1) {
            i77_lib.showExitDialog("네트워크 설정", "네트워크 연결 상태를 확인하세요!", ctx);
        } else {
            backKeyCount = 0;
            Intent intent = getIntent();
            if( intent != null && intent.getExtras() != null ) {
                // A talk_refresh event reloads the last saved page with the stored room_uid. For
                // example, a saved "talk.php" with room 5 loads "talk.php?room_uid=5".
                if(intent.getExtras().getString("event", "").equals("talk_refresh")){ // 산책톡일때
                    url = VariableHandler.nowUrl+"?room_uid="+VariableHandler.room_uid; // 현재페이지 + parameter값 으로 refresh
                    Log.d("test","산책톡 새로고침 / "+url);
                    appView.loadUrl(url);
                }else {
                    // Any other extras supply a path relative to service_url. A missing "url"
                    // extra gives the service root, and autoLogin may wrap the result in the login
                    // URL.
                    url = getResources().getString(R.string.service_url) + intent.getExtras().getString("url", ""); // 저장한 url정보 가져오기

                    if(intent.getExtras().getString("autoLogin", "").equals("yes")) { // 자동로그인 설정 YES 일때
                        url = autoLogin( url ); // 자동로그인 url 생성
                        System.out.println("url changed =================>>>>>>>>>>>> ");
                    }

                    appView.loadUrl(url); // 해당 url 열기

                }
             } else {
                url = getResources().getString(R.string.service_url);
                appView.loadUrl( url ); // 초기url 열기
            }
            // 필요 변수 설정
            VariableHandler.tmpActivity  = this;
            // Static references that let other classes and the static result methods reach this
            // activity and its WebView.
            VariableHandler.tmpContext = this;
            VariableHandler.tmpWebView = appView;
        }


        // Prepares the connection-lost dialog without showing it. Yes finishes the activity and no
        // only closes the dialog.
        ad =  new AlertDialog.Builder(this);
        ad.setTitle("통신연결오류")
                .setMessage("데이터통신이 끊어졌습니다. 어플리케이션을 종료하시겠습니까?")
                .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish(); // 인터넷 끊킴 팝업 종료

                    }
                }).setNegativeButton("no", null);

    }


    /**
     * Walks the parallel permissions and grantResults arrays. Only a granted
     * WRITE_EXTERNAL_STORAGE under request code 1 acts, creating download/<app_name> with mkdirs,
     * which also creates any missing parent folders.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) { // 다운로드 폴더 초기화 콜백 시작

            case 1: {
                for(int i =0; i<permissions.length;i++ ) {
                    String perm = permissions[i];
                    int result = grantResults[i];
                    if (perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            // 쓰기 권한 승인으로 초기화
                            String root = Environment.getExternalStorageDirectory()+"/download/"+getResources().getString(R.string.app_name);
                            File file = new File(root);

                            if ( !file.exists() ) { // 폴더 없으면 폴더 생성
                                file.mkdirs();
                            }
                        }
                    }
                }
                }// 다운로드 폴더 초기화 콜백 끝

        }
    }



    /**
     * Returns "" when the version name is empty or null, and also when the package lookup throws.
     * So onCreate's comparison against the stored "1.0" default still has a string to work with.
     */
    private String getAppVersionName(Context context) { // 현재 버전 명 버전체크
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    protected void dialog() {
        new AlertDialog.Builder(this).setTitle("위치 추적 서비스")
                .setIcon(R.drawable.tkdkoreaicon)
                .setMessage("위치 추적 서비스를 사용할 수 없습니다.")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();


                    }
                }).create().show();
    }
    /**
     * Shown when the page already holds one or more uploaded videos. The only button closes it.
     */
    protected void movieDialog() {
        new AlertDialog.Builder(this).setIcon(R.drawable.tkdkoreaicon)
                .setMessage("1개 이상은 업로드가 불가능합니다. 삭제 후 업로드해주세요.")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();


                    }
                }).create().show();
    }


    /**
     * Reads the saved id, password and flags from the "tkdsetting" preferences. If either the id
     * or the password is non-empty, the target URL is wrapped in the login-save URL; otherwise it
     * is returned unchanged. Uri.encode escapes the id and password, so "a b" becomes "a%20b".
     */
    private String autoLogin(String url) {

        SharedPreferences prefsCashData = getSharedPreferences("tkdsetting", Activity.MODE_PRIVATE);
        String userId= prefsCashData.getString("userid", "");
        String userPw= prefsCashData.getString("userpw", "");
        String saveUserIDFlag= prefsCashData.getString("saveuseridflag", "");
        String keepLoginFlag= prefsCashData.getString("keeploginflag", "");

        if(!userId.equals("") || !userPw.equals("")){
            System.out.println("login ========> "+url);
            url = getString(R.string.service_url)+getString(R.string.login_save_url)+"?ConfirmUId="+Uri.encode(userId)+"&ConfirmUPasswd="+Uri.encode(userPw)+"&saveLogin="+keepLoginFlag+"&saveID="+saveUserIDFlag+"&gotoUrl="+url; // 로그인 url 생성
        }

        return url;
    }


    /**
     * The same indeterminate, cancellable loading dialog is returned for every dialog id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog dialog = new ProgressDialog(this, R.style.dialog);
        dialog.setMessage("로딩중");
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Created by mProgressHandler when a download starts, updated as it progresses, and dismissed
     * once the byte count reaches max.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Content length that DownloadThread writes before it asks for the progress dialog.
     * HttpURLConnection gives -1 when the length is unknown.
     */
    private int max;
    /**
     * Created with the main thread's Looper when the activity is constructed, so handleMessage
     * runs on the UI thread. Message 0 shows the download-complete toast.
     */
    Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                Toast.makeText(MainActivity.this, "파일 다운로드가 완료되었습니다.", Toast.LENGTH_SHORT).show();

            }
        };
    };

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {


        // Reads what the long-pressed point in the WebView holds. Menu items appear only when that
        // is an image or an image link.
        final android.webkit.WebView.HitTestResult webViewHitTestResult = appView.getHitTestResult();

        // Captured when the menu is built, so the save action uses the image under the press even
        // if the page changes before the item is chosen.
        final String image_url = webViewHitTestResult.getExtra();
        MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case SAVE_IMAGE:
                        // Network and file work run on a separate thread. The file takes its name
                        // from the text after the last "/" of the image URL and goes into the DCIM
                        // folder. An IOException ends the save silently with no toast.
                        new Thread() {
                            public void run() {
                                try{
                                    File destDir = new File(Environment.getExternalStorageDirectory()+dirName);
                                    String fileName = image_url.substring(image_url.lastIndexOf("/") + 1); // 파일명
                                    File downloadedFile = new File(destDir, fileName);
                                    URL u = new URL(image_url);
                                    HttpURLConnection httpConnection = (HttpURLConnection)u.openConnection();
                                    httpConnection.setRequestMethod("GET");
                                    httpConnection.setDoOutput(true);
                                    httpConnection.connect();

                                    InputStream is = httpConnection.getInputStream();
                                    byte[] buff = new byte[1024];  //buffer
                                    int len = -1; //lenght
                                    FileOutputStream fos = new FileOutputStream(downloadedFile);  //이미지명으로 파일 생성
                                    while( (len = is.read(buff)) > 0 ) fos.write(buff, 0, len);
                                    fos.close(); is.close(); //파일닫기
                                    httpConnection.disconnect();

                                    sendBroadcast( new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())) );

                                    // The completion toast is sent through mhandler because a
                                    // Toast must be shown from the UI thread.
                                    android.os.Message msg = android.os.Message.obtain(mhandler, 0);
                                    msg.sendToTarget();

                                }catch(IOException e){

                                }
                            }
                        }.start();
                        break;

                }

                return true;
            }
        };

        // Show the custom context menu items.
        if (webViewHitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                webViewHitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

            // Add custom menu items.
            menu.setHeaderTitle("파일을 다운 받으시겠습니까?"); // Dialog 제목
            menu.add(0, SAVE_IMAGE, 0, "다운받기").setOnMenuItemClickListener(handler);
            menu.add(0, 2, 0, "취소").setOnMenuItemClickListener(handler);
        }
    }

    /**
     * Every result first settles a pending web file chooser. After that, request codes are checked
     * in order: FILECHOOSER, camera, video pick and Google login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.e("resultCode:: ", String.valueOf(resultCode));
        // 파일 선택 결과
        if( requestCode==0 && resultCode == Activity.RESULT_OK) {

            // From Lollipop on, parseResult turns the picker result into the Uri array the
            // callback expects.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            } else {
                mFilePathCallback.onReceiveValue(new Uri[]{intent.getData()});
            }
            mFilePathCallback = null;

        } else if (mFilePathCallback != null) {
            // Any other result, including a cancelled pick or a result for another request code,
            // answers a pending chooser with null. The page can then open the chooser again.
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        } else {
            Log.d("test","");
        }
        if (requestCode == FILECHOOSER_RESULTCODE && uploadMessage != null) {
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData(); // result는 선택한 이미지의 경로입니다.
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else if ( requestCode == IMAGE_CAMERA ) { // 촬영이미지 업로드 콜백
            // Uploads the captured file by its saved path. UploadQueue receives a one-element
            // "Ids" array and "op" set to 2. Errors are only logged.
            if ( resultCode == RESULT_OK ) {

                Log.d("test","requestCode - IMAGE_CAMERA / uri : "+mImageCaptureUri.toString());

                try {
                    String path = mImageCapturePath;
                    Log.d("test","requestCode - IMAGE_CAMERA / path : "+path);
                    if ( path != null ) {
                        ArrayList<String> paths = new ArrayList<String>();
                        paths.add(path);
                        Intent intent2 = new Intent(this, UploadQueue.class);
                        intent2.putExtra(
                                "Ids",
                                paths.toArray( new String[paths.size()] ) );
                        intent2.putExtra("op",
                                2);
                        startActivity(intent2);
                    }
                } catch( Exception e ) {
                    Log.d("test","오류메시지 : "+e.getMessage());
                }
            }
        } else if ( requestCode == SELECT_VIDEO ) { // 동영상 등록 콜백
            if ( resultCode == RESULT_OK ) {
                // Resolves the picked video to a file path through the DATA column and hands the
                // path to VideoUploadQueue. managedQuery ties the cursor to the activity's
                // lifecycle.
                selectedVideoUri = intent.getData();
                // 동영상 선택 시작

                String[] proj = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
                Cursor videoCursor = managedQuery(selectedVideoUri, proj, null, null, null);
                videoCursor.moveToFirst();
                videoName = videoCursor.getString(videoCursor.
                        getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                Intent videoIntent = new Intent(this, VideoUploadQueue.class);
                videoIntent.putExtra("videoName",videoName);
                startActivity(videoIntent);

            }
        } else if (requestCode == GOOGLE_LOGIN) {
            // Posts the push token, the Google e-mail and the display name to the login endpoint,
            // then waits on get() for the reply. The reply is parsed by quote splitting. For
            // example, "{'result':'regist','loginId':'u1'}" yields loginReturn "regist" and
            // loginId "u1".
            String serviceUrl = getResources().getString(R.string.service_url);

            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            Log.d("test","result="+result);
            if (result != null) {
                if (result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    String loginId = "";
                    String loginReturn = "";
                    try {
                        GoogleLoginHttpServiceTask ht = new GoogleLoginHttpServiceTask();
                        ht.execute(serviceUrl + "/mall/m_google_login.php", FirebaseInstanceId.getInstance().getToken(), acct.getEmail(), acct.getDisplayName());
                        String return_str = ht.get();
                        loginReturn = return_str.split("\'result\'")[1].split("\'")[1];
                        loginId = return_str.split("\'loginId\'")[1].split("\'")[1];
                        Log.d("test", "loginReturn : " + loginReturn);
                        Log.d("test", "loginId : " + loginId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {

                        // regist opens the member page and already_regist opens the join page. Any
                        // other value, including the empty string left by a failed request or
                        // parse, shows a retry toast and opens the login page. Only "+" and "&" in
                        // the token are escaped.
                        if (loginReturn.equals("regist")) {
                            String token = FirebaseInstanceId.getInstance().getToken();
                            appView.loadUrl(serviceUrl + "/mall/m_member.php?login=google&loginEmail="+loginId+"&loginName="+acct.getDisplayName()+"&token="+(token == null ? "" : token.replace("+","%2B").replace("&","%26")));
                        } else if(loginReturn.equals("already_regist")) {
                            String token = FirebaseInstanceId.getInstance().getToken();
                            appView.loadUrl(serviceUrl + "/mall/m_googleJoin.php?loginEmail="+loginId+"&loginName="+acct.getDisplayName()+"&token="+(token == null ? "" : token.replace("+","%2B").replace("&","%26")));
                        } else {
                            Toast.makeText(getApplicationContext(),"다시 시도해주세요",Toast.LENGTH_LONG).show();
                            appView.loadUrl(serviceUrl + "/mall/m_login.php");
                        }


                    }
                } else {
                    // Covers a cancelled or failed sign-in. A null result, which can happen when
                    // the intent carries no sign-in data, leaves the current page as it is.
                    Log.e("test", "login fail cause=" + result.getStatus());

                    Toast.makeText(getApplicationContext(), "다시 시도해주세요", Toast.LENGTH_LONG).show();

                    appView.loadUrl(serviceUrl + "/mall/m_login.php");
                }
            }
        }
    }


    /**
     * Static helper that shows a simple OK dialog on any supplied context.
     */
    public static void AlertDialog(String title,String message,Context ctx)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setMessage(message);
        alert.setPositiveButton(android.R.string.ok, null);
        alert.setTitle(title);
        alert.show();
    }


    /**
     * Signs out of Firebase first, then builds sign-in options that ask for an ID token for the
     * web client id and for the e-mail. If anything throws, the error is only logged and
     * mGoogleApiClient stays unset.
     */
    private void setGoogleLogin() {
        Log.d("test","setGoogleLogin 호출 ");

        try {
            FirebaseAuth.getInstance().signOut();

            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();

            mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();


       } catch (Exception e) {
            Log.d("test", e.getMessage());
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Back key handling. On a home page (the exact service root, the root with "/" or "/#", or any
     * URL containing index.php or main/main.html) it shows the exit dialog. The check/main.html
     * page redirects to main. Other pages go back in history. With no history left, the exit
     * dialog is shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        String backUrl = appView.getUrl();
        System.out.println("back key ===========> "+backUrl);
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (appView.canGoBack()) {
                // Mixes exact and contains checks. For example, "<service_url>/index.php?x=1"
                // counts as a home page, but "<service_url>/?a=1" does not.
                if( backUrl.equals(getResources().getString(R.string.service_url)) || backUrl.equals(getResources().getString(R.string.service_url)+"/") || backUrl.equals(getResources().getString(R.string.service_url)+"/#") ||(backUrl.contains(getResources().getString(R.string.service_url)+"/index.php")) || backUrl.contains(getResources().getString(R.string.service_url)+"/main/main.html")) {
                    i77_lib.showExitDialog(" 어플 종료 ", "종료 하시겠습니까?", ctx);
                    return false;
                }
                else {
                    if(backUrl.contains(getResources().getString(R.string.service_url)+"/check/main.html")) {
                        appView.loadUrl(getResources().getString(R.string.service_url)+"/main/main.html");
                    }
                    else {
                        WebBackForwardList history = appView.copyBackForwardList();
                        // The bridge is set for the previous history entry before goBack, because
                        // an interface change only applies from the next page load.
                        setScriptInterface(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl()); // 돌아갈 페이지에 맞춰 인터페이스 등록
                        appView.goBack();
                    }
                    return true;
                }
            } else {
                i77_lib.showExitDialog(" 어플 종료 ", "종료 하시겠습니까?", ctx);
                // Returns false without calling super after showing the dialog.
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onStop() {
        // Sets the shared stop flag in VariableHandler when the activity leaves the screen.
        VariableHandler.AppStop = true;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // mProgressHandler builds its dialogs and toasts on tmpActivity, so it is cleared here
        // when the activity is destroyed.
        VariableHandler.tmpActivity = null;
        super.onDestroy();
    }

    /*
    앨범 사진 선택 결과를 웹뷰 스크립트로 전달
     */
    public static void setResultList(String resultList2) {
        // The list is placed inside single quotes in a javascript: URL and is not escaped. The
        // call needs VariableHandler.tmpWebView, which onCreate sets only on its connected branch.
        resultList = resultList2;
        VariableHandler.tmpWebView.loadUrl("javascript:getPhotoAppListView('"+resultList+"')");
    }
    /*
   동영상 선택 결과를 웹뷰 스크립트로 전달
    */
    public static void setVideoResultList(String resultList) {

        Log.i("video result",resultList);
        // Same pattern as setResultList, calling the page's getMovieAppListView.
        resultVideoList = resultList;
        VariableHandler.tmpWebView.loadUrl("javascript:getMovieAppListView('"+resultVideoList+"')");
    }

    /**
     * Checks only the fixed package name below. A lookup failure counts as not installed.
     */
    private boolean isInstalledApp() {      ////카카오톡 설치유무 체크 함수
        String packageName = "com.kakao.talk";
        pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("download","838라인 카카오 오류");
            return false;
        }
        return true;
    }

    /**
     * Each call starts its own thread, so several downloads can run at once. They share the max
     * and mProgressDialog fields.
     */
    private void download(String url, String root){
        DownloadThread thread = new DownloadThread(url,root);
        thread.start();
    }

    /*
    첨부파일 다운로드 thread
     */
    public class DownloadThread extends Thread{

        private String url = "";
        private String targetPath = "";
        private int hasDownload = 0;
        private int len = -1;
        private byte[] buffer = new byte[4096];
        private int size = 0;
        private int rate = 0;

        /**
         * root is expected to end with a separator, because run joins it to the file name with no
         * separator of its own.
         */
        public DownloadThread(String url, String root) {
            this.url = url;
            this.targetPath = root;
        }

        /**
         * Builds the target path, refuses paths outside the folder, streams the body while posting
         * progress, scans the file into the media store, and then opens it with a viewer chosen by
         * its extension.
         */
        public void run(){
            URL urls = null;
            HttpURLConnection conn = null;
           // Takes the text after the last "/" and decodes it after joining. For example,
           // ".../Download/" plus "report%20A.pdf" gives ".../Download/report A.pdf". An encoded
           // slash or ".." only takes effect after decoding, which is why the folder check
           // follows.
           String targetFileName = targetPath+url.substring( url.lastIndexOf("/")+1 , url.length() ); // 업로드된 파일 명

            try {
                targetFileName = URLDecoder.decode(targetFileName,"UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            File saveFile = new File(targetFileName);

            // Stops before any file is created when the decoded name resolves outside targetPath.
            if (!isInsideFolder(targetPath, saveFile)) {
                Log.d("download", "다운로드 폴더 밖의 경로, targetFileName - " + targetFileName);
                return;
            }

            // Creates an empty file first. If that fails, the error is printed and the stream
            // below still tries to create the file.
            if(!saveFile.exists()){
                Log.d("download","883라인, 파일생성, targetFileName - "+targetFileName);
                try {
                    saveFile.createNewFile(); //파일생성

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                urls = new URL(url);

                conn = (HttpURLConnection) urls.openConnection();

                // Stored in the shared field before message 1, so the dialog the handler builds
                // starts with this maximum.
                max = conn.getContentLength();
                InputStream temp = conn.getInputStream();
                FileOutputStream saveImg = new FileOutputStream(targetFileName);


                int i = 0;
                int sum = 0;

                // Both messages go to the same handler in order, so the dialog exists before the
                // first progress message is handled.
                mProgressHandler.sendEmptyMessage(1);  // 프로세스 열기


                // Each read posts the running byte total. For example, with max 10000 and reads of
                // 4096, 4096 and 1808, the totals are 4096, 8192 and 10000, and the third
                // dismisses the dialog. If max is -1, the first total already reaches it.
                while((i = temp.read(buffer)) > 0){
                    saveImg.write(buffer,0,i);
                    sum = sum + i;
                    android.os.Message msg2 = android.os.Message.obtain(mProgressHandler, 0, sum);
                    msg2.sendToTarget();

                }

                saveImg.close(); temp.close(); conn.disconnect(); // 파일, 연결 닫기
                Log.i("url",targetFileName);

                // Announces the finished file so gallery and file apps list it.
                Uri uri = Uri.fromFile(saveFile);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(intent);

                // Extensions are tested with contains in a fixed order: hwp, txt, pdf, ppt, doc,
                // video, image. The first match decides the viewer. Each branch uses a
                // FileProvider URI from Android N on and a file URI before.
                if(targetFileName.contains(".hwp")){
                    // If the named viewer package is missing, the file is passed to
                    // mProgressHandler message 4, which offers to install it or to open the file
                    // anyway.
                    if (isInstalledApplication("kr.co.hancom.hancomviewer.androidmarket")) {
                        Intent newIntent = new Intent();
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        newIntent.setAction(android.content.Intent.ACTION_VIEW);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            newIntent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getResources().getString(R.string.app_package_name) + ".fileprovider", saveFile), "application/hwp");
                        } else {
                            newIntent.setDataAndType(Uri.fromFile(saveFile), "application/hwp");
                        }

                        startActivity(newIntent);
                    } else {
                        android.os.Message msg = android.os.Message.obtain(mProgressHandler, 4, saveFile);
                        msg.sendToTarget();
                    }
                }else if (targetFileName.contains(".txt")){
                    // If the named text-viewer package is missing, message 5 only offers its store
                    // page.
                    if (isInstalledApplication("com.ptculi.tekview")) {
                        Intent newIntent = new Intent();
                        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        newIntent.setAction(android.content.Intent.ACTION_VIEW);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            newIntent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getResources().getString(R.string.app_package_name)+".fileprovider", saveFile), "text/plain");
                        } else {
                            newIntent.setDataAndType(Uri.fromFile(saveFile), "text/plain");
                        }

                        startActivity(newIntent);
                    } else {
                        android.os.Message msg = android.os.Message.obtain(mProgressHandler, 5, saveFile);
                        msg.sendToTarget();
                    }
                }else if(targetFileName.contains(".pdf")){
                    // PDF, PowerPoint, Word, video and image files have no installed-app check.
                    // When no app can open them, the ActivityNotFoundException below shows the
                    // download-complete toast instead.
                    Intent newIntent = new Intent();
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.setAction(android.content.Intent.ACTION_VIEW);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        newIntent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getResources().getString(R.string.app_package_name) + ".fileprovider", saveFile), "application/pdf");
                    } else {
                        newIntent.setDataAndType(Uri.fromFile(saveFile), "application/pdf");
                    }
                    startActivity(newIntent);
                }else if(targetFileName.contains(".ppt") || targetFileName.contains(".pptx")){
                    Intent newIntent = new Intent();
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.setAction(android.content.Intent.ACTION_VIEW);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        newIntent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getResources().getString(R.string.app_package_name) + ".fileprovider", saveFile), "application/vnd.ms-powerpoint");
                    } else {
                        newIntent.setDataAndType(Uri.fromFile(saveFile), "application/vnd.ms-powerpoint");
                    }

                    startActivity(newIntent);
                }else if(targetFileName.contains(".doc")||targetFileName.contains(".docx")){
                    Intent newIntent = new Intent();
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.setAction(android.content.Intent.ACTION_VIEW);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        newIntent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getResources().getString(R.string.app_package_name) + ".fileprovider", saveFile), "application/msword");
                    } else {
                        newIntent.setDataAndType(Uri.fromFile(saveFile), "application/msword");
                    }

                    startActivity(newIntent);
                }else if(targetFileName.contains(".mp4")||targetFileName.contains(".3gp")
                        ||targetFileName.contains(".avi")
                        ||targetFileName.contains(".wmv")||targetFileName.contains(".flv")){
                    Intent newIntent = new Intent();
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.setAction(android.content.Intent.ACTION_VIEW);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Log.d("download","1003라인, 기본앱에 던질 uri, getUriForFile - "+FileProvider.getUriForFile(getApplicationContext(), getResources().getString(R.string.app_package_name)+".fileprovider", saveFile));
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        newIntent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getResources().getString(R.string.app_package_name)+".fileprovider", saveFile), "video/*");
                    }else{
                        newIntent.setDataAndType(Uri.fromFile(saveFile), "video/*");
                    }

                    startActivity(newIntent);

                }else if(targetFileName.contains(".jpg")||targetFileName.contains(".png")
                        ||targetFileName.contains(".bmp")
                        ||targetFileName.contains(".gif")){
                    Intent newIntent = new Intent();
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.setAction(android.content.Intent.ACTION_VIEW);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Log.d("download","1020라인, 기본앱에 던질 uri, getUriForFile - "+FileProvider.getUriForFile(getApplicationContext(), getResources().getString(R.string.app_package_name)+".fileprovider", saveFile));

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        newIntent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getResources().getString(R.string.app_package_name)+".fileprovider", saveFile), "image/*");
                    }else{
                        newIntent.setDataAndType(Uri.fromFile(saveFile), "image/*");
                    }

                    startActivity(newIntent);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) { // 파일을 열 앱이 없으면 다운로드 완료만 알린다
                // Only this case reports completion. IO and URL errors are printed only.
                mhandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * A "/" is added to both sides so the exact base counts and look-alike prefixes do not. With
     * service_url X, "X" and "X/page" match, but "Xtra/page" does not, because "Xtra/page/" does
     * not start with "X/".
     */
    private boolean isServicePage(String url) { // 서비스 주소 아래의 페이지인지
        return (url + "/").startsWith(getResources().getString(R.string.service_url) + "/");
    }

    /**
     * Exposes callAndroidScript only while a service page is the target, and removes it for any
     * other page.
     */
    private void setScriptInterface(String url) { // javascript interface 는 서비스 페이지에만 (다음에 열리는 페이지부터 적용)
        if (isServicePage(url)) {
            appView.addJavascriptInterface(sif, "callAndroidScript");
        } else {
            appView.removeJavascriptInterface("callAndroidScript");
        }
    }

    /**
     * Compares canonical paths, which resolve "..". A separator is added to the base so that a
     * sibling such as "Download2/a.pdf" does not pass as inside "Download". If resolving a path
     * fails, the file counts as outside.
     */
    private boolean isInsideFolder(String folder, File file) {
        try {
            String base = new File(folder).getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Created on the main thread like mhandler, so each case runs on the UI thread. Message 1
     * creates the dialog, 0 updates or dismisses it, 2 and 3 show toasts, and 4 and 5 offer viewer
     * installs for the files passed in obj.
     */
    Handler mProgressHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            // 다운로드 진행상태 표시
            if (msg.what == 0) {

                // obj carries the running total as an Integer. Reaching max dismisses the dialog.
                if ((Integer) msg.obj >= max) {
                    mProgressDialog.dismiss(); // 메시지 멈추기
                } else {
                    mProgressDialog.setProgress((Integer) msg.obj); // 진행~
                }
            } else if (msg.what == 1) {
                // A new dialog is built for each download on the activity stored in
                // VariableHandler, sized by the max that DownloadThread just wrote.
                mProgressDialog = new ProgressDialog(VariableHandler.tmpActivity,R.style.dialog1);
                mProgressDialog.setTitle("Loading ...");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setProgress(0);
                mProgressDialog.setMax(max);
                mProgressDialog.show();

            } else if (msg.what == 2) {
                Toast.makeText(VariableHandler.tmpActivity, "이미지 다운로드가 완료되었습니다.", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 3) {
               Toast.makeText(VariableHandler.tmpActivity, "이미 다운로드 받은 파일입니다.", Toast.LENGTH_SHORT).show();
            } else if(msg.what == 4) {
                // No opens the downloaded file with the hwp MIME type anyway, letting the system
                // pick any app that handles that type.
                final File file = (File)msg.obj;
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("한글뷰어를 설치 하시겠습니까?")
                        .setPositiveButton("네", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("market://details?id=kr.co.hancom.hancomviewer.androidmarket");
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            }
                        })
                        .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent Intent = new Intent();
                                Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Intent.setAction(android.content.Intent.ACTION_VIEW);
                                Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Intent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getResources().getString(R.string.app_package_name) + ".fileprovider", file), "application/hwp");
                                } else {
                                    Intent.setDataAndType(Uri.fromFile(file), "application/hwp");
                                }

                                startActivity(Intent);
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }else if(msg.what==5){
                // No only closes the dialog, and the file is left unopened.
                final File file = (File)msg.obj;
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                alertDialog.setTitle("텍뷰를 설치 하시겠습니까?")
                        .setPositiveButton("네", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("market://details?id=com.ptculi.tekview");
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(it);
                            }
                        })
                        .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                AlertDialog alertDialog2 = alertDialog.create();
                alertDialog2.show();
            }
        };
    };

    /**
     * Returns true when the package manager can find the package and false when the lookup throws
     * NameNotFoundException.
     */
    private boolean isInstalledApplication(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("download","1157라인 앱 정보 가져오는 부분 오류");
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
