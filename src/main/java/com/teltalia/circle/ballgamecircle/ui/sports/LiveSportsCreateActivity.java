/*
 * Collects the fields of a new live-sports post, checks them and sends them to the server. Pickers
 * for subject, site and images report back through onActivityResult, while the
 * setDate/setTime/setEndDate/setEndTime setters and onAreaChosen are called from outside to fill
 * the remaining fields that creation reads later. Tapping create first asks the server for today's
 * count, and only a "0" reply leads on to local validation and the create request. Chosen images
 * are compressed and uploaded at once, and their URLs build up the comma-joined img string that
 * the create request sends.
 */
package com.teltalia.circle.ballgamecircle.ui.sports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLoginDao;
import com.teltalia.circle.ballgamecircle.rest.model.NumberCheckBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.LiveSportsCommonResult;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.GuideFragment;
import com.teltalia.circle.ballgamecircle.ui.detail.DatePickerFragment;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.ui.map.WatchLocationActivity;
import com.teltalia.circle.ballgamecircle.ui.module.LiveSportsActivity;
import com.teltalia.circle.ballgamecircle.ui.settings.AreaChooseFragment;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.DateUtils;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.dialogpicker.DataPickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 发布约战界面
 */
public class LiveSportsCreateActivity extends FragmentActivity implements AreaChooseFragment.OnFragmentInteractionListener {
    /**
     * Request codes that onActivityResult uses to tell the three picker results apart.
     */
    private static final int SELECT_SUBJECT = 110;
    private static final int SELECT_DETAIL_LOCAL_IMGS = 120;
    private static final int SELECT_SITE = 130;

    private Context context;
    private LinearLayout ll_gallery;
    private ImageView iv_add_pic;
    private EditText et_target_detail, et_average_price, et_invite_count, et_address_name;
    private TextView tv_subject, tv_pay_way, tv_activity_time, tv_end_time, tv_location_detail, location_view;
    private Button btn_create_sports;
    View loadingView;

    /**
     * Start and end strings as handed to setDate and setEndDate; they are parsed by
     * DateUtils.strToDateLong, and while they are empty submission is refused.
     */
    private String activity_date = "";
    private String end_date = "";
    /**
     * latLng comes from the site picker's "latlng" extra and userArea from onAreaChosen; both stay
     * null until set, and TextUtils.isEmpty treats null as empty, so either one missing blocks
     * submission.
     */
    private String latLng;
    private String userArea;
    /**
     * Comma-joined URLs of uploaded images, extended after each upload batch; an empty value
     * blocks submission.
     */
    private String img = "";
    /**
     * Today's count from checkNumber; 0 selects the longer success toast.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_sports_create);
        context = this;
        initViews();
        // Runs after initViews so the guide can replace the content container over the form that
        // has already been built.
        loadGuide();
    }

    private void loadGuide() {
        EFirstLoginDao eFirstLoginDao = DaoManager.getInstance(this).getSession().getEFirstLoginDao();
        // At most one EFirstLogin row with Battle_create_first equal to 1 is fetched, and any
        // match shows the guide; nothing here changes that flag.
        List<EFirstLogin> firstCreate = eFirstLoginDao.queryBuilder().where(EFirstLoginDao.Properties.Battle_create_first.eq(1)).limit(1).build().list();
        if (firstCreate.size() != 0) {
            // The back stack entry lets Back pop the guide instead of finishing the screen.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, GuideFragment.newInstance("sportsCreate", false))
                    .addToBackStack(null).commit();
        }
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        ll_gallery = (LinearLayout) findViewById(R.id.ll_gallery);
        iv_add_pic = (ImageView) findViewById(R.id.iv_add_pic);
        et_target_detail = (EditText) findViewById(R.id.et_target_detail);
        et_average_price = (EditText) findViewById(R.id.et_average_price);
        et_invite_count = (EditText) findViewById(R.id.et_invite_count);
        et_address_name = (EditText) findViewById(R.id.et_address_name);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        tv_pay_way = (TextView) findViewById(R.id.tv_pay_way);
        tv_activity_time = (TextView) findViewById(R.id.tv_activity_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_location_detail = (TextView) findViewById(R.id.tv_location_detail);
        location_view = (TextView) findViewById(R.id.location_view);
        btn_create_sports = (Button) findViewById(R.id.btn_create_sports);

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.ll_subject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, LiveSportsCreateSubjectActivity.class), SELECT_SUBJECT);
            }
        });
        iv_add_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, LocalImageChooseActivity.class);
                i.putExtra("result_needed", false);
                // One pick is capped at 9, but repeated picks add up; onActivityResult hides the
                // add button by counting gallery children.
                i.putExtra("count", 9);
                i.putExtra("invitationNeeded", true);
                startActivityForResult(i, SELECT_DETAIL_LOCAL_IMGS);
            }
        });
        findViewById(R.id.rl_activity_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(2);
            }
        });
        findViewById(R.id.rl_end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(3);
            }
        });
        findViewById(R.id.rl_payway).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayWay();
            }
        });
        findViewById(R.id.rl_site).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(context, WatchLocationActivity.class), SELECT_SITE);
            }
        });
        findViewById(R.id.setting_location_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The area chooser covers the content container and reports its choice through
                // onAreaChosen.
                getSupportFragmentManager().beginTransaction().replace(R.id.content, AreaChooseFragment.newInstance("", "")).addToBackStack(null).commit();
            }
        });
        btn_create_sports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creation always goes through the server count check first; local validation runs
                // only after that reply.
                checkNumber();
            }
        });
    }

    // type 2 开始时间，3 结束时间
    private void showDatePicker(int type) {
        DatePickerFragment datePicker = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        datePicker.setArguments(bundle);
        // The picker goes on the framework fragment manager under the tag "datePicker", and the
        // type travels as the "type" argument.
        datePicker.show(getFragmentManager(), "datePicker");
    }

    private void selectPayWay() {
        // tv_pay_way is filled only when an item is actually chosen, so it stays empty, and blocks
        // submission, until the dialog is confirmed.
        new DataPickerDialog.Builder(this)
                .setData(Arrays.asList("你请客", "我请客", "AA制"))
                .setSelection(1)
                .setTitle("付费方式")
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue) {
                        tv_pay_way.setText(itemValue);
                    }
                })
                .create()
                .show();
    }

    private void checkNumber() {
        // The reply is delivered on the main thread; an error is only logged, and a code other
        // than "0" leaves the flow without feedback, so no post is created in either case.
        RestManager.getOnlineHandler().checkNumber("getTodayNumber", "6", SocketChatService.getUid(), 2, SocketChatService.getToken())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<NumberCheckBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogHelper.showWarning(e);
            }

            @Override
            public void onNext(NumberCheckBody numberCheckBody) {
                if ("0".equals(numberCheckBody.getCode())) {
                    // today_count must be an integer string for parseInt.
                    count = Integer.parseInt(numberCheckBody.getData().getToday_count());
                    createLiveSports();
                }
            }
        });
    }

    private void createLiveSports() {
        // Every field is trimmed, so text made only of spaces counts as empty in the check below.
        String subject = tv_subject.getText().toString().trim();
        String targetDetail = et_target_detail.getText().toString().trim();
        String payWay = tv_pay_way.getText().toString().trim();
        String averagePrice = et_average_price.getText().toString().trim();
        String inviteCount = et_invite_count.getText().toString().trim();
        String site = et_address_name.getText().toString().trim();
        String address = tv_location_detail.getText().toString().trim();
        if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(targetDetail) || TextUtils.isEmpty(payWay)
                || TextUtils.isEmpty(averagePrice) || TextUtils.isEmpty(inviteCount) || TextUtils.isEmpty(activity_date)
                || TextUtils.isEmpty(end_date) || TextUtils.isEmpty(site) || TextUtils.isEmpty(address)
                || TextUtils.isEmpty(latLng) || TextUtils.isEmpty(userArea)) {
            Toast.makeText(context, "请您将信息填写完整", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(img)) {
            Toast.makeText(context, "图片还未设置成功", Toast.LENGTH_SHORT).show();
            return;
        }
        // strToDateLong gives 0 for an unparseable string, so a malformed start time fails here as
        // if it were in the past.
        if (DateUtils.strToDateLong(activity_date) <= DateUtils.getCurrentTime()) {
            Toast.makeText(context, "请设置正确的开始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // The difference is compared in seconds against 2,592,000 (30 days). A start 31 days ahead
        // gives 2,678,400 and is refused, while a start exactly 30 days ahead passes.
        if ((DateUtils.strToDateLong(activity_date) - DateUtils.getCurrentTime()) / 1000 > 30 * 24 * 60 * 60) {
            Toast.makeText(context, "约战时间最长只可设定一个月后", Toast.LENGTH_SHORT).show();
            return;
        }
        // An end equal to the start is refused as well.
        if (DateUtils.strToDateLong(end_date) <= DateUtils.strToDateLong(activity_date)) {
            Toast.makeText(context, "结束时间应晚于开始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // 球类编号：主题下标+10，其他为20
        String category = "20";
        // For example, a subject at index 3 gives "13", an index of 10 or more is clamped to "20",
        // and a subject that is not in the list keeps the default "20".
        for (int i = 0; i < LiveSportsCreateSubjectActivity.subjects.length; i++) {
            if (LiveSportsCreateSubjectActivity.subjects[i].equals(subject)) {
                category = Math.min(i + 10, 20) + "";
                break;
            }
        }
        // The overlay and the disabled button stop a second submission while the request runs;
        // both onError and onNext undo them.
        showProgressView();
        btn_create_sports.setClickable(false);
        RestManager.getILiveSportsModuleHandler().createSportsLive("LiveSportsCreate", subject, targetDetail, img,
                payWay, averagePrice, inviteCount, activity_date, end_date, address, site, category, latLng,
                userArea, "", "", SocketChatService.getUid(), 16, SocketChatService.getToken())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LiveSportsCommonResult>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                hideProgressView();
                btn_create_sports.setClickable(true);
            }

            @Override
            public void onNext(LiveSportsCommonResult liveSportsCommonResult) {
                hideProgressView();
                btn_create_sports.setClickable(true);
                // "0" reports RESULT_OK with a "result" extra and closes the screen, and "00"
                // shows the all_false toast. Any other code only re-enables the button, so the
                // user stays on the form.
                if ("0".equals(liveSportsCommonResult.getCode())) {
                    Toast.makeText(context, count == 0 ? "约战发布成功,今日首次发布+2积分。" : "约战发布成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(context, LiveSportsActivity.class);
                    i.putExtra("result", true);
                    setResult(RESULT_OK, i);
                    finish();
                } else if ("00".equals(liveSportsCommonResult.getCode())) {
                    CustomToast.showToast(LiveSportsCreateActivity.this, R.string.all_false, 1000);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored, and for RESULT_OK the returned data is read without a
        // null check.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SELECT_SUBJECT) {
            tv_subject.setText(data.getStringExtra("subject"));
        } else if (requestCode == SELECT_SITE) {
            tv_location_detail.setText(data.getStringExtra("name"));
            latLng = data.getStringExtra("latlng");
        } else if (requestCode == SELECT_DETAIL_LOCAL_IMGS) {
            ArrayList<String> paths = data.getStringArrayListExtra("paths");
            // Thumbnails are 65dp squares with a 10dp left margin, converted to pixels for the
            // current screen.
            int size = HelperUtility.dp2px(context, 65);
            for (String path : paths) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(context).load(path).into(imageView);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.MarginLayoutParams(size, size));
                params.leftMargin = HelperUtility.dp2px(context, 10);
                // Each thumbnail goes before the gallery's last child, so that child stays at the
                // end; the count of 10 below includes it.
                ll_gallery.addView(imageView, ll_gallery.getChildCount() - 1, params);
            }
            if (ll_gallery.getChildCount() >= 10) {
                iv_add_pic.setVisibility(View.GONE);
            }
            // The same list is passed on, and the upload step overwrites its entries with the
            // compressed files' paths.
            upLoadPicsSelected(paths);
        }
    }

    /**
     * 压缩并上传图片
     */
    private void upLoadPicsSelected(final ArrayList<String> paths) {
        // The overlay is hidden on every path that ends a batch: a compression error, an upload
        // error or the upload result.
        showProgressView();
        HelperUtility.rotateWithCompressImage(paths)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<File>>() {
                    @Override
                    public void call(List<File> files) {
                        // The caller's list is reused: it is cleared and refilled with the
                        // compressed copies, so the upload sends those copies rather than the
                        // originals.
                        paths.clear();
                        for (File file : files) {
                            paths.add(file.getAbsolutePath());
                        }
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
                                    public void onNext(List<String> urls) {
                                        hideProgressView();
                                        for (String url : urls) {
                                            // URLs are appended with commas. With img "" and urls
                                            // [a, b] the result is "a,b", and a later batch [c]
                                            // makes it "a,b,c".
                                            img = "".equals(img) ? url : img + "," + url;
                                        }
                                    }
                                });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        hideProgressView();
                        LogHelper.showWarning(e);
                    }
                });
    }

    /**
     * The date and the label are set by separate calls: setDate and setEndDate store the value
     * that is sent, while setTime and setEndTime only change the text shown.
     */
    public void setDate(String date) {
        activity_date = date;
    }

    public void setTime(String date) {
        tv_activity_time.setText(date);
    }

    public void setEndDate(String date) {
        end_date = date;
    }

    public void setEndTime(String date) {
        tv_end_time.setText(date);
    }

    /**
     * Creation and image uploads share one overlay, so whichever finishes first hides it.
     */
    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onAreaChosen(String area) {
        // The area is shown on screen and also kept in userArea for the create request.
        location_view.setText(area);
        userArea = area;
    }
}
