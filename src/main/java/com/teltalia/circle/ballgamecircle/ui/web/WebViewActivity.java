/*
 * Shows a web page passed in by intent extras inside a video-capable WebView, with a title bar and
 * an optional popup menu for sharing, forwarding, copying, collecting and reporting the page.
 * onCreate reads the extras and hands off to mapLocalViews, which configures the WebView, its
 * chrome client (page title and full-screen video) and InsideWebViewClient, then loads the
 * address. InsideWebViewClient turns special marker links into native screens and, after each page
 * finishes, injects scripts that pass image sources back through InJavaScriptLocalObj into imgs.
 * The menu actions read the shared fields url, title, icon, involvedUid and imgs, and
 * optionsWindow tracks the open popup.
 */
package com.teltalia.circle.ballgamecircle.ui.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCommonBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.detail.detaillink.KnowledgePostFollowActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.ChatSelectActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.ImageGalleryActivity;
import com.teltalia.circle.ballgamecircle.ui.publish.ExternalLinkEditActivity;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.VideoEnabledWebChromeClient;
import com.teltalia.circle.ballgamecircle.widget.VideoEnabledWebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WebViewActivity extends AppCompatActivity {

    Context context;

    VideoEnabledWebView webView;
    TextView titleView;

    /**
     * Page address from the "url" extra; mapLocalViews makes a "/RichText" path absolute, and all
     * later menu actions use that stored form, which never carries the user_id parameter.
     */
    String url;
    String title;
    String icon;
    /**
     * Read from the "uid" extra; when non-empty the menu button is shown, and it is sent on to the
     * profile, collect and report screens.
     */
    String involvedUid;

    UMShareAPI mShareAPI;
    final int RequestForContactSelection = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        context = this;

        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        icon = getIntent().getStringExtra("icon");

        // An activity started without a url closes at once and never builds its views, loads
        // anything or gets the share API.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            LogHelper.showLog("url is " + url);
            involvedUid = getIntent().getStringExtra("uid");
            mapLocalViews();
            //init share
            mShareAPI = UMShareAPI.get(this);
        }
    }

    private void mapLocalViews() {
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView = (TextView) findViewById(R.id.title_view);
        // Shows the loading string until onReceivedTitle replaces it with the page's title;
        // tryForwardToCircle and tryAddToCollect read whatever text is here at click time.
        titleView.setText(R.string.loading_notice);

        webView = (VideoEnabledWebView) findViewById(R.id.web_view);

        // JavaScript must stay on: both the local_obj bridge and the javascript: scripts injected
        // in onPageFinished rely on it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Wide viewport plus overview mode opens pages zoomed out to their full width, and zoom
        // stays available to the user.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        // The "leading" extra defaults to false, so the largest text size applies only when a
        // caller sets it.
        if (getIntent().getBooleanExtra("leading", false)) {
            webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
        }
        // The name "local_obj" must match the window.local_obj calls in onPageFinished, or no
        // image sources reach imgs.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");

        // The button stays hidden when no uid was passed, but its listener is attached either way.
        if (!TextUtils.isEmpty(involvedUid)) {
            findViewById(R.id.open_submenu_view).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.open_submenu_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubMenu();
            }
        });

        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // The chrome client receives the normal layout, the container for full-screen video, a
        // loading view and the web view itself.
        VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title replaces the loading text as soon as the WebView reports it.
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        };

        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Entering full screen ORs the fullscreen and keep-screen-on bits into the window
                // flags and dims the system bars; leaving clears just those two bits with AND NOT,
                // so any other flags set on the window survive.
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    // The system UI visibility call is made only on API level 14 and above.
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= 14) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }

            }
        });
        webView.setWebChromeClient(webChromeClient);

        webView.setWebViewClient(new InsideWebViewClient());

        // Relative rich-text paths are made absolute, e.g. "/RichText/12.html" becomes BASE_URL +
        // "/RichText/12.html", which then also passes the next check.
        if (url.startsWith("/RichText")) {
            url = RestManager.BASE_URL + url;
        }

        if (url.startsWith(RestManager.BASE_URL)) {
            // Only pages on BASE_URL get the current user id; "…/12.html" loads as
            // "…/12.html?user_id=<uid>", while "…/p?id=3" loads as "…/p?id=3&user_id=<uid>".
            webView.loadUrl(url + (url.contains("?") ? "&" : "?") + "user_id=" + SocketChatService.getUid());
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * One listener serves every menu item: it runs the action for the clicked view's id, then
     * closes the popup.
     */
    View.OnClickListener subOptionsActionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Defaults to the app logo; the share cases below swap in the link icon for pages
            // outside "/RichText/".
            UMImage image = new UMImage(WebViewActivity.this,
                    BitmapFactory.decodeResource(getResources(), R.drawable.ball_circle_logo));

            String shareUrl;
            switch (v.getId()) {
                case R.id.share_to_wechat_circle_view:
                    shareUrl = url + (url.contains("?") ? "&" : "?") + "ad=";
                    //add forward point
                    addForwardPoint(shareUrl);
                    if (!shareUrl.contains("/RichText/")) {
                        image = new UMImage(WebViewActivity.this,
                                BitmapFactory.decodeResource(getResources(), R.drawable.web_link_icon));
                    }
                    new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .setCallback(umShareListener)
                            .withText(title)
                            .withMedia(image)
                            .withTargetUrl(shareUrl).share();

                    // Shown right after the share is started; the share outcome arrives later
                    // through umShareListener.
                    Snackbar.make(webView, R.string.page_jumping_notice, Snackbar.LENGTH_SHORT)
                            .show();

                    break;

                // Same steps as the case above, differing only in the share platform constant.
                case R.id.share_to_wechat_contact_view:
                    shareUrl = url + (url.contains("?") ? "&" : "?") + "ad=";
                    //add forward point
                    addForwardPoint(shareUrl);
                    if (!shareUrl.contains("/RichText/")) {
                        image = new UMImage(WebViewActivity.this,
                                BitmapFactory.decodeResource(getResources(), R.drawable.web_link_icon));
                    }
                    new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                            .setCallback(umShareListener)
                            .withText(title)
                            .withMedia(image)
                            .withTargetUrl(shareUrl).share();

                    Snackbar.make(webView, R.string.page_jumping_notice, Snackbar.LENGTH_SHORT)
                            .show();
                    break;

                // Same steps as the case above, differing only in the share platform constant.
                case R.id.share_to_qq_view:
                    shareUrl = url + (url.contains("?") ? "&" : "?") + "ad=";
                    //add forward point
                    addForwardPoint(shareUrl);
                    if (!shareUrl.contains("/RichText/")) {
                        image = new UMImage(WebViewActivity.this,
                                BitmapFactory.decodeResource(getResources(), R.drawable.web_link_icon));
                    }
                    new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.QQ)
                            .setCallback(umShareListener)
                            .withText(title)
                            .withMedia(image)
                            .withTargetUrl(shareUrl).share();

                    Snackbar.make(webView, R.string.page_jumping_notice, Snackbar.LENGTH_SHORT)
                            .show();
                    break;

                // Same steps as the case above, differing only in the share platform constant.
                case R.id.share_to_sina_view:
                    shareUrl = url + (url.contains("?") ? "&" : "?") + "ad=";
                    //add forward point
                    addForwardPoint(shareUrl);
                    if (!shareUrl.contains("/RichText/")) {
                        image = new UMImage(WebViewActivity.this,
                                BitmapFactory.decodeResource(getResources(), R.drawable.web_link_icon));
                    }
                    new ShareAction(WebViewActivity.this).setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(umShareListener)
                            .withText(title)
                            .withMedia(image)
                            .withTargetUrl(shareUrl).share();

                    Snackbar.make(webView, R.string.page_jumping_notice, Snackbar.LENGTH_SHORT)
                            .show();
                    break;

                case R.id.share_to_friends_view:

                    String imgUrl;
                    // imgs fills only after a page finishes loading, so a click before then falls
                    // back to the fixed image path.
                    if (imgs.size() == 0) {
                        imgUrl = "/upload/img/link.jpg";
                    } else {
                        imgUrl = imgs.get(0);
                    }
                    Intent intent = new Intent(WebViewActivity.this, ChatSelectActivity.class);
                    intent.putExtra("knowledge", true);
                    // Sends the stored url, not the loaded one, so the user_id parameter is not
                    // forwarded.
                    intent.putExtra("url", url);
                    intent.putExtra("imgUrl", imgUrl);
                    intent.putExtra("title", title);
                    startActivity(intent);
                    break;

                case R.id.share_to_circle_view:
                    tryForwardToCircle();
                    break;

                case R.id.copy_view:
                    // Copies the stored url, without the user_id parameter added when loading.
                    HelperUtility.loadClipData(WebViewActivity.this, url);
                    Snackbar.make(webView, R.string.copy_success_notice, Snackbar.LENGTH_SHORT)
                            .show();
                    break;

                case R.id.check_card_view:
                    // Viewing someone else's uid opens KnowledgePostFollowActivity, while the
                    // current user's own uid opens UserDetailInfoActivity.
                    if (!SocketChatService.getUid().equals(involvedUid)) {
                        Intent intent2 = new Intent(WebViewActivity.this, KnowledgePostFollowActivity.class);
                        intent2.putExtra("uid", involvedUid);
                        startActivity(intent2);
                    } else {
                        Intent i = new Intent(WebViewActivity.this, UserDetailInfoActivity.class);
                        i.putExtra("uid", involvedUid);
                        startActivity(i);
                    }
                    break;

                case R.id.collect_view:
                    tryAddToCollect();
                    break;

                case R.id.report_view:
                    Intent i = new Intent(WebViewActivity.this, ReportKindCategoryActivity.class);
                    if (url.contains("/RichText/")) {
                        int site = url.indexOf("/RichText/");
                        String reportUrl = url.substring(site);
                        i.putExtra("uid", reportUrl);
                    } else {
                        i.putExtra("uid", url);
                    }
                    i.putExtra("type", 5);
                    startActivity(i);
                    break;

                default:
                    break;
            }

            // Dismissing also fires the dismiss listener set in openSubMenu, which restores the
            // window's alpha; clearing the field marks that no popup is open.
            if (optionsWindow != null) {
                optionsWindow.dismiss();
                optionsWindow = null;
            }
        }
    };

    /**
     * Reports each share outcome in a snackbar; errors are also logged.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Snackbar.make(webView, R.string.share_success_notice, Snackbar.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Snackbar.make(webView, R.string.share_failed_notice, Snackbar.LENGTH_SHORT)
                    .show();
            LogHelper.showWarning(throwable);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Snackbar.make(webView, R.string.share_cancel_notice, Snackbar.LENGTH_SHORT)
                    .show();
        }
    };

    /**
     * Non-null only while a menu popup opened by openSubMenu is showing.
     */
    PopupWindow optionsWindow;

    /**
     * Inflates a new menu on every call and wires all eleven items to subOptionsActionListener.
     */
    private void openSubMenu() {
        View submenu = getLayoutInflater().inflate(R.layout.web_options_layout, null);

        submenu.findViewById(R.id.share_to_wechat_circle_view).setOnClickListener(subOptionsActionListener);
        submenu.findViewById(R.id.share_to_wechat_contact_view).setOnClickListener(subOptionsActionListener);
        submenu.findViewById(R.id.share_to_qq_view).setOnClickListener(subOptionsActionListener);
        submenu.findViewById(R.id.share_to_sina_view).setOnClickListener(subOptionsActionListener);
        submenu.findViewById(R.id.folder_view).setOnClickListener(subOptionsActionListener);
        submenu.findViewById(R.id.copy_view).setOnClickListener(subOptionsActionListener);
        submenu.findViewById(R.id.collect_view).setOnClickListener(subOptionsActionListener);
        submenu.findViewById(R.id.check_card_view).setOnClickListener(subOptionsActionListener);
        submenu.findViewById(R.id.share_to_circle_view).setOnClickListener(subOptionsActionListener);
        submenu.findViewById(R.id.share_to_friends_view).setOnClickListener(subOptionsActionListener);
        submenu.findViewById(R.id.report_view).setOnClickListener(subOptionsActionListener);

        optionsWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set, even one with no bitmap, so that touches outside the popup
        // can dismiss it together with setOutsideTouchable.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);

        // Dims the whole activity to half opacity while the menu is open; lp is final so the
        // dismiss listener restores full opacity on the same attributes object.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        optionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        // Places the popup's top edge at screen height minus dp2px(183) from the top, e.g. 1920 px
        // minus 549 px gives a y offset of 1371 px, so the menu sits near the bottom.
        optionsWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0,
                (int) (getResources().getDisplayMetrics().heightPixels - HelperUtility.dp2px(this, 183.0f)));
    }

    /**
     * Records a forward for the given share address (the one carrying "ad="), not the field url;
     * the request runs on the io scheduler and its result is delivered on the main thread without
     * being shown to the user.
     */
    private void addForwardPoint(String url) {
        RestManager.getOnlineHandler().addPoint("NoteOutCRT", SocketChatService.getUid(), url, 2, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CoachPlatformCommonBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(CoachPlatformCommonBody coachPlatformCommonBody) {
                        if ("0".equals(coachPlatformCommonBody.getCode())) {

                        }
                    }
                });
    }

    /**
     * Opens the link editor in forward mode with the stored url.
     */
    private void tryForwardToCircle() {
        Intent i = new Intent(WebViewActivity.this, ExternalLinkEditActivity.class);
        i.putExtra("link_forward", true);
        i.putExtra("link_url", url);
        // Without a title extra, falls back to the title bar text, which is the page title or
        // still the loading string.
        if (TextUtils.isEmpty(title)) {
            i.putExtra("link_title", titleView.getText().toString());
        } else {
            i.putExtra("link_title", title);
        }
        // Without an icon extra, a fixed image path is sent instead.
        if (TextUtils.isEmpty(icon)) {
            i.putExtra("icon", "/upload/img/logo0.png");
        } else {
            i.putExtra("icon", icon);
        }
        startActivity(i);
    }

    /**
     * Saves the page to the user's collection with the first scraped image, or a fixed path when
     * none was scraped.
     */
    private void tryAddToCollect() {
        String imgUrl;
        if (imgs.size() == 0) {
            imgUrl = "/upload/img/link.jpg";
        } else {
            imgUrl = imgs.get(0);
        }

        String tipsurl;

        // Strips BASE_URL so pages on that host are stored by their path, e.g. BASE_URL +
        // "/RichText/9.html" becomes "/RichText/9.html"; other addresses are stored whole.
        if (url.startsWith(RestManager.BASE_URL)) {
            tipsurl = url.replace(RestManager.BASE_URL, "");
        } else {
            tipsurl = url;
        }

        // The title comes from the title bar text, so it matches what the user sees.
        RestManager.getOnlineHandler().addToCollection("Collect_insert", SocketChatService.getUid(),
                titleView.getText().toString(), 3,
                involvedUid, imgUrl, tipsurl, 6,
                SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        // Confirmation appears only when the response map's "code" is "0"; other
                        // codes show nothing and network errors are just logged.
                        if ("0".equals(stringStringMap.get("code"))) {
                            Snackbar.make(webView, R.string.collect_success_notice, Snackbar.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every activity result to the share API as well.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the activity only when the WebView has
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Filled by InJavaScriptLocalObj.showSource and read by the friends and collect actions, which
     * use only the first entry; nothing in this class removes entries, so later pages append after
     * earlier ones.
     */
    private List<String> imgs = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private class InsideWebViewClient extends WebViewClient {

        // collects the sources of the first ten images of the page through the JS bridge
        @Override
        public void onPageFinished(WebView view, String url) {
            // Each script wraps an image source in "<head>" markers that showSource strips again.
            super.onPageFinished(view, url);
            LogHelper.showLog("onPageFinished complete");
            // Each index is a separate javascript: load; on a page with fewer images the lookup
            // past the end throws in the page, and that script adds nothing.
            webView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('img')[0].src+'</head>');");
            webView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('img')[1].src+'</head>');");
            webView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('img')[2].src+'</head>');");
            webView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('img')[3].src+'</head>');");
            webView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('img')[4].src+'</head>');");
            webView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('img')[5].src+'</head>');");
            webView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('img')[6].src+'</head>');");
            webView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('img')[7].src+'</head>');");
            webView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('img')[8].src+'</head>');");
            webView.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('img')[9].src+'</head>');");
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlOver) {
            LogHelper.showLog("override url is " + urlOver);

            // Marker links are matched in this order by substring, so a link holding two markers
            // takes the first branch.
            if (urlOver.contains("_teltalia_close")) {
                finish();
            } else if (urlOver.contains("_teltalia_img")) {
                try {
                    // After the prefix is stripped, the first "&" part is a comma-separated list
                    // of image addresses and the second a 1-based position; "a.jpg,b.jpg&2" opens
                    // the gallery at index 1.
                    String[] extra = urlOver.replace(RestManager.BASE_URL + "/RichText/_teltalia_img&", "").split("&");
                    ArrayList<String> urls = new ArrayList<>();
                    for (String itemUrl : extra[0].split(",")) {
                        urls.add(itemUrl);
                    }
                    Intent i = new Intent(WebViewActivity.this, ImageGalleryActivity.class);
                    i.putExtra("urls", urls);
                    i.putExtra("index", Integer.valueOf(extra[1]) - 1);
                    startActivity(i);
                } catch (Exception e) {
                    LogHelper.showWarning(e);
                }
            } else if (urlOver.contains("_teltalia_people&")) {
                // The rest of the link after the prefix is the uid; tapping the current user's own
                // uid does nothing.
                String uid = urlOver.replace(RestManager.BASE_URL + "/RichText/_teltalia_people&", "");
                if (!SocketChatService.getUid().equals(uid)) {
                    Intent intent2 = new Intent(WebViewActivity.this, KnowledgePostFollowActivity.class);
                    intent2.putExtra("uid", uid);
                    startActivity(intent2);
                }
            } else if (urlOver.contains("_teltalia_integrity&")) {
                // Reports the page held in the activity's url field, not the clicked link, with
                // the same path rule as the menu's report item.
                Intent i = new Intent(WebViewActivity.this, ReportKindCategoryActivity.class);
                if (url.contains("/RichText/")) {
                    int site = url.indexOf("/RichText/");
                    String reportUrl = url.substring(site);
                    i.putExtra("uid", reportUrl);
                } else {
                    i.putExtra("uid", url);
                }
                i.putExtra("type", 5);
                startActivity(i);
            } else {
                try {
                    // The URL object only validates the string; a value with no scheme, such as
                    // "abc", throws and is dropped.
                    new URL(urlOver);
                    view.loadUrl(urlOver);
                } catch (MalformedURLException e) {
                    //not url, give up
                }

            }
            return true;
        }
    }

    /**
     * Bridge object exposed to page scripts as local_obj; its method is called from the page's
     * injected scripts, not from the activity's own code.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // Removes the markers added by the injected script, leaving the bare image source.
            String img = html.replace("<head>", "").replace("</head>", "");
            // Skips sources ending in "gif" and those under BASE_URL + "/RichText"; duplicates are
            // kept, so the same image can appear more than once.
            if (!img.endsWith("gif") && !img.contains(RestManager.BASE_URL + "/RichText")) {
                imgs.add(img);
            }
        }
    }
}
