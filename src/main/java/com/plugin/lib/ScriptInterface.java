/*
 * Bridges page script and the app: methods marked @JavascriptInterface can be called from script,
 * and the unannotated ones are called from Java. Nearly all state sits in static fields, so
 * constructing any instance replaces the shared context, and all instances read and write the same
 * values. Setters called from script store values that Java code later reads through static
 * getters. Other calls open an SMS composer, save login and shop settings in SharedPreferences, or
 * report a position as JSON. Several methods go through VariableHandler.tmpActivity, which must be
 * set before they are called.
 */
package com.plugin.lib;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.webkit.JavascriptInterface;

import androidx.core.app.ActivityCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kr.bridera.bptuapp.VariableHandler;

import org.json.JSONObject;

public class ScriptInterface {
	/**
	 * Shared by all instances. The Context from the most recently constructed instance is the one
	 * getMyPosition uses for the location service and the permission check.
	 */
	private static Context context;
	public static String url = "";
	public static String paramUrl = "",mapLocation = "";
	public static String result = "";
	public static String backflag ="0";
	public static String macAddr ="";
	public static String email = "";
	public static String phoneNumber = "";
	public static String smsNumber = ""; // 받는 전화번호

	public static String toMail = "";
	public static String regId = "";
	private static int jscount,moviecount,mappush;
	private static String savedir,childName,childRegid,parentRegid;
	private static double myLatitude,myLongitude;
	private static String smsPhone;

	public ScriptInterface(Context c) {
		context = c;
	}

	public static int getJscount() {
	 	return jscount;
	 }

	 @JavascriptInterface
	 public void setJscount(int jscount) {
		 // Although written through this, jscount is static, so the value is what every caller of
		 // getJscount sees.
		 this.jscount = jscount;
		 
	 }
	 
	 public static int getMoviecount() {
		 	return moviecount;
	 }

	 @JavascriptInterface
	 public void setMoviecount(int moviecount) {
		 this.moviecount = moviecount;
	 }
	 
	 public static String getSavedir() {
		 	return savedir;
	 }

	 @JavascriptInterface
	 public void setSavedir(String savedir) {
		 this.savedir = savedir;
	 }
	 
	 //맵의 코드 넘어오나 체크
	 public static int getMapPush() {
		 	return mappush;
	 }

	 @JavascriptInterface
	 public void setMapPush(int mappush) {
		 this.mappush = mappush;

	 }
	 //맵의 코드 넘어오나 체크
	public static String getChildName() {
		return childName;
	}

	@JavascriptInterface
	public void setChildName(String childName) {
		this.childName = childName;
	}

	public static String getChildRegid() {
		return childRegid;
	}

	@JavascriptInterface
	public void setChildRegid(String childRegid) {
		this.childRegid = childRegid;
	}

	public static String getParentRegid() {
		return parentRegid;
	}

	@JavascriptInterface
	public void setParentRegid(String parentRegid) {
		this.parentRegid = parentRegid;
	}
	public static String getSmsPhone() { return smsPhone; }

	@JavascriptInterface
	public void setSmsPhone(String smsPhone) {
		// The number is stored first because the URI below is built from the static field, not
		// from the parameter.
		this.smsPhone = smsPhone;
		System.out.println("Javascript getSmsPhone ============= " + smsPhone);
		// ACTION_SENDTO with the smsto: scheme opens a messaging app addressed to the number, and
		// the empty sms_body leaves the text blank. Starting the intent through
		// VariableHandler.tmpActivity requires that field to be non-null when script calls this.
		Uri smsUri = Uri.parse("smsto:"+ ScriptInterface.smsPhone);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
		intent.putExtra("sms_body","");
		VariableHandler.tmpActivity.startActivity(intent);
	}

	//regId javascrip로 넘겨주는것
	 @JavascriptInterface
	 public static String getRegId() {
		 // Returns whatever Java code last put in the public static regId, or the empty string if
		 // nothing has.
		 System.out.println("Javascript regId ============= " + regId);
		 return regId;
	}

	public void setMacAddr(Activity activity) { //mac주소
		// Reads the Wi-Fi adapter address through the application context and keeps it in the
		// static macAddr for other code to read.
		WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		String address = info.getMacAddress();
		macAddr = address;
 }

	public void setGmail(Context ctx){ //이메일 주소 가져오기
		// Scans every device account and keeps the first one whose name matches an email address
		// and whose type is com.google. If none qualifies, email keeps its previous value, which
		// starts empty.
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(ctx).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String possibleEmail = account.name;
				String type = account.type;
				System.out.println("xxxxxxx "+possibleEmail+" ggggggggg"+account.toString());
				if (type.equals("com.google")) {
					email = possibleEmail;
					break;
				}
			}
		}
	}

	@JavascriptInterface
	public String getGmail(){
		return email;
	}

	public void setPhoneNumber(String number){
		phoneNumber = number;
	}

	@JavascriptInterface
	public static String getPhoneNumber(){
		return phoneNumber;
	}

	@JavascriptInterface
	public void setUserInfo(String userId, String userPw, String saveUserIDFlag, String keepLoginFlag) {
		// All four values are saved as strings in the tkdsetting preferences. commit() writes
		// synchronously, so a read right after this call sees them.
		SharedPreferences pref = VariableHandler.tmpActivity.getSharedPreferences("tkdsetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = pref.edit();
		edt.putString("userid", userId);
		edt.putString("userpw", userPw);
		edt.putString("saveuseridflag", saveUserIDFlag);
		edt.putString("keeploginflag", keepLoginFlag);
		edt.commit();
	}

	@JavascriptInterface
	public void setUserLogout(String keepLoginFlag) {
		SharedPreferences pref = VariableHandler.tmpActivity.getSharedPreferences("tkdsetting", Context.MODE_PRIVATE);
		SharedPreferences.Editor edt = pref.edit();
		// Only the keep-login flag changes here; the stored id, password and save-id flag stay as
		// they were.
		edt.putString("keeploginflag", keepLoginFlag);
		edt.commit();
	}


	public static String getAddress(Context mcontext,double lat, double lng) {
		// Korean fallback text, returned when no address comes back or the geocoder throws.
		String nowAddr ="현재 위치를 확인 할 수 없습니다.";
		// Locale.KOREA asks the geocoder for address lines in Korean.
		Geocoder geocoder = new Geocoder(mcontext, Locale.KOREA);
		List<Address> address;
		try {
			//세번째 파라미터는 좌표에 대해 주소를 리턴 받는 갯수로
			//한좌표에 대해 두개이상의 이름이 존재할경우 여러개를 받을 수 있음.
			address = geocoder.getFromLocation(lat, lng, 1);
			// 설정한 데이터로 주소가 리턴된 데이터가 있으면
			if (address != null && address.size() > 0) {
				// 주소
				nowAddr = address.get(0).getAddressLine(0).toString();

			}
		} catch (IOException e) {
			// An IOException leaves the fallback text as the result.
			e.printStackTrace();
		}
		return nowAddr;
	}
	/**
	 * One listener serves both providers in getMyPosition. Each fix overwrites the shared latitude
	 * and longitude, so whichever fix arrives last wins. The other callbacks exist only because
	 * the interface requires them, and they do nothing.
	 */
	final static LocationListener gpsLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			myLatitude = location.getLatitude();
			myLongitude = location.getLongitude();
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		public void onProviderEnabled(String provider) {
		}
		public void onProviderDisabled(String provider) {
		}
	};


	 /**
	  * Returns "0" when fine location permission is missing; otherwise it returns a JSON string
	  * with my_lat and my_lon. The single updates arrive asynchronously, so this call reports the
	  * newer of the last-known GPS and network fixes. When neither fix exists, it reports the
	  * previously stored coordinates, which are 0.0 before any fix.
	  */
	 @JavascriptInterface
	 public static String getMyPosition() {
		JSONObject obj = new JSONObject();
		LocationManager mlocManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=       				PackageManager.PERMISSION_GRANTED) {
				return "0";
		}else{
			mlocManager.requestSingleUpdate(LocationManager.GPS_PROVIDER,gpsLocationListener,null); // 한번 받으면 해제
			mlocManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,gpsLocationListener,null);
			Location gps = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); // 아직 받기 전이면 마지막으로 알려진 위치
			Location net = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// Picks the network fix when GPS has none or when the network fix has the later
			// timestamp. For example, gps at time 1000 with net at 2000 gives net, and gps at 2000
			// with net null gives gps.
			Location last = (gps == null || (net != null && net.getTime() > gps.getTime())) ? net : gps;
			if (last != null) gpsLocationListener.onLocationChanged(last);

			try {
				obj.put("my_lat", myLatitude);
				obj.put("my_lon", myLongitude);
			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				// Because the return is in finally, the JSON built so far is returned even if a
				// put throws.
				return obj.toString();
			}
		}
	}

	@JavascriptInterface
	public void setShopUid(String shop_id) {
			Log.d("test","setShopUid 호출 - shop_id "+shop_id);
			// The shop id lives in the bptuapp preferences file, separate from the tkdsetting file
			// that holds the login values.
			SharedPreferences sharedPreferences = VariableHandler.tmpActivity.getSharedPreferences("bptuapp", Context.MODE_PRIVATE);
			SharedPreferences.Editor edt = sharedPreferences.edit();
			edt.putString("shop_id", shop_id);
			edt.commit();
		}

	@JavascriptInterface
	public String getShopUid(){
			SharedPreferences sharedPreferences = VariableHandler.tmpActivity.getSharedPreferences("bptuapp", Context.MODE_PRIVATE);
			// Returns "0" when no shop id has been stored yet.
			String shopId = sharedPreferences.getString("shop_id", "0");
			return shopId;
		}
}
