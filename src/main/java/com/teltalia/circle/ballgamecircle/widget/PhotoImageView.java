/*
 * ImageView that keeps a PhotoViewAttacher, supplied through setAttacher, in step with it. Every
 * new drawable makes the attacher recompute its zoom, and detaching from the window cleans it up.
 * Without an attacher it acts as a plain ImageView.
 */
package com.teltalia.circle.ballgamecircle.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 可缩放的图片：换图后让PhotoViewAttacher重新计算缩放
 */
public class PhotoImageView extends ImageView {

    private PhotoViewAttacher attacher;

    public PhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAttacher(PhotoViewAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (attacher != null) {
            attacher.cleanup();
        }
        super.onDetachedFromWindow();
    }
}
