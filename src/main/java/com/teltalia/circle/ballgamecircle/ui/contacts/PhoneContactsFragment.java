/*
 * Loads the device's phone contacts and shows only those with account status 2 or 6, followed by
 * those with status 0 or 4, in a RecyclerView that flags the first item of each group as a title.
 * Tapping a status-2 contact opens a dialog and sends a friend request with the typed message.
 * Tapping a status-0 contact asks the server to send an SMS. On success either action updates the
 * contact's status and redraws its row. Text in the search box is pushed through a debounced
 * PublishSubject to filter by name against a full backup copy of the list. The hosting activity
 * must implement BackHandlerInterface, and a back press first closes an open search box.
 */
package com.teltalia.circle.ballgamecircle.ui.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.PhoneContactDetail;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCommonBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.PhoneContactsListAdapter;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class PhoneContactsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private boolean isTitle1 = true;
    /**
     * isTitle2 and isTitle4 record whether the next item of the status 2/6 group or the status 0/4
     * group is that group's first, and so gets the title flag. initData resets both before each
     * pass.
     */
    private boolean isTitle2 = true;
    private boolean isTitle3 = true;
    private boolean isTitle4 = true;
    Context context;
    PhoneContactsListAdapter contactsListAdapter;
    /**
     * This is the list the adapter displays, shared with it by reference, so it is only changed in
     * place with clear/addAll and never reassigned.
     */
    List<PhoneContactDetail> contactDetails = new ArrayList<>();
    /**
     * Unfiltered snapshot of the displayed list, taken on the first search after a load. While it
     * is empty, no snapshot exists yet.
     */
    List<PhoneContactDetail> contactDetailsBack = new ArrayList<>();

    EditText searchEditView;
    View loadingView;

    /**
     * Every text change is pushed here, and the debounced subscription in mapLocalViews turns
     * bursts of keystrokes into one search call.
     */
    PublishSubject<String> searchPublish = PublishSubject.create();  //关键词搜索changed事件
    private String mParam1;
    private String mParam2;
    protected BackHandlerInterface backHandlerInterface;  //后退事件处理实现接口

    public PhoneContactsFragment() {
    }

    /**
     * The two strings go into the arguments Bundle, so they survive fragment recreation; onCreate
     * reads them back into mParam1 and mParam2.
     */
    public static PhoneContactsFragment newInstance(String param1, String param2) {
        PhoneContactsFragment fragment = new PhoneContactsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the public constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        if (!(getActivity() instanceof BackHandlerInterface)) {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        } else {
            backHandlerInterface = (BackHandlerInterface) getActivity();
        }
    }

    @Override
    public void onStart() {
        // This runs on every start, so the host's selected fragment is set back to this one each
        // time it becomes visible again.
        super.onStart();
        //告诉FragmentActivity，当前Fragment在栈顶
        backHandlerInterface.setSelectedFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_contacts, container, false);
        // mapLocalViews must run first, because initData immediately uses loadingView and later
        // uses contactsListAdapter, and both are created there.
        mapLocalViews(view);
        initData();
        return view;
    }

    /**
     * Keeps only contacts with status 2 or 6, then only those with 0 or 4, preserving input order
     * within each group. Any other status is dropped. For example, statuses [0,2,6,4,2] become [2
     * (title), 6, 2, 0 (title), 4].
     */
    private void initData() {
        showProgressView();
        HelperUtility.loadAllPhoneContacts(getContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<PhoneContactDetail>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(List<PhoneContactDetail> phoneContactDetails) {
                        // Clearing both lists makes each emission replace the contents rather than
                        // append to them. Emptying the backup also forces the next search to
                        // re-snapshot from the new list.
                        contactDetails.clear();
                        contactDetailsBack.clear();
                        isTitle2 = true;
                        isTitle4 = true;
                        for (PhoneContactDetail item : phoneContactDetails) {
                            if (item.getAccountStatus() != 2 && item.getAccountStatus() != 6) {
                                continue;
                            }

                            if (isTitle2) {
                                item.setTitle(true);
                                isTitle2 = false;
                            } else {
                                item.setTitle(false);
                            }

                            contactDetails.add(item);
                        }
                        for (PhoneContactDetail item : phoneContactDetails) {
                            if (item.getAccountStatus() != 0 && item.getAccountStatus() != 4) {
                                continue;
                            }

                            if (isTitle4) {
                                item.setTitle(true);
                                isTitle4 = false;
                            } else {
                                item.setTitle(false);
                            }

                            contactDetails.add(item);
                        }
                        // A full refresh is needed because the whole list was rebuilt in place.
                        contactsListAdapter.notifyDataSetChanged();
                        hideProgressView();
                    }
                });
    }

    /**
     * Wires up the RecyclerView and its adapter with the per-row action listener, the search box
     * pipeline, and the touch target that opens search.
     */
    private void mapLocalViews(View view) {
        context = getActivity();
        loadingView = view.findViewById(R.id.loading_view);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        contactsListAdapter = new PhoneContactsListAdapter(getContext(), contactDetails,
                new PhoneContactsListAdapter.OnItemActionListener() {
                    @Override
                    public void onItemClicked(final int position, int status, TextView actionView) {
                        // position indexes the displayed list, which may currently be filtered, so
                        // detail is the object on the tapped row. The backup holds the same object
                        // references after addAll, so setting its status here also shows there.
                        final PhoneContactDetail detail = contactDetails.get(position);
                        // Only status 2 (send a friend request) and status 0 (send an SMS) trigger
                        // an action. A tap on any other status, such as 6 or 4 after a successful
                        // request, does nothing.
                        if (2 == detail.getAccountStatus()) {
                            View dialog = LayoutInflater.from(context).inflate(R.layout.editbox_layout_text, null);
                            final EditText editText = (EditText) dialog.findViewById(R.id.editText);

                            new AlertDialog.Builder(context)
                                    .setTitle("打招呼")
                                    .setMessage("请输入验证信息")
                                    .setView(dialog)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // retry(3) resubscribes up to three more times after
                                            // an error before onError runs, and delay shifts each
                                            // emission by 50 ms. The request runs on the io
                                            // scheduler and its result is handled on the main
                                            // thread.
                                            RestManager.getOnlineHandler().sendFriendshipRequest(
                                                    "AddFriendByInfoUserId", SocketChatService.getUid(),
                                                    detail.getPhone_id(), editText.getText().toString().trim(), 3,
                                                    SocketChatService.getToken())
                                                    .retry(3)
                                                    .delay(50, TimeUnit.MILLISECONDS)
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Observer<Map<String, String>>() {
                                                        @Override
                                                        public void onCompleted() {
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            LogHelper.showWarning(e);
                                                        }

                                                        @Override
                                                        public void onNext(Map<String, String> stringStringMap) {
                                                            // Code "0" means success. Code "00" shows the
                                                            // generic failure toast, and any other code is
                                                            // silently ignored.
                                                            if ("0".equals(stringStringMap.get("code"))) {
                                                                Toast.makeText(context,
                                                                        "好友请求已发送，等待对方验证通过。", Toast.LENGTH_SHORT).show();
                                                                // For example, a tapped status-2 contact becomes 6,
                                                                // so a second tap falls into neither branch. Backup
                                                                // entries with the same phone number get the same
                                                                // status, so the change survives clearing the
                                                                // search.
                                                                detail.setAccountStatus(6);
                                                                for (PhoneContactDetail item : contactDetailsBack) {
                                                                    if (detail.getPhoneNum().equals(item.getPhoneNum())) {
                                                                        item.setAccountStatus(6);
                                                                    }
                                                                }
                                                                contactsListAdapter.notifyItemChanged(position);
                                                                // LocalBroadcastManager delivers this action only to
                                                                // receivers registered with it inside the same app
                                                                // process.
                                                                Intent intent = new Intent("com.friendscircle.utility.refresh_contacts");
                                                                LocalBroadcastManager.getInstance(getContext())
                                                                        .sendBroadcast(intent);
                                                            } else if ("00".equals(stringStringMap.get("code"))) {
                                                                CustomToast.showToast(getActivity(), R.string.all_false, 1000);
                                                            }
                                                        }
                                                    });
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .create()
                                    .show();
                        } else if (detail.getAccountStatus() == 0) {
                            //发送短信
                            RestManager.getOnlineHandler().addFriendshipByPhone("sendSMSInfo",
                                    detail.getPhoneNum(), "", SocketChatService.getUid(),
                                    SocketChatService.getToken())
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
                                            // Code "0" marks the contact as 4, code "7" reports an
                                            // unusable phone number, and "00" shows the generic
                                            // failure toast. The empty onError means any failure
                                            // gives no feedback at all.
                                            LogHelper.showLog("获取到发送短信的回调了");
                                            if ("0".equals(coachPlatformCommonBody.getCode())) {
                                                LogHelper.showLog("发送短信成功了");
                                                Toast.makeText(context,
                                                        "好友请求已通过短信发送至对方手机", Toast.LENGTH_SHORT).show();
                                                detail.setAccountStatus(4);
                                                // This loop covers the displayed list, so other
                                                // visible entries sharing the phone number also
                                                // become status 4. Unlike the friend-request path,
                                                // it does not walk contactDetailsBack.
                                                for (PhoneContactDetail item : contactDetails) {
                                                    if (detail.getPhoneNum().equals(item.getPhoneNum())) {
                                                        item.setAccountStatus(4);
                                                    }
                                                }
                                                // Only the tapped row is redrawn. Other entries
                                                // changed by the loop show their new status when
                                                // their rows are next bound.
                                                contactsListAdapter.notifyItemChanged(position);
                                            } else if ("7".equals(coachPlatformCommonBody.getCode())) {
                                                LogHelper.showLog("发送短信失败了");
                                                Toast.makeText(context, "手机号格式不正确，无法正常发送短信。",
                                                        Toast.LENGTH_SHORT).show();
                                            } else if ("00".equals(coachPlatformCommonBody.getCode())) {
                                                CustomToast.showToast(context, R.string.all_false, 1000);
                                            }
                                        }
                                    });
                        }
                    }
                });
        recyclerView.setAdapter(contactsListAdapter);

        searchEditView = (EditText) view.findViewById(R.id.search_edit_view);
        searchEditView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change emits the whole current text, not just the edited part, so the
                // subscriber always receives the full keyword.
                searchPublish.onNext(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // debounce emits a value only after 50 ms pass with no newer text, so typing "abc" quickly
        // gives one search for "abc". Results are moved to the main thread because
        // onSearchKeywordChanged changes the adapter's list.
        searchPublish.debounce(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(String s) {
                        onSearchKeywordChanged(s);
                    }
                });
        // Touching this view reveals and focuses the search box and opens the soft keyboard.
        // Returning false leaves the touch unconsumed, so the view's other handlers still receive
        // it.
        view.findViewById(R.id.open_search_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEditView.setVisibility(View.VISIBLE);
                searchEditView.requestFocus();
                HelperUtility.showSoftIM(context, searchEditView);
                return false;
            }
        });
    }

    /**
     * An empty key restores the full backup. Any other key keeps backup entries whose name passes
     * HelperUtility.checkKeyExistance(name, key), in their original order.
     */
    public void onSearchKeywordChanged(String key) {
        // Filtering always starts from this snapshot rather than from the previous result.
        // Narrowing the key and then widening it therefore brings entries back.
        if (contactDetailsBack.size() <= 0) {
            contactDetailsBack.addAll(contactDetails);
        }
        // Before contacts have loaded, both lists are empty and a search changes nothing.
        if (contactDetailsBack.size() > 0) {
            if (key.length() <= 0) {
                contactDetails.clear();
                contactDetails.addAll(contactDetailsBack);
                contactsListAdapter.notifyDataSetChanged();
            } else {
                List<PhoneContactDetail> result = new ArrayList<>();
                for (PhoneContactDetail chatter : contactDetailsBack) {
                    String name = chatter.getName();
                    if (HelperUtility.checkKeyExistance(name, key)) {
                        result.add(chatter);
                    }
                }
                contactDetails.clear();
                contactDetails.addAll(result);
                contactsListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * loadingView is assigned in mapLocalViews, so both progress helpers only work after
     * onCreateView has started.
     */
    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 处理后退事件
     *
     * @return true:已处理；false:启动FragmentActivity的后退处理
     */
    public boolean onBackPressed() {
        // The search box counts as open whenever it is not GONE. Clearing its text emits ""
        // through searchPublish, which restores the full list after the debounce, before the box
        // is hidden.
        if (searchEditView.getVisibility() != View.GONE) {
            searchEditView.setText("");
            searchEditView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * onAttach runs before onCreate and makes the same cast. A host that does not implement the
     * interface gets a ClassCastException with the explanatory message, whatever the underlying
     * exception was.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            backHandlerInterface = (BackHandlerInterface) getActivity();
        } catch (Exception e) {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        }
    }

    /**
     * The host implements this to receive the fragment on every onStart. It can then call
     * onBackPressed and fall back to its own back handling when that returns false.
     */
    public interface BackHandlerInterface {
        void setSelectedFragment(PhoneContactsFragment backHandledFragment);
    }
}
