/*
 * Runs the forgot-password flow. The user enters a phone number, the activity makes a verification
 * code itself and asks the server to send it to that phone, then checks what the user types
 * against the stored code before swapping in the reset fragment. The `code` field links the send
 * and next-step handlers, so a send must happen before the next step can pass. When the fragment
 * reports a confirmed password through the listener callback, the password is hashed and
 * submitted, and a "0" result closes the activity.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PasswordForgetActivity extends AppCompatActivity implements PasswordResetFragment.OnFragmentInteractionListener {
    /**
     * Holds the most recently generated code; each send tap replaces it, so only the latest code
     * matches. It stays null until the first send.
     */
    String code;
    View loadingView;
    View sendCodeView;
    View nextStepView;
    EditText phoneEditView;
    EditText codeEditView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_forget);
        // The views only exist once setContentView has run, so the lookups must follow it.
        mapLocalViews();
    }

    private void mapLocalViews() {
        loadingView = findViewById(R.id.loading_view);
        phoneEditView = (EditText) findViewById(R.id.phone_edit_view);
        codeEditView = (EditText) findViewById(R.id.code_edit_view);
        sendCodeView = findViewById(R.id.send_code_view);
        nextStepView = findViewById(R.id.enter_next_view);
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        phoneEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input still enables the button, but the click handler trims it
                // and then does nothing.
                if (s.length() > 0) {
                    sendCodeView.setEnabled(true);
                } else {
                    sendCodeView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables the next step; the real check runs on click.
                if (s.length() > 0) {
                    nextStepView.setEnabled(true);
                } else {
                    nextStepView.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phoneNum = phoneEditView.getText().toString().trim();
                if (!TextUtils.isEmpty(phoneNum)) {
                    // The code is stored before the request is made, so it stays set even if the
                    // request fails.
                    code = HelperUtility.generateRandomCode();
                    // The loading view is hidden again in both onNext and onError. On error the
                    // request is resubscribed up to 3 more times, results are delayed 50 ms, and
                    // the work runs on the io scheduler with delivery on the main thread so views
                    // can be updated.
                    showLoadingView();
                    //2 密码重置
                    RestManager.getLoginAndRegisterHandler().sendPhoneCode(phoneNum, "2", code).retry(3).delay(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Map<String, String>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            hideLoadingView();
                            LogHelper.showWarning(e);
                        }

                        @Override
                        public void onNext(Map<String, String> stringStringMap) {
                            hideLoadingView();
                            // Only a "0" code shows the success notice; any other reply just hides
                            // the loading view.
                            if ("0".equals(stringStringMap.get("code"))) {
                                Snackbar.make(sendCodeView, R.string.code_send_success_notice, Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        nextStepView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEditView.getText().toString().trim();
                if (!TextUtils.isEmpty(phone)) {
                    // An empty code means no send has been tapped yet, so the typed code cannot be
                    // checked.
                    if (TextUtils.isEmpty(code)) {
                        Snackbar.make(codeEditView, getString(R.string.maskcode_not_get_error), Snackbar.LENGTH_LONG).show();
                    } else {
                        String inputCode = codeEditView.getText().toString().trim();
                        // For example, with code "1234", input "" shows the empty-code error and
                        // "1243" shows the mismatch error. Both put focus back on the code field.
                        if (!code.equals(inputCode)) {
                            codeEditView.requestFocus();
                            if (TextUtils.isEmpty(inputCode)) {
                                codeEditView.setError(getString(R.string.maskcode_empty_error));
                            } else {
                                codeEditView.setError(getString(R.string.maskcode_match_error));
                            }
                        } else {
                            openResetPage(phone);
                        }
                    }
                }
            }
        });
    }

    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    private void openResetPage(String phone) {
        // The reset fragment replaces the content container and goes on the back stack, so back
        // returns to the verification form. The second argument is passed as an empty string.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, PasswordResetFragment.newInstance(phone, "")).addToBackStack(null).commit();
    }

    @Override
    public void onPasswordConfirmed(String phone, String pwd) {
        showLoadingView();
        // The password is hashed with MD5 through HelperUtility before it is sent. It uses the
        // same retry, delay and thread chain as the code request.
        RestManager.getLoginAndRegisterHandler().resetPassword("UpdatePassword",phone, HelperUtility.codeWithMD5(pwd), 2).retry(3).delay(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Map<String, String>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogHelper.showWarning(e);
                hideLoadingView();
            }

            @Override
            public void onNext(Map<String, String> stringStringMap) {
                hideLoadingView();
                // "0" shows a success toast and closes the activity. "00" shows the all_false
                // message for 1000 ms, and any other code only hides the loading view.
                if ("0".equals(stringStringMap.get("code"))){
                    Toast.makeText(PasswordForgetActivity.this,"密码重置成功",Toast.LENGTH_SHORT).show();
                    finish();
                }else if ("00".equals(stringStringMap.get("code"))){
                    CustomToast.showToast(PasswordForgetActivity.this,R.string.all_false,1000);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Because of the back stack, this first pops the reset fragment and only closes the
        // activity when nothing is left to pop.
        super.onBackPressed();
    }
}
