/*
 * A WebView that exposes a JavaScript object named _VideoEnabledWebView to its pages; a
 * notifyVideoEnd call on it closes full-screen video in the attached VideoEnabledWebChromeClient.
 * The client must be passed through setWebChromeClient for this view to keep a reference to it.
 * VideoEnabledWebChromeClient loads VIDEO_END_SCRIPT when a video enters full screen.
 */
package com.teltalia.circle.ballgamecircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 全屏播放HTML5视频时，视频播完通知VideoEnabledWebChromeClient退出全屏
 */
public class VideoEnabledWebView extends WebView {

    //给页面里的第一个video加上播完的回调
    static final String VIDEO_END_SCRIPT = "javascript:(function(){var v=document.getElementsByTagName('video')[0];"
            + "if(v){v.addEventListener('ended',function(){_VideoEnabledWebView.notifyVideoEnd();});}})()";

    /**
     * Null until a VideoEnabledWebChromeClient is set; other client types are passed on but not
     * kept.
     */
    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This name must match the object that VIDEO_END_SCRIPT calls.
        addJavascriptInterface(new JavascriptInterfaceObject(), "_VideoEnabledWebView");
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        if (client instanceof VideoEnabledWebChromeClient) {
            videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
        }
        super.setWebChromeClient(client);
    }

    private class JavascriptInterfaceObject {
        @JavascriptInterface
        public void notifyVideoEnd() {
            //JavaScript线程回调，回到主线程操作界面
            post(new Runnable() {
                @Override
                public void run() {
                    // Does nothing if no matching client was set.
                    if (videoEnabledWebChromeClient != null) {
                        videoEnabledWebChromeClient.onHideCustomView();
                    }
                }
            });
        }
    }
}
