/*
 * Collects the fields of a new city invitation and posts it to the server. These fields are
 * subject, detail, pay way, time, site, map location, area, an optional voice recording and
 * pictures. Pictures are compressed and uploaded as soon as they are picked. Their returned URLs
 * build up in the comma-separated img string, and each thumbnail view is tagged with its URL so
 * that deleting the thumbnail can remove that URL again. Child screens return values through
 * onActivityResult, the area fragment through onAreaChosen, and the start time through the public
 * setTime and setDate. Pressing create first asks the server for today's posting count, then
 * validates every field, submits, and finishes with RESULT_OK on success.
 */
package com.teltalia.circle.ballgamecircle.ui.invitation;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.NumberCheckBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.InvitationCreateResult;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.detail.DatePickerFragment;
import com.teltalia.circle.ballgamecircle.ui.extra.VoiceRecordingActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.ui.map.WatchLocationActivity;
import com.teltalia.circle.ballgamecircle.ui.module.CityInvitationActivity;
import com.teltalia.circle.ballgamecircle.ui.settings.AreaChooseFragment;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.DateUtils;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.dialogpicker.DataPickerDialog;
import com.sevenheaven.iosswitch.ShSwitchView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 发布邀约界面
 */
public class CityInvitationCreateActivity extends FragmentActivity implements AreaChooseFragment.OnFragmentInteractionListener {
    private Context context;
    private LinearLayout back_view,ll_subject,ll_gallery;
    private RelativeLayout rl_payway,rl_activity_time,rl_site,rl_record;
    /**
     * Dialog type passed to selectPayWay; only the value 1 fills the picker with options.
     */
    private final int SING_CHOICE_DIALOG_PAYWAY = 1;
    private EditText et_target_detail,et_address_name;
    private TextView tv_subject,tv_pay_way,tv_activity_time,tv_location_detail,location_view;
    private ImageView iv_add_pic;
    private ShSwitchView btn_friend_switch_view;
    PopupWindow optionsWindow;
    /**
     * Storage state is read once, when the activity is constructed. The camera option checks this
     * snapshot, while the camera result branch reads the state again.
     */
    final String start = Environment.getExternalStorageState();
    private Button btn_create_invitation;
    private RelativeLayout setting_location_view;
    private String record_url;
    private CheckBox cb_record;
    /**
     * Request code for the local gallery picker. The camera uses 1, and initData uses the literal
     * codes 110 (subject), 130 (location) and 140 (voice recording).
     */
    private static final int SELECT_DETAIL_LOCAL_IMGS = 120;
    private static final int SELECT_DETAIL_CAMERA_IMGS = 1;
    /**
     * Absolute path the camera is told to write to. It is saved in onSaveInstanceState and
     * restored in onCreate, so the path survives if the activity is recreated while the camera app
     * is in front.
     */
    String buffer = null;
    /**
     * Thumbnail size and margins in pixels, converted from dp in initData before any thumbnail is
     * added.
     */
    float width_height;
    float margin_top;
    float margin_left;
    /**
     * userArea is set only by onAreaChosen and is required by the validation in createInvitation;
     * tempphontname is the file-name part of buffer.
     */
    String userArea,tempphontname;
    private static final String PHOTOPATH = "/photo/";
        /**
     * 快捷拍照回调
     */
    View.OnClickListener actionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each branch that opens another screen gets its answer in onActivityResult under its
            // request code. After the switch, any open popup is dismissed and the field is
            // cleared.
            switch (v.getId()) {
                case R.id.local_pic:
                    Intent i = new Intent(context,LocalImageChooseActivity.class);
                    i.putExtra("result_needed", false);
                    i.putExtra("count", 9);
                    i.putExtra("invitationNeeded", true);
                    startActivityForResult(i, SELECT_DETAIL_LOCAL_IMGS);
                    break;
                case R.id.camera:
                    // Compares against the literal "mounted", which is the value of
                    // Environment.MEDIA_MOUNTED.
                    if (start.equals("mounted")) {
                        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        File dir = new File(Environment.getExternalStorageDirectory()
                                + PHOTOPATH);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        buffer = null;
                        // The current time in milliseconds gives each capture its own file name
                        // under the photo directory.
                        tempphontname = System.currentTimeMillis() + ".jpg";
                        buffer = Environment.getExternalStorageDirectory()
                                + PHOTOPATH + tempphontname;
                        File file = new File(buffer);
                        Uri uri = Uri.fromFile(file);
                        // EXTRA_OUTPUT makes the camera write the full image to this file, which
                        // is why the result branch loads buffer instead of reading the returned
                        // intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, SELECT_DETAIL_CAMERA_IMGS);
                    } else {
                        Toast.makeText(context, "请检查sd卡是否正确安装", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.invitation_cancel:
                    optionsWindow.dismiss();
                    break;
            }
            if (optionsWindow != null) {
                optionsWindow.dismiss();
                optionsWindow = null;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_create);
        // Restores the pending camera output path; without it, a recreated activity would not know
        // where the photo being taken was written.
        if (savedInstanceState != null) {
            buffer = savedInstanceState.getString("buffer");
        }
        context = this;
        initViews();
        initData();
    }
    /**
     * Binds every view field; it must run before initData, which attaches listeners to these
     * views.
     */
    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        iv_add_pic = (ImageView) findViewById(R.id.iv_add_pic);
        btn_friend_switch_view = (ShSwitchView) findViewById(R.id.btn_friend_switch_view);
        back_view = (LinearLayout) findViewById(R.id.back_view);
        ll_subject = (LinearLayout) findViewById(R.id.ll_subject);
        ll_gallery = (LinearLayout) findViewById(R.id.ll_gallery);
        rl_record = (RelativeLayout) findViewById(R.id.rl_record);
        et_target_detail = (EditText) findViewById(R.id.et_target_detail);
        et_address_name = (EditText) findViewById(R.id.et_address_name);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        tv_pay_way = (TextView) findViewById(R.id.tv_pay_way);
        tv_location_detail = (TextView) findViewById(R.id.tv_location_detail);
        tv_activity_time = (TextView) findViewById(R.id.tv_activity_time);
        rl_payway = (RelativeLayout) findViewById(R.id.rl_payway);
        rl_activity_time = (RelativeLayout) findViewById(R.id.rl_activity_time);
        rl_site = (RelativeLayout) findViewById(R.id.rl_site);
        setting_location_view = (RelativeLayout) findViewById(R.id.setting_location_view);
        location_view = (TextView) findViewById(R.id.location_view);
        btn_create_invitation = (Button) findViewById(R.id.btn_create_invitation);
        cb_record = (CheckBox) findViewById(R.id.cb_record);
    }
    /**
     * Shows the camera / gallery / cancel menu as a bottom popup and dims the activity window to
     * half opacity while it is open. The dismiss listener restores full opacity, so every way of
     * closing the popup also undoes the dimming.
     */
    private void showOptionsDialog() {
        View submenu = getLayoutInflater().inflate(
                R.layout.publish_invitation_create_layout,null);
        submenu.findViewById(R.id.camera).setOnClickListener(
                actionsListener);
        submenu.findViewById(R.id.local_pic).setOnClickListener(
                actionsListener);
        submenu.findViewById(R.id.invitation_cancel).setOnClickListener(
                actionsListener);
        optionsWindow = new PopupWindow(submenu,
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT, true);
        // A non-null background is set so that touches outside the popup dismiss it.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);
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
        optionsWindow.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    private void initData() {
        // Thumbnails are 65dp squares with a 9dp top margin and a 10dp left margin; the float
        // results are truncated to int when the layout params are built.
        width_height = HelperUtility.dp2px(context, 65);
        margin_top = HelperUtility.dp2px(context, 9);
        margin_left = HelperUtility.dp2px(context, 10);

        iv_add_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog();
            }
        });
        back_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ll_subject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current subject is passed in. The chosen one comes back with result code
                // 888, which onActivityResult handles before looking at the request code.
                Intent i = new Intent(CityInvitationCreateActivity.this,InvitationCreateSubjectActivity.class);
                i.putExtra("subject",tv_subject.getText().toString());
                startActivityForResult(i,110);
            }
        });
        rl_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CityInvitationCreateActivity.this,VoiceRecordingActivity.class);
                i.putExtra("invitation_create_record",true);
                startActivityForResult(i,140);
            }
        });
        rl_activity_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment datePicker = new DatePickerFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                datePicker.setArguments(bundle);
                // Shown with the framework fragment manager, unlike the area fragment, which uses
                // the support manager.
                datePicker.show(getFragmentManager(), "datePicker");
            }
        });

        rl_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location screen must return the extras "name" and "latlng"; latLng is
                // required before an invitation can be sent.
                startActivityForResult(new Intent(CityInvitationCreateActivity.this,WatchLocationActivity.class),130);
            }
        });
        rl_payway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayWay(SING_CHOICE_DIALOG_PAYWAY);
            }
        });

        setting_location_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAreChoose();
            }
        });
        btn_create_invitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creation starts with the daily count query rather than local validation, so
                // nothing is checked until the server answers with code "0".
                checkNumber();
            }
        });
    }

    private void openAreChoose() {
        // Replaces the R.id.content container with the area fragment and adds the change to the
        // back stack, so Back returns to the form. The chosen area arrives in onAreaChosen.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, AreaChooseFragment.newInstance("","")).addToBackStack(null).commit();
    }
    /**
     * Only type 1 sets data and title; for any other type both stay null when passed to the
     * builder.
     */
    private void selectPayWay(final int type){
        List<String> data = null;
        String title = null;
        DataPickerDialog.Builder builder = new DataPickerDialog.Builder(this);
        switch (type) {
            case 1:
                data = Arrays.asList("你请客","我请客","AA制");
                title = "付费方式";
                break;
        }
        DataPickerDialog dialog = builder
                .setData(data)
                .setSelection(1)
                .setTitle(title)
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue) {
                        switch (type) {
                            case 1:
                                tv_pay_way.setText(itemValue);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .create();

        dialog.show();
    }
    private void showToast() {
        Toast.makeText(context, "请您将信息填写完整", Toast.LENGTH_SHORT).show();
    }
    /**
     * Asks the server for today's count for this user. Only a response with code "0" continues to
     * createInvitation; errors and other codes do nothing.
     */
    private void checkNumber() {
        RestManager.getOnlineHandler().checkNumber("getTodayNumber", "3", SocketChatService.getUid(), 2, SocketChatService.getToken())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<NumberCheckBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(NumberCheckBody numberCheckBody) {
                if("0".equals(numberCheckBody.getCode())){
                     // The count is stored in the field and also passed on, where it decides which
                     // success message is shown. parseInt throws if today_count is not a decimal
                     // integer.
                     count =Integer.parseInt(numberCheckBody.getData().getToday_count());
                    createInvitation(count);
                }
            }
        });
    }
    int count = 0;
    /**
     * Checks run in this order: all text fields plus activity_date, latLng and userArea are
     * non-empty; then at least one uploaded image URL exists; then the start time is in the
     * future; then it is no more than 30 days ahead. Only the first failing check shows a toast.
     */
    private void createInvitation(final int count) {
        String subject = tv_subject.getText().toString().trim();
        String targetDetail = et_target_detail.getText().toString().trim();
        String payWay = tv_pay_way.getText().toString().trim();
        String site = et_address_name.getText().toString().trim();
        String address = tv_location_detail.getText().toString().trim();
        // activity_date, latLng and userArea come from fields set by other callbacks, not from
        // views. Text shown on screen does not count unless its callback also stored the value.
        if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(targetDetail) || TextUtils.isEmpty(payWay) || TextUtils.isEmpty(activity_date)
                || TextUtils.isEmpty(site) || TextUtils.isEmpty(address) || TextUtils.isEmpty(latLng) || TextUtils.isEmpty(userArea)) {
            showToast();
        }else{
           // img holds only URLs whose upload finished, so pictures that are still uploading do
           // not satisfy this check.
           if(TextUtils.isEmpty(img) ){
                Toast.makeText(context, "图片还未设置成功", Toast.LENGTH_SHORT).show();
            }else if(DateUtils.strToDateLong(activity_date) <= DateUtils.getCurrentTime()){
               Toast.makeText(context, "请设置正确的活动时间", Toast.LENGTH_SHORT).show();
           }else if((DateUtils.strToDateLong(activity_date) - DateUtils.getCurrentTime())/1000 > 30*24*60*60){
               Toast.makeText(context, "活动时间最长只可设定一个月后", Toast.LENGTH_SHORT).show();
           }else{
                boolean withFriend = btn_friend_switch_view.isOn();//带朋友为1 否则是0
                String with_friend;
               if(withFriend){
                     with_friend = "1";
                }else{
                     with_friend = "0";
                }
                String category = "";
                // Maps the subject to its index in the subjects array plus 10, capped at 20; a
                // subject not in the array gets "20". For example, index 3 gives "13", and index
                // 12 would give 22, which is stored as "20". If the array is empty, the loop never
                // runs and category stays empty.
                for(int i = 0;i<= InvitationCreateSubjectActivity.subjects.length-1;i++){
                    if(InvitationCreateSubjectActivity.subjects[i].equals(subject)){
                        int type = i + 10;
                        if(type >= 20){
                            type = 20;
                        }
                        category = type+"";
                        break;
                    }else{
                        category = "20";
                    }
                }

               showProgressView();
               // The button stays unclickable until onNext or onError re-enables it, which blocks
               // duplicate submissions while the request runs.
               btn_create_invitation.setClickable(false);
               // The arguments are positional request parameters. The two empty strings and the
               // literal "15" fill fixed slots, and record_url is still null when no recording was
               // returned.
               RestManager.getFunctionModuleHandler().loadCreateResult("CityInvitation_create", subject,targetDetail,img,
                       payWay,"", with_friend,activity_date,"", address, site, record_url,
                       category, latLng,userArea,SocketChatService.getUid(),"15",SocketChatService.getToken())
                       .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<InvitationCreateResult>() {
                   @Override
                   public void onCompleted() {
                       hideProgressView();
                   }

                   @Override
                   public void onError(Throwable e) {
                       hideProgressView();
                       btn_create_invitation.setClickable(true);
                   }

                   @Override
                   public void onNext(InvitationCreateResult invitationCreateResult) {
                       hideProgressView();
                       btn_create_invitation.setClickable(true);
                       // Success needs both code "0" and data equal to 成功; code "0" with any other
                       // data leaves the form open and shows no message.
                       if("0".equals(invitationCreateResult.getCode())){
                           if("成功".equals(invitationCreateResult.getData())){
                               // count was read before posting, so 0 means this is the first
                               // invitation today and the bonus message is shown.
                               if(count == 0){
                                   Toast.makeText(context, "邀约发布成功,今日首次发布+2积分。", Toast.LENGTH_SHORT).show();
                               }else{
                                   Toast.makeText(context, "邀约发布成功", Toast.LENGTH_SHORT).show();
                               }

                               // The result intent carries result=true for the screen that started
                               // this one for a result.
                               Intent i = new Intent(CityInvitationCreateActivity.this,CityInvitationActivity.class);
                               i.putExtra("result", true);
                               setResult(RESULT_OK, i);
                               finish();
                           }
                       }else if("00".equals(invitationCreateResult.getCode())){
                           CustomToast.showToast(CityInvitationCreateActivity.this, R.string.all_false, 1000);
                       }
                   }
               });
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the camera output path; onCreate reads it back.
        outState.putString("buffer", buffer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is on the result code first. 888 is the subject screen's code whatever the
        // request was, and -1 (RESULT_OK) is then split by request code.
        switch (resultCode){
            case 888://邀约主题
                if(data != null){
                    String subject = data.getExtras().getString("subject");
                    tv_subject.setText(subject);
                }
                break;
            case -1://回调成功
                if(requestCode == SELECT_DETAIL_LOCAL_IMGS){//判断回调是从 SELECT_DETAIL_LOCAL_IMGS 选择图片回来的值
                    // The picked paths become imgs and go to upLoadPicsSelected before the
                    // thumbnails are built. That call swaps batchViews for a fresh list, so the
                    // views added below land in the same list the upload callback reads by
                    // position.
                    ArrayList<String> paths =data.getExtras().getStringArrayList("paths");
                    imgs = paths;
                    upLoadPicsSelected(imgs);
                    for(int i = 0;i<=imgs.size()-1;i++) {
                        // One thumbnail is created per path, in the same order as the paths, so
                        // view i matches uploaded URL i.
                        final View view = View.inflate(context, R.layout.image_gallery_invitation_item, null);
                        ImageView mImg = (ImageView) view.findViewById(R.id.image_item);
                        ImageView iv_delete_image = (ImageView) view.findViewById(R.id.iv_delete_image);
                        Glide.with(context).load(imgs.get(i)).into(mImg);
                        //删除图片
                        iv_delete_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes the URL tagged on this thumbnail from img and rejoins
                                // the rest, so "a,b,c" with tag "b" becomes "a,c". If img is
                                // empty, split yields one empty entry and img stays empty. Removal
                                // matches by equals on the tag and drops only the first matching
                                // entry.
                                String[] delImgs = img.split(",");
                                img = "";
                                List<String> list = new ArrayList<>();
                                for (String listStr:delImgs){
                                    list.add(listStr);
                                }
                                list.remove(view.getTag());
                                if(list != null && list.size()>0){
                                    for(String str : list){
                                        if("".equals(img)){
                                            img =str;
                                        }else{
                                            img =img +","+str;
                                        }
                                    }
                                }
                                ll_gallery.removeView(view);
                                checkAddBtnState();
                            }
                        });
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams((int) width_height, (int) width_height));
                        params.topMargin = (int) margin_top;
                        params.leftMargin = (int) margin_left;
                        // Inserts before the current last child, so whatever child sits at the end
                        // of the gallery stays there.
                        ll_gallery.addView(view,ll_gallery.getChildCount()-1, params);
                        batchViews.add(view);
                    }
                    // Evaluated once, after all thumbnails of the batch are added.
                    checkAddBtnState();
                }else if(requestCode == 130){
                    String location = data.getExtras().getString("name");
                    // latLng is stored as the raw string returned by the location screen.
                    latLng = data.getExtras().getString("latlng");
                    tv_location_detail.setText(location);
                }else if(requestCode == 140){
                    record_url = data.getStringExtra("record_url");
                    // The checkbox shows whether a recording URL came back; an empty or missing
                    // one unchecks it.
                    if(!TextUtils.isEmpty(record_url)){
                        cb_record.setChecked(true);
                    }else{
                        cb_record.setChecked(false);
                    }
                }else if(requestCode == SELECT_DETAIL_CAMERA_IMGS){//手机拍摄的图片
                // Storage state is read again here, unlike the camera option, which used the
                // snapshot in start.
                String sdStatus = Environment.getExternalStorageState();
                if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                    // pic is reused for every capture. It is cleared and refilled with the single
                    // buffer path, and the upload then replaces that path with the compressed
                    // file's path.
                    pic.clear();
                    pic.add(buffer);
                    upLoadPicsSelected(pic);
                    final View view_camera = View.inflate(context, R.layout.image_gallery_invitation_item, null);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams((int) width_height, (int) width_height));
                    params1.topMargin = (int) margin_top;
                    params1.leftMargin = (int) margin_left;
                    ll_gallery.addView(view_camera,ll_gallery.getChildCount() - 1, params1);
                    batchViews.add(view_camera);
                    ImageView mImg = (ImageView) view_camera.findViewById(R.id.image_item);
                    ImageView iv_delete_image = (ImageView) view_camera.findViewById(R.id.iv_delete_image);
                    Glide.with(context).load(buffer).into(mImg);
                    //删除图片
                    iv_delete_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same URL removal as for gallery thumbnails, keyed on this view's
                            // tag.
                            String[] delImgs = img.split(",");
                            img = "";
                            List<String> list = new ArrayList<>();
                            for (String listStr:delImgs){
                                list.add(listStr);
                            }
                            list.remove(view_camera.getTag());
                            if(list != null && list.size()>0){
                                for(String str : list){
                                    if("".equals(img)){
                                        img =str;
                                    }else{
                                        img =img +","+str;
                                    }
                                }
                            }
                            ll_gallery.removeView(view_camera);
                            checkAddBtnState();
                        }
                    });
                    checkAddBtnState();
                }
            }
            break;
            default:
                break;
        }
    }
    private void checkAddBtnState(){
        // Ten or more children in the gallery hide the add button, and fewer show it again, so
        // deleting a thumbnail brings the button back.
        if(ll_gallery.getChildCount()>=10){
            iv_add_pic.setVisibility(View.GONE);
        }else{
            iv_add_pic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Activity start time used in validation and in the request; it stays empty until setDate is
     * called.
     */
    String activity_date = "";
    /**
     * Only changes the displayed text; the value that is checked and sent is activity_date from
     * setDate.
     */
    public void setTime(String date) {
         tv_activity_time.setText(date);
    }
    public String getTime(){
        return tv_activity_time.getText().toString();
    }

    public void setDate(String date) {
        activity_date = date;
    }
    /**
     * imgs and pic are the lists handed to upLoadPicsSelected, which overwrites their contents
     * with compressed file paths.
     */
    private ArrayList<String> imgs = new ArrayList<>(),pic = new ArrayList<>();
    View loadingView;

    private String latLng;
    /**
     * 上传图片
     */
    private void upLoadPicsSelected(final ArrayList<String> paths) {
        final ArrayList<View> views = new ArrayList<>();
        batchViews = views;
        HelperUtility.rotateWithCompressImage(paths)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<File>>() {
                    @Override
                    public void call(List<File> files) {
                        // Replaces the caller's list contents in place with the absolute paths of
                        // the compressed files.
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

    private void goAheadUpload(ArrayList<String> paths, final ArrayList<View> views) {
        // The progress view stays up until onNext or onError hides it; onCompleted leaves it
        // alone.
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
                        // 每张图的地址记在它的缩略图上；上传完成前已删除的图不再加入
                        List<String> kept = new ArrayList<>();
                        // Walks the returned URLs by index against the thumbnails of the same
                        // batch. A thumbnail no longer in ll_gallery was deleted during the
                        // upload, so its URL is dropped; kept URLs are tagged on their views for
                        // later deletion.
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
     * Comma-separated list of uploaded image URLs sent as the invitation's pictures; empty means
     * no image yet.
     */
    private String img = "";
    /**
     * Thumbnails of the batch currently uploading; upLoadPicsSelected replaces this list on each
     * new pick.
     */
    private ArrayList<View> batchViews = new ArrayList<>();
    /**
     * Appends each URL to img with a comma separator, so img "a" plus ["b","c"] gives "a,b,c".
     * Starting from empty, the first URL is taken without a leading comma. A null or empty list
     * changes nothing.
     */
    private void onFileUploadDone(List<String> urls) {
        if(urls != null && urls.size()>0){
            for(String path : urls){
                if("".equals(img)){
                    img =path;
                }else{
                    img =img +","+path;
                }
            }
        }
    }
    /**
     * loadingView is shared by the upload and the submit requests, so whichever of them finishes
     * first hides it.
     */
    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onAreaChosen(String area) {
        location_view.setText(area);
        userArea = area;
    }
}
