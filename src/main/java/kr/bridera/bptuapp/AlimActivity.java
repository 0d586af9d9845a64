/*
 * Shows an incoming alert as a popup that can appear over the lock screen and wake the display,
 * and posts a matching status-bar notification. onCreate takes the message and the target URL from
 * the intent extras and URL-decodes the message as EUC-KR. It caches the message in
 * VariableHandler.msgStr, or reuses the cached text when the intent carries no extras. The view
 * button opens MainActivity with the URL, and the close button only dismisses. Both buttons clear
 * VariableHandler.AppLive and cancel the notification this popup posted, found by notiId.
 */
package kr.bridera.bptuapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.google.android.fcm.FireBaseMessagingService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AlimActivity extends Activity{

	public static final String ME= "bptuapp";
	private TextView tv;
	private TextView time;
	private String loadUrl = "";
	/**
	 * Set inside sendNotification from FireBaseMessagingService.count, then used by both buttons
	 * to cancel exactly this notification.
	 */
	private int notiId; // 이 팝업이 띄운 Notification 번호

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		//배지
		i77_lib.update_badge(this, false);
		// Lets the popup show above the keyguard, turn the screen on and keep it on while it is
		// displayed.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		String data_temp = "";
		if (data.getExtras() != null ) {
			if (data.getExtras().getString("msg")!=null)
			{
				data_temp = data.getExtras().getString("msg");
				try {
					// Only UnsupportedEncodingException is caught; if it occurs, the raw undecoded
					// msg is kept.
					data_temp = URLDecoder.decode(data_temp, "EUC_KR");
					Log.d("test","msg : " + data_temp);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (data.getExtras().getString("url")!=null)
			{
				loadUrl = data.getExtras().getString("url");
			}
			Log.d("test","loadUrl : " + loadUrl);
			// When the extras exist but hold no msg, data_temp is still empty here, and that empty
			// string replaces the cached message.
			VariableHandler.msgStr = data_temp;
		} else {
			// With no extras, as when the notification posted below reopens this activity, the
			// last cached message is shown again.
			data_temp = VariableHandler.msgStr;
		}
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alim);
		Date currentTime = new Date();

		// 현재 날짜, 시간
		String dateformat = "yyyy-MM-dd HH:mm";
		// The time shown is when the popup opened, not when the message was sent.
		SimpleDateFormat datefm = new SimpleDateFormat(dateformat);
		String formattedTime = datefm.format(currentTime);

		tv = findViewById(R.id.msgView);
		tv.setText(data_temp);
		time = findViewById(R.id.msgTime);
		time.setText(formattedTime);
		String mTitle = getResources().getString(R.string.title_activity_main);

		String msgText = "새로운 알림이 있습니다.";

		// The notification carries the app title and fixed text, not the message itself.
		sendNotification(mTitle, msgText);
		
		// 앱 라이브상태
		VariableHandler.AppLive = true;
		
		// 버튼 Listener
		addListenerOnButton();
	}

	/**
	 * Wires the two image buttons from activity_alim. It must run after setContentView, because
	 * findViewById finds nothing before the layout is set.
	 */
	public void addListenerOnButton()
	{
			//1:보기 버튼
			ImageButton btn_view = findViewById(R.id.btn_view);
			//2:닫기 버튼
			ImageButton btn_close = findViewById(R.id.btn_close);
		
			btn_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
					//해당 내용 보기
					// 앱 라이브상태 여부
					VariableHandler.AppLive = false;

					// 메인창이 띄워져 있는 경우 refresh
					if (VariableHandler.tmpActivity == null) {
						// 현재 실행되는 앱이 없으니 새로 실행해야한다.
						Intent data = new Intent(AlimActivity.this, MainActivity.class);
						data.putExtra("url",loadUrl);
						// Both branches pass autoLogin "no". loadUrl is empty when the intent
						// carried no url.
						data.putExtra("autoLogin","no");
						startActivity(data);
					}else{
						Intent data = new Intent(AlimActivity.this, MainActivity.class);
						data.putExtra("url",loadUrl);
						data.putExtra("autoLogin","no");
						startActivity(data);
						// Replaces the running main screen: a fresh MainActivity is started with
						// the URL, then the old one held in VariableHandler.tmpActivity is
						// finished.
						VariableHandler.tmpActivity.finish();
					}
					
					// Notification 제거
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(notiId);
				
					// activity 종료
					finish();
			}
		});

		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 앱 라이브상태 여부
				VariableHandler.AppLive = false;

					// Notification 제거
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(notiId);
					
					// activity 종료
					finish();
					onBackPressed();
			}
	});
	}
	
	/**
	 * Posts a notification whose tap starts this activity with no extras, so the cached
	 * VariableHandler.msgStr is what appears. The id is the shared FireBaseMessagingService.count
	 * read before it is incremented, and notiId keeps it for the buttons.
	 */
	private void sendNotification(String msgTitle, String msgText) {
		Intent intent = new Intent(this, AlimActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(AlimActivity.this)
				.setSmallIcon(R.drawable.push_icon)
				.setTicker(msgText)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(msgTitle)
				.setContentText(msgText)
				.setAutoCancel(true)
				.setContentIntent(pIntent);

		// Oreo 버전(26) 이상부터 채널을 생성해야 함
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		String channel = "bptuapp";
		String channel_nm = "PUSH알림 설정";

		// From Android 8 on, sound and vibration follow the channel, so the tkdsetting flags below
		// apply only to older versions. Re-creating a channel with the same id does not reset the
		// user's settings for that channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel notichannel = new NotificationChannel(channel, channel_nm, NotificationManager.IMPORTANCE_HIGH);
			notichannel.enableLights(true);
			notichannel.enableVibration(true);

			builder.setChannelId(channel);

			// 채널을 NotificationManager 에 등록
			notificationManager.createNotificationChannel(notichannel);

		} else {
			// Below Android 8, the tkdsetting flags choose the defaults, and an absent flag counts
			// as "1". Sound 1 with vibration 0 gives sound only, 0 with 1 gives vibration only,
			// and 1 with 1 gives both. 0 with 0 matches no branch and sets no defaults.
			if ((getSharedPreferences("tkdsetting",MODE_PRIVATE).getString("sound_onoff","1").equals("1")) && (getSharedPreferences("tkdsetting",MODE_PRIVATE).getString("vibration_onoff","1").equals("0"))) {
				builder.setDefaults(Notification.DEFAULT_SOUND);
			} else if ((getSharedPreferences("tkdsetting",MODE_PRIVATE).getString("sound_onoff","1").equals("0")) && (getSharedPreferences("tkdsetting",MODE_PRIVATE).getString("vibration_onoff","1").equals("1"))) {
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
			} else if ((getSharedPreferences("tkdsetting",MODE_PRIVATE).getString("sound_onoff","1").equals("1")) && (getSharedPreferences("tkdsetting",MODE_PRIVATE).getString("vibration_onoff","1").equals("1"))) {
				builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			}
		}
		// Unique한 값으로 주지 않으면 기존 Notification 을 덮어씀.
		notificationManager.notify(notiId = FireBaseMessagingService.count++, builder.build());
	}

}
