/*
 * Lets the user pick an image from the gallery, decodes a QR code from it with ZXing, and opens a
 * friend or group screen based on the JSON the code carries. onCreate launches the picker.
 * onActivityResult reads the chosen image through the content resolver and hands the decoded text
 * to onQRDecoded, which picks the target activity by the JSON "type" field. The activity finishes
 * in onActivityResult whatever the outcome.
 */
package com.teltalia.circle.ballgamecircle.util.twodimensioncode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.teltalia.circle.ballgamecircle.model.QRInfoBody;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.twodimensioncode.result.AddFriendActivity;
import com.teltalia.circle.ballgamecircle.util.twodimensioncode.result.AddGroupActivity;

import java.io.InputStream;

/**
 * 扫描二维码。相机取景属于设备，这里用替代方式（stand-in）：选取一张二维码图片，用ZXing识别
 */
public class Scan2QRActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognise the picker's reply.
     */
    private static final int REQUEST_PICK_QR = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a recreation the picker started earlier still delivers its
        // result, so launching it again would open a second picker.
        if (savedInstanceState == null) {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            startActivityForResult(i, REQUEST_PICK_QR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_QR && resultCode == RESULT_OK) {
            // Any failure here is caught and shown as the same not-recognised toast: a null bitmap
            // from an unreadable image, an image without a QR code, or text that is not a JSON
            // object.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                onQRDecoded(decode(BitmapFactory.decodeStream(in)));
            } catch (Exception e) {
                LogHelper.showWarning(e);
                Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            }
        }
        // Runs for cancelled and unrelated results too, so backing out of the picker also closes
        // this screen.
        finish();
    }

    private String decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // RGBLuminanceSource takes a row-major ARGB array: a 400x300 image gives 120000 ints,
        // which getPixels fills with the stride set to the width.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        return new QRCodeReader().decode(binaryBitmap).getText();
    }

    //二维码内容由Create2QRActivity生成：{"type":"newFriend"|"joinGroup","info":...}
    private void onQRDecoded(String content) {
        // Throws when the decoded text is not a JSON object; onActivityResult catches it.
        JsonObject json = new JsonParser().parse(content).getAsJsonObject();
        String type = json.has("type") ? json.get("type").getAsString() : null;
        Intent i;
        if ("newFriend".equals(type)) {
            i = new Intent(this, AddFriendActivity.class);
        } else if ("joinGroup".equals(type)) {
            i = new Intent(this, AddGroupActivity.class);
        } else {
            Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The whole object, type included, is mapped to QRInfoBody, but the exclusion setting
        // means only fields marked @Expose are filled.
        i.putExtra("qrInfoBody", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, QRInfoBody.class));
        startActivity(i);
    }
}
