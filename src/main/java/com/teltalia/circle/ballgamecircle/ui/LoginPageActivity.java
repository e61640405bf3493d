/*
 * Hosts the login and register forms in one container, switched by two buttons whose selected
 * state marks the active tab, with the login form added first. Two intent extras control the
 * screen: "back" picks a page to open after login, and "showToast" asks for a 3-second notice on
 * entry. A local receiver for HelperUtility.ACTION_LOGIN_SUCCESS is registered in onCreate and
 * removed in onDestroy. When a login succeeds, it opens the page chosen by "back" and closes this
 * screen.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.ui.circle.SpacePageActivity;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.module.BallGameCircleActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;

public class LoginPageActivity extends AppCompatActivity {
    FrameLayout fl_content;
    Button cb_login, cb_register;
    LoginFragment loginFragment;
    RegisterFragment registerFragment;

    /**
     * Read from the "back" extra. The values 1, 2 and 3 pick the page the receiver opens, while 0
     * or any other value opens nothing.
     */
    int backCode = 0;
    boolean showToast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);
        backCode = getIntent().getIntExtra("back", 0);
        mapLocalViews();

        showToast = getIntent().getBooleanExtra("showToast", false);
        if (showToast) {
            //toast  3秒
            CustomToast.showToast(this, "您的账号已在其他设备上登录或意外退出，若不是您本人操作，建议您修改密码重新登录。", 3000);
        }
        //监听登录成功
        registerLoginListener();
    }

    private void registerLoginListener() {
        IntentFilter filter = new IntentFilter(HelperUtility.ACTION_LOGIN_SUCCESS);
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, filter);
    }

    /**
     * With back=2, a success broadcast starts UserDetailInfoActivity and then finishes this
     * activity. With no extra (0), no case matches and only finish runs.
     */
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (backCode) {
                case 1:
                    Intent i = new Intent(LoginPageActivity.this, SpacePageActivity.class);
                    startActivity(i);
                    break;
                case 2:
                    Intent i2 = new Intent(LoginPageActivity.this, UserDetailInfoActivity.class);
                    startActivity(i2);
                    break;
                case 3:
                    Intent i3 = new Intent(LoginPageActivity.this, BallGameCircleActivity.class);
                    startActivity(i3);
                    break;
            }
            finish();
        }
    };

    /**
     * 初始化view
     */
    private void mapLocalViews() {
        fl_content = (FrameLayout) findViewById(R.id.fl_content);
        cb_login = (Button) findViewById(R.id.cb_login);
        // Login starts selected to match the LoginFragment added at the end of this method. The
        // click handlers check this state, so tapping the tab that is already active does nothing.
        cb_login.setSelected(true);
        cb_register = (Button) findViewById(R.id.cb_register);
        cb_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cb_login.isSelected()) {
                    cb_login.setSelected(true);
                    cb_register.setSelected(false);

                    // Each fragment is created once and kept in its field, so switching tabs
                    // reuses the same instance instead of building a new one each time.
                    if (loginFragment == null)
                        loginFragment = new LoginFragment();

                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fl_content, loginFragment)
                            .commit();
                }

            }
        });
        cb_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cb_register.isSelected()) {
                    cb_register.setSelected(true);
                    cb_login.setSelected(false);

                    if (registerFragment == null) {
                        registerFragment = new RegisterFragment();
                    }

                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fl_content, registerFragment)
                            .commit();

                }

            }
        });
        // A new LoginFragment is added only when the container is empty, as on first creation. If
        // the fragment manager already restored a fragment, nothing is added and loginFragment
        // stays null until the login tab creates it.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            loginFragment = new LoginFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_content, loginFragment)
                    .commit();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The null check plus resetting the field make the unregister run at most once.
        if (loginReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
        super.onDestroy();
    }
}
