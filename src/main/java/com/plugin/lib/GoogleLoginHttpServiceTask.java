/*
 * Sends three values as a UTF-8 form body in an HTTP POST to a URL, off the main thread, then logs
 * the trimmed reply. doInBackground expects its params in a fixed order: the URL, then fcmToken,
 * googleEmail and googleName. onPostExecute receives whatever doInBackground returned, which is
 * null if the request failed.
 */
package com.plugin.lib;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class GoogleLoginHttpServiceTask extends AsyncTask<String, Void, String> {
    /**
     * Holds the trimmed response body. It stays null when the request fails before the body is
     * read, and that null is what doInBackground returns and onPostExecute logs.
     */
    private String result;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        HttpPost request = null;

        HttpClient client = new DefaultHttpClient();
        try {
            // params needs at least four entries. Fewer throws ArrayIndexOutOfBoundsException,
            // which the catch below absorbs, so the task yields null.
            request = new HttpPost(params[0]);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("fcmToken", params[1]));
            nameValuePairs.add(new BasicNameValuePair("googleEmail", params[2]));
            nameValuePairs.add(new BasicNameValuePair("googleName", params[3]));

            request.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            result = EntityUtils.toString(entity).trim();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs on success and on failure alike, so the client's connections are released
            // before the method returns.
            client.getConnectionManager().shutdown(); // 연결 닫기
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            Log.d("test","GoogleLoginHttpServiceTask - onPostExecute : "+result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
