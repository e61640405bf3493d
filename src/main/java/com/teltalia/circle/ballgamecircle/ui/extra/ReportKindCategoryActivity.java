/*
 * Runs a report screen: the user picks a reason from a list, types a note and attaches pictures
 * from the camera or the local gallery, then confirms. Each picture is first rotated and
 * compressed, then uploaded, and the returned URLs are appended to the comma-joined img field.
 * Confirm checks the reason, the note and img in that order, sends the report off the main thread,
 * and on a "0" code swaps in the success fragment. The camera output path is kept in buffer and
 * saved across recreation so the result handler can still find the photo.
 */
package com.teltalia.circle.ballgamecircle.ui.extra;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.ReportReason;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.ReportReasonsListAdapter;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ReportKindCategoryActivity extends AppCompatActivity implements ReportSuccessFragment.OnFragmentInteractionListener {

    /**
     * Holds the reason list and the current selection and note, which the confirm button reads.
     */
    ReportReasonsListAdapter reasonsListAdapter;

    String involvedUid;
    /**
     * Report type read from the launching intent; 0 when the extra is absent, and 4 switches
     * involvedUid to the "img" extra.
     */
    int reportContentType;
    View loadingView;
    /**
     * Read once when the instance is built; the camera branch compares it with "mounted", the
     * value of Environment.MEDIA_MOUNTED.
     */
    final String start = Environment.getExternalStorageState();
    private static final String PHOTOPATH = "/photo/";
    String tempphontname;
    /**
     * Full path the camera writes its photo to; written to the saved state and read back in
     * onCreate, so the result handler still has it if the activity is recreated while the camera
     * app is open.
     */
    String buffer = null;
    // 拍照
    private static final int SELECT_DETAIL_CAMERA_IMGS = 120;
    private static final int SELECT_DETAIL_LOCAL_IMGS = 130;
    private Context context;
    PopupWindow optionsWindow;
    /**
     * Reused for each camera shot: cleared, given the one new path, then overwritten in place with
     * the compressed file's path by upLoadPicSelected.
     */
    private ArrayList<String> pic = new ArrayList<>();//选中的图片
    private ArrayList<String> imgs = new ArrayList<>();//你选中的图片路径
    /**
     * Comma-joined URLs of uploaded pictures; empty means none, and confirm refuses to send while
     * it is empty.
     */
    private String img = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_kind_category);
        if (savedInstanceState != null) {
            buffer = savedInstanceState.getString("buffer");
        }
        involvedUid = getIntent().getStringExtra("uid");
        reportContentType = getIntent().getIntExtra("type", 0);
        // For type 4 the reported target comes from the "img" extra, replacing the "uid" value
        // read just above.
        if (reportContentType == 4) {
            involvedUid = getIntent().getStringExtra("img");
        }
        mapLocalViews();
    }

    private void mapLocalViews() {
        context = this;
        this.loadingView = findViewById(R.id.loading_view);
        // 返回按钮
        View backView = findViewById(R.id.back_view);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 确认按钮
        View menuConfirmView = findViewById(R.id.menu_confirm_view);
        menuConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (reason, then note, then uploaded pictures); the first that
                // fails shows a toast and nothing is sent.
                ReportReason reason = reasonsListAdapter.getSelectedItem();
                String extra = reasonsListAdapter.getExtra();
                if (reason == null) {
                    Toast.makeText(context, "请选择举报原因", Toast.LENGTH_SHORT).show();
                    LogHelper.showLog("reason====>");
                } else if (TextUtils.isEmpty(extra)) {
                    Toast.makeText(context, "请补充说明", Toast.LENGTH_SHORT).show();
                    LogHelper.showLog("extra====>");
                } else if (TextUtils.isEmpty(img)) {
                    Toast.makeText(context, "举报图片上传失败或未添加", Toast.LENGTH_SHORT).show();
                    LogHelper.showLog("img");
                } else {
                    // The request runs on the io scheduler and its result is delivered on the main
                    // thread, where the fragment transaction and toast are allowed.
                    RestManager.getOnlineHandler().addToReportList("UserReportCreate", SocketChatService.getUid(), involvedUid, reason.getReason(), img, extra, reportContentType, 6, SocketChatService.getToken())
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
                                    // "0" opens the success page, "00" shows a failure toast, and
                                    // any other code does nothing; errors are only logged.
                                    if ("0".equals(stringStringMap.get("code"))) {
                                        openReportSuccessPage();
                                    } else if ("00".equals(stringStringMap.get("code"))) {
                                        CustomToast.showToast(ReportKindCategoryActivity.this, R.string.all_false, 1000);
                                    }
                                }
                            });
                }

            }
        });
        TextView titleView = (TextView) findViewById(R.id.title_view);
        titleView.setText(R.string.reason_choose_notice);
        ListView listView = (ListView) findViewById(R.id.list_view);
        List<ReportReason> reportReasons = new ArrayList<>();
        // Header and footer entries wrap the six reasons, which appear in this order (resources 1,
        // 2, 5, 3, 6, 7).
        reportReasons.add(new ReportReason().loadHeader());
        reportReasons.add(new ReportReason(getString(R.string.report_reason_1)));
        reportReasons.add(new ReportReason(getString(R.string.report_reason_2)));
        reportReasons.add(new ReportReason(getString(R.string.report_reason_5)));
        reportReasons.add(new ReportReason(getString(R.string.report_reason_3)));
        reportReasons.add(new ReportReason(getString(R.string.report_reason_6)));
        reportReasons.add(new ReportReason(getString(R.string.report_reason_7)));
        reportReasons.add(new ReportReason().loadFooter());
        reasonsListAdapter = new ReportReasonsListAdapter(this, reportReasons, new ReportReasonsListAdapter.ReportReasonsListAdapterLisitioner() {
            @Override
            public void showAddDetailImgsDialog() {
                // All three buttons of the popup go to actionsListener, which closes the popup
                // after any of them.
                View submenu = ReportKindCategoryActivity.this.getLayoutInflater().inflate(R.layout.publish_invitation_create_layout, null);
                submenu.findViewById(R.id.camera).setOnClickListener(actionsListener);
                submenu.findViewById(R.id.local_pic).setOnClickListener(actionsListener);
                submenu.findViewById(R.id.invitation_cancel).setOnClickListener(actionsListener);
                optionsWindow = new PopupWindow(submenu, WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT, true);
                // A background drawable combined with outside-touchable lets a tap outside the
                // popup dismiss it.
                optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));
                optionsWindow.setOutsideTouchable(true);
                optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);
                // Dims the activity window to half opacity while the popup shows; the dismiss
                // listener restores 1.0 on the same params object.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
                optionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                    }
                });
                optionsWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }

            @Override
            public void delImage(int index) {
                // Splits img, drops the entry at index and joins the rest again; for example,
                // "a,b,c" with index 1 gives "a,c", and removing the only entry leaves img empty.
                // An index past the list end throws IndexOutOfBoundsException.
                String[] delImgs = img.split(",");
                img = "";
                List<String> list = new ArrayList<>();
                for (String listStr:delImgs){
                    list.add(listStr);
                }
                list.remove(index);

                if (list.size()>0){
                    for (String str:list){
                        if ("".equals(img)){
                            img = str;
                        }else {
                            img = img + "," + str;
                        }
                    }
                }

            }

            @Override
            public void delImage2(int index) {
                // Same split, remove and rejoin as delImage, applied to the same img field.
                String[] delImgs = img.split(",");
                img = "";
                List<String> list = new ArrayList<>();
                for (String listStr:delImgs){
                    list.add(listStr);
                }
                list.remove(index);

                if (list.size()>0){
                    for (String str:list){
                        if ("".equals(img)){
                            img = str;
                        }else {
                            img = img + "," + str;
                        }
                    }
                }

            }
        });
        listView.setAdapter(reasonsListAdapter);
    }
    // 侧边按钮监听
    View.OnClickListener actionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.camera:
                    // 相机
                    if (start.equals("mounted")) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Creates the photo folder under external storage if missing, so the
                        // camera has somewhere to write.
                        File file = new File(Environment.getExternalStorageDirectory() + PHOTOPATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        buffer = null;
                        // 用来储存相机返回的图片
                        tempphontname = System.currentTimeMillis() + ".jpg";
                        buffer = Environment.getExternalStorageDirectory() + PHOTOPATH + tempphontname;
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(buffer)));
                        ReportKindCategoryActivity.this.startActivityForResult(intent, SELECT_DETAIL_CAMERA_IMGS);
                    } else {
                        Toast.makeText(context, "请检查sd卡是否正确安装", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case R.id.local_pic:
                    // 选择本地文件
                    Intent intent = new Intent(context, LocalImageChooseActivity.class);
                    intent.putExtra("result_needed", false);
                    intent.putExtra("count", 9);
                    intent.putExtra("invitationNeeded", true);
                    ReportKindCategoryActivity.this.startActivityForResult(intent, SELECT_DETAIL_LOCAL_IMGS);
                    break;
                case R.id.invitation_cancel:
                    // The popup is dismissed here and again below, where the field is also
                    // cleared.
                    optionsWindow.dismiss();
                    break;
            }
            // Runs after every choice; dismissing fires the listener that restores window opacity,
            // and nulling the field lets a new popup be built next time.
            if (optionsWindow != null) {
                optionsWindow.dismiss();
                optionsWindow = null;
            }
        }
    };
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("buffer", buffer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled or failed results are ignored.
        if (-1 == resultCode) {
            switch (requestCode) {
                case SELECT_DETAIL_CAMERA_IMGS:
                    //获取相机返回的图片的uri
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        //刚刚拍的照片一在pic中，当做选中的图片
                        pic.clear();
                        // The photo path saved before launching the camera becomes the single
                        // selected picture for upload and for the adapter.
                        pic.add(buffer);
                        upLoadPicSelected(pic);
                        reasonsListAdapter.checkResult(buffer);
                    }
                    break;

                case SELECT_DETAIL_LOCAL_IMGS:
                    //获取相册里面选中返回的图片的uri
                    Bundle extra = data.getExtras();
                    // The picker returns file paths under "paths"; the same list goes to both the
                    // upload and the adapter, and the upload later overwrites its entries with
                    // compressed-file paths on the main thread.
                    ArrayList<String> imgPaths = extra.getStringArrayList("paths");
                    imgs = imgPaths;
                    upLoadPicSelected(imgs);
                    reasonsListAdapter.checkResultFromLocal(imgs);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * An empty list returns at once; otherwise the images are compressed first, then uploaded by
     * goAheadUpload.
     */
    private void upLoadPicSelected(ArrayList<String> paths) {
        if (paths.size() == 0) {
            return;
        }
        HelperUtility.rotateWithCompressImage(paths)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<File>>() {
                    @Override
                    public void call(List<File> files) {
                        // Replaces the caller's paths in place with the compressed files, so the
                        // caller's list ends up pointing at those files.
                        paths.clear();
                        for (File file : files) {
                            paths.add(file.getAbsolutePath());
                        }
                        goAheadUpload(paths);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        LogHelper.showWarning(e);
                    }
                });
    }
    private void goAheadUpload(final ArrayList<String> paths) {
        // The loading view stays visible until the upload emits its URL list or fails; both
        // handlers hide it again.
        showProgressView();
        HelperUtility.uploadLocalPhotos(paths)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressView();
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(List<String> strings) {
                        hideProgressView();
                        onFileUploadDone(strings);
                    }
                });
    }

    /**
     * Appends each URL to img with a comma; for example, img "u1" plus ["u2","u3"] becomes
     * "u1,u2,u3". A null or empty list leaves img unchanged.
     */
    private void onFileUploadDone(List<String> urls) {
        if (urls != null && urls.size() > 0) {
            for (String path : urls) {
                if ("".equals(img)) {
                    img = path;
                } else {
                    img = img + "," + path;
                }
            }

        }
    }
    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }
    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }
    /**
     * Replaces whatever is in the R.id.content container with the success fragment; no back stack
     * entry is added.
     */
    private void openReportSuccessPage() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, ReportSuccessFragment.newInstance("", ""))
                .commit();
    }

    /**
     * Only defers to the default behaviour, which finishes the activity; the back view also calls
     * this.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
