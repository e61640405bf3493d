/*
 * Shows the login form, where each field has a hint label that hides once the field has text. It
 * sends the trimmed phone number and the MD5 hash of the password through RestManager's login
 * handler on an IO thread, and handles the reply on the main thread. A code of "0" saves the login
 * record, sends HelperUtility.ACTION_LOGIN_SUCCESS as a local broadcast and opens
 * HomePageActivity, while other codes show a message. The request in flight is held in
 * loginSubscription so that onDestroyView can cancel it.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.LoginDetail;
import com.teltalia.circle.ballgamecircle.rest.model.LoginRespBody;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginFragment extends Fragment {
    EditText et_account;
    EditText et_pswd;
    View loadingView;
    TextView tv_account;
    TextView tv_pswd;
    /**
     * Set on each login attempt, so a newer attempt replaces the reference and only the latest
     * request is the one unsubscribed in onDestroyView.
     */
    private Subscription loginSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initViews(view);
        // Keeps the soft keyboard hidden when the form first appears, and pans the window instead
        // of resizing it when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return view;
    }

    private void initViews(View view) {
        loadingView = view.findViewById(R.id.loading_view);
        et_account = (EditText) view.findViewById(R.id.et_account);
        et_pswd = (EditText) view.findViewById(R.id.et_pswd);
        tv_account = (TextView) view.findViewById(R.id.tv_account);
        tv_pswd = (TextView) view.findViewById(R.id.tv_pswd);
        // tv_account acts as a placeholder: it is visible only while the account field is empty
        // and goes away as soon as one character is typed.
        et_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    tv_account.setVisibility(View.VISIBLE);
                }
                else {
                    tv_account.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same placeholder behaviour for the password field, driven by tv_pswd.
        et_pswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    tv_pswd.setVisibility(View.VISIBLE);
                }
                else {
                    tv_pswd.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
        view.findViewById(R.id.tv_forget_pswd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PasswordForgetActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 执行登录
     */
    private void attemptLogin() {
        // Both values are trimmed, so input made only of spaces counts as empty and is rejected
        // below without any network request.
        String phone = et_account.getText().toString().trim();
        String password = et_pswd.getText().toString().trim();

        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            Toast.makeText(getContext(), "账号或密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // The loading view stays up until onNext or onError hides it, because onCompleted does
        // nothing.
        showLoadingView();
        // "LoginUser" and the phone are sent as they are, but the password only as its MD5 hash.
        // On failure retry(3) resubscribes to the request up to three more times before onError
        // runs. Each result is held back 50 ms, the call runs on the IO scheduler, and the
        // callbacks arrive on the main thread, which is what allows them to touch views.
        loginSubscription = RestManager.getLoginAndRegisterHandler()
                .goLogin("LoginUser", phone, HelperUtility.codeWithMD5(password))
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginRespBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, so the user sees the loading view disappear with
                        // no message.
                        LogHelper.showWarning(e);
                        hideLoadingView();
                    }

                    @Override
                    public void onNext(LoginRespBody loginRespBody) {
                        hideLoadingView();
                        // Codes are compared as strings. "0" means success, and "11", "15", "18"
                        // and "19" each show their own fixed toast. Any other code, for example
                        // "3", is passed with et_account to HelperUtility.handlerErrorCode.
                        if ("0".equals(loginRespBody.getCode())) {
                            onLoginSuccess(loginRespBody.getData());
                        }
                        else if ("11".equals(loginRespBody.getCode())) {
                            Toast.makeText(getContext(), "您的账号黑心数量过多已被封停7天，如有问题请联系客服。", Toast.LENGTH_SHORT).show();
                        }
                        else if ("15".equals(loginRespBody.getCode())) {
                            Toast.makeText(getContext(), "您的账号经多次举报后已被封停7天，如有问题请联系客服。", Toast.LENGTH_SHORT).show();
                        }
                        else if ("18".equals(loginRespBody.getCode())) {
                            Toast.makeText(getContext(), "您的账号黑心数量过多已被封停，如有问题请联系客服。", Toast.LENGTH_SHORT).show();
                        }
                        else if ("19".equals(loginRespBody.getCode())) {
                            Toast.makeText(getContext(), "您的账号经多次举报已被封停，如有问题请联系客服。", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            HelperUtility.handlerErrorCode(getContext(), et_account, loginRespBody.getCode());
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing drops callbacks still pending, so they cannot hide a loading view or show
        // toasts for a view that is being torn down.
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The login record is saved before the broadcast is sent, so a receiver such as
     * LoginPageActivity's loginReceiver acts only after the login is stored. HomePageActivity is
     * then started whatever the receiver does.
     */
    private void onLoginSuccess(LoginDetail data) {
        //保存登录记录
        HelperUtility.saveLoginRecord(getContext(), data);

        //发送广播登录成功
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(HelperUtility.ACTION_LOGIN_SUCCESS));
        //登录成功 进入首页
        Intent i = new Intent(getActivity(), HomePageActivity.class);
        startActivity(i);
    }
}
