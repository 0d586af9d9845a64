/*
 * Handles each incoming push data map in one of two ways. A talk_refresh event, while
 * VariableHandler holds an open main screen, stores the room and starts MainActivity again.
 * Anything else opens AlimActivity with the message and url. Both paths start activities from a
 * service, which is why each intent gets the new-task flag.
 */
package com.google.android.fcm;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import kr.bridera.bptuapp.AlimActivity;
import kr.bridera.bptuapp.MainActivity;
import kr.bridera.bptuapp.VariableHandler;

/**
 * 푸시 수신: 산책톡 새로고침, 또는 알림 팝업
 */
public class FireBaseMessagingService extends FirebaseMessagingService {
	// 알림 번호 (AlimActivity)
	public static int count = 0;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Map<String, String> data = remoteMessage.getData();
		Log.d("test", "push : " + data);

		// A talk_refresh that arrives while no main screen is registered falls through to the
		// popup below.
		if ("talk_refresh".equals(data.get("event")) && VariableHandler.tmpActivity != null) {
			// 메인화면이 열려 있으면 산책톡 새로고침
			VariableHandler.room_uid = data.get("room_uid");
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("event", "talk_refresh");
			startActivity(intent);
			// The registered screen is finished only after the replacement has been started.
			VariableHandler.tmpActivity.finish();
			return;
		}

		// 알림 팝업
		String msg = data.get("msg") == null ? "" : data.get("msg");
		try {
			msg = URLEncoder.encode(msg, "EUC_KR"); // AlimActivity 에서 decode
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, AlimActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("msg", msg);
		intent.putExtra("url", data.get("url"));
		startActivity(intent);
	}
}
