/*
 * Runs the on-site check-in screen for a venue review. It reads the device position from the Baidu
 * location client, collects photos from the camera or a local chooser, an average price and a
 * comment, and sends them to the server once the user is close enough. Each photo is compressed
 * and uploaded, and its returned URL is added to the comma-separated img string. The same URL is
 * stored as the tag on the photo's thumbnail, so deleting the thumbnail can remove that URL from
 * img. Pressing check-in first asks the server for today's check-in count, then checks the
 * distance to the venue and submits.
 */
package com.teltalia.circle.ballgamecircle.ui.bpcomment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.NumberCheckBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentResult;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

//球馆点评实地签到界面
public class BPCommentCheckInActivity extends Activity implements View.OnClickListener {
    private static final int UPDATE_TIME = 0;
    /**
     * Request code for the comment editor; its result fills comment and tv_comment.
     */
    private static final int ADD_COMMENT_TEXT =140;
    private static final String PHOTOPATH = "/photo/";
    /**
     * The two photo request codes tell the camera result (one file at buffer) apart from the local
     * chooser result (a "paths" list).
     */
    private static final int SELECT_DETAIL_CAMERA_IMGS = 120;
    private static final int SELECT_DETAIL_LOCAL_IMGS = 130;
    private Context context;
    private TextView tv,tv_average_price,tv_comment;
    private LinearLayout back_view, ll_gallery;
    private RelativeLayout rl_location, rl_average_price, rl_comment;
    private Button btn_check_in;
    private ImageView iv_add_pic;
    /**
     * Reused for each camera shot: cleared and given the single captured path before upload, then
     * overwritten with the compressed file's path.
     */
    private ArrayList<String> pic = new ArrayList<>();
    /**
     * Replaced by the chooser's path list on each local pick; thumbnails are built from its
     * entries.
     */
    private ArrayList<String> imgs = new ArrayList<>();
    /**
     * Venue coordinates from the intent as "longitude,latitude"; checkIn reads index 1 as latitude
     * and index 0 as longitude.
     */
    private String location_xy;
    private String bpCommentId;
    /**
     * Written only by the location listener; 0 means no fix has arrived yet, and the location
     * checks treat it as a failure.
     */
    private double latitude;
    private double longitude;
    /**
     * Raw trimmed text from the price dialog; check-in is refused while it is empty.
     */
    String averagePrice;
    private String comment;
    private double distance;
    /**
     * Dialog type marker, so showPeopleCountDialog knows its input is the average price.
     */
    private final int PRICE=2;
    private LocationClient locationClient=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpc_check_in);
        // Restores the camera output path, so a shot finished after the activity was recreated can
        // still be found in onActivityResult.
        if (savedInstanceState != null) {
            buffer = savedInstanceState.getString("buffer");
        }
        context=this;
        bpCommentId=getIntent().getStringExtra("BPCommentId");
        location_xy=getIntent().getStringExtra("location_xy");
        // Order matters: initData attaches listeners to the views found by initViews, and
        // loadLocation needs the client built by initMaps.
        initViews();
        initData();
        initMaps();
        loadLocation();
    }

    View loadingView;
    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        back_view=(LinearLayout)findViewById(R.id.back_view);
        rl_location=(RelativeLayout) findViewById(R.id.rl_location);
        iv_add_pic=(ImageView) findViewById(R.id.iv_add_pic);
        ll_gallery=(LinearLayout)findViewById(R.id.ll_gallery);
        rl_average_price=(RelativeLayout) findViewById(R.id.rl_average_price);
        rl_comment=(RelativeLayout) findViewById(R.id.rl_comment);
        btn_check_in=(Button) findViewById(R.id.btn_check_in);
        tv_average_price=(TextView) findViewById(R.id.tv_average_price);
        tv_comment=(TextView) findViewById(R.id.tv_comment);
        tv=(TextView) findViewById(R.id.tv);
    }

    private void initData() {
        // Thumbnail size (65dp, used for both width and height) and margins, converted to pixels
        // once and reused for every thumbnail added to the gallery.
        width_height = HelperUtility.dp2px(context,65);
        margin_top = HelperUtility.dp2px(context,9.0f);
        margin_left = HelperUtility.dp2px(context, 10.0f);
        back_view.setOnClickListener(this);
        rl_location.setOnClickListener(this);
        iv_add_pic.setOnClickListener(this);
        rl_average_price.setOnClickListener(this);
        rl_comment.setOnClickListener(this);
        btn_check_in.setOnClickListener(this);
    }

    private void initMaps() {
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        option.setCoorType("bd09ll");//设置坐标类型
        option.setPriority(2);
        option.setProdName("球友网");
        option.setScanSpan(0);
        locationClient.setLocOption(option);
        // The listener stores a fix only when it is non-null; later reads in loadLocation,
        // checkLocation and checkIn see the most recently stored values.
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
        });
    }

    private void loadLocation() {
        if (null != locationClient) {
            if (!locationClient.isStarted()) {
                locationClient.start();
            }
            // The reads below return values stored by an earlier callback, not by this request.
            // The client is stopped only once a non-zero fix has been stored, so later calls keep
            // requesting until one arrives.
            locationClient.requestLocation();
            double latitude = getLatitude();
            double longitude=  getLongitude();
                if(latitude!=0&&longitude!=0&&latitude!=0&&longitude!=0){
                locationClient.stop();
            }
        }
    }

    private double getLatitude() {
        return latitude;
    }
    private double getLongitude() {
        return longitude;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back_view:
                this.onBackPressed();
                break;
            case R.id.iv_add_pic:
                showAddDetailImgsDialog();
                break;
            case R.id.rl_location:
                checkLocation();
                break;
            case R.id.rl_average_price:
                showPeopleCountDialog("球友","输入均价",PRICE);
                break;
            case R.id.rl_comment:
                // Opens the text editor seeded with the current comment, with a 1000-character
                // limit; the edited text comes back under ADD_COMMENT_TEXT.
                Intent i=new Intent(context, BPCommentAddTextActivity.class);
                i.putExtra("text",tv_comment.getText().toString().trim());
                i.putExtra("text_length",1000);
                i.putExtra("hint","评论");
                startActivityForResult(i, ADD_COMMENT_TEXT);
                break;
            case R.id.btn_check_in:
                checkNumber();
                break;
        }
    }

    //获取今日签到次数，用于判断是否首次签到
    int count=0;
    /**
     * The check-in itself starts only from onNext when the code is "0". Any other code or an error
     * ends the chain with no message to the user.
     */
    private void checkNumber() {
        RestManager.getOnlineHandler().checkNumber("getTodayNumber", "13", SocketChatService.getUid(), 2, SocketChatService.getToken()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<NumberCheckBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(NumberCheckBody numberCheckBody) {
                        if("0".equals(numberCheckBody.getCode())){
                          count=Integer.parseInt(numberCheckBody.getData().getToday_count());
                            checkIn(count);
                        }
                    }
                });
    }

    /**
     * Makes one more location request, then reports success or failure from the stored fix. A fix
     * delivered by this request only shows up on a later tap.
     */
    private void checkLocation() {
        loadLocation();
        if(latitude!=0&&longitude!=0){
            Toast.makeText(context, "GPS卫星定位成功。", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context, "定位失败，请检查您的GPS是否已经打开并重新定位。", Toast.LENGTH_SHORT).show();
        }
    }

    private void showAddDetailImgsDialog() {
        View submenu = getLayoutInflater().inflate(R.layout.publish_invitation_create_layout, null);
        submenu.findViewById(R.id.camera).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.local_pic).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.invitation_cancel).setOnClickListener(actionsListener);

        optionsWindow = new PopupWindow(submenu, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // The background drawable lets outside touches dismiss the popup, which runs the listener
        // below.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);

        // Dims the activity window to half opacity while the popup is open; the dismiss listener
        // puts alpha back to 1.0.
        final WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = 0.5f;
        this.getWindow().setAttributes(lp);
        // 设置选择菜单消失的监听器
        optionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                BPCommentCheckInActivity.this.getWindow().setAttributes(lp);
            }
        });
        optionsWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    //输入均价对话框
    private void showPeopleCountDialog(String title, String msg, final int type) {
        // Only the PRICE type is handled. For input " 30 ", the label shows "30元 /人" and
        // averagePrice stores "30".
        View view = LayoutInflater.from(context).inflate(R.layout.editbox_layout, null);
        final EditText editText = (EditText) view.findViewById(R.id.editText);
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(type==PRICE){
                    tv_average_price.setText(editText.getText().toString().trim()+"元 /人");
                    averagePrice=editText.getText().toString().trim();
                }
            }
        }).setNegativeButton("取消", null).create().show();
    }

    //提交数据验证是否实地签到成功
    private void checkIn( final int count) {
        // The current position comes from the stored fix. With no fix both values are 0, and the
        // distance to the venue is still computed from that point.
        LatLng l1=new LatLng(latitude,longitude);
        // For location_xy "116.40,39.90", l2 becomes latitude 39.90, longitude 116.40.
        String[] location= location_xy.split(",");
        LatLng l2=new LatLng(Double.parseDouble(location[1]),Double.parseDouble(location[0]));
        distance = DistanceUtil.getDistance(l1, l2);
        LogHelper.showLog("distance================>" + distance);
        // A distance of -1 is treated as a failed position. Any other value is compared against
        // 500 as the allowed radius from the venue.
        if(distance==-1){
            Snackbar.make(tv, "获取当前位置失败了,请检测以球会友在手机的设置->应用管理中定位权限是否开启。", Snackbar.LENGTH_LONG).show();
        }else if(distance>=500){
            Snackbar.make(tv, "您未到达约定地点不能实地签到", Snackbar.LENGTH_LONG).show();
        }else if(!TextUtils.isEmpty(img)&&!TextUtils.isEmpty(averagePrice)&&!TextUtils.isEmpty(comment)){
            showProgressView();
            // Disabled so a second tap cannot send a duplicate submission while this one is in
            // flight. Both onNext and onError enable it again.
            btn_check_in.setClickable(false);
            btn_check_in.setEnabled(false);
            RestManager.getIBPCommentModuleHandler().loadBPCommentCheckInResult("BPCCheckAdd", SocketChatService.getUid(), img, comment, bpCommentId, averagePrice, 5, SocketChatService.getToken()).
                    subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Observer<BPCommentResult>() {
                        @Override
                        public void onCompleted() {
                            hideProgressView();
                        }

                        @Override
                        public void onError(Throwable e) {
                           hideProgressView();
                           LogHelper.showWarning(e);
                           btn_check_in.setClickable(true);
                           btn_check_in.setEnabled(true);
                           Toast.makeText(context, "签到失败，请重试", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(BPCommentResult bpCommentResult) {
                            hideProgressView();
                            btn_check_in.setClickable(true);
                            btn_check_in.setEnabled(true);
                            // "0" is success: the toast depends on whether today's count was 0,
                            // then RESULT_OK is returned to the caller and the screen closes. "00"
                            // shows a generic failure string, and other codes show nothing.
                            if("0".equals(bpCommentResult.getCode())){
                                if(count==0){
                                    Toast.makeText(context, "实地签到成功,今日首次签到+2积分。", Toast.LENGTH_SHORT).show();
                                }else{
                                    Toast.makeText(context, "实地签到成功", Toast.LENGTH_SHORT).show();
                                }
                                Intent i=new Intent();
                                BPCommentCheckInActivity.this.setResult(RESULT_OK,i);
                                BPCommentCheckInActivity.this.finish();
                            }else if("00".equals(bpCommentResult.getCode())){
                               CustomToast.showToast(BPCommentCheckInActivity.this,R.string.all_false,1000);
                            }

                        }
                    });
        }else{
            Toast.makeText(context, "请将信息填写完整", Toast.LENGTH_SHORT).show();
    }
    }
    //相机
    String tempphontname;
    PopupWindow optionsWindow;
    /**
     * The storage state is read once, when the activity is created, and the camera option checks
     * this stored value.
     */
    final String start = Environment.getExternalStorageState();
    /**
     * Full path of the file the camera app is told to write; saved in onSaveInstanceState and read
     * back in the camera result.
     */
    String buffer = null;
    View.OnClickListener actionsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.local_pic:
                    Intent i = new Intent(context, LocalImageChooseActivity.class);
                    i.putExtra("result_needed", false);
                    i.putExtra("count", 9);
                    i.putExtra("invitationNeeded", true);
                    startActivityForResult(i, SELECT_DETAIL_LOCAL_IMGS);
                    break;
                case R.id.camera:
                    // The photo is named by the current time in milliseconds inside the "/photo/"
                    // folder of external storage, and that folder is created if it does not exist.
                    if (start.equals(Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(Environment.getExternalStorageDirectory() + PHOTOPATH);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        buffer = null;
                        //采用系统时间命名
                        tempphontname = System.currentTimeMillis() + ".jpg";
                        buffer = Environment.getExternalStorageDirectory() + PHOTOPATH + tempphontname;
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(buffer)));
                        startActivityForResult(intent, SELECT_DETAIL_CAMERA_IMGS);
                    } else {
                        Toast.makeText(context, "请检查sd卡是否正确安装", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case R.id.invitation_cancel:
                    optionsWindow.dismiss();
                    break;
            }
            // Every option closes the popup and clears the reference, so the next add-photo tap
            // builds a new one.
            if (optionsWindow != null) {
                optionsWindow.dismiss();
                optionsWindow = null;
            }
        }
    };
    /**
     * Pixel sizes set in initData; cast to int when building each thumbnail's layout params.
     */
    float width_height, margin_top, margin_left;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera path across recreation, because the camera app may run while this
        // activity is destroyed.
        outState.putString("buffer", buffer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case SELECT_DETAIL_CAMERA_IMGS:
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // upLoadPicSelected replaces batchViews with a new list, and the thumbnail
                        // created below is added to that list. That is how the upload result is
                        // matched to this thumbnail.
                        pic.clear();
                        pic.add(buffer);
                        upLoadPicSelected(pic);
                        final View view_camera = View.inflate(context, R.layout.image_gallery_invitation_item, null);
                        ViewGroup.MarginLayoutParams source1 = new ViewGroup.MarginLayoutParams( (int) width_height, (int) width_height);
                        source1.topMargin = (int) margin_top;
                        source1.leftMargin = (int) margin_left;
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(source1);
                        // Inserts before the gallery's last child, so new thumbnails always stay
                        // ahead of whatever view sits at the end.
                        ll_gallery.addView(view_camera, ll_gallery.getChildCount() - 1, params1);
                        batchViews.add(view_camera);
                        ImageView mImg1 = (ImageView) view_camera.findViewById(R.id.image_item);
                        ImageView iv_delete_image1 = (ImageView) view_camera.findViewById(R.id.iv_delete_image);
                        Glide.with(context).load(buffer).into(mImg1);

                        iv_delete_image1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 删除后同时在img中去掉对应的图片
                                String[] delImgs = img.split(",");
                                // Rebuilds img without this thumbnail's URL tag. For img "a,b,c"
                                // and tag "b", img becomes "a,c". If the upload has not finished,
                                // the tag is null and img is unchanged. The upload result then
                                // skips this thumbnail because it is no longer in the gallery.
                                img = "";
                                List<String> list = new ArrayList<>();
                                for (String listStr : delImgs) {
                                    list.add(listStr);
                                }
                                list.remove(view_camera.getTag());
                                if (list != null && list.size() > 0) {
                                    for (String str : list) {
                                        if ("".equals(img)) {
                                            img = str;
                                        } else {
                                            img = img + "," + str;
                                        }
                                    }
                                }
                                ll_gallery.removeView(view_camera);
                                checkAddBtnState();
                            }
                        });
                        checkAddBtnState();
                    }
                    break;
                case SELECT_DETAIL_LOCAL_IMGS:
                    // The chooser returns its selection under "paths". The chooser was started
                    // with a count of 9.
                    Bundle b = data.getExtras();
                    ArrayList<String> imgPaths = b.getStringArrayList("paths");
                    // upLoadPicSelected is called before the thumbnails exist. They are added
                    // afterwards, in the same order as the paths, to the views list it created, so
                    // the upload result matches them by index.
                    imgs = imgPaths;
                    upLoadPicSelected(imgs);

                    for (int i = 0; i <= imgs.size() - 1; i++) {
                        View view = View.inflate(context, R.layout.image_gallery_invitation_item, null);
                        ImageView mImg = (ImageView) view.findViewById(R.id.image_item);
                        final ImageView iv_delete_image = (ImageView) view.findViewById(R.id.iv_delete_image);
                        Glide.with(context).load(imgs.get(i)).into(mImg);
                        iv_delete_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 删除后同时在img中去掉对应的图片
                                String[] delImgs = img.split(",");
                                img = "";
                                List<String> list = new ArrayList<>();
                                for (String listStr : delImgs) {
                                    list.add(listStr);
                                }
                                // Same rebuild of img as the camera delete handler, using the URL
                                // stored on this thumbnail's tag.
                                list.remove(view.getTag());
                                if (list != null && list.size() > 0) {
                                    for (String str : list) {
                                        if ("".equals(img)) {
                                            img = str;
                                        } else {
                                            img = img + "," + str;
                                        }
                                    }
                                }

                                ll_gallery.removeView(view);
                                checkAddBtnState();
                            }
                        });

                        ViewGroup.MarginLayoutParams source = new ViewGroup.MarginLayoutParams((int) width_height, (int) width_height);
                        source.topMargin = (int) margin_top;
                        source.leftMargin = (int) margin_left;
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(source);
                        // Each thumbnail is also recorded in batchViews, which is the list the
                        // upload result for this batch checks against.
                        ll_gallery.addView(view, ll_gallery.getChildCount() - 1, params);
                        batchViews.add(view);
                    }
                    checkAddBtnState();
                    break;
                case ADD_COMMENT_TEXT:
                    // The editor's text becomes the comment sent on check-in; an empty string
                    // blocks check-in.
                    comment=data.getStringExtra("text");
                    tv_comment.setText(comment);
                    break;
                default:
                    break;
            }
        }
    }

    //控制添加按钮状态
    private void checkAddBtnState() {
        // The add image is hidden once the gallery holds 10 or more children and shown again when
        // a delete brings it below that.
        if (ll_gallery.getChildCount() >= 10) {
            iv_add_pic.setVisibility(View.GONE);
        } else {
            iv_add_pic.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Comma-separated URLs of uploaded photos that are still shown. It grows in onFileUploadDone
     * and shrinks in the delete handlers.
     */
    private String img = "";
    /**
     * Thumbnail list for the latest upload batch; each call to upLoadPicSelected swaps in a new
     * list.
     */
    private ArrayList<View> batchViews = new ArrayList<>();

    //上传图片
    private void upLoadPicSelected(final ArrayList<String> paths) {
        // A new list per batch, so the views of an earlier batch that is still uploading keep
        // matching that batch's own result.
        final ArrayList<View> views = new ArrayList<>();
        batchViews = views;
        // An empty selection starts no upload, and no progress view is shown.
        if (paths.size() != 0) {
            HelperUtility.rotateWithCompressImage(paths).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Action1<List<File>>() {
                        @Override
                        public void call(List<File> files) {
                            // The caller's list is changed in place to hold the compressed files'
                            // paths before they are uploaded.
                            paths.clear();
                            for (File file : files) {
                                paths.add(file.getAbsolutePath());
                            }
                            goAheadUpload(paths, views);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            LogHelper.showWarning(e);
                        }
                    });
        }
    }

    /**
     * Shows the loading view until the upload either finishes or fails.
     */
    private void goAheadUpload(ArrayList<String> paths, final ArrayList<View> views) {
        showProgressView();
        HelperUtility.uploadLocalPhotos(paths).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<List<String>>() {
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
                        // 每张图的地址记在它的缩略图上；上传完成前已删除的图不再加入
                        List<String> kept = new ArrayList<>();
                        // Matches URLs to thumbnails by position, which assumes the upload returns
                        // one URL per path in the same order. For URLs [u0,u1] where the second
                        // thumbnail was already deleted, only u0 is tagged and kept.
                        for (int i = 0; i < strings.size(); i++) {
                            if (ll_gallery.indexOfChild(views.get(i)) >= 0) {
                                views.get(i).setTag(strings.get(i));
                                kept.add(strings.get(i));
                            }
                        }
                        onFileUploadDone(kept);
                    }
                });
    }

    /**
     * Appends to img with comma separators. For img "a" and urls [b, c], img becomes "a,b,c". A
     * null or empty list leaves img unchanged.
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

    /**
     * Show and hide are shared by photo uploads and the check-in request, so whichever finishes
     * first hides the loading view.
     */
    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }
    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }
}
