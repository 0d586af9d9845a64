package kr.bridera.bptuapp;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import java.util.ArrayList;

/**
 * 화면, 푸시, 스크립트 인터페이스가 함께 쓰는 상태값
 */
public class VariableHandler {
	public static String msgStr = "";          // 마지막 푸시 메시지
	public static boolean AppLive = false;     // 알림 팝업이 떠 있는지
	public static boolean AppStop = false;     // 메인화면이 멈췄는지
	public static Activity tmpActivity = null; // 열려 있는 메인화면
	public static Context tmpContext = null;
	public static WebView tmpWebView = null;
	public static String nowUrl = "";          // 현재페이지 원본 url
	public static String room_uid = "";        // 산책톡 방 번호

	// 자녀설정문자전송 목록 (DBManager)
	public static ArrayList<String> smschil_dblist = new ArrayList<String>();
	public static ArrayList<String> phoneNumber_dblist = new ArrayList<String>();
	public static ArrayList<String> smshisNum_dblist = new ArrayList<String>();
}
