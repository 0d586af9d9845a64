/*
 * Binds two checkboxes to the tkdsetting preferences, so each box shows and stores its own on/off
 * flag as a string.
 */
package kr.bridera.bptuapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * 알림 설정 (Android O 미만): 소리, 진동 on/off 를 tkdsetting 에 "1"/"0" 으로 저장
 */
public class SettingActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		bind(R.id.sound_onoff, "sound_onoff");
		bind(R.id.vibration_onoff, "vibration_onoff");
	}

	private void bind(int id, final String key) {
		final SharedPreferences pref = getSharedPreferences("tkdsetting", MODE_PRIVATE);
		CheckBox box = findViewById(id);
		// A key that was never written reads as "1", so both options start checked on first run.
		box.setChecked(pref.getString(key, "1").equals("1"));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously before returning, and each toggle rewrites only its
				// own key.
				pref.edit().putString(key, isChecked ? "1" : "0").commit();
			}
		});
	}
}
