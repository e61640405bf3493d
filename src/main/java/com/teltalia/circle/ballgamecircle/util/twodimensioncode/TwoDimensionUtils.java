/*
 * Renders a string as a black-on-white QR code bitmap of the requested size with ZXing's
 * QRCodeWriter, returning null when encoding throws WriterException.
 */
package com.teltalia.circle.ballgamecircle.util.twodimensioncode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.teltalia.circle.ballgamecircle.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class TwoDimensionUtils {

    /**
     * 把内容编码为width*height的二维码图片，失败返回null
     */
    public static Bitmap create2DCoderBitmap(String content, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // Encodes the content as UTF-8 so that non-ASCII text such as Chinese survives,
            // instead of relying on the writer's default character set.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index matching the stride passed to setPixels: with width 200, the
                    // module at x=3, y=2 lands at 2*200+3 = 403.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            LogHelper.showWarning(e);
            return null;
        }
    }
}
