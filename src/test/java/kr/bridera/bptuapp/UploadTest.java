/*
 * Tests the photo and video upload flows from the web page's link to the answer given back to it.
 * Gallery serves as the MediaStore, and a LocalServer answers the upload endpoints and records
 * each request body. A test follows one of the app's special links, which starts the gallery list,
 * the camera or the video picker. The result of that step starts an UploadQueue activity, and
 * upload() runs it and waits until the main WebView loads a "javascript:" URL carrying the
 * server's answers. The ScriptInterface the app registers on the WebView is used to set the save
 * folder and the video count, as a page would.
 */
package kr.bridera.bptuapp;

import static kr.bridera.bptuapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.plugin.lib.ScriptInterface;

import kr.bridera.lib.upload.ImageListView;
import kr.bridera.lib.upload.photo.UploadQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    static final String HOME = "http://localhost:8080";
    /**
     * A new server for each test, stopped in tearDown; its bodies list holds every request it
     * received.
     */
    LocalServer server;
    MainActivity main;
    /**
     * The object the app registered on the WebView as "callAndroidScript".
     */
    ScriptInterface js;

    /** The device's MediaStore: one row a file, with the columns asked for. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that the provider Robolectric creates and the test share one list; setUp
         * clears it.
         */
        static final List<String> files = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                Object[] row = new Object[projection.length];
                // The "_id" column gets the 1-based row number and every other column gets the
                // file path. With files [a, b] and projection {"_id", "_data"} the rows are (1, a)
                // and (2, b). Selection and order are ignored, so any query returns every file.
                for (int c = 0; c < row.length; c++) row[c] = projection[c].equals("_id") ? (Object) (i + 1) : files.get(i);
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Registered before launch() so the app's MediaStore queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Gallery.files.clear();
        main = launch();
        js = (ScriptInterface) shadowOf(web(main)).getJavascriptInterface("callAndroidScript");
        // The "board" folder later shows up in each upload body (see galleryUploadsCheckedPhotos).
        js.setSavedir("board");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String file(String name) throws Exception {
        // Each file holds its own name as bytes, so every file is non-empty and differs from the
        // others.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.getBytes());
        return file.getPath();
    }

    /** The queue that the intent names runs, and hands its answers to the page. */
    @SuppressWarnings("unchecked")
    private void upload(Intent queue) throws Exception {
        // The activity class comes from the intent's component, so the same helper runs whatever
        // queue class the app chose. The cast is unchecked.
        Robolectric.buildActivity((Class<UploadQueue>) Class.forName(queue.getComponent().getClassName()), queue).setup();
        // waitFor checks up to 500 times, 20 ms apart (about 10 s), idling the main looper each
        // time, so answers posted from the upload threads can arrive.
        waitFor(() -> lastUrl(main).startsWith("javascript:"));
    }

    @Test
    public void galleryUploadsCheckedPhotos() throws Exception {
        server.answer("/upload/photo_upload.php", 200, "saved");
        Gallery.files.add(file("a.jpg"));
        Gallery.files.add(file("b.jpg"));
        Gallery.files.add(file("c.jpg"));
        // true means the app handles this link itself instead of letting the WebView load it.
        assertTrue(follow(main, HOME + "/photo_write_blank"));
        ImageListView list = Robolectric.buildActivity(ImageListView.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = list.findViewById(R.id.image_grid);
        assertEquals(3, grid.getCount());
        list.findViewById(R.id.btn_upload).performClick();
        assertEquals("사진을 선택해주세요.", ShadowToast.getTextOfLatestToast());
        // With nothing checked the button only shows a toast; no queue is started.
        assertNull(shadowOf(list).getNextStartedActivity());

        grid.setItemChecked(0, true);
        grid.setItemChecked(2, true);
        list.findViewById(R.id.btn_upload).performClick();
        Intent queue = shadowOf(list).getNextStartedActivity();
        // Only the checked positions 0 and 2 are passed, as file paths in grid order.
        assertArrayEquals(new String[] {Gallery.files.get(0), Gallery.files.get(2)}, queue.getStringArrayExtra("Ids"));
        upload(queue);
        // The server's answers are joined with commas, one for each uploaded photo.
        assertEquals("javascript:getPhotoAppListView('saved,saved')", lastUrl(main));
        // Exactly two multipart posts, each with a savedir field, the "board" value and a file
        // part.
        assertEquals(2, server.bodies.stream().filter(b -> b.startsWith("/upload/photo_upload.php")
                && b.contains("name=\"savedir\"") && b.contains("board") && b.contains("filename=\"")).count());
    }

    @Test
    public void cameraPhotoUploads() throws Exception {
        server.answer("/upload/photo_upload.php", 200, "shot");
        assertTrue(follow(main, HOME + "/photo_action_blank"));
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes through the app's FileProvider; launch() cleared FileProvider's path
        // cache for this reason.
        assertEquals("kr.bridera.bptuapp.fileprovider", output.getAuthority());
        // 카메라가 그 파일에 찍은 사진을 쓴다
        File shot = new File(Environment.getExternalStorageDirectory(), "download/bptuapp/" + output.getLastPathSegment());
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), new byte[] {1, 2, 3});
        // A null result intent: the app has to find the shot from the output it chose itself.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent queue = shadowOf(main).getNextStartedActivity();
        assertEquals(shot.getPath(), queue.getStringArrayExtra("Ids")[0]);
        assertEquals(2, queue.getIntExtra("op", 0));
        upload(queue);
        assertEquals("javascript:getPhotoAppListView('shot')", lastUrl(main));
    }

    @Test
    public void pickedVideoUploadsOnlyWhileNoneIsThere() throws Exception {
        server.answer("/upload/video_upload.php", 200, "movie_1");
        js.setMoviecount(1);
        assertTrue(follow(main, HOME + "/movie_write_blank"));
        // With one video already counted, the app refuses with a dialog and does not open the
        // picker.
        assertEquals("1개 이상은 업로드가 불가능합니다. 삭제 후 업로드해주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        js.setMoviecount(0);
        assertTrue(follow(main, HOME + "/movie_write_blank"));
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("video/*", picker.intent.getType());
        Gallery.files.add(file("clip.mp4"));
        // Gallery answers the query for this URI with clip.mp4's path, which becomes the queue's
        // "videoName".
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/1")));
        Intent queue = shadowOf(main).getNextStartedActivity();
        assertEquals(Gallery.files.get(0), queue.getStringExtra("videoName"));
        upload(queue);
        assertEquals("javascript:getMovieAppListView('movie_1')", lastUrl(main));
    }

    @Test
    public void failedUploadToastsAndHandsOnWhatDidUpload() throws Exception {
        server.answer("/upload/photo_upload.php", 500, "error");
        // The queue is started directly, without the gallery list.
        Intent queue = new Intent(main, UploadQueue.class).putExtra("Ids", new String[] {file("a.jpg")});
        upload(queue);
        assertEquals("업로드에 실패했습니다. 다시 시도해주세요", ShadowToast.getTextOfLatestToast());
        // A failed upload still calls the page, here with an empty list because nothing was saved.
        assertEquals("javascript:getPhotoAppListView('')", lastUrl(main));
    }
}
