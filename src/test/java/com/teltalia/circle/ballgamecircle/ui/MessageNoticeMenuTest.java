/*
 * Drives the message centre's menu through three flows: finding a player by ball-friend number,
 * scanning a friend's QR code to add him, and showing the user's own QR code. Each test starts
 * from a reset backend with two users, logged in as the first, and builds
 * MessageNoticeCheckActivity with the hashed phone. The private menu helper opens the popup and
 * clicks one item, then returns the activity that item started. QR codes are drawn into real
 * bitmaps and decoded with ZXing, so the tests check actual pixel content as well as intents.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.teltalia.circle.ballgamecircle.PeopleFixture;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.util.twodimensioncode.Create2QRActivity;
import com.teltalia.circle.ballgamecircle.util.twodimensioncode.Scan2QRActivity;
import com.teltalia.circle.ballgamecircle.util.twodimensioncode.TwoDimensionUtils;
import com.teltalia.circle.ballgamecircle.util.twodimensioncode.result.AddFriendActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

//消息中心菜单：按球友号找人、扫二维码、我的二维码；二维码要真的画出像素再识别
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class MessageNoticeMenuTest {
    /**
     * Reassigned by setUp before every test, so no test sees another test's users or activity.
     */
    BallCircleServer server;
    ServerStore.User me, other;
    MessageNoticeCheckActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
        me = PeopleFixture.user(server, "13800000001", "我");
        other = PeopleFixture.user(server, "13800000002", "老王");
        TestBackend.login(me);
        // Runs after login, so the session it is given belongs to me.
        PeopleFixture.selfContact(TestBackend.session(), me);
        // The activity gets the caller's phone hashed with ServerStore.md5 under the "userPhone"
        // extra, not the plain number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageNoticeCheckActivity.class).putExtra("userPhone", ServerStore.md5(me.phone));
        // setup() takes the activity through create, start and resume, so its views and the menu
        // button exist before any click.
        activity = Robolectric.buildActivity(MessageNoticeCheckActivity.class, intent).setup().get();
    }

    /**
     * Opens the popup from the menu icon and clicks the given item inside the most recent popup
     * window; the item must belong to that popup's content view or findViewById returns null and
     * the click throws.
     */
    private Intent menu(int item) throws Exception {
        activity.findViewById(R.id.iv_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // The ball-number item opens a dialog rather than an activity, so there is no started
        // intent to fetch and null is returned; every other item returns the activity it launched.
        return item == R.id.add_ball_count ? null : TestBackend.nextStarted(activity);
    }

    private void searchBallNumber(String number) throws Exception {
        menu(R.id.add_ball_count);
        // The dialog just opened by the menu item is the latest one, which is why the search must
        // follow menu() directly.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(number);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void findAPlayerByBallNumber() throws Exception {
        // A real number must lead to that player's profile, identified by the "uid" extra.
        searchBallNumber(other.ballFriendNum);
        Intent profile = TestBackend.nextStarted(activity);
        assertEquals(UserDetailInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other.id, profile.getStringExtra("uid"));
        // An unknown number must produce a toast instead of a profile.
        searchBallNumber("99999");
        TestBackend.waitForToast("该球友号不存在");
    }

    @Test
    public void scanAFriendsQrCodeAndAddHim() throws Exception {
        Intent scan = menu(R.id.scan_2qr);
        assertEquals(Scan2QRActivity.class.getName(), scan.getComponent().getClassName());
        Scan2QRActivity scanner = Robolectric.buildActivity(Scan2QRActivity.class, scan).setup().get();
        //相机的替身：选一张老王的二维码图片
        Bitmap code = TwoDimensionUtils.create2DCoderBitmap("{\"type\":\"newFriend\",\"info\":\"" + other.id + "\"}", 300, 300);
        // The bitmap is written as a PNG into the app's files directory so it can be passed back
        // as a file Uri, the way a picked image would arrive.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner's first started intent is the image-pick request; receiveResult answers that
        // exact request with the PNG's Uri.
        Intent pick = shadowOf(scanner).getNextStartedActivity();
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Decoding the picture must start AddFriendActivity and close the scanner.
        Intent add = TestBackend.nextStarted(scanner);
        assertTrue(scanner.isFinishing());

        AddFriendActivity adder = Robolectric.buildActivity(AddFriendActivity.class, add).setup().get();
        // The add button is only clicked once other's nickname has loaded, so the request is made
        // against the loaded card.
        TestBackend.waitUntil("his card", () -> "老王".equals(((TextView) adder.findViewById(R.id.nickname_view)).getText().toString()));
        adder.findViewById(R.id.btn_add_friend).performClick();
        TestBackend.waitForToast("恭喜您添加好友成功");
        // Both directions of the relation must reach state 3 on the server, not just the one from
        // me to other.
        assertEquals(3, server.store().relation(me.id, other.id).state);
        assertEquals(3, server.store().relation(other.id, me.id).state);
        assertTrue(adder.isFinishing());
    }

    @Test
    public void showMyQrCode() throws Exception {
        Intent show = menu(R.id.my_2qr);
        Create2QRActivity mine = Robolectric.buildActivity(Create2QRActivity.class, show).setup().get();
        // The QR image is read back from the ImageView's BitmapDrawable, so the test sees what the
        // screen shows.
        Bitmap code = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
        // getPixels fills one ARGB int per pixel, row by row; a 300 by 300 code needs 90000
        // entries.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // ZXing converts the pixels to luminance, binarizes them and decodes the QR symbol; a
        // blank or unreadable bitmap makes decode throw and fails the test.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("{\"type\":\"newFriend\",\"info\":\"" + me.id + "\"}", text);
    }
}
