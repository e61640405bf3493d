/*
 * Image record whose calculateMeasuredSize fits raw pixel dimensions into display bounds, stores
 * the result in measuredWidth and measuredHeight, and sets showAsCrop for very elongated images.
 * Until it has run, those getters return 0 and false.
 */
package com.teltalia.circle.ballgamecircle.rest.model.circle;

import android.content.Context;

import com.teltalia.circle.ballgamecircle.util.HelperUtility;

public class ImageDetail {

    private String img_url;
    private Integer img_height;
    private Integer img_width;

    int maxMeasuredWidth;
    int maxMeasuredHeight;
    int minMeasuredWidth;
    int minMeasuredHeight;

    int measuredWidth;
    int measuredHeight;

    boolean showAsCrop = false;

    /**
     * A maxMeasuredHeight of 0 marks the bounds as not yet computed, which calculateMeasuredSize
     * checks.
     */
    public ImageDetail() {
        maxMeasuredHeight = 0;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public Integer getImg_height() {
        return img_height;

    }

    public Integer getImg_width() {
        return img_width;
    }


    public boolean isShowAsCrop() {
        return showAsCrop;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }


    public void calculateMeasuredSize(Context context, int imageWidth, int imageHeight) {

        // Bounds in dp are width 80 to 160 and height 100 to 200; computed on the first call and
        // reused afterwards.
        if (maxMeasuredHeight <= 0) {
            maxMeasuredHeight = (int) HelperUtility.dp2px(context, 200);
            maxMeasuredWidth = (int) HelperUtility.dp2px(context, 160);
            minMeasuredHeight = (int) HelperUtility.dp2px(context, 100);
            minMeasuredWidth = (int) HelperUtility.dp2px(context, 80);
        }

        int max = Math.max(imageWidth, imageHeight);
        int min = Math.min(imageWidth, imageHeight);
        // Integer division, so crop mode needs a long side at least four times the short one: 400
        // by 100 gives 4, 350 by 100 gives 3. Only when the long side exceeds its maximum is it
        // capped and the short side clamped into range, without keeping the ratio.
        if (max / min > 3) {

            showAsCrop = true;

            if (max == imageWidth) {
                if (imageWidth > maxMeasuredWidth) {
                    imageWidth = maxMeasuredWidth;
                    if (imageHeight > maxMeasuredHeight) {
                        imageHeight = maxMeasuredHeight;
                    } else if (imageHeight < minMeasuredHeight) {
                        imageHeight = minMeasuredHeight;
                    }
                }
            } else {
                if (imageHeight > maxMeasuredHeight) {
                    imageHeight = maxMeasuredHeight;
                    if (imageWidth > maxMeasuredWidth) {
                        imageWidth = maxMeasuredWidth;
                    } else if (imageWidth < minMeasuredWidth) {
                        imageWidth = minMeasuredWidth;
                    }
                }
            }


        } else {
            // Shrinks by the ratio to the maximum; with max width 160 px, 640 by 320 gives ratio 4
            // and becomes 160 by 80, whose height is not raised to the minimum.
            if (imageWidth > imageHeight) {
                //宽大于高
                if (imageWidth > maxMeasuredWidth) {
                    float ratio = imageWidth * 1.0f / maxMeasuredWidth;
                    imageWidth = maxMeasuredWidth;
                    imageHeight = (int) (imageHeight / ratio);
                }
                // Runs after the shrink above with integer math; with min width 80 px, 60 by 30
                // becomes 80 by 40.
                if (imageWidth < minMeasuredWidth) {
                    imageHeight = imageHeight * minMeasuredWidth / imageWidth;
                    imageWidth = minMeasuredWidth;
                }

            } else {
                //高不小于宽
                if (imageHeight > maxMeasuredHeight) {
                    float ratio = imageHeight * 1.0f / maxMeasuredHeight;
                    imageHeight = maxMeasuredHeight;
                    imageWidth = (int) (imageWidth / ratio);
                } else if (imageHeight < minMeasuredHeight) {
                    imageWidth = imageWidth * minMeasuredHeight / imageHeight;
                    imageHeight = minMeasuredHeight;
                }
            }
        }


        measuredHeight = imageHeight;
        measuredWidth = imageWidth;
    }
}
