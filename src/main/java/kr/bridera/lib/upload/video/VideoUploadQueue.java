/*
 * Reuses UploadQueue's flow with a single file taken from the videoName extra. It posts to the
 * video upload path and hands the answer to the video result setter.
 */
package kr.bridera.lib.upload.video;

import kr.bridera.bptuapp.MainActivity;
import kr.bridera.bptuapp.R;
import kr.bridera.lib.upload.photo.UploadQueue;

/**
 * 동영상 업로드: "videoName" 의 파일 하나를 올리고 답을 웹뷰에 넘긴다
 */
public class VideoUploadQueue extends UploadQueue {

	@Override
	protected String[] files() {
		return new String[] { getIntent().getStringExtra("videoName") };
	}

	@Override
	protected int uploadUrl() {
		return R.string.video_upload_url;
	}

	@Override
	protected void done(String resultList) {
		MainActivity.setVideoResultList(resultList);
	}
}
