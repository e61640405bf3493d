/*
 * A feedback screen that collects a suggestion and an optional contact string and sends both to
 * the online REST handler. onCreate binds the views first, and then initData sets the length cap,
 * the live remaining-count label and the placeholder prompt. The click handler routes the back and
 * submit views. confirm validates the input, sends the request off the main thread and reads the
 * reply on it. The activity closes itself only when the server returns code "0".
 */
package com.teltalia.circle.ballgamecircle.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCommonBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.ExtendedEditText;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 意见反馈
 */
public class SuggestActivity extends Activity implements View.OnClickListener{

    private LinearLayout back_view;//返回
    private Button tv_confirm;//提交
    private ExtendedEditText et_text;//输入文本
    private EditText et_contact;//联系方式
    private TextView tv_prompt;//提示
    private TextView tv_rest_text;//剩余可以输入文本数量
    String hint="您的建议";
    /**
     * Both the input LengthFilter and the counter text use this value, so changing it keeps them
     * in step; with 200 the label starts as "还可输入200个字".
     */
    int text_length=200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        initViews();
        // initData must run after initViews because it writes to the views that initViews looks
        // up.
        initData();
    }

    private void initViews() {
        back_view= (LinearLayout) findViewById(R.id.back_view);
        tv_confirm= (Button) findViewById(R.id.tv_confirm);
        et_text= (ExtendedEditText) findViewById(R.id.et_text);
        et_contact= (EditText) findViewById(R.id.et_contact);
        tv_prompt= (TextView) findViewById(R.id.tv_prompt);
        tv_rest_text= (TextView) findViewById(R.id.tv_rest_text);
        back_view.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    private void initData() {
        tv_rest_text.setText("还可输入"+text_length+"个字");
        // The filter stops input beyond text_length characters, so the watcher's else branch is
        // reached only when the text is exactly at the limit.
        et_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(text_length)});
        tv_prompt.setText("请输入"+hint);
        et_text.clearTextChangedListeners();
        et_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence content, int start, int before, int count) {
                // For example, with 150 characters typed the label turns grey and shows 50
                // remaining; at 200 it turns red and shows 0.
                if (content.length()<text_length){
                    tv_rest_text.setTextColor(getResources().getColor(R.color.grey_text));
                    tv_rest_text.setText("还可输入"+(text_length-content.length())+"个字");
                }else{
                    tv_rest_text.setTextColor(getResources().getColor(R.color.red_color));
                    tv_rest_text.setText("还可输入0个字");
                }
                // tv_prompt acts as a placeholder and is shown only while the field is empty.
                if (content.length()==0){
                    tv_prompt.setVisibility(View.VISIBLE);
                }else{
                    tv_prompt.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_view:
                // The back view behaves the same as the system back key.
                onBackPressed();
                break;
            case R.id.tv_confirm:
                confirm();
                break;
            default:
                break;
        }
    }

    private void confirm() {
        // Trimming means a whitespace-only suggestion counts as empty and is rejected with a
        // toast, while an empty contact is still sent.
        String suggest=et_text.getText().toString().trim();
        String contact=et_contact.getText().toString().trim();
        if (TextUtils.isEmpty(suggest)){
            Toast.makeText(this, "请输入您的建议。", Toast.LENGTH_SHORT).show();
        }else{
            // The call passes the literal "suggest", the contact, the text, the socket service's
            // uid, the constant 3 and its token. The network work runs on the io scheduler, and
            // the results come back on the main thread so the toasts and finish() run on the UI
            // thread.
            RestManager.getOnlineHandler()
                    .suggest("suggest",contact,suggest, SocketChatService.getUid(), 3,SocketChatService.getToken())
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
                            // Code "0" thanks the user and closes the screen, and "00" shows the
                            // all_false string for 1000 ms. Any other code is ignored, so the
                            // screen stays open with its text intact.
                            if ("0".equals(coachPlatformCommonBody.getCode())){
                                Toast.makeText(SuggestActivity.this, "感谢您的宝贵意见，我们将尽快改善。", Toast.LENGTH_SHORT).show();
                                finish();
                            }else if ("00".equals(coachPlatformCommonBody.getCode())){
                                CustomToast.showToast(SuggestActivity.this, R.string.all_false,1000);
                            }
                        }
                    });
        }
    }


}
