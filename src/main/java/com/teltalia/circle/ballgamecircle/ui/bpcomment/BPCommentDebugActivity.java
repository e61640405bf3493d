/*
 * Lets the user send a correction of a phone number, an address or both for the item whose id
 * arrives in the launching intent. onCreate reads that id and wires the back and submit buttons.
 * The submit handler checks the input and builds one text string from the fields that are not
 * empty. It sends that string with the user's uid and token through the REST handler, then reports
 * the result code with a toast and closes on either success code.
 */
package com.teltalia.circle.ballgamecircle.ui.bpcomment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentResult;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BPCommentDebugActivity extends Activity {

    /**
     * Id of the item being corrected, read from the "BPCommentId" extra and sent unchanged with
     * the request; null if the extra is absent.
     */
    private String bpCommentId;

    private EditText et_phone;
    private EditText et_address;
    private Button btn_submit;

    /**
     * Holds this activity so anonymous listeners and Rx callbacks can show toasts.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpcomment_debug);
        bpCommentId = getIntent().getStringExtra("BPCommentId");
        context = this;
        initViews();
        initData();
    }

    private void initViews() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDebug();
            }
        });
    }

    /**
     * A phone passes if it is empty or if either helper check accepts it, while the address is
     * never checked; at least one field must be filled. Example: a blank phone and address "A"
     * give the address prefix followed by "A", and both filled give the phone part, a comma, then
     * the address part.
     */
    private void confirmDebug() {
        String phone = et_phone.getText().toString().trim();
        String address = et_address.getText().toString().trim();
        if(TextUtils.isEmpty(phone) || HelperUtility.isMobileNO(phone) || HelperUtility.isLocalMobileNumber(phone)) {
            if(TextUtils.isEmpty(phone) && TextUtils.isEmpty(address)) {
                Toast.makeText(context, "纠错信息不可全为空", Toast.LENGTH_SHORT).show();
            } else {
                String debug;
                if(TextUtils.isEmpty(phone) && !TextUtils.isEmpty(address)) {
                    debug = "纠错地址:" + address;
                } else if(!TextUtils.isEmpty(phone) && TextUtils.isEmpty(address)) {
                    debug = "纠错电话:" + phone;
                } else {
                    debug = "纠错电话:" + phone + "," + "纠错地址:" + address;
                }
                // Runs the request on the io scheduler and delivers the response on the main
                // thread, where toasts and finish() can run.
                RestManager.getIBPCommentModuleHandler().loadBPCommentDebugResult("BPSolveErrorAdd", bpCommentId, SocketChatService.getUid(), debug, 3, SocketChatService.getToken())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BPCommentResult>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(BPCommentResult bpCommentResult) {
                                // Codes "0" and "00" each show their own message and then close
                                // the screen; any other code shows a busy message and returns
                                // early, so the screen stays open for another try.
                                if("0".equals(bpCommentResult.getCode())) {
                                    Toast.makeText(context, "纠错信息已成功提交，我们会尽快核实。", Toast.LENGTH_SHORT).show();
                                } else if("00".equals(bpCommentResult.getCode())) {
                                    CustomToast.showToast(BPCommentDebugActivity.this,R.string.all_false, 1000);
                                } else {
                                    Toast.makeText(context, "服务器忙", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                finish();
                            }
                        });
            }
        } else {
            // Reached only when a non-empty phone fails both helper checks; nothing is sent.
            Toast.makeText(context, "电话号格式不正确", Toast.LENGTH_SHORT).show();
        }
    }

}
