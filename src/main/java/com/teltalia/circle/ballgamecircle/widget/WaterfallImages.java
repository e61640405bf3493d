/*
 * A static holder that passes a list of image URLs and their matching captions to the waterfall
 * image page. setImageUrls clears the captions, so set the URLs first and the captions after.
 */
package com.teltalia.circle.ballgamecircle.widget;

import java.util.List;

/**
 * 打开瀑布流图片页(WaterFallActivity)前放入的图片地址和每张图片的说明
 */
public class WaterfallImages {

    private static List<String> imageUrls;
    private static List<String> imageDetails;

    public static List<String> getImageUrls() {
        return imageUrls;
    }

    public static void setImageUrls(List<String> imageUrls) {
        WaterfallImages.imageUrls = imageUrls;
        WaterfallImages.imageDetails = null;//换了一组图片，旧的说明不再对应
    }

    public static List<String> getImageDetails() {
        return imageDetails;
    }

    public static void setImageDetails(List<String> imageDetails) {
        WaterfallImages.imageDetails = imageDetails;
    }
}
