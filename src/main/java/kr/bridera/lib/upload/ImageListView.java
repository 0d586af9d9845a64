/*
 * Lists the image paths the media store returns, newest first, as file names in a multi-choice
 * grid. On upload it sends the checked paths to UploadQueue. paths and the adapter's names are
 * filled in the same loop, so grid position i always maps to paths.get(i).
 */
package kr.bridera.lib.upload;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import kr.bridera.bptuapp.R;
import kr.bridera.lib.upload.photo.UploadQueue;

/**
 * 갤러리 이미지 목록: 체크한 파일들을 UploadQueue 로 올린다
 */
public class ImageListView extends Activity {
	private ArrayList<String> paths = new ArrayList<String>();
	private GridView grid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_list);

		// 기기의 갤러리 이미지 (MediaStore)
		ArrayList<String> names = new ArrayList<String>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves both lists empty and the grid blank.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				paths.add(path);
				names.add(new File(path).getName());
			}
			cursor.close();
		}
		grid = findViewById(R.id.image_grid);
		grid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));

		Button upload = findViewById(R.id.btn_upload);
		upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> checked = new ArrayList<String>();
				SparseBooleanArray positions = grid.getCheckedItemPositions();
				// Positions come from the grid's checked array. A null array or no checked item
				// ends in the toast, and nothing is started.
				for (int i = 0; i < paths.size(); i++) {
					if (positions != null && positions.get(i)) {
						checked.add(paths.get(i));
					}
				}
				if (checked.isEmpty()) {
					Toast.makeText(ImageListView.this, "사진을 선택해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(ImageListView.this, UploadQueue.class);
				// The checked paths travel as a String[] under Ids, the key that UploadQueue.files
				// reads.
				intent.putExtra("Ids", checked.toArray(new String[checked.size()]));
				startActivity(intent);
				// Finishing here means back from the upload screen does not return to this list.
				finish();
			}
		});
	}
}
