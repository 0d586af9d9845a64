/*
 * Acts as the launcher step: it opens MainActivity with an empty url and autoLogin set to yes,
 * then finishes so back does not return here.
 */
package kr.bridera.bptuapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 런처 화면: 자동로그인으로 메인화면을 연다
 */
public class IntroActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("url", "");
		intent.putExtra("autoLogin", "yes");
		startActivity(intent);
		finish();
	}
}
