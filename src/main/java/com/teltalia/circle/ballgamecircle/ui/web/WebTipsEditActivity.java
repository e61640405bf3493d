/*
 * Runs a rich-text editor screen where the user writes a titled post, formats it from a toolbar,
 * inserts images and publishes the resulting HTML to a server. Toolbar clicks go through one
 * shared listener that forwards commands to the RichEditor. Font size and text colour are picked
 * in a PopupWindow kept in optionsWindow, and the activity window stays dimmed until that popup is
 * dismissed. Picked images are compressed, uploaded, recorded in imgs and inserted by URL.
 * Publishing is refused until imgs has at least one entry, and its first entry becomes the post's
 * image.
 */
package com.teltalia.circle.ballgamecircle.ui.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.FileUploadRespBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.ColorPicker;
import com.teltalia.circle.ballgamecircle.widget.RichEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.mime.TypedFile;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class WebTipsEditActivity extends AppCompatActivity {
    private RichEditor mEditor;
    /**
     * Read from the launching intent, defaulting to false; it only chooses which success message
     * is shown after a publish.
     */
    private boolean todayFirst;
    EditText titleEditView;
    View loadingView;
    /**
     * Holds the font or colour popup while it is open; choosing an option dismisses it and resets
     * this to null.
     */
    PopupWindow optionsWindow;
    /**
     * Request code for the insert-content screen; it must differ from REQUEST_FOR_CHOOSE (110) so
     * onActivityResult can route each result.
     */
    private static final int VIP_FUNCTION_RESULT = 998;

    /**
     * Shared by all toolbar buttons registered in mapLocalViews and dispatched by view id; ids not
     * listed here do nothing.
     */
    View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_textsize: {
                    showTextFontChooseWindow(v);
                    break;
                }
                case R.id.action_bold: {
                    // Focus is moved into the editor before each command so the formatting applies
                    // where the user is editing.
                    mEditor.focusEditor();
                    // The button's selected state is flipped to mirror the bold toggle and is kept
                    // apart from the editor's own state.
                    v.setSelected(!v.isSelected());
                    mEditor.setBold();
                    HelperUtility.showSoftIM(WebTipsEditActivity.this, mEditor);
                    break;
                }
                case R.id.action_textcolor: {
                    showTextColorChooseWindow(v);
                    break;
                }
                case R.id.action_undo: {
                    mEditor.focusEditor();
                    mEditor.undo();
                    break;
                }
                case R.id.action_redo: {
                    mEditor.focusEditor();
                    mEditor.redo();
                    break;
                }
                case R.id.action_align_center: {
                    mEditor.focusEditor();
                    // Acts as a toggle: a selected button switches the text back to left alignment
                    // and clears the selection, otherwise it centers the text and marks itself
                    // selected.
                    if(v.isSelected()){
                        mEditor.setAlignLeft();
                        v.setSelected(false);
                    }else {
                        v.setSelected(true);
                        mEditor.setAlignCenter();
                    }
                    break;
                }
                case R.id.action_insert_vip:{
                    startActivityForResult(new Intent(getApplicationContext(), VipFunctionActivity.class), VIP_FUNCTION_RESULT);
                    break;
                }
                case R.id.action_clear: {
                    showClearConfirmDialog();
                    break;
                }
            }
        }
    };
    /**
     * Maps each of the seven size rows to an editor font size, counting down from 8 for font1 to 2
     * for font7 (font3 gives 6), then closes the popup.
     */
    View.OnClickListener fontChooseActionListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            mEditor.focusEditor();
            switch(v.getId()){
                case R.id.font1_choose_view:
                    mEditor.setFontSize(8);
                    break;
                case R.id.font2_choose_view:
                    mEditor.setFontSize(7);
                    break;
                case R.id.font3_choose_view:
                    mEditor.setFontSize(6);
                    break;
                case R.id.font4_choose_view:
                    mEditor.setFontSize(5);
                    break;
                case R.id.font5_choose_view:
                    mEditor.setFontSize(4);
                    break;
                case R.id.font6_choose_view:
                    mEditor.setFontSize(3);
                    break;
                case R.id.font7_choose_view:
                    mEditor.setFontSize(2);
                    break;
                default:

                    break;
            }
            if(optionsWindow != null){
                optionsWindow.dismiss();
                optionsWindow = null;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_tips_edit);
        // The url extra is only logged and is not used anywhere else on this screen.
        String url = getIntent().getStringExtra("url");
        todayFirst = getIntent().getBooleanExtra("todayFirst", false);
        LogHelper.showLog("url is " + url);
        mapLocalViews();
    }

    private void mapLocalViews(){
        // Views are bound here once from onCreate; the publish listener reads titleEditView only
        // when clicked, so binding it later in this method is fine.
        loadingView =findViewById(R.id.loading_view);
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the header back view asks for the same
                // confirmation as the system back key.
                onBackPressed();
            }
        });

        findViewById(R.id.menu_publish_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String title = titleEditView.getText().toString();
                // An empty title shows an error on the field instead of publishing; a non-empty
                // title needs one more confirmation before tryPublisHtml runs.
                if(TextUtils.isEmpty(title)){
                    titleEditView.requestFocus();
                    titleEditView.setError(getString(R.string.title_empty_error));
                }else{
                    AlertDialog dialog = new AlertDialog.Builder(WebTipsEditActivity.this).setTitle(R.string.notice_title).setMessage(R.string.confirm_pressed).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tryPublisHtml(title);
                        }
                    }).setNegativeButton(R.string.back_pressed2, null).create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
        });
        titleEditView = (EditText) findViewById(R.id.title_edit_view);
        mEditor = (RichEditor) findViewById(R.id.editor);
        // Sets the editor's default size, colour, padding and placeholder before the user types
        // anything.
        mEditor.setEditorFontSize(18);
        mEditor.setEditorFontColor(Color.BLACK);
        mEditor.setPadding(10, 10, 10, 10);
        mEditor.setPlaceholder(getString(R.string.start_edit_notice));

        findViewById(R.id.action_undo).setOnClickListener(actionListener);
        findViewById(R.id.action_redo).setOnClickListener(actionListener);
        findViewById(R.id.action_bold).setOnClickListener(actionListener);
        findViewById(R.id.action_textsize).setOnClickListener(actionListener);
        findViewById(R.id.action_textcolor).setOnClickListener(actionListener);
        findViewById(R.id.action_align_center).setOnClickListener(actionListener);
        findViewById(R.id.action_clear).setOnClickListener(actionListener);
        findViewById(R.id.action_insert_vip).setOnClickListener(actionListener);

        findViewById(R.id.action_insert_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(WebTipsEditActivity.this, LocalImageChooseActivity.class);
                // Asks the chooser to return a result holding one path, which onActivityResult
                // reads as paths.get(0).
                i.putExtra("result_needed", true);
                i.putExtra("count", 1);
                startActivityForResult(i, REQUEST_FOR_CHOOSE);
            }
        });
    }


    private void hideProgressView(){
        loadingView.setVisibility(View.GONE);
    }
    private void showProgressView(){
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the post only when at least one image has been uploaded; otherwise it shows a short
     * toast asking for an image.
     */
    private void tryPublisHtml(final String title) {
        // Logs the editor HTML with the title wrapped in a head element; the request below sends
        // the title and HTML as separate arguments.
        LogHelper.showLog("<head><title>" + title + "</title></head>" + mEditor.getHtml());
        if (imgs.size()==0){
            Toast.makeText(this,"请为知识贴添加至少一张图片。",Toast.LENGTH_SHORT).show();
        }else {
            // The first uploaded image's server path becomes the post's image field.
            imgUrl = imgs.get(0);
            showProgressView();
            // The request runs on the io scheduler and reports back on the main thread; retry(3)
            // resubscribes up to three times after an error before onError is reached.
            RestManager.getCirclePublishHandler().publishSpaceMsg("addFriends", title, mEditor.getHtml(), imgUrl, 4, SocketChatService.getUid(), SocketChatService.getToken())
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
                    // On failure only the spinner is hidden, so the user stays on the screen with
                    // their content intact.
                    LogHelper.showWarning(e);
                    hideProgressView();
                }

                @Override
                public void onNext(Map<String, String> stringStringMap) {
                    hideProgressView();
                    // Code "0" means success: two local broadcasts are sent so other listeners in
                    // the app can react, a message is shown and the screen closes. Code "00" shows
                    // a failure toast, and any other code only hides the spinner.
                    if ("0".equals(stringStringMap.get("code"))) {
                        LocalBroadcastManager.getInstance(WebTipsEditActivity.this).sendBroadcast(new Intent("com.friendscircle.utility.status_publish"));
                        LocalBroadcastManager.getInstance(WebTipsEditActivity.this).sendBroadcast(new Intent("com.friendscircle.utility.knowledge_note"));
                        if (todayFirst) {
                            Toast.makeText(WebTipsEditActivity.this, "知识贴发布成功，今日首次发布+2积分。", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(WebTipsEditActivity.this, "知识贴发布成功", Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }else if("00".equals(stringStringMap.get("code"))){
                        CustomToast.showToast(WebTipsEditActivity.this,R.string.all_false,1000);
                    }
                }
            });
        }
    }
    private void showClearConfirmDialog(){
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.notice_title).setMessage(R.string.clear_confirm_notice).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing replaces the whole editor HTML with empty content; the list of uploaded
                // images is left as it is.
                mEditor.setHtml("");
                mEditor.focusEditor();
            }
        }).setNegativeButton(R.string.cancel,null).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    private void showTextColorChooseWindow(View anchor) {
        View submenu = getLayoutInflater().inflate(R.layout.color_picker_container_layout, null);
        ColorPicker picker = (ColorPicker) submenu.findViewById(R.id.color_picker);
        // Starts the picker at black, matching the default editor colour set in mapLocalViews.
        picker.setOldCenterColor(Color.BLACK);
        picker.setOnColorSelectedListener(new ColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                mEditor.focusEditor();
                mEditor.setTextColor(color);
                if(optionsWindow != null){
                    optionsWindow.dismiss();
                    optionsWindow = null;
                }
            }
        });
        optionsWindow = new PopupWindow(submenu, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so the focusable popup can be dismissed by touching outside
        // it.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap)null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // lp is the live window attributes object; lowering alpha to 0.5 dims the activity while
        // the popup is open, and the dismiss listener sets it back to 1.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        optionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // Shifts the popup 124 dp to the left of the anchor button.
        optionsWindow.showAsDropDown(anchor, -(int) HelperUtility.dp2px(this, 124), 0);
    }

    private void showTextFontChooseWindow(View anchor) {
        View submenu = getLayoutInflater().inflate(R.layout.font_pick_container_layout, null);
        submenu.findViewById(R.id.font1_choose_view).setOnClickListener(fontChooseActionListener);
        submenu.findViewById(R.id.font2_choose_view).setOnClickListener(fontChooseActionListener);
        submenu.findViewById(R.id.font3_choose_view).setOnClickListener(fontChooseActionListener);
        submenu.findViewById(R.id.font4_choose_view).setOnClickListener(fontChooseActionListener);
        submenu.findViewById(R.id.font5_choose_view).setOnClickListener(fontChooseActionListener);
        submenu.findViewById(R.id.font6_choose_view).setOnClickListener(fontChooseActionListener);
        submenu.findViewById(R.id.font7_choose_view).setOnClickListener(fontChooseActionListener);
        // Set up the same way as the colour popup, but shown directly under the anchor with no
        // offset.
        optionsWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        optionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        optionsWindow.showAsDropDown(anchor);
    }
    final int REQUEST_FOR_CHOOSE = 110;
    private String imgUrl = "";
    /**
     * Server paths returned by successful uploads, in upload order; tryPublisHtml needs at least
     * one and uses the first.
     */
    private ArrayList<String> imgs= new ArrayList<>();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled chooser, are ignored.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case REQUEST_FOR_CHOOSE:
                    final List<String> paths = data.getStringArrayListExtra("paths");
                    showProgressView();
                    // Compresses and rotates the first chosen image off the main thread, then
                    // uploads the resulting file; on error the spinner is hidden and the failure
                    // is logged.
                    HelperUtility.rotateWithCompressImage(paths.get(0))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<File>() {
                        @Override
                        public void call(File file) {
                            tryUploadTarget(file);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            hideProgressView();
                            LogHelper.showWarning(e);
                        }
                    });
                    break;
                case VIP_FUNCTION_RESULT:
                    String gifUrl = data.getStringExtra("url");
                    String type = data.getStringExtra("type");
                    mEditor.focusEditor();
                    // Type "1" inserts the returned path as a GIF, any other type as a plain
                    // image; in both cases the path is joined to RestManager.BASE_URL.
                    if ( "1".equals(type))
                        mEditor.insertGif(RestManager.BASE_URL + gifUrl,"android");
                    else
                        mEditor.insertImage(RestManager.BASE_URL + gifUrl,"android");
                    break;
            }
        }

    }

    private void tryUploadTarget(File target){
        showProgressView();
        // Uploads the file as a TypedFile with the string "*.jpg" as its mime type, with the same
        // retry and threading setup as the publish request.
        RestManager.getOnlineHandler().uploadFile(new TypedFile("*.jpg",target))
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FileUploadRespBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressView();
                        LogHelper.showWarning(e);
                        // A failed upload shows a Snackbar anchored to the title field, so the
                        // user knows the image was not inserted.
                        Snackbar.make(titleEditView, R.string.file_upload_error, Snackbar.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(FileUploadRespBody fileUploadRespBody) {
                        hideProgressView();
                        // Only a "0" code records the returned path in imgs and inserts it into
                        // the editor prefixed with BASE_URL; any other code just hides the
                        // spinner.
                        if("0".equals(fileUploadRespBody.getCode())) {
                            imgs.add(fileUploadRespBody.getData().get(0).getResult());
                            mEditor.focusEditor();
                            mEditor.insertImage(RestManager.BASE_URL + fileUploadRespBody.getData().get(0).getResult(), "android");
                        }
                    }
                });
    }

    /**
     * Replaces the default back behaviour with a confirmation dialog; the screen closes only when
     * the user confirms.
     */
    @Override
    public void onBackPressed() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.notice_title).setMessage(R.string.back_pressed).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton(R.string.cancel,null).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
