/*
 * Lets the user pick one of three payment channels (WeChat, Alipay or UnionPay) for a VIP period
 * and then runs that channel's payment flow. onCreate reads payId, payType and payPrice from the
 * launching Intent, sets up the option rows and starts fetching the WeChat app id in the
 * background. The pay button dispatches on payWay. Each channel first asks the server for an order
 * through RestManager's pay handler, using RxJava on the io scheduler with results delivered on
 * the main thread. It keeps that channel's order id in its own field and then hands off to the
 * channel SDK. A successful payment on any channel ends in payResponse, which reports the stored
 * order id to the server and closes the screen when the server answers "0".
 */
package com.teltalia.circle.ballgamecircle.ui.vip;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.payBody.AliPayOrderBody;
import com.teltalia.circle.ballgamecircle.rest.model.payBody.PayCommonResult;
import com.teltalia.circle.ballgamecircle.rest.model.payBody.TnOrderBody;
import com.teltalia.circle.ballgamecircle.rest.model.payBody.UnionPayMerIdBody;
import com.teltalia.circle.ballgamecircle.rest.model.payBody.WeChatKeyBody;
import com.teltalia.circle.ballgamecircle.rest.model.payBody.WeChatOrderBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.vip.ali.PayResult;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The activity is its own click listener, so a single onClick switch handles the back controls,
 * the three channel rows and the pay button.
 */
public class PayWaySelectActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The checkboxes only show the choice; confirmPay reads payWay, so onClick and onRestart
     * always change both together.
     */
    CheckBox cb_ali_pay, cb_union_pay, cb_we_chat_pay;
    /**
     * Set to this in initViews and used by toasts, dialogs and SDK calls, so initViews must run
     * before any callback that uses it.
     */
    Context context;
    /**
     * Filled by loadUnionPayInfo and read later by preUnionPay and confirmOrder.
     */
    String merId;
    /**
     * Set by preUnionPay through getNow and sent again by confirmOrder, so both UnionPay requests
     * carry the same time string.
     */
    String payTime;
    TextView tv_vip_long;
    /**
     * Defaults to 0 when the extra is absent; initData maps values 1 to 4 to month counts, and
     * every order request sends it.
     */
    private int payType;
    /**
     * Parsed with Float.parseFloat in the WeChat and UnionPay paths, so a null or non-numeric
     * extra throws there; Alipay sends the string unchanged.
     */
    private String payPrice;
    private String payId;
    /**
     * Starts empty, so an unmapped payType leaves the order description as "时长" with nothing after
     * it.
     */
    private String payTitle = "";
    /**
     * These three codes are compared only with each other, in confirmPay, so their values just
     * need to differ.
     */
    private final int WE_CHAT_PAY = 771;
    private final int ALI_PAY = 772;
    private final int UNION_PAY = 773;
    /**
     * Starts on WeChat to match the checkbox that initViews ticks.
     */
    private int payWay = WE_CHAT_PAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_way_select);

        // A missing extra leaves payId and payPrice null and payType 0.
        Intent i = getIntent();
        payId = i.getStringExtra("payId");
        payType = i.getIntExtra("payType", 0);
        payPrice = i.getStringExtra("payPrice");
        // initViews must come before initData, which writes into tv_vip_long, and before
        // initWeChatPay, whose callback uses context.
        initViews();

        // Starts here rather than at pay time so that the WeChat api is usually ready by the time
        // the user taps pay; weChatPay refuses to run while api is still null.
        initWeChatPay();

        initData();
    }

    private void initViews() {

        context = this;
        findViewById(R.id.back_view).setOnClickListener(this);
        findViewById(R.id.tv_change).setOnClickListener(this);
        findViewById(R.id.fl_we_chat_pay).setOnClickListener(this);
        findViewById(R.id.fl_ali_pay).setOnClickListener(this);
        findViewById(R.id.fl_union_pay).setOnClickListener(this);

        cb_we_chat_pay = (CheckBox) findViewById(R.id.cb_we_chat_pay);
        cb_we_chat_pay.setChecked(true);
        cb_ali_pay = (CheckBox) findViewById(R.id.cb_ali_pay);
        cb_union_pay = (CheckBox) findViewById(R.id.cb_union_pay);

        findViewById(R.id.btn_pay_for_vip).setOnClickListener(this);

        tv_vip_long = (TextView) findViewById(R.id.tv_vip_long);
    }

    private void initData() {
        // For example, payType 3 shows "6" and sets payTitle to " 6 个月", which aliPay and
        // preForWeChatPay append to "时长"; any other value, including the default 0, changes
        // neither.
        switch (payType) {
            case 1:
                tv_vip_long.setText("1");
                payTitle = " 1 个月";
                break;
            case 2:
                tv_vip_long.setText("3");
                payTitle = " 3 个月";
                break;
            case 3:
                tv_vip_long.setText("6");
                payTitle = " 6 个月";
                break;
            case 4:
                tv_vip_long.setText("12");
                payTitle = " 12 个月";
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // back_view and tv_change both just leave the screen.
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.tv_change:
                onBackPressed();
                break;
            case R.id.fl_we_chat_pay:
                // Each row ticks its own box, clears the other two and sets the matching payWay,
                // so only one channel is selected at a time.
                cb_we_chat_pay.setChecked(true);
                cb_ali_pay.setChecked(false);
                cb_union_pay.setChecked(false);

                payWay = WE_CHAT_PAY;

                break;
            case R.id.fl_ali_pay:
                cb_we_chat_pay.setChecked(false);
                cb_ali_pay.setChecked(true);
                cb_union_pay.setChecked(false);

                payWay = ALI_PAY;

                break;
            case R.id.fl_union_pay:
                cb_we_chat_pay.setChecked(false);
                cb_ali_pay.setChecked(false);
                cb_union_pay.setChecked(true);

                payWay = UNION_PAY;

                break;
            case R.id.btn_pay_for_vip:

                confirmPay();

                break;
            default:
                break;
        }
    }

    private void confirmPay() {
        // payWay only ever holds one of the three codes, so each tap starts exactly one channel
        // flow.
        switch (payWay) {
            case WE_CHAT_PAY:
                preForWeChatPay();
                break;
            case ALI_PAY:
                aliPay();
                break;
            case UNION_PAY:
                loadUnionPayInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Requests an Alipay order, keeps its out_trade_no as order_id_ali for payResponse(2), then
     * runs PayTask on a new thread, because pay blocks until the user leaves the Alipay screen.
     */
    private void aliPay() {
        Observable<AliPayOrderBody> ob1 = RestManager.getIPayInfoHandler()
                .loadAliPayOrderInfo("alipay","以球会友VIP","时长"+ payTitle, payPrice,payType,
                            SocketChatService.getUid(), SocketChatService.getToken());
        ob1.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AliPayOrderBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        LogHelper.showWarning(e);

                    }

                    @Override
                    public void onNext(AliPayOrderBody aliPayOrderBody) {
                        // "0" means the order was created; "00" shows the generic
                        // R.string.all_false toast; any other code, and any request error, ends
                        // silently after logging.
                        if ("0".equals(aliPayOrderBody.getCode())) {

                            // Both values come back encoded and go through
                            // HelperUtility.DecryptDoNet with the shared key before use.
                            final String payInfo = HelperUtility.DecryptDoNet(aliPayOrderBody.getData().getPay_info(),
                                    HelperUtility.getDoNetKey());

                            // Stored before payment starts, so the handler can report this order
                            // once Alipay answers.
                            order_id_ali = HelperUtility.DecryptDoNet(aliPayOrderBody.getData().getOut_trade_no(),
                                    HelperUtility.getDoNetKey());

                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(PayWaySelectActivity.this);
                                    // The raw result string is posted to mHandler rather than
                                    // handled here, because this runs off the main thread and the
                                    // follow-up toasts and request need the main thread.
                                    String result = alipay.pay(payInfo, true);

                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };

                            Thread payThread = new Thread(payRunnable);
                            payThread.start();

                        } else if ("00".equals(aliPayOrderBody.getCode())) {
                            CustomToast.showToast(PayWaySelectActivity.this, R.string.all_false, 1000);
                        }
                    }
                });

    }

    /**
     * sdk支付 flag
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created during construction on the main thread, so its messages are handled there; it acts
     * only on SDK_PAY_FLAG.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {

                    LogHelper.showLog("handleMessage resultInfo:" + msg.what);

                    // PayResult splits the raw Alipay string into the result text and the status
                    // code used below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();

                    LogHelper.showLog("handleMessage resultInfo:" + resultInfo);

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档

                    if (TextUtils.equals(resultStatus, "9000")) {

                        // Only status "9000" counts as paid, and only then is order_id_ali
                        // reported through payResponse(2).
                        payResponse(2);

                    } else {
                        // 取消或撤销交易
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // "8000" shows a pending toast without reporting the order; every
                            // other status is treated as a cancellation.
                            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                            LogHelper.showLog("支付结果确认中8000");

                        } else {
                            Toast.makeText(context, "您已经取消了支付", Toast.LENGTH_SHORT).show();
                            LogHelper.showLog("支付失败");
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * order_id holds whatever payResponse last copied from one of the channel fields. A channel
     * field changes only when that channel's order request succeeds, so an earlier value stays
     * until it is replaced.
     */
    private String order_id = "";
    private String order_id_wx = "";
    private String order_id_ali = "";
    private String order_id_union = "";

    /**
     * payWayCode 1, 2 and 3 select the WeChat, Alipay and UnionPay order ids; any other code sends
     * order_id unchanged.
     */
    private void payResponse(int payWayCode) {

        switch (payWayCode) {
            case 1:
                order_id = order_id_wx;
                break;
            case 2:
                order_id = order_id_ali;
                break;
            case 3:
                order_id = order_id_union;
                break;
            default:
                break;
        }

        // Sends payId, payType as a string, the chosen order id, the user id, the constant 4 and
        // the token under the "payVIP" action.
        Observable<PayCommonResult> ob1 = RestManager.getIPayInfoHandler()
                .loadAliPayInfo("payVIP",
                            payId,
                            payType + "",
                            order_id,
                            SocketChatService.getUid(),
                            4,
                            SocketChatService.getToken());
        ob1.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PayCommonResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        LogHelper.showWarning(e);

                    }

                    @Override
                    public void onNext(PayCommonResult payCommonResult) {
                        // "0" confirms the VIP purchase, so the screen shows success and finishes;
                        // "00" shows the generic toast; other codes do nothing.
                        if ("0".equals(payCommonResult.getCode())) {
                            Toast.makeText(context, "恭喜您充值成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else if ("00".equals(payCommonResult.getCode())) {
                            CustomToast.showToast(PayWaySelectActivity.this, R.string.all_false, 1000);
                        }
                    }
                });
    }

    /**
     * 微信支付
     * 第一步 获取公钥
     * 第二步 传价格和支付id
     * 第三步 调用起微信支付接口，传要用到的参数
     */

    private IWXAPI api;

    /**
     * Any broadcast with the action registered in initWeChatPay triggers payResponse(1); the
     * intent's content is not read, so the server's reply alone decides whether the WeChat order
     * counts as paid.
     */
    BroadcastReceiver payReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // 支付返回后 逻辑写到这里
            payResponse(1);

        }
    };

    /**
     * Registers payReceiver before requesting the key, and onDestroy unregisters it, so the
     * receiver lives as long as the screen.
     */
    private void initWeChatPay() {

        // 初始化广播，微信支付结果
        LocalBroadcastManager.getInstance(this).registerReceiver(payReceiver,
                new IntentFilter("com.friendscircle.vip.wxpay"));

        // Request errors and non-"0" codes are ignored, which leaves api null and makes weChatPay
        // show the generic toast later.
        Observable<WeChatKeyBody> ob1 = RestManager.getIPayInfoHandler()
                .loadWeChatPayKey("get", SocketChatService.getToken());
        ob1.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WeChatKeyBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(WeChatKeyBody weChatKeyBody) {
                        if ("0".equals(weChatKeyBody.getCode())) {

                            api = WXAPIFactory.createWXAPI(context, null);

                            // The app id arrives encoded and is decoded with the same DecryptDoNet
                            // key before registration.
                            api.registerApp(HelperUtility.DecryptDoNet(weChatKeyBody.getData().getAppid(),
                                            HelperUtility.getDoNetKey()));
                        }
                    }
                });
    }

    // 获取wifi ip
    private String getWifiIp() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return intToIp(ipAddress);
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                    + (i >> 24 & 0xFF);
    }

    // 获取订单信息
    private void preForWeChatPay() {

        String ip;

        if ("0.0.0.0".equals(getWifiIp())) {
            ip = "192.168.0.114";
        } else {
            ip = getWifiIp();
        }

        // Converts to whole cents by truncating: a payPrice of "30" becomes 3000.
        int price = (int) (Float.parseFloat(payPrice) * 100);

        Observable<WeChatOrderBody> ob1 = RestManager.getIPayInfoHandler()
                .loadWeChatPayOrder("topay",
                            "球友网VIP",
                            "时长" + payTitle,
                            price,
                            ip,
                            payType,
                            SocketChatService.getUid(),
                            SocketChatService.getToken());
        ob1.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WeChatOrderBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(WeChatOrderBody weChatKeyBody) {
                        // On "0" the order's out_trade_no is kept as order_id_wx for
                        // payResponse(1) before the app is launched; errors and other codes are
                        // dropped silently.
                        if ("0".equals(weChatKeyBody.getCode())) {

                            WeChatOrderBody.DataEntity data = weChatKeyBody.getData();
                            order_id_wx = HelperUtility.DecryptDoNet(data.getOut_trade_no(),
                                        HelperUtility.getDoNetKey());

                            weChatPay(data);

                        }
                    }
                });
    }

    /**
     * SDK的版本，一定要在570425345或者更高
     */
    private void weChatPay(WeChatOrderBody.DataEntity mData) {

        // api stays null until the initWeChatPay key request succeeds, for instance if the user
        // taps pay before it returns or after it fails.
        if (api == null) {
            CustomToast.showToast(PayWaySelectActivity.this, R.string.all_false, 1000);
            return;
        }

        // Launching needs a WeChat app whose supported API level reaches the threshold stated
        // above; an older one only gets a toast.
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;

        if (!isPaySupported) {
            Toast.makeText(context, "您的微信版本过低请更新后重试", Toast.LENGTH_SHORT).show();
            return;
        }

        // Every order field comes back encoded and is decoded with the same DecryptDoNet key.
        String result_code = HelperUtility.DecryptDoNet(mData.getResult_code(),
                HelperUtility.getDoNetKey());
        String mch_id = HelperUtility.DecryptDoNet(mData.getMch_id(),
                HelperUtility.getDoNetKey());
        String return_msg = HelperUtility.DecryptDoNet(mData.getReturn_msg(),
                HelperUtility.getDoNetKey());
        String prepay_id = HelperUtility.DecryptDoNet(mData.getPrepayid(),
                HelperUtility.getDoNetKey());
        String appid = HelperUtility.DecryptDoNet(mData.getAppid(),
                HelperUtility.getDoNetKey());
        String nonce_str = HelperUtility.DecryptDoNet(mData.getNonce_str(),
                HelperUtility.getDoNetKey());
        String timeStamp = HelperUtility.DecryptDoNet(mData.getTimeStamp(),
                HelperUtility.getDoNetKey());
        String sign = HelperUtility.DecryptDoNet(mData.getSign(),
                HelperUtility.getDoNetKey());

        try {

            // Only whether result_code is non-empty decides between launching WeChat and showing
            // the decoded return_msg.
            if (!TextUtils.isEmpty(result_code)) {

                PayReq req = new PayReq();

                req.appId = appid;
                req.partnerId = mch_id;
                req.prepayId = prepay_id;
                req.nonceStr = nonce_str;
                req.timeStamp = timeStamp;
                req.packageValue = "Sign=WXPay";
                req.sign = sign;

                // sendReq only hands the request to WeChat; this screen learns of the outcome only
                // when payReceiver gets its broadcast.
                api.sendReq(req);

            } else {

                LogHelper.showLog("返回错误: " + return_msg);
                Toast.makeText(context, "返回错误" + return_msg, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {

            // Any exception thrown while building or sending the request is shown to the user
            // instead of crashing the screen.
            LogHelper.showLog("异常: " + e.getMessage());
            Toast.makeText(context, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // 银联支付
    private void loadUnionPayInfo() {

        // The UnionPay flow chains three steps: fetch merId here, then a tn order in preUnionPay,
        // then the SDK in unionPay, with the result arriving in onActivityResult.
        LogHelper.showLog("开启银联支付");

        Observable<UnionPayMerIdBody> ob1 = RestManager.getIPayInfoHandler().loadMerId("alipayGet",
                SocketChatService.getToken());
        ob1.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UnionPayMerIdBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        LogHelper.showLog("请求出现了错误");
                    }

                    @Override
                    public void onNext(UnionPayMerIdBody unionPayMerIdBody) {

                        if ("0".equals(unionPayMerIdBody.getCode())) {

                            // merId is kept in a field because both preUnionPay and confirmOrder
                            // send it.
                            merId = HelperUtility.DecryptDoNet(
                                    unionPayMerIdBody.getData().getMerId(),
                                    HelperUtility.getDoNetKey());

                            preUnionPay();

                        }
                    }
                });

    }

    private String getNow() {
        // Produces a 14-digit year-to-second string in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * Passed to UPPayAssistEx.startPay as its mode argument.
     */
    String serverMode = "00";
    // "01"为测试,"00"是正式
    String msg = "";

    private void preUnionPay() {
        // Set once per attempt; confirmOrder sends this same value to look the order up later.
        payTime = getNow();

        // Uses the same truncating conversion to cents as the WeChat path.
        int price = (int) (Float.parseFloat(payPrice) * 100);

        Observable<TnOrderBody> ob1 = RestManager.getIPayInfoHandler().getTnOrder("tn",
                merId,
                payTime,
                price + "",
                payType,
                SocketChatService.getUid(),
                SocketChatService.getToken());
        ob1.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TnOrderBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TnOrderBody tnOrderBody) {

                        if ("0".equals(tnOrderBody.getCode())) {

                            // The tn goes to the SDK, and order_id_union is kept for confirmOrder
                            // and payResponse(3).
                            String tn = HelperUtility.DecryptDoNet(
                                    tnOrderBody.getData().getTn_value(),
                                    HelperUtility.getDoNetKey());

                            order_id_union = HelperUtility
                                    .DecryptDoNet(tnOrderBody.getData().getOrder_id(),
                                            HelperUtility.getDoNetKey());

                            unionPay(tn);
                        } else if ("00".equals(tnOrderBody.getCode())) {
                            CustomToast.showToast(PayWaySelectActivity.this, R.string.all_false, 1000);
                        }
                    }
                });

    }

    private void unionPay(String tn) {

        // The return code only reports whether the plugin could start; the payment result comes
        // back through onActivityResult.
        int ret = UPPayAssistEx.startPay(context, null, null, tn, serverMode);

        // Only the codes -1 and 2 bring up the install prompt; any other return value needs no
        // action here.
        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
            // 需要重新安装控件
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    UPPayAssistEx.installUPPayPlugin(context);
                    dialog.dismiss();

                }
            });

            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            builder.create().show();
        }
    }

    /**
     * Return values of UPPayAssistEx.startPay; unionPay checks for -1 and 2.
     */
    public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_NEED_UPGRADE = 2;
    public static final int PLUGIN_VALID = 0;

    //支付结束
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // An empty return with no result Intent is ignored, and the order stays unreported.
        if (data == null) {
            return;
        }

        // pay_result is compared without regard to case; a value other than success, fail or
        // cancel does nothing.
        String str = data.getExtras().getString("pay_result");
        if ("success".equalsIgnoreCase(str)) {
            // 支付成功后，extra中如果存在result_data，取出校验
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                try {
                    // getString throws JSONException when "sign" or "data" is missing, so verify
                    // runs only when result_data holds both keys; otherwise the exception is just
                    // logged.
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    // 此处的verify，商户需送去商户后台做验签
                    verify(result);
                } catch (JSONException e) {
                    LogHelper.showWarning(e);
                }
            } else {
                // Without result_data, the server looks the order up by merId, payTime and
                // order_id_union.
                confirmOrder();
            }
        } else if ("fail".equalsIgnoreCase(str)) {
            msg = "支付失败！";
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else if ("cancel".equalsIgnoreCase(str)) {
            msg = "您已经取消了支付";
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Percent-escapes the whole result_data string with toESC and sends it for server checking.
     * The answer is handled asynchronously in onNext; the caller ignores the boolean.
     */
    private boolean verify(String result) {

        String strCopy = PayWaySelectActivity.toESC(result, true);

        Observable<PayCommonResult> ob1 = RestManager.getIPayInfoHandler().verifyPayResult("verify",
                strCopy,
                SocketChatService.getToken());
        ob1.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PayCommonResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(PayCommonResult payCommonResult) {
                        // "0" reports the UnionPay order through payResponse(3); "00" shows the
                        // generic toast; any other code shows a failure toast.
                        if ("0".equals(payCommonResult.getCode())) {
                            payResponse(3);
                        } else if ("00".equals(payCommonResult.getCode())) {
                            CustomToast.showToast(PayWaySelectActivity.this, R.string.all_false, 1000);
                        } else {
                            msg = "支付失败！";

                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
        return true;

    }

    /**
     * Unlike verify, this treats every non-"0" code, including "00", as a failed payment.
     */
    private void confirmOrder() {

        Observable<PayCommonResult> ob1 = RestManager.getIPayInfoHandler()
                .confirmOrder("search", merId, payTime, order_id_union,
                SocketChatService.getToken());
        ob1.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PayCommonResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(PayCommonResult payCommonResult) {
                        if ("0".equals(payCommonResult.getCode())) {
                            payResponse(3);
                        } else {
                            msg = "支付失败!";
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Percent-encodes or decodes nine characters. The patterns are regular expressions, which is
     * why "+" and "?" are escaped. "%" is encoded first so the percent signs added by later
     * replacements are not encoded again: "a=b&c" becomes "a%3Db%26c".
     */
    public static String toESC(String verify_data, boolean toSet) {

        String[] s_arr = {
                "%", "\\+", "/", "=", "\\?", "#", "&", "!", " "
        };
        String[] g_arr = {
                "%25", "%2B", "%2F", "%3D", "%3F", "%23", "%26", "%21", "%20"
        };
        for (int i = 0; i < s_arr.length; i++) {
            if (toSet) {
                verify_data = verify_data.replaceAll(s_arr[i], g_arr[i]);
            } else {
                // When decoding, the s_arr entries act as replacement strings, where the backslash
                // escapes are consumed, so "%2B" becomes "+" and "%3F" becomes "?".
                verify_data = verify_data.replaceAll(g_arr[i], s_arr[i]);
            }
        }
        return verify_data;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Coming back to this screen resets the choice to WeChat, with the checkboxes and payWay
        // changed together.
        cb_we_chat_pay.setChecked(true);
        cb_ali_pay.setChecked(false);
        cb_union_pay.setChecked(false);

        payWay = WE_CHAT_PAY;
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in initWeChatPay during onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payReceiver);
        super.onDestroy();
    }
}
