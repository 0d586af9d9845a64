package kr.bridera.bptuapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 공통 라이브러리 (lib.jar): 배지, 네트워크 확인, 종료 팝업
 */
public class i77_lib {

	// 배지 갯수 저장 (reset: 0, 아니면 하나 더) 후 런처에 알림
	public static void update_badge(Context ctx, boolean reset) {
		SharedPreferences pref = ctx.getSharedPreferences("tkdsetting", Context.MODE_PRIVATE);
		int count = reset ? 0 : pref.getInt("badge_count", 0) + 1;
		pref.edit().putInt("badge_count", count).commit();

		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", ctx.getPackageName());
		intent.putExtra("badge_count_class_name", IntroActivity.class.getName());
		ctx.sendBroadcast(intent);
	}

	// 네트워크가 연결되어 있으면 1, 아니면 0
	public static int getWifiIpAsInt(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnected()) ? 1 : 0;
	}

	// 종료 여부를 묻고 yes 면 화면 종료
	public static void showExitDialog(String title, String message, final Context ctx) {
		new AlertDialog.Builder(ctx).setTitle(title)
				.setMessage(message)
				.setPositiveButton("yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((Activity) ctx).finish();
					}
				}).setNegativeButton("no", null).show();
	}

	// 통신 오류 (1: 메인화면의 통신연결오류 팝업)
	public static void net_error(Context ctx, int type) {
		if (type == 1 && ctx instanceof MainActivity) {
			((MainActivity) ctx).ad.show();
		}
	}
}
