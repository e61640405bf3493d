/*
 * Tests the image gallery's long-press menu and the local picture chooser. The gallery test serves
 * two images from the backend's file map, opens the page at the second one and waits for it to
 * load. It then uses longPress() to pick each menu entry and checks the saved file, the stored
 * collection or the Intent that was started. The chooser test writes three files to external
 * storage, lists them through a ContentProvider registered under the media store authority, and
 * checks that selection stops at the requested count and that the chosen paths come back in order.
 * photoOf() finds a URL's ImageView by scanning the activity's fragments.
 */
package com.teltalia.circle.ballgamecircle.ui.gallery;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.ui.extra.ChatSelectActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Decoded once and shared: served as remote files in one test and written as local files in
     * the other. Its length is compared with the saved copy.
     */
    static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", Base64.DEFAULT);
    BallCircleServer server;
    ServerStore.User me;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
        me = server.store().addUser("13800000501", ServerStore.md5("secret"));
        // me is given a token by hand before login.
        me.token = "token-501";
        TestBackend.login(me);
    }

    @Test
    public void longPressSavesCollectsReportsAndSends() throws Exception {
        server.store().files.put("/upload/a.png", PNG);
        server.store().files.put("/upload/b.png", PNG);
        // index 1 opens the gallery on the second URL, b.png, which is why the page for that URL
        // is looked up.
        final ImageGalleryActivity activity = Robolectric.buildActivity(ImageGalleryActivity.class, new Intent()
                .putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList("/upload/a.png", "/upload/b.png")))
                .putExtra("index", 1)).setup().get();
        final ImageView photo = photoOf(activity, "/upload/b.png");
        TestBackend.waitUntil("the picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photo.getDrawable() != null;
            }
        });

        longPress(photo, R.id.save_pic);
        // The helper is given the full URL, server base plus path, and returns the file the
        // assertions below inspect.
        final File saved = HelperUtility.loadImageDownLoadFile(server.baseUrl() + "/upload/b.png");
        TestBackend.waitUntil("the saved toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "图片已保存到手机SD卡/circleBall中".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The file has to sit directly in circleBall under external storage and hold exactly as
        // many bytes as PNG.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "circleBall"), saved.getParentFile());
        assertEquals(PNG.length, saved.length());

        longPress(photo, R.id.collect);
        TestBackend.waitUntil("the collected toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "恭喜您收藏成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The collection is recorded with type "2" and the relative path, not the full URL.
        assertEquals("2", server.store().collections.get(0).get("type"));
        assertEquals("/upload/b.png", server.store().collections.get(0).get("url"));

        longPress(photo, R.id.report);
        // Report and send only start another page, so the next started Intent is read without
        // waiting.
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportKindCategoryActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("/upload/b.png", report.getStringExtra("img"));
        // Because getIntExtra defaults to 0, a missing type extra fails this check instead of
        // passing.
        assertEquals(4, report.getIntExtra("type", 0));

        longPress(photo, R.id.send_friend);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatSelectActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("/upload/b.png", send.getStringExtra("url"));
    }

    @Test
    public void pickLocalPicturesUpToTheCount() throws Exception {
        //手机相册：放三张图片，系统媒体库（测试里的替身）列出它们
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // mkdirs creates both nested folders under the external storage root.
        dir.mkdirs();
        // The cursor has only the DATA column, holding each file's absolute path.
        final MatrixCursor media = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        List<String> paths = new ArrayList<>();
        for (String name : new String[]{"1.png", "2.png", "3.png"}) {
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(PNG);
            }
            media.addRow(new Object[]{file.getAbsolutePath()});
            paths.add(file.getAbsolutePath());
        }
        // Registering under MediaStore.AUTHORITY sends the page's media queries to
        // MediaStoreStandIn, which answers with this cursor.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreStandIn(media));

        // count 2 caps how many pictures can be chosen, and result_needed makes the done button
        // return the selection.
        final LocalImageChooseActivity activity = Robolectric.buildActivity(LocalImageChooseActivity.class, new Intent()
                .putExtra("result_needed", true).putExtra("count", 2)).setup().get();
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycle_view);
        TestBackend.waitUntil("the pictures", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four children: the three pictures plus one more cell.
                return grid.getChildCount() == 4;
            }
        });
        //第一格是相机
        grid.getChildAt(1).findViewById(R.id.local_photo_view).performClick();
        grid.getChildAt(2).findViewById(R.id.local_photo_view).performClick();
        // The label shows chosen over allowed, here two of two.
        assertEquals("完成(2/2)", ((TextView) activity.findViewById(R.id.done_view)).getText().toString());
        // A third pick goes over the count of 2, so it is refused with a toast.
        grid.getChildAt(3).findViewById(R.id.local_photo_view).performClick();
        assertEquals("选择图片过多", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.done_view).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result holds the first two paths in tap order, which here is also the cursor order.
        assertEquals(paths.subList(0, 2), shadowOf(activity).getResultIntent().getStringArrayListExtra("paths"));
        assertTrue(activity.isFinishing());
    }

    private static ImageView photoOf(ImageGalleryActivity activity, String url) {
        // getFragments() can hold null entries, so nulls are skipped before their arguments are
        // read.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Each gallery page is matched by the URL stored under "param1" in its arguments.
            if (fragment != null && url.equals(fragment.getArguments().getString("param1"))) {
                return (ImageView) fragment.getView().findViewById(R.id.photo_view);
            }
        }
        // With no match, the test fails and the message names the URL.
        throw new AssertionError("no page for " + url);
    }

    //长按图片，在弹出的菜单里点一项
    private static void longPress(ImageView photo, int item) {
        // Both events share this downTime, so the view treats them as one gesture.
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the main looper by one second passes the long-press timeout, so the long-press
        // callback runs while the press is still down.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event ends the gesture; the menu opened by the long press is then found as the
        // application's latest popup.
        photo.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // Idling runs whatever the menu click posted, such as a toast or a started Intent, before
        // the caller checks it.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Answers every query with the same cursor, ignoring the URI, projection, selection and sort.
     * Writes change nothing and report zero rows, and getType returns null.
     */
    static class MediaStoreStandIn extends ContentProvider {
        final Cursor images;

        MediaStoreStandIn(Cursor images) {
            this.images = images;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return images;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
