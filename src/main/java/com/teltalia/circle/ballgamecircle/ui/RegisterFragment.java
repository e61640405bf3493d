/*
 * Registers a user with a phone number, an SMS code and a password, then signs the same
 * credentials in. Tapping the send-code view makes a random code, keeps it in the code field and
 * asks the server to text it to the phone. Tapping register checks the inputs against that stored
 * code and calls goRegister with the MD5 of the password; on code "0" it chains into
 * loginAfterRegister. Both request subscriptions are kept so onDestroyView can cancel them, and
 * the loading view stays up from the register request until the login answer arrives.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.LoginRespBody;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 注册：手机号 + 短信验证码 + 密码，注册成功后直接登录
 */
public class RegisterFragment extends Fragment {
    /**
     * Code generated on the last send-code tap; it stays null until the first tap, and each tap
     * replaces it, so only the newest code matches.
     */
    String code;
    View loadingView;
    EditText phoneEditView;
    EditText codeEditView;
    EditText pswdEditView;
    /**
     * Held so onDestroyView can cancel a register or login call still in flight; the send-code
     * request is not stored and is not cancelled there.
     */
    private Subscription registerSubscription;
    private Subscription loginSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        mapLocalViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing before the views go away stops the observers from touching loadingView or
        // the edit texts after they are detached.
        if (registerSubscription != null) {
            registerSubscription.unsubscribe();
        }
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void mapLocalViews(View view) {
        loadingView = view.findViewById(R.id.loading_view);
        phoneEditView = (EditText) view.findViewById(R.id.phone_edit_view);
        codeEditView = (EditText) view.findViewById(R.id.code_edit_view);
        pswdEditView = (EditText) view.findViewById(R.id.pswd_edit_view);
        // Final so the anonymous observer can anchor its success Snackbar to it.
        final View sendCodeView = view.findViewById(R.id.send_code_view);
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = phoneEditView.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    Toast.makeText(getContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The code is kept locally before the request goes out, so attemptRegister can
                // compare against it even if the send request fails.
                code = HelperUtility.generateRandomCode();
                showLoadingView();
                //1 注册
                RestManager.getLoginAndRegisterHandler().sendPhoneCode(phoneNum, "1", code).retry(3).delay(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Loading is hidden on both outcomes; an error is only logged, with no
                        // message shown to the user.
                        hideLoadingView();
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        hideLoadingView();
                        // Only code "0" shows the success Snackbar; any other code just hides the
                        // loading view.
                        if ("0".equals(stringStringMap.get("code"))) {
                            Snackbar.make(sendCodeView, R.string.code_send_success_notice, Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        view.findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });
    }

    /**
     * Checks run in order: empty phone or password, then no code requested yet, then a typed code
     * that differs from the stored one. Each check stops the attempt before any network call is
     * made.
     */
    private void attemptRegister() {
        final String phone = phoneEditView.getText().toString().trim();
        final String password = pswdEditView.getText().toString().trim();
        String inputCode = codeEditView.getText().toString().trim();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            Toast.makeText(getContext(), "手机号或密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Snackbar.make(codeEditView, getString(R.string.maskcode_not_get_error), Snackbar.LENGTH_LONG).show();
            return;
        }
        // Comparison is exact after trim, e.g. stored "4821" and typed "4821 " match, but "04821"
        // does not.
        if (!code.equals(inputCode)) {
            codeEditView.requestFocus();
            // The same mismatch branch also covers an empty field: empty input gets the empty-code
            // message, and wrong digits get the match-error message.
            codeEditView.setError(getString(TextUtils.isEmpty(inputCode) ? R.string.maskcode_empty_error : R.string.maskcode_match_error));
            return;
        }
        showLoadingView();
        // retry(3) resubscribes to the request up to three more times after an error, and delay(50
        // ms) postpones each emitted result before it reaches the main thread.
        registerSubscription = RestManager.getLoginAndRegisterHandler().goRegister("RegisterUser", phone, HelperUtility.codeWithMD5(password)).retry(3).delay(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Map<String, String>>() {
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
                // On success the loading view is left visible, because loginAfterRegister hides it
                // when the login answer arrives.
                if ("0".equals(stringStringMap.get("code"))) {
                    loginAfterRegister(phone, password);
                } else {
                    hideLoadingView();
                    // Code "00" gets the all_false toast; every other non-"0" code is reported as
                    // a phone number that is already registered.
                    if ("00".equals(stringStringMap.get("code"))) {
                        CustomToast.showToast(getContext(), R.string.all_false, 1000);
                    } else {
                        Toast.makeText(getContext(), "注册失败，该手机号已注册", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    //注册成功后登录，与LoginFragment相同
    private void loginAfterRegister(String phone, String password) {
        // The plain password is hashed again here, so the login request carries the same MD5 value
        // the register request sent.
        loginSubscription = RestManager.getLoginAndRegisterHandler().goLogin("LoginUser", phone, HelperUtility.codeWithMD5(password)).retry(3).delay(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LoginRespBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogHelper.showWarning(e);
                hideLoadingView();
            }

            @Override
            public void onNext(LoginRespBody loginRespBody) {
                hideLoadingView();
                // On code "0" the login data is saved first, then ACTION_LOGIN_SUCCESS is
                // broadcast locally and the home page is started; the fragment's activity is not
                // finished here.
                if ("0".equals(loginRespBody.getCode())) {
                    HelperUtility.saveLoginRecord(getContext(), loginRespBody.getData());
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(HelperUtility.ACTION_LOGIN_SUCCESS));
                    startActivity(new Intent(getActivity(), HomePageActivity.class));
                } else {
                    // Non-zero login codes go to the shared handler, with the phone field passed
                    // as the view to report against.
                    HelperUtility.handlerErrorCode(getContext(), phoneEditView, loginRespBody.getCode());
                }
            }
        });
    }

    /**
     * Every callback above runs on the main thread through observeOn, so changing visibility here
     * directly is allowed.
     */
    void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }
}
