/*
 * Shows the VIP page: it loads VIP pricing for the signed-in user at start, then opens a bottom
 * popup where the user picks a term and a recipient before the purchase moves on to
 * PayWaySelectActivity. initData fills dataInfo, and openPayWindow will not open until that has
 * happened. openPayWindow builds the popup, binds the checkbox and label fields, and resets payId
 * and payType. actionsListener and checkPayInfo then read those fields, so they only work after a
 * popup has been built. Choosing a friend goes through ContactsListActivity and onActivityResult:
 * payId takes the returned uid and initVipData reloads the shown nickname.
 */
package com.teltalia.circle.ballgamecircle.ui.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.VipInfoBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.contacts.ContactsListActivity;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Vip 详情主页
 */

public class VipInfoActivity extends Activity {

    /**
     * Term codes compared against each price entry's type from the server, so they must match
     * those values; payType always holds one of these four.
     */
    private static final int ONE_MONTH = 1;
    private static final int THREE_MONTH = 2;
    private static final int HALF_YEAR= 3;
    private static final int ONE_YEAR = 4;

    private Context context;
    /**
     * Recipient of the purchase; starts as the user's own uid, is reset to it every time the popup
     * opens, and is replaced by a friend's uid after a contact is picked.
     */
    private String payId = SocketChatService.getUid();

    private int payType = ONE_MONTH;    //订单类型
    /**
     * Filled by checkPayInfo from the price entry whose type equals payType; if no entry matches,
     * it keeps its earlier value (initially "0").
     */
    private String payPrice = "0";
    View loadingView;
    PopupWindow optionsWindow;
    /**
     * Rebound from each newly inflated popup in openPayWindow; actionsListener toggles them, so
     * they are only valid once a popup has been shown.
     */
    CheckBox cb_one_month,cb_three_month,cb_half_year, cb_one_year;
    /**
     * First element of the VIP response; null until initData receives a response with code "0".
     */
    VipInfoBody.DataEntity dataInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up views in it.
        setContentView(R.layout.activity_vip_info);
        initViews();
        initData();
    }

    private void initViews(){
        context = this;
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The header action and the join button both open the same pay popup.
        findViewById(R.id.menu_publish_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPayWindow();
            }
        });

        findViewById(R.id.btn_vip_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPayWindow();
            }
        });
        loadingView = findViewById(R.id.loading_view);
    }

    /**
     * Bound in openPayWindow; shows the recipient nickname, is rewritten by initVipData and is
     * read by checkPayInfo as the recipient check.
     */
    TextView tv_pay_number;

     private void initData() {
         // Same request as initVipData, but with the user's own uid as the target, so the page
         // starts with the user's own pricing and nickname.
         RestManager.getOnlineHandler().getUserVipInfo("getVIPPage",SocketChatService.getUid(), SocketChatService.getUid(),
                 2, SocketChatService.getToken())
                 .observeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new Observer<VipInfoBody>() {
                     @Override
                     public void onCompleted() {

                     }

                     @Override
                     public void onError(Throwable e) {

                     }

                     @Override
                     public void onNext(VipInfoBody vipInfoBody) {
                         // Only code "0" counts as success, and only the first data element is
                         // kept; other codes or errors leave dataInfo null, so the pay popup will
                         // not open.
                         if ("0".equals(vipInfoBody.getCode())){//请求成功获取数据
                            dataInfo = vipInfoBody.getData().get(0);
                         }
                     }
                 });
     }


    /**
     * Shared click handler for every control inside the popup, dispatched by view id.
     */
    View.OnClickListener actionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_dialog_cancel:
                    // Dismissing fires the popup's dismiss listener, which restores the window's
                    // full opacity.
                    optionsWindow.dismiss();
                    break;
                case R.id.btn_pay_for_vip:
                    // checkPayInfo runs before dismiss and reads the popup's label and the chosen
                    // payType.
                    checkPayInfo();
                    optionsWindow.dismiss();
                    break;
                case R.id.tv_select_friend:
                    Intent i = new Intent(context, ContactsListActivity.class);
                    // Opens the contact list with mode 1; the chosen uid comes back through
                    // onActivityResult under REQUEST_CHOOSE_CONTACTS.
                    i.putExtra("mode", 1);
                    startActivityForResult(i, REQUEST_CHOOSE_CONTACTS);
                    break;
                // Each term row sets payType and keeps exactly one of the four checkboxes checked,
                // acting as a hand-made radio group.
                case R.id.rl_one_month:
                    payType = ONE_MONTH;
                    cb_one_month.setChecked(true);
                    cb_three_month.setChecked(false);
                    cb_half_year.setChecked(false);
                    cb_one_year.setChecked(false);
                    break;
                case R.id.rl_three_month:
                    payType = THREE_MONTH;
                    cb_three_month.setChecked(true);
                    cb_one_month.setChecked(false);
                    cb_half_year.setChecked(false);
                    cb_one_year.setChecked(false);
                    break;
                case R.id.rl_half_year:
                    payType = HALF_YEAR;
                    cb_half_year.setChecked(true);
                    cb_one_month.setChecked(false);
                    cb_three_month.setChecked(false);
                    cb_one_year.setChecked(false);
                    break;
                case R.id.rl_one_year:
                    payType = ONE_YEAR;
                    cb_one_year.setChecked(true);
                    cb_one_month.setChecked(false);
                    cb_three_month.setChecked(false);
                    cb_half_year.setChecked(false);
                    break;
            }
        }
    };

    /** 弹出 付款选择窗口*/
    private void openPayWindow() {
        // Nothing opens until initData has stored pricing.
        if (dataInfo==null){
            return;
        }
        // A fresh view is inflated on each open, so earlier checkbox states and labels are not
        // carried over.
        View submenu = getLayoutInflater().inflate(R.layout.pay_item_dialog_layout, null);
        TextView old_price_one_month = (TextView) submenu.findViewById(R.id.old_price_one_month);
        TextView old_price_three_month = (TextView) submenu.findViewById(R.id.old_price_three_month);
        TextView old_price_half_year = (TextView) submenu.findViewById(R.id.old_price_half_year);
        TextView old_price_one_year = (TextView) submenu.findViewById(R.id.old_price_one_year);
        tv_pay_number = (TextView) submenu.findViewById(R.id.tv_pay_number);
        // Old prices are drawn struck through to contrast with the current price.
        old_price_one_month.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        old_price_three_month.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        old_price_half_year.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        old_price_one_year.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);


        submenu.findViewById(R.id.iv_dialog_cancel).setOnClickListener(actionsListener);
        Button btn_pay_for_vip = (Button) submenu.findViewById(R.id.btn_pay_for_vip);
        btn_pay_for_vip.setOnClickListener(actionsListener);

        RelativeLayout rl_one_month = (RelativeLayout) submenu.findViewById(R.id.rl_one_month);
        RelativeLayout rl_three_month = (RelativeLayout) submenu.findViewById(R.id.rl_three_month);
        RelativeLayout rl_half_year = (RelativeLayout) submenu.findViewById(R.id.rl_half_year);
        RelativeLayout rl_one_year = (RelativeLayout) submenu.findViewById(R.id.rl_one_year);
        rl_one_month.setOnClickListener(actionsListener);
        rl_three_month.setOnClickListener(actionsListener);
        rl_half_year.setOnClickListener(actionsListener);
        rl_one_year.setOnClickListener(actionsListener);

        //默认充值人ID：
        tv_pay_number.setText(dataInfo.getUser_nickname());
        // Each open starts over as a one-month purchase for the user themself, which matches
        // cb_one_month being checked below.
        payId = SocketChatService.getUid();
        payType = ONE_MONTH;
        TextView tv_select_friend = (TextView) submenu.findViewById(R.id.tv_select_friend);
        tv_select_friend.setOnClickListener(actionsListener);
        cb_one_month = (CheckBox)submenu.findViewById(R.id.cb_one_month);
        cb_three_month = (CheckBox)submenu.findViewById(R.id.cb_three_month);
        cb_half_year = (CheckBox)submenu.findViewById(R.id.cb_half_year);
        cb_one_year = (CheckBox)submenu.findViewById(R.id.cb_one_year);
        cb_one_month.setChecked(true);
        //更新UI显示数据

        TextView tv_one_month_price = (TextView) submenu.findViewById(R.id.tv_one_month_price);
        TextView tv_three_month_price = (TextView) submenu.findViewById(R.id.tv_three_month_price);
        TextView tv_half_year_price = (TextView) submenu.findViewById(R.id.tv_half_year_price);
        TextView tv_one_year_price = (TextView) submenu.findViewById(R.id.tv_one_year_price);
        LinearLayout ll_old_price_one_month = (LinearLayout) submenu.findViewById(R.id.ll_old_price_one_month);
        LinearLayout ll_old_price_three_month = (LinearLayout) submenu.findViewById(R.id.ll_old_price_three_month);
        LinearLayout ll_old_price_half_year = (LinearLayout) submenu.findViewById(R.id.ll_old_price_half_year);
        LinearLayout ll_old_price_one_year = (LinearLayout) submenu.findViewById(R.id.ll_old_price_one_year);

        // Each entry's type picks the row it fills: the new price always goes in, and the old
        // price row is hidden when empty or shown with "元" appended. For example, type 3 with new
        // "60" and old "" shows 60 in the half-year row with its old-price row invisible. Types
        // other than 1–4 are ignored.
        List<VipInfoBody.DataEntity.DataListEntity> data_list = dataInfo.getData_list();
        for (VipInfoBody.DataEntity.DataListEntity item : data_list){
            if (ONE_MONTH == item.getType()){
                tv_one_month_price.setText(item.getNewX());
                if (TextUtils.isEmpty(item.getOld())){
                    ll_old_price_one_month.setVisibility(View.INVISIBLE);
                }else {
                    ll_old_price_one_month.setVisibility(View.VISIBLE);
                    old_price_one_month.setText(item.getOld()+"元");
                }
            }
            if (THREE_MONTH == item.getType()){
                tv_three_month_price.setText(item.getNewX());
                if (TextUtils.isEmpty(item.getOld())){
                    ll_old_price_three_month.setVisibility(View.INVISIBLE);
                }else {
                    ll_old_price_three_month.setVisibility(View.VISIBLE);
                    old_price_three_month.setText(item.getOld()+"元");
                }
            }
            if (HALF_YEAR == item.getType()){
                tv_half_year_price.setText(item.getNewX());
                if (TextUtils.isEmpty(item.getOld())){
                    ll_old_price_half_year.setVisibility(View.INVISIBLE);
                }else {
                    ll_old_price_half_year.setVisibility(View.VISIBLE);
                    old_price_half_year.setText(item.getOld()+"元");
                }
            }
            if (ONE_YEAR == item.getType()){
                tv_one_year_price.setText(item.getNewX());
                if (TextUtils.isEmpty(item.getOld())){
                    ll_old_price_one_year.setVisibility(View.INVISIBLE);
                }else {
                    ll_old_price_one_year.setVisibility(View.VISIBLE);
                    old_price_one_year.setText(item.getOld()+"元");
                }
            }
        }
        // Focusable popup spanning the full width; the empty bitmap background together with
        // outside-touchable lets taps outside close it.
        optionsWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);

        // Dims the activity to half opacity while the popup is up; the same params object is
        // reused in onDismiss to set alpha back to 1.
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
        // Anchored to the decor view so the popup slides up from the bottom of the screen.
        optionsWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    //校验付款信息；

    private void checkPayInfo(){
        // The first entry whose type equals the selected term sets the price sent to payment.
        List<VipInfoBody.DataEntity.DataListEntity> data_list = dataInfo.getData_list();
        for (VipInfoBody.DataEntity.DataListEntity item : data_list){
            if (item.getType() == payType){
                payPrice = item.getNewX();
                break;
            }
        }
        // The recipient check tests the displayed nickname, not payId.
        String payNumber = tv_pay_number.getText().toString().trim();
        if (TextUtils.isEmpty(payNumber)){
            Toast.makeText(context,"请选择正确的充值账号",Toast.LENGTH_SHORT).show();
        }else {
            if (payType==0){
                Toast.makeText(context,"请选择充值VIP的时长",Toast.LENGTH_SHORT).show();
                return;
            }
            //选择 付款方式
            Intent i = new Intent(context, PayWaySelectActivity.class);
            // These three extras are what PayWaySelectActivity receives: recipient uid, term code
            // and price string.
            i.putExtra("payId",payId);
            i.putExtra("payType",payType);
            i.putExtra("payPrice",payPrice);
            startActivity(i);
        }
    }


    /**
     * Request code used both when launching the contact list and when matching its result.
     */
    final int REQUEST_CHOOSE_CONTACTS = 112;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, so payId and the label stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_CONTACTS:
                    //选择为好友充值 ;,更新UI的Vip信息,并且把新的ID传递给支付;
                    payId = data.getStringExtra("uid");
                    initVipData(data.getStringExtra("uid"));
                    break;
            }
        }
    }

    //切换Vip信息，
    private void initVipData(String uid) {
        // The loading overlay is hidden again on completion, on error or on a successful response.
        showProgressView();
        LogHelper.showLog("uid======================>"+uid);
        // Requests the friend's VIP page, with the signed-in user's uid and token as the
        // requester.
        RestManager.getOnlineHandler().getUserVipInfo("getVIPPage",uid, SocketChatService.getUid(),
                2, SocketChatService.getToken())
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<VipInfoBody>() {
                    @Override
                    public void onCompleted() {
                        hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgressView();
                    }

                    @Override
                    public void onNext(VipInfoBody vipInfoBody) {
                        // Only the nickname is used from this response; the prices shown and used
                        // by checkPayInfo still come from dataInfo loaded in initData.
                        if ("0".equals(vipInfoBody.getCode())){//请求成功获取数据
                            hideProgressView();
                            VipInfoBody.DataEntity dataEntity = vipInfoBody.getData().get(0);
                            LogHelper.showLog("dataEntity.getUser_nickname()======================>"+dataEntity.getUser_nickname());
                            tv_pay_number.setText(dataEntity.getUser_nickname());
                        }
                    }
                });
    }

    /**
     * Toggles the loading_view overlay found in initViews.
     */
    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }

}
