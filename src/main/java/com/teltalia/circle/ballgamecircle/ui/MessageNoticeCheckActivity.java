/*
 * Hosts a two-page message screen: a ViewPager shows a chat-notice list at position 0 and a
 * collection list at position 1, and two tab views have their selected state kept in step with the
 * current page. Text typed in the search box is pushed into a PublishSubject, debounced by 50 ms
 * and delivered on the main thread to whichever page fragments the activity's fields already hold.
 * A bottom popup menu can launch QR scanning, show the user's own QR code, or open a dialog whose
 * entered number is sent to a friend search; a success code with a non-empty user id opens that
 * user's detail screen. At creation a guide fragment is placed over the content if the login table
 * holds a row flagged for the message guide. mapLocalViews must run before loadGuide because it
 * assigns the DAO that loadGuide queries.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLoginDao;
import com.teltalia.circle.ballgamecircle.rest.model.SearchResponseBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatNotifyListFragment;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.CollectionListFragment;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.util.twodimensioncode.Create2QRActivity;
import com.teltalia.circle.ballgamecircle.util.twodimensioncode.Scan2QRActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class MessageNoticeCheckActivity extends AppCompatActivity {

    View messageCheckView;
    View messageCollectionView;
    ImageView iv_menu;
    EditText searchEditView;
    PopupWindow optionsWindow;
    /**
     * Receives every text change from the search box and is subscribed once, in mapLocalViews,
     * right after the watcher that feeds it is attached.
     */
    PublishSubject<String> searchPublish = PublishSubject.create();
    /**
     * Set either lazily by getChatNotifyListFragment or by the adapter's instantiateItem; while
     * null, search keywords skip this page.
     */
    ChatNotifyListFragment chatNotifyListFragment;
    CollectionListFragment collectionListFragment;
    /**
     * Taken from the launching intent's "userPhone" extra, null if absent, and handed to the
     * chat-notice fragment when it is created.
     */
    private String userPhone;
    //数据库
    private EFirstLoginDao eFirstLoginDao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notice_check);
        // Read before mapLocalViews attaches the pager adapter, so the value is ready when page 0
        // is first requested.
        userPhone = getIntent().getStringExtra("userPhone");
        mapLocalViews();
        loadGuide();
    }

    private void mapLocalViews() {
        // Must be assigned here, before loadGuide runs its query on it.
        eFirstLoginDao = DaoManager.getInstance(this).getSession().getEFirstLoginDao();
        iv_menu = (ImageView) findViewById(R.id.iv_menu);
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuDialog();
            }
        });
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchEditView = (EditText) findViewById(R.id.search_edit_view);
        searchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is pushed on every change, so clearing the box in
                // onBackPressed also sends an empty keyword to the pages.
                searchPublish.onNext(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // debounce drops any value followed by another within 50 ms; typing "a" then "b" within
        // that gap delivers only "ab". Results are observed on the main thread because
        // onSearchKeyWordsChanged calls into fragments.
        searchPublish.debounce(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LogHelper.showWarning(e);
            }

            @Override
            public void onNext(String s) {
                onSearchKeyWordsChanged(s);
            }
        });
        // The box is revealed on any touch event, not only a completed tap; returning false leaves
        // the event to the view's other handlers.
        findViewById(R.id.open_search_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEditView.setVisibility(View.VISIBLE);
                searchEditView.requestFocus();
                HelperUtility.showSoftIM(MessageNoticeCheckActivity.this, searchEditView);
                return false;
            }
        });

        messageCheckView = findViewById(R.id.menu_message_view);
        // Page 0 is the pager's initial page, so its tab starts selected.
        messageCheckView.setSelected(true);
        messageCollectionView = findViewById(R.id.menu_collection_view);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        messageCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab clicks only move the pager; the tabs' selected state is updated afterwards
                // by onPageSelected.
                viewPager.setCurrentItem(0);
            }
        });
        messageCollectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        viewPager.setAdapter(new MsgsPageAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The isSelected checks avoid redundant updates; only 0 and 1 can arrive, since
                // getCount returns 2.
                switch (position) {
                    case 0:
                        if (!messageCheckView.isSelected()) {
                            messageCheckView.setSelected(true);
                            messageCollectionView.setSelected(false);
                        }
                        break;
                    case 1:
                        if (!messageCollectionView.isSelected()) {
                            messageCollectionView.setSelected(true);
                            messageCheckView.setSelected(false);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    private void loadGuide() {
        // Looks for at most one row whose Message_first column equals 1; an empty result means no
        // guide is shown.
        List<EFirstLogin> list = eFirstLoginDao.queryBuilder().where(EFirstLoginDao.Properties.Message_first.eq(1)).limit(1).build().list();
        if (list.size() != 0) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            GuideFragment guideFragment = GuideFragment.newInstance("message", false);
            fragmentTransaction.replace(R.id.content, guideFragment);
            // Putting the guide on the back stack lets back pop it, but onBackPressed first closes
            // a visible search box.
            fragmentTransaction.addToBackStack(null).commit();
        }
    }

    /**
     * A new popup is built on every menu click and kept in optionsWindow so actionsListener can
     * dismiss it.
     */
    private void showMenuDialog() {
        View submenu = getLayoutInflater().inflate(R.layout.publish_2qr_layout, null);
        submenu.findViewById(R.id.scan_2qr).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.my_2qr).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.add_ball_count).setOnClickListener(actionsListener);
        submenu.findViewById(R.id.live_sports_cancel).setOnClickListener(actionsListener);
        optionsWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set, even one wrapping a null bitmap, because outside-touch
        // dismissal of a PopupWindow relies on a background being present.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);

        // The activity window is dimmed to half alpha while the popup shows; the dismiss listener
        // restores 1.0 on the same LayoutParams object.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        optionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        optionsWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

    }

    View.OnClickListener actionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i;
            // The ids handled here belong to the popup views registered in showMenuDialog.
            switch (v.getId()) {
                case R.id.scan_2qr:
                    i = new Intent(MessageNoticeCheckActivity.this, Scan2QRActivity.class);
                    startActivity(i);
                    break;
                case R.id.my_2qr:
                    i = new Intent(MessageNoticeCheckActivity.this, Create2QRActivity.class);
                    startActivity(i);
                    break;
                case R.id.add_ball_count:
                    showSearchDialog();
                    break;
                case R.id.live_sports_cancel:
                    optionsWindow.dismiss();
                    break;
            }
            // Whatever was chosen, the popup is dismissed and the field cleared, so the next menu
            // click builds a fresh window.
            if (optionsWindow != null) {
                optionsWindow.dismiss();
                optionsWindow = null;
            }

        }
    };

    private void showSearchDialog() {
        showPeopleCountDialog("请输入球友号");
    }

    /**
     * The entered text is trimmed and passed to search only if non-empty; blank input or the
     * negative button just closes the dialog.
     */
    private void showPeopleCountDialog(String msg) {
        View view = LayoutInflater.from(this).inflate(R.layout.editbox_layout2, null);
        final EditText editText = (EditText) view.findViewById(R.id.editText);
        new AlertDialog.Builder(this).setMessage(msg).setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String trim = editText.getText().toString().trim();
                if (!TextUtils.isEmpty(trim)) {
                    search(trim);
                }
            }
        }).setNegativeButton("取消", null).create().show();

    }

    private void search(final String trim) {
        // Sends the action name "getFriendByNO", the entered number, 1 and the socket service's
        // token, running the call on an io thread and the callbacks on the main thread.
        RestManager.getOnlineHandler().searchFriend("getFriendByNO", trim, 1, SocketChatService.getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SearchResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                //无痕
            }

            @Override
            public void onNext(SearchResponseBody searchResponseBody) {
                // Only a response code of "0" is acted on; other codes and errors give the user no
                // feedback.
                if ("0".equals(searchResponseBody.getCode())) {
                    String user_id = searchResponseBody.getData().getUser_id();
                    if (!TextUtils.isEmpty(user_id)) {
                        Intent intent = new Intent(MessageNoticeCheckActivity.this, UserDetailInfoActivity.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, if a detail activity is already in the
                        // task, the activities above it are finished and it is brought forward
                        // rather than stacking another.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("uid", user_id);
                        startActivity(intent);
                    } else {
                        Toast.makeText(MessageNoticeCheckActivity.this, "该球友号不存在", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /**
     * FragmentStatePagerAdapter may save and destroy off-screen pages and later restore them;
     * getItem is only asked for pages that have no saved or live instance.
     */
    class MsgsPageAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        public MsgsPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null for any position other than 0 or 1.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = getChatNotifyListFragment();
                    break;
                case 1:
                    fragment = getCollectionListFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem returns either an existing or restored fragment or a new one
            // from getItem; capturing it keeps the fields pointing at the instance actually in the
            // pager, for example after the activity is recreated and getItem is not called.
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof ChatNotifyListFragment) {
                chatNotifyListFragment = (ChatNotifyListFragment) item;
            } else if (position == 1 && item instanceof CollectionListFragment) {
                collectionListFragment = (CollectionListFragment) item;
            }
            return item;
        }
    }


    /**
     * Returns the cached instance, creating one from userPhone and an empty second argument only
     * when the field is null.
     */
    ChatNotifyListFragment getChatNotifyListFragment() {
        if (chatNotifyListFragment == null) {
            chatNotifyListFragment = ChatNotifyListFragment.newInstance(userPhone,"");
        }

        return chatNotifyListFragment;
    }

    /**
     * Same lazy creation as above, with two empty arguments.
     */
    CollectionListFragment getCollectionListFragment() {
        if (collectionListFragment == null) {
            collectionListFragment = CollectionListFragment.newInstance("", "");
        }

        return collectionListFragment;
    }

    /**
     * Fans the keyword out to both pages; a page not yet created is skipped and only sees later
     * keywords.
     */
    private void onSearchKeyWordsChanged(String key) {
        if (chatNotifyListFragment != null) {

            chatNotifyListFragment.onSearchKeywordChanged(key);
        }
        if (collectionListFragment != null) {
            collectionListFragment.onSearchKeywordChanged(key);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search box and clears its text, which through the watcher
        // sends an empty keyword to the pages; only when the box is GONE does normal back handling
        // run.
        if (searchEditView.getVisibility()!=View.GONE){
            searchEditView.setText("");
            searchEditView.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }


    }
}
