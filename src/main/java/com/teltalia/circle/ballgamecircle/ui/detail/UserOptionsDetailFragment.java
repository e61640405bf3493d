/*
 * Shows the per-friend options for one target uid and keeps them in step with the server. On view
 * creation it fetches the friend's settings, then fills a nickname label and three switches from
 * them. Each switch change or nickname edit is sent back through a single update call.
 * recordedSettings holds the last values the server confirmed, and it only takes new values when
 * the server answers with code "0". The other rows open an edit page, a contact picker or a report
 * screen, or show a dialog that deletes the friendship, with picker results handled in
 * onActivityResult. The host must implement OnFragmentInteractionListener.
 */
package com.teltalia.circle.ballgamecircle.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.FriendsSettingDetail;
import com.teltalia.circle.ballgamecircle.rest.model.FriendsSettingRespBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatPageActivity;
import com.teltalia.circle.ballgamecircle.ui.contacts.ContactsListActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.BlankEditPageActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.sevenheaven.iosswitch.ShSwitchView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link UserOptionsDetailFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link UserOptionsDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserOptionsDetailFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the target uid and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Uid of the friend these options apply to; when it is empty the server fetch in onCreateView
     * is skipped.
     */
    private String targetUid;

    private OnFragmentInteractionListener mListener;
    TextView appendNickView;
    ShSwitchView noShareCircleToggle, noShowCircleToggle, markBlackToggle;
    /**
     * Last server-confirmed settings; stays null until the first fetch returns code "0", and while
     * it is null the switch listeners and the nickname result send no updates.
     */
    FriendsSettingDetail recordedSettings;

    public UserOptionsDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param uid     Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UserOptionsDetailFragment.
     */
    public static UserOptionsDetailFragment newInstance(String uid, String param2) {
        UserOptionsDetailFragment fragment = new UserOptionsDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            targetUid = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_options_detail, container, false);
        mapLocalViews(view);
        // Load the friend settings from the server
        if(!TextUtils.isEmpty(targetUid)){
            // Runs on the io scheduler and delivers on the main thread, so onNext can touch views;
            // retry(3) resubscribes up to three more times after an error, and each emission
            // arrives 50 ms later.
            RestManager.getOnlineHandler().getFriendSettings("SetIdAuthGet", targetUid,
                    2, SocketChatService.getUid(), SocketChatService.getToken())
                    .retry(3)
                    .delay(50, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<FriendsSettingRespBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure recordedSettings stays null, so the switches keep working
                            // locally but never reach the server.
                            LogHelper.showWarning(e);
                        }

                        @Override
                        public void onNext(FriendsSettingRespBody friendsSettingRespBody) {
                            // Any code other than "0" is ignored silently. Null data is replaced
                            // with defaults so that recordedSettings becomes non-null and the
                            // switch listeners start sending changes.
                            if ("0".equals(friendsSettingRespBody.getCode())) {
                                recordedSettings = friendsSettingRespBody.getData();
                                if(recordedSettings == null)
                                    recordedSettings = new FriendsSettingDetail().inflateDefault();
                                updateSettingViews();
                            }
                        }
                    });
        }
        return view;
    }

    private void mapLocalViews(View view){
        view.findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null)
                    mListener.onBackPressed();
            }
        });
        appendNickView = (TextView)view.findViewById(R.id.nickname_view);
        view.findViewById(R.id.setting_set_append_nick_view).setOnClickListener(settingsActionListener);
        view.findViewById(R.id.setting_send_postcard_view).setOnClickListener(settingsActionListener);
        view.findViewById(R.id.setting_report_view).setOnClickListener(settingsActionListener);
        TextView del = (TextView)view.findViewById(R.id.setting_delete_view);
        del.setOnClickListener(settingsActionListener);
        // The delete option is hidden for this fixed account uid
        if(targetUid.equals("1000000000000000089")){
            del.setVisibility(View.GONE);
        }else{
            del.setVisibility(View.VISIBLE);
        }

        noShareCircleToggle = (ShSwitchView)view.findViewById(R.id.toggle_no_share_view);
        noShowCircleToggle = (ShSwitchView)view.findViewById(R.id.toggle_no_show_view);
        markBlackToggle = (ShSwitchView)view.findViewById(R.id.toggle_mark_black_view);
        // Each listener turns the switch state into "1" or "0" and only sends an update when that
        // differs from the recorded value. Example: if the recorded circleShare is "1", turning
        // the switch on gives "1" and nothing is sent; turning it off gives "0" and sends the
        // settings with circleShare "0".
        noShareCircleToggle.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if(recordedSettings != null){
                    String s = isOn ? "1" : "0";
                    if(s.equals(recordedSettings.getCircleShare()) == false){
                        updateUserSettings(getTempSettings().updateCircleShare(s));
                    }
                }
            }
        });
        noShowCircleToggle.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if(recordedSettings != null){
                    String s = isOn ? "1" : "0";
                    if(s.equals(recordedSettings.getCircleShow()) == false){
                        updateUserSettings(getTempSettings().updateCircleShow(s));
                    }
                }
            }
        });
        markBlackToggle.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if(recordedSettings != null){
                    String s = isOn ? "1" : "0";
                    if(s.equals(recordedSettings.getBlackMark()) == false){
                        updateUserSettings(getTempSettings().updateBlackMark(s));
                    }
                }
            }
        });
    }

    FriendsSettingDetail tempSetting;
    /**
     * Lazily creates one reusable instance and reloads it from recordedSettings on every call, so
     * each edit starts from the confirmed values and carries only the single change the caller
     * applies. Callers must have checked that recordedSettings is non-null.
     */
    FriendsSettingDetail getTempSettings(){
        if(tempSetting == null)
            tempSetting = new FriendsSettingDetail();
        return tempSetting.loadData(recordedSettings);
    }

    /**
     * The no-share and no-show switches show the inverse of the open flags, while the mark-black
     * switch shows its flag directly. Called after a fetch, after a successful update, and after a
     * failed update to put the views back to the confirmed state.
     */
    private void updateSettingViews(){
        appendNickView.setText(recordedSettings.getSetNickname());
        noShareCircleToggle.setOn(!recordedSettings.isCircleShareOpen());
        noShowCircleToggle.setOn(!recordedSettings.isCircleShowOpen());
        markBlackToggle.setOn(recordedSettings.isMarkBlack());
    }

    /**
     * All four fields are sent every time, so the request carries the unchanged values from
     * recordedSettings alongside the one edited field.
     */
    private void updateUserSettings(final FriendsSettingDetail settings){
        RestManager.getOnlineHandler().updateFriendSettings("SetIdAuthCreate",
                targetUid, settings.getSetNickname(),
                settings.getCircleShare(), settings.getCircleShow(),
                settings.getBlackMark(), 6, SocketChatService.getUid(), SocketChatService.getToken())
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
                        // Redrawing from the untouched recordedSettings moves the switch, or the
                        // nickname, back to its last confirmed value.
                        updateSettingViews();
                        Snackbar.make(noShareCircleToggle,R.string.update_failed_notice,Snackbar.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        // On "0" the sent values are copied into recordedSettings before the
                        // redraw. On "00" only a toast is shown: recordedSettings is kept and the
                        // views are not redrawn. Any other code throws, and RxJava's subscriber
                        // wrapper turns that exception into onError, which logs it, reverts the
                        // views and shows the failure notice.
                        if("0".equals(stringStringMap.get("code"))){
                            Snackbar.make(noShareCircleToggle,R.string.update_success_notice,Snackbar.LENGTH_SHORT).show();
                            recordedSettings.loadData(settings);
                            updateSettingViews();
                        }else if ("00".equals(stringStringMap.get("code"))) {
                            CustomToast.showToast(getActivity(), R.string.all_false, 1000);
                        }else
                            throw new RuntimeException("error code " + stringStringMap.get("code"));
                    }
                });
    }

    /**
     * Only the positive button deletes; the negative button, back, or a touch outside just closes
     * the dialog.
     */
    private void showConfirmDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.notice_title)
                .setMessage(R.string.delete_friendship_confirm_notice)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteThisFriendship();
                    }
                })
                .setNegativeButton(R.string.cancel,null)
                .create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private void deleteThisFriendship(){
        // The application context is taken before the request, so the broadcast can still be sent
        // if the fragment has detached by the time the response arrives.
        final Context appContext = getContext().getApplicationContext();
        RestManager.getOnlineHandler().deleteFriendship("DelSetId",
                targetUid, SocketChatService.getUid(), 2, SocketChatService.getToken())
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
                        if("0".equals(stringStringMap.get("code"))){
                            // mListener is the host activity set in onAttach and is cast to
                            // UserDetailInfoActivity to close it; the null check skips closing
                            // once the fragment is detached. The local broadcast then lets contact
                            // lists reload. Errors are only logged, and other codes are ignored.
                            if(mListener != null)
                                ((UserDetailInfoActivity)mListener).finish();
                            LocalBroadcastManager.getInstance(appContext)
                                    .sendBroadcast(new Intent("com.friendscircle.utility.refresh_contacts"));
                        }
                    }
                });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity has to implement the listener interface, otherwise attaching fails
        // immediately.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that late network callbacks do not call into the old activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onBackPressed();
    }

    /**
     * Request codes that tell onActivityResult which started activity a result belongs to.
     */
    final int RequestForContactSelection = 102,RequestForSimpleEdit = 103;
    View.OnClickListener settingsActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_set_append_nick_view:
                    // The nickname edit page is started for a result, and its text comes back as
                    // the "result" extra.
                    Intent i = new Intent(getContext(), BlankEditPageActivity.class);
                    i.putExtra("zero", true);
                    startActivityForResult(i, RequestForSimpleEdit);
                    break;
                case R.id.setting_send_postcard_view:
                    i = new Intent(getContext(), ContactsListActivity.class);
                    i.putExtra("mode", 1);
                    startActivityForResult(i, RequestForContactSelection);
                    break;
                case R.id.setting_report_view:
                    i = new Intent(getContext(), ReportKindCategoryActivity.class);
                    i.putExtra("uid", targetUid);
                    i.putExtra("type", 1);
                    // The report screen is started without expecting a result.
                    startActivity(i);
                    break;
                case R.id.setting_delete_view:
                    showConfirmDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, and data is expected to be non-null on
        // RESULT_OK.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case RequestForContactSelection:
                    Intent i = new Intent(getContext(),ChatPageActivity.class);
                    // The picked contact's uid becomes the chat partner, and this fragment's
                    // target is passed as the postcard uid.
                    i.putExtra("uid",data.getStringExtra("uid"));
                    i.putExtra("postcard_uid",targetUid);
                    startActivity(i);
                    break;
                case RequestForSimpleEdit:
                    String appendNick = data.getStringExtra("result");
                    // The label shows the new nickname at once, before the server confirms it. If
                    // the update fails, updateSettingViews restores the nickname from
                    // recordedSettings.
                    if(recordedSettings != null){
                        appendNickView.setText(appendNick);
                        updateUserSettings(getTempSettings().updateNickname(appendNick));
                    }
                    break;
            }
        }
    }
}
