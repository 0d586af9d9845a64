/*
 * Runs on its own thread, fetches the newest version name as plain text from the service URL and
 * compares it with the installed versionName. When the first line differs after trimming, it posts
 * an update dialog through the Handler created in the constructor. new Handler() needs a Looper,
 * so the constructor must run on a thread that has one, typically the UI thread where the dialog
 * belongs. A non-200 response, an empty body or any exception ends the check without a dialog.
 */
package com.solvefen.check;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.bridera.bptuapp.R;

public class UpdateCheck extends Thread {
	// 제자리에서 다시 돌아오는 핸들러
	Handler han; 
	Context ctx;
	public UpdateCheck(Context ctx) {
		this.ctx = ctx;
		han = new Handler();
	}
	
	@Override
	public void run() {
		try {
			// 서비스의 최신 버전명 (plain text)
			URL url = new URL(ctx.getString(R.string.service_url) + ctx.getString(R.string.update_check_url));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connecting and reading are each capped at 5 seconds, so a stalled server ends the
			// thread with an exception instead of leaving it waiting.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String newest = br.readLine();
			br.close();
			conn.disconnect();
			String installed = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			// Any difference counts, not only a newer version: a server answer of "1.2.0" against
			// an installed "1.3.0" still shows the dialog.
			if (newest != null && !newest.trim().equals(installed)) {
				han.post(new Runnable() {
					public void run() {
						updateDialog();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace(); // 네트워크 오류: 그대로 둔다
		}
	}

	// 업데이트 팝업: 네 -> 마켓
	private void updateDialog() {
		new AlertDialog.Builder(ctx).setTitle("업데이트")
				.setMessage("새로운 버전이 있습니다. 업데이트 하시겠습니까?")
				.setPositiveButton("네", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the store details page for this app's own package name through the
						// market: scheme.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ctx.getPackageName()));
						ctx.startActivity(intent);
					}
				})
				.setNegativeButton("아니오", null).create().show();
	}
		
	}
