/*
 * Decides at launch whether to show the swipe guide or go straight to the home screen, treating
 * any saved EFirstLogin row as a sign of an earlier launch. On a first launcher start it inserts
 * that row, whose per-screen flags other screens query to show their own guides, then shows the
 * guide pager. A back press after a launcher start leads to enterHomePage, which loads a saved
 * account, starts the chat socket service when one is emitted, opens HomePageActivity and
 * finishes. When opened by any other intent, the guide is shown with no database change and back
 * simply closes it.
 */
package com.teltalia.circle.ballgamecircle.ui.leading;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLoginDao;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.HomePageActivity;
import com.teltalia.circle.ballgamecircle.ui.adapter.SplashGuideAdapter;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 启动页：首次启动显示引导页，之后直接进入首页；从设置进入时仅回看引导页
 */
public class LeadingPageActivity extends AppCompatActivity {
    /**
     * True when the intent action is not ACTION_MAIN; that is how this screen separates a launcher
     * start from an opening by another screen.
     */
    private boolean fromSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromSetting = !Intent.ACTION_MAIN.equals(getIntent().getAction());
        EFirstLoginDao eFirstLoginDao = DaoManager.getInstance(this).getSession().getEFirstLoginDao();
        if (!fromSetting) {
            // Any existing row means the guide was already shown once, so the activity skips
            // setContentView and goes straight home.
            if (eFirstLoginDao.loadAll().size() > 0) {
                enterHomePage();
                return;
            }
            //首次启动 记录各页面引导状态
            eFirstLoginDao.insert(new EFirstLogin(null, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, false));
        }
        // Reached on a first launch after the row is inserted, or on any non-launcher opening.
        setContentView(R.layout.activity_leading_page);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new SplashGuideAdapter(this, getSupportFragmentManager()));
    }

    //引导页最后一页的按钮
    @Override
    public void onBackPressed() {
        // From settings, back only closes the guide; after a launcher start, back leaves through
        // enterHomePage and finishes this activity.
        if (fromSetting) {
            super.onBackPressed();
        } else {
            enterHomePage();
        }
    }

    private void enterHomePage() {
        HelperUtility.loadAvailableLoginAccount(this).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<EAccount>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogHelper.showWarning(e);
                startActivity(new Intent(LeadingPageActivity.this, HomePageActivity.class));
                finish();
            }

            @Override
            public void onNext(EAccount account) {
                //连接聊天服务
                startService(new Intent(LeadingPageActivity.this, SocketChatService.class));
                // Home is opened only after the service start is requested, and finish() removes
                // this screen so back does not return to it.
                startActivity(new Intent(LeadingPageActivity.this, HomePageActivity.class));
                finish();
            }
        });
    }
}
