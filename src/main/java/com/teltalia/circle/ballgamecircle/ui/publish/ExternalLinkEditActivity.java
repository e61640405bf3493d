/*
 * Activity for composing a post in one of three modes, chosen in onCreate from the launching
 * intent: forwarding a link passed in as extras, sharing a web link the user types, or posting
 * text with up to nine local images. The paths list is the shared state in image mode; it drives
 * the 4+4+1 thumbnail grid, the delete buttons and how many images the picker may still return.
 * The publish button branches by mode. Both link modes first query today's count through
 * checkNumber and then call tryPublishExternalLink. Image mode compresses, uploads and then calls
 * onFileUploadDone. Location and visibility choices returned by other screens are kept in fields
 * and sent with either publish request.
 */
package com.teltalia.circle.ballgamecircle.ui.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.NumberCheckBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.ui.map.WatchLocationActivity;
import com.teltalia.circle.ballgamecircle.ui.web.WebViewActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * All views are looked up in mapLocalViews, so every view field is null until onCreate has called
 * it.
 */
public class ExternalLinkEditActivity extends AppCompatActivity {

    View linkContainerView;
    View forwardContainerVIew;
    ImageView linkIconView;
    TextView linkTitleView;//标题
    EditText linkEditView;//链接输入框

    EditText appendTextEditView;

    /**
     * True when the activity was started without forwarding and with no image paths; it selects
     * the typed-link branch of the publish button.
     */
    boolean isExternalLinkEdit = false;
    boolean isExternalLinkForward = false;
    /**
     * linkUrl, icon and title are assigned only in forward mode; icon is still passed to
     * tryPublishExternalLink in typed-link mode.
     */
    String linkUrl;
    String icon;
    String title;

    TextView locationNameView;

    View photoContainerView;
    LinearLayout row1View;
    LinearLayout row2View;
    LinearLayout row3View;

    View imgContainerView11;
    ImageView imgThumbView11;
    View imgDeletionView11;

    View imgContainerView12;
    ImageView imgThumbView12;
    View imgDeletionView12;

    View imgContainerView13;
    ImageView imgThumbView13;
    View imgDeletionView13;

    View imgContainerView14;
    ImageView imgThumbView14;
    View imgDeletionView14;

    View imgContainerView21;
    ImageView imgThumbView21;
    View imgDeletionView21;

    View imgContainerView22;
    ImageView imgThumbView22;
    View imgDeletionView22;

    View imgContainerView23;
    ImageView imgThumbView23;
    View imgDeletionView23;

    View imgContainerView24;
    ImageView imgThumbView24;
    View imgDeletionView24;

    View imgContainerView31;
    ImageView imgThumbView31;
    View imgDeletionView31;

    View imageAddView;

    /**
     * Ordered local image paths, where index i is shown in grid slot i: indexes 0-3 in row 1, 4-7
     * in row 2 and 8 in row 3. It stays null when the intent carries no "paths" extra, which only
     * happens in the link modes.
     */
    ArrayList<String> paths;
    View loadingView;

    /**
     * Each delete button removes the path at its own slot index, so every later path shifts down
     * by one and the redraw packs the grid again. Example: with 5 images, deleting slot 1_2
     * removes index 1, and the old index 4 becomes index 3, which is drawn in row 1, slot 4.
     */
    View.OnClickListener imgDeletionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img1_1_delete_view:
                    paths.remove(0);
                    break;
                case R.id.img1_2_delete_view:
                    paths.remove(1);
                    break;
                case R.id.img1_3_delete_view:
                    paths.remove(2);
                    break;
                case R.id.img1_4_delete_view:
                    paths.remove(3);
                    break;
                case R.id.img2_1_delete_view:
                    paths.remove(4);
                    break;
                case R.id.img2_2_delete_view:
                    paths.remove(5);
                    break;
                case R.id.img2_3_delete_view:
                    paths.remove(6);
                    break;
                case R.id.img2_4_delete_view:
                    paths.remove(7);
                    break;
                case R.id.img3_1_delete_view:
                    paths.remove(8);
                    break;
            }
            // The grid is rebuilt from paths on every deletion, so the slot views never hold state
            // of their own.
            inflateSelectedImgs();
        }
    };

    /**
     * Redraws the grid from paths in three steps: hide all nine slots, move the add button to the
     * row after the last image, then show the first paths.size() slots and load each file with
     * Glide.
     */
    private void inflateSelectedImgs() {
        // Every slot is hidden first, so after a deletion the now-unused last slot stays hidden.
        imgContainerView11.setVisibility(View.GONE);
        imgContainerView12.setVisibility(View.GONE);
        imgContainerView13.setVisibility(View.GONE);
        imgContainerView14.setVisibility(View.GONE);

        imgContainerView21.setVisibility(View.GONE);
        imgContainerView22.setVisibility(View.GONE);
        imgContainerView23.setVisibility(View.GONE);
        imgContainerView24.setVisibility(View.GONE);

        imgContainerView31.setVisibility(View.GONE);

        // move the add button into the row that follows the last image
        if (paths.size() < 4) {
            // A view can have only one parent, and adding it to a second row while it is still
            // attached would throw. It is therefore removed from any other row before being added,
            // and added only if it is not already in the target row. With 0-3 images it sits in
            // row 1, with 4-7 in row 2 and with 8 in row 3.
            if (row2View.indexOfChild(imageAddView) >= 0) {
                row2View.removeView(imageAddView);
            } else if (row3View.indexOfChild(imageAddView) >= 0) {
                row3View.removeView(imageAddView);
            }

            if (row1View.indexOfChild(imageAddView) == -1) {
                row1View.addView(imageAddView);
            }

            // Clears the thumbnails of the row below the current images, whose containers were
            // just hidden, so an old bitmap is not shown when those slots are reused.
            imgThumbView21.setImageDrawable(null);
            imgThumbView22.setImageDrawable(null);
            imgThumbView23.setImageDrawable(null);
            imgThumbView24.setImageDrawable(null);
        } else if (paths.size() < 8) {
            if (row1View.indexOfChild(imageAddView) >= 0) {
                row1View.removeView(imageAddView);
            } else if (row3View.indexOfChild(imageAddView) >= 0) {
                row3View.removeView(imageAddView);
            }

            if (row2View.indexOfChild(imageAddView) == -1) {
                row2View.addView(imageAddView);
            }

            // With 4-7 images only the single row 3 thumbnail is beyond the used rows, so only
            // that one is cleared.
            imgThumbView31.setImageDrawable(null);
        } else if (paths.size() == 8) {
            if (row1View.indexOfChild(imageAddView) >= 0) {
                row1View.removeView(imageAddView);
            } else if (row2View.indexOfChild(imageAddView) >= 0) {
                row2View.removeView(imageAddView);
            }

            if (row3View.indexOfChild(imageAddView) == -1) {
                row3View.addView(imageAddView);
            }
        } else if (paths.size() == 9) {
            if (row1View.indexOfChild(imageAddView) >= 0) {
                row1View.removeView(imageAddView);
            } else if (row2View.indexOfChild(imageAddView) >= 0) {
                row2View.removeView(imageAddView);
            } else if (row3View.indexOfChild(imageAddView) >= 0) {
                row3View.removeView(imageAddView);
            }

        }

        // Slot i shows paths.get(i); indexes beyond 8 match no case and are not drawn.
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            switch (i) {
                case 0:
                    imgContainerView11.setVisibility(View.VISIBLE);
                    Glide.with(this).load(new File(path)).into(imgThumbView11);
                    break;
                case 1:
                    imgContainerView12.setVisibility(View.VISIBLE);
                    Glide.with(this).load(new File(path)).into(imgThumbView12);
                    break;
                case 2:
                    imgContainerView13.setVisibility(View.VISIBLE);
                    Glide.with(this).load(new File(path)).into(imgThumbView13);
                    break;
                case 3:
                    imgContainerView14.setVisibility(View.VISIBLE);
                    Glide.with(this).load(new File(path)).into(imgThumbView14);
                    break;

                case 4:
                    imgContainerView21.setVisibility(View.VISIBLE);
                    Glide.with(this).load(new File(path)).into(imgThumbView21);
                    break;
                case 5:
                    imgContainerView22.setVisibility(View.VISIBLE);
                    Glide.with(this).load(new File(path)).into(imgThumbView22);
                    break;
                case 6:
                    imgContainerView23.setVisibility(View.VISIBLE);
                    Glide.with(this).load(new File(path)).into(imgThumbView23);
                    break;
                case 7:
                    imgContainerView24.setVisibility(View.VISIBLE);
                    Glide.with(this).load(new File(path)).into(imgThumbView24);
                    break;

                case 8:
                    imgContainerView31.setVisibility(View.VISIBLE);
                    Glide.with(this).load(new File(path)).into(imgThumbView31);
                    break;

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_link_edit);
        // Must run before the intent is read below, because both branches use the view fields it
        // assigns.
        mapLocalViews();

        // Forward mode takes priority. Its link data comes from the "link_url", "icon" and
        // "link_title" extras, and the photo grid is hidden.
        isExternalLinkForward = getIntent().getBooleanExtra("link_forward", false);
        if (isExternalLinkForward) {
            linkUrl = getIntent().getStringExtra("link_url");
            icon = getIntent().getStringExtra("icon");
            title = getIntent().getStringExtra("link_title");

            ((TextView) findViewById(R.id.title_view)).setText(R.string.forward_web_link_notice);

            forwardContainerVIew.setVisibility(View.VISIBLE);
            photoContainerView.setVisibility(View.GONE);

            linkTitleView.setText(getIntent().getStringExtra("link_title"));
            // The icon string is passed through HelperUtility.getAvailableUrl before Glide loads
            // it into the link preview.
            Glide.with(this).load(HelperUtility.getAvailableUrl(icon)).into(linkIconView);
        } else {
            // Without forwarding, a missing or empty "paths" extra means typed-link mode. Any
            // other value means image mode, whose grid is drawn at once from the passed paths.
            paths = getIntent().getStringArrayListExtra("paths");

            isExternalLinkEdit = paths == null || paths.size() <= 0;
            if (isExternalLinkEdit) {
                ((TextView) findViewById(R.id.title_view)).setText(R.string.options_share_web_link);

                linkContainerView.setVisibility(View.VISIBLE);
                photoContainerView.setVisibility(View.GONE);
            } else {
                inflateSelectedImgs();
            }
        }
    }

    private void mapLocalViews() {
        // Opens WebViewActivity with the trimmed link text so the user can preview the address
        // before publishing.
        findViewById(R.id.check_over).setOnClickListener(new View.OnClickListener() {//如何查看输入的URL是否正确
            @Override
            public void onClick(View v) {
                String url = linkEditView.getText().toString().trim();
                Intent i = new Intent(ExternalLinkEditActivity.this, WebViewActivity.class);
                i.putExtra("url", url);
                startActivity(i);
            }
        });

        locationNameView = (TextView) findViewById(R.id.location_name_view);
        //权限控制
        findViewById(R.id.permission_check_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ExternalLinkEditActivity.this, PermissionControlActivity.class);
                // The result returns through onActivityResult under REQUEST_FOR_PERMISSION and
                // fills accessAuth and accessType.
                startActivityForResult(i, REQUEST_FOR_PERMISSION);
            }
        });

        //所在位置
        findViewById(R.id.location_check_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ExternalLinkEditActivity.this, WatchLocationActivity.class);
                // The result returns under REQUEST_FOR_LOCATION and fills publishAddr and
                // publishLocation.
                startActivityForResult(i, REQUEST_FOR_LOCATION);
            }
        });


        photoContainerView = findViewById(R.id.photo_container_view);
        row1View = (LinearLayout) findViewById(R.id.row1_view);
        row2View = (LinearLayout) findViewById(R.id.row2_view);
        row3View = (LinearLayout) findViewById(R.id.row3_view);

        imgContainerView11 = findViewById(R.id.img1_1_container_view);
        imgContainerView12 = findViewById(R.id.img1_2_container_view);
        imgContainerView13 = findViewById(R.id.img1_3_container_view);
        imgContainerView14 = findViewById(R.id.img1_4_container_view);

        imgContainerView21 = findViewById(R.id.img2_1_container_view);
        imgContainerView22 = findViewById(R.id.img2_2_container_view);
        imgContainerView23 = findViewById(R.id.img2_3_container_view);
        imgContainerView24 = findViewById(R.id.img2_4_container_view);

        imgContainerView31 = findViewById(R.id.img3_1_container_view);

        imgDeletionView11 = findViewById(R.id.img1_1_delete_view);
        imgDeletionView12 = findViewById(R.id.img1_2_delete_view);
        imgDeletionView13 = findViewById(R.id.img1_3_delete_view);
        imgDeletionView14 = findViewById(R.id.img1_4_delete_view);

        imgDeletionView21 = findViewById(R.id.img2_1_delete_view);
        imgDeletionView22 = findViewById(R.id.img2_2_delete_view);
        imgDeletionView23 = findViewById(R.id.img2_3_delete_view);
        imgDeletionView24 = findViewById(R.id.img2_4_delete_view);

        imgDeletionView31 = findViewById(R.id.img3_1_delete_view);

        imgDeletionView11.setOnClickListener(imgDeletionListener);
        imgDeletionView12.setOnClickListener(imgDeletionListener);
        imgDeletionView13.setOnClickListener(imgDeletionListener);
        imgDeletionView14.setOnClickListener(imgDeletionListener);

        imgDeletionView21.setOnClickListener(imgDeletionListener);
        imgDeletionView22.setOnClickListener(imgDeletionListener);
        imgDeletionView23.setOnClickListener(imgDeletionListener);
        imgDeletionView24.setOnClickListener(imgDeletionListener);

        imgDeletionView31.setOnClickListener(imgDeletionListener);

        imgThumbView11 = (ImageView) findViewById(R.id.img1_1_view);
        imgThumbView12 = (ImageView) findViewById(R.id.img1_2_view);
        imgThumbView13 = (ImageView) findViewById(R.id.img1_3_view);
        imgThumbView14 = (ImageView) findViewById(R.id.img1_4_view);

        imgThumbView21 = (ImageView) findViewById(R.id.img2_1_view);
        imgThumbView22 = (ImageView) findViewById(R.id.img2_2_view);
        imgThumbView23 = (ImageView) findViewById(R.id.img2_3_view);
        imgThumbView24 = (ImageView) findViewById(R.id.img2_4_view);

        imgThumbView31 = (ImageView) findViewById(R.id.img3_1_view);

        imageAddView = findViewById(R.id.img_add_view);
        imageAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ExternalLinkEditActivity.this, LocalImageChooseActivity.class);
                // The picker is limited to the free slots, for example 9 - 6 = 3 when six images
                // are already chosen. The picked paths are appended in onActivityResult.
                i.putExtra("count", 9 - paths.size());
                i.putExtra("result_needed", true);
                startActivityForResult(i, REQUEST_FOR_IMGS);
            }
        });

        loadingView = findViewById(R.id.loading_view);

        appendTextEditView = (EditText) findViewById(R.id.append_text_edit_view);

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.menu_publish_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Forward mode publishes only when a link URL arrived in the intent. It goes
                // through checkNumber with type "17", and no progress view is shown until
                // tryPublishExternalLink starts.
                if (isExternalLinkForward) {//转发外部链接
                    if (!TextUtils.isEmpty(linkUrl)) {
                        checkNumber("17", appendTextEditView.getText().toString().trim(), title, linkUrl);
                    }
                } else if (isExternalLinkEdit) {//分享外部链接

                    final String url = linkEditView.getText().toString();
                    if (!TextUtils.isEmpty(url)) {
                        showProgressView();
                        // An off-screen WebView loads the URL only to learn the page title.
                        // Publishing with type "2" starts from onReceivedTitle, which then pauses
                        // and destroys the WebView and hides the progress view, so nothing is sent
                        // for this mode until that callback fires.
                        final WebView webView = new WebView(ExternalLinkEditActivity.this);
                        webView.loadUrl(url);
                        webView.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public void onReceivedTitle(WebView view, String title) {
                                super.onReceivedTitle(view, title);
                                checkNumber("2", appendTextEditView.getText().toString().trim(), title, url);
                                webView.onPause();
                                webView.destroy();
                                hideProgressView();
                            }
                        });
                    }
                } else {
                    // Text-only post: with no images it publishes only when the trimmed text is
                    // non-empty, and passes null so that the image field is sent as an empty
                    // string.
                    if (paths.size() == 0) {//图片不存在
                        String appendText = appendTextEditView.getText().toString().trim();
                        if (!TextUtils.isEmpty(appendText)) {
                            onFileUploadDone(null);
                        }
                    } else {
                        //图片存在
                        showProgressView();
                        // Images are rotated and compressed off the main thread first. The results
                        // replace the original paths, which is why paths is cleared before
                        // refilling, and then goAheadUpload sends the compressed files. A failure
                        // only logs and hides the progress view.
                        HelperUtility
                                .rotateWithCompressImage(paths)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<List<File>>() {
                                    @Override
                                    public void call(List<File> files) {
                                        paths.clear();

                                        for (File file : files) {
                                            paths.add(file.getAbsolutePath());
                                        }

                                        goAheadUpload();
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable e) {
                                        LogHelper.showWarning(e);
                                        hideProgressView();
                                    }
                                });
                    }
                }

            }
        });

        //链接编辑
        linkContainerView = findViewById(R.id.link_container_view);
        forwardContainerVIew = findViewById(R.id.forward_container_view);
        linkIconView = (ImageView) findViewById(R.id.link_icon_view);
        linkTitleView = (TextView) findViewById(R.id.link_title_view);
        linkEditView = (EditText) findViewById(R.id.link_edit_view);
        // Paste fills the link box only when the whole clipboard text matches Patterns.WEB_URL,
        // because matches() requires a match over the entire string. Empty clipboard text shows a
        // toast, and text that does not match is ignored silently.
        findViewById(R.id.paste_link_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String clipStr = HelperUtility.getClipDataStr(ExternalLinkEditActivity.this);
                if (TextUtils.isEmpty(clipStr)) {
                    Toast.makeText(ExternalLinkEditActivity.this, getString(R.string.share_edit_no_copy), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    LogHelper.showLog("clip string is " + clipStr);
                    Matcher matcher = Patterns.WEB_URL.matcher(clipStr);
                    if (matcher.matches()) {
                        linkEditView.setText(clipStr);
                    }
                }
            }
        });
    }

    /**
     * These request codes are distinct so that onActivityResult can tell the three child screens
     * apart.
     */
    final int REQUEST_FOR_IMGS = 110;
    final int REQUEST_FOR_LOCATION = 111;

    final int REQUEST_FOR_PERMISSION = 112;

    /**
     * Sent with every publish request. They stay empty or 0 until the location or permission
     * screen returns RESULT_OK.
     */
    String publishAddr = "";
    String publishLocation = "";
    String accessAuth = "";
    int accessType = 0;

    /**
     * Uploads the files currently in paths. On success the returned remote URLs go to
     * onFileUploadDone, and on error the progress view is hidden and nothing is published.
     */
    private void goAheadUpload() {
        showProgressView();
        HelperUtility
                .uploadLocalPhotos(paths)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                        hideProgressView();
                    }

                    @Override
                    public void onNext(List<String> strings) {
                        hideProgressView();
                        onFileUploadDone(strings);
                    }
                });
    }

    /**
     * Joins the uploaded URLs with commas, for example ["a", "b", "c"] becomes "a,b,c". A null
     * list gives an empty string, which is the text-only case.
     */
    private void onFileUploadDone(List<String> urls) {
        String imgs = "";
        if (urls != null) {
            for (String path : urls) {
                if ("".equals(imgs)) {
                    imgs = path;
                } else {
                    imgs = imgs + "," + path;
                }
            }
        }

        LogHelper.showLog("imgs is " + imgs);

        // Publishes the text, the joined image list and the stored location and visibility fields.
        // retry(3) resubscribes up to three times after an error, and delay postpones the result
        // by 50 ms before it is handled on the main thread.
        RestManager
                .getCirclePublishHandler()
                .publishSpaceMsg("addFriends",
                        appendTextEditView.getText().toString().trim(),
                        imgs,
                        1,
                        publishAddr,
                        publishLocation,
                        "",
                        accessAuth,
                        accessType,
                        SocketChatService.getUid(),
                        SocketChatService.getToken())
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressView();
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        hideProgressView();

                        // Code "0" means success: a local broadcast with the status_publish action
                        // is sent and the screen closes. Code "00" shows the all_false toast for
                        // 1000 ms. Any other code only hides the progress view and leaves the
                        // screen open.
                        if ("0".equals(stringStringMap.get("code"))) {
                            LocalBroadcastManager
                                    .getInstance(ExternalLinkEditActivity.this)
                                    .sendBroadcast(new Intent("com.friendscircle.utility.status_publish"));

                            finish();
                        } else if ("00".equals(stringStringMap.get("code"))) {
                            CustomToast.showToast(ExternalLinkEditActivity.this, R.string.all_false, 1000);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are handled only for RESULT_OK, and in that case data is read without a null
        // check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FOR_IMGS:
                    // Returned paths are appended after the existing ones, so earlier images keep
                    // their slots.
                    paths.addAll(data.getStringArrayListExtra("paths"));
                    inflateSelectedImgs();
                    break;
                case REQUEST_FOR_LOCATION:
                    // The place name is both stored and displayed, while the "latlng" text is only
                    // stored for publishing.
                    String name = data.getStringExtra("name");
                    String latlng = data.getStringExtra("latlng");
                    publishAddr = name;
                    publishLocation = latlng;

                    locationNameView.setText(name);
                    break;
                case REQUEST_FOR_PERMISSION:
                    // The "type" extra defaults to 0 when the permission screen omits it.
                    accessAuth = data.getStringExtra("auth");
                    accessType = data.getIntExtra("type", 0);

                    LogHelper.showLog("auth type is " + accessType);
                    LogHelper.showLog("auth is " + accessAuth);
                    break;
            }
        }
    }

    /**
     * Both methods only toggle the shared loading overlay. Every publish path must call
     * hideProgressView on each outcome, or the overlay stays up.
     */
    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }


    /**
     * Asks the server for today's count for this type and, on code "0", hands the parsed count to
     * tryPublishExternalLink. Only types "17" and "2" continue. A network error or any other code
     * ends the attempt silently with no toast.
     */
    private void checkNumber(final String type, final String appendText, final String pageTitle, final String linkUrl) {

        RestManager
                .getOnlineHandler()
                .checkNumber("getTodayNumber",
                        type,
                        SocketChatService.getUid(),
                        2,
                        SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NumberCheckBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(NumberCheckBody numberCheckBody) {

                        if ("0".equals(numberCheckBody.getCode())) {
                            // Integer.parseInt throws NumberFormatException if today_count is not
                            // a plain integer.
                            int count = Integer.parseInt(numberCheckBody.getData().getToday_count());
                            LogHelper.showLog("count===============>" + count);

                            if ("17".equals(type)) {
                                tryPublishExternalLink(type, appendText, pageTitle, linkUrl, count);
                            } else if ("2".equals(type)) {
                                tryPublishExternalLink(type, appendText, pageTitle, linkUrl, count);
                            }

                        }

                    }
                });
    }

    /**
     * Publishes a link post. The type is mapped to a content type: "17" (forward) becomes 5, and
     * "2" (shared link) or any other value becomes 3. The page title, icon and URL are sent
     * together with the stored location and visibility fields. Unlike onFileUploadDone, this
     * request is not retried.
     */
    private void tryPublishExternalLink(final String type, final String appendText, final String pageTitle, final String linkUrl, final int count) {
        showProgressView();

        int content_type = 3;
        if ("17".equals(type)) {
            content_type = 5;
        } else if ("2".equals(type)) {
            content_type = 3;
        }

        RestManager
                .getCirclePublishHandler()
                .publishSpaceMsg(
                        "addFriends",
                        appendText,
                        pageTitle,
                        icon,
                        linkUrl,
                        content_type,
                        publishAddr,
                        publishLocation,
                        "",
                        accessAuth,
                        accessType,
                        SocketChatService.getUid(),
                        SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressView();
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        hideProgressView();
                        // On code "0" it broadcasts the status_publish action and closes the
                        // screen, as image posts do.
                        if ("0".equals(stringStringMap.get("code"))) {

                            LocalBroadcastManager
                                    .getInstance(ExternalLinkEditActivity.this)
                                    .sendBroadcast(new Intent("com.friendscircle.utility.status_publish"));

                            // A count of 0 means this is the first publish of that type today, so
                            // a longer first-of-day message is shown. Any other count gets the
                            // plain success text.
                            if ("17".equals(type)) {
                                if (count == 0) {
                                    Toast.makeText(ExternalLinkEditActivity.this, "知识贴转发成功,今日首次转发+1积分。", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ExternalLinkEditActivity.this, "知识贴转发成功", Toast.LENGTH_SHORT).show();
                                }
                            } else if ("2".equals(type)) {
                                if (count == 0) {
                                    Toast.makeText(ExternalLinkEditActivity.this, "分享外部链接成功,今日首次分享+1积分。", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ExternalLinkEditActivity.this, "分享外部链接成功", Toast.LENGTH_SHORT).show();
                                }
                            }

                            finish();

                        } else if ("00".equals(stringStringMap.get("code"))) {
                            // Code "00" shows the shared all_false toast and keeps the screen open
                            // so the user can try again.
                            CustomToast.showToast(ExternalLinkEditActivity.this, R.string.all_false, 1000);
                        }
                    }
                });
    }
}
