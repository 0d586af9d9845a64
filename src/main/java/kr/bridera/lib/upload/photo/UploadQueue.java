/*
 * Uploads files one by one on a background thread while a non-cancelable progress dialog counts
 * them, then passes the joined server answers to done and closes. Subclasses change what is sent
 * by overriding files, uploadUrl and done. onCreate appends the uploadUrl string to service_url to
 * form the target.
 */
package kr.bridera.lib.upload.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.plugin.lib.ScriptInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import kr.bridera.bptuapp.MainActivity;
import kr.bridera.bptuapp.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 사진 업로드: "Ids" 의 파일들을 서비스에 올리고, 답을 "," 로 이어 웹뷰에 넘긴다
 */
public class UploadQueue extends Activity {
	private ProgressDialog progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		upload(files(), getString(R.string.service_url) + getString(uploadUrl()));
	}

	// 올릴 파일 경로들
	protected String[] files() {
		return getIntent().getStringArrayExtra("Ids");
	}

	protected int uploadUrl() {
		return R.string.photo_upload_url;
	}

	private void upload(final String[] paths, final String url) {
		progress = new ProgressDialog(this, R.style.dialog1);
		progress.setMessage("업로드중");
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The bar's maximum is the file count. Each file adds one whether it succeeded or not, so
		// the bar reaches its maximum once the loop ends.
		progress.setMax(paths.length);
		progress.setCancelable(false);
		progress.show();

		new Thread() {
			public void run() {
				final ArrayList<String> answers = new ArrayList<String>();
				for (String path : paths) {
					try {
						answers.add(post(url, path));
					} catch (Exception e) {
						Log.d("test", "업로드 실패 : " + path + " / " + e.getMessage());
					}
					progress.incrementProgressBy(1);
				}
				// The toast, the dialog and the finish call go back to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						// Example: with three files where the second fails, answers has size 2,
						// the failure toast shows, and done receives "a,c" for answers a and c. If
						// every file fails, done receives an empty string.
						if (answers.size() < paths.length) {
							Toast.makeText(getApplicationContext(), "업로드에 실패했습니다. 다시 시도해주세요", Toast.LENGTH_LONG).show();
						}
						progress.dismiss();
						done(TextUtils.join(",", answers));
						finish();
					}
				});
			}
		}.start();
	}

	// 업로드 결과를 웹뷰 스크립트로 전달
	protected void done(String resultList) {
		MainActivity.setResultList(resultList);
	}

	// multipart/form-data POST: savedir 와 파일, 서비스의 답을 돌려준다
	private String post(String url, String path) throws IOException {
		HttpClient client = new DefaultHttpClient();
		HttpPost request = new HttpPost(url);
		// A null savedir is sent as an empty text field.
		String savedir = ScriptInterface.getSavedir() == null ? "" : ScriptInterface.getSavedir();
		request.setEntity(MultipartEntityBuilder.create()
				.addTextBody("savedir", savedir, ContentType.create("text/plain", "UTF-8"))
				.addBinaryBody("uploadfile", new File(path))
				.build());
		HttpResponse response = client.execute(request);
		// The body is read and trimmed before the status is checked. Any status other than 200
		// becomes an IOException, which the upload loop counts as a failure.
		String answer = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
		}
		return answer;
	}
}
