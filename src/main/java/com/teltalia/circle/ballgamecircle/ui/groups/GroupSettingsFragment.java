/*
 * Shows and edits the chat settings of either a group or a one-to-one conversation, depending on
 * the isGroup argument given to newInstance. onCreateView binds the views for the chosen mode and
 * then fetches the settings over REST on an IO thread, drawing them on the main thread; group
 * settings fall back to the local ECircle table when the fetch gives no usable data. Each edit
 * from a switch or an editor activity is made on a reusable copy and sent to the server, and it is
 * copied into the held detail only when the server answers code "0". Clearing history, quitting
 * the group and saving settings notify other screens through local broadcasts, and the host
 * activity must implement OnFragmentInteractionListener.
 */
package com.teltalia.circle.ballgamecircle.ui.groups;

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
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsgDao;
import com.teltalia.circle.ballgamecircle.model.dao.ECircle;
import com.teltalia.circle.ballgamecircle.model.dao.ECircleDao;
import com.teltalia.circle.ballgamecircle.model.dao.ELatestChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.ELatestChatMsgDao;
import com.teltalia.circle.ballgamecircle.rest.model.GroupSettingRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.SingleChatSettingDetail;
import com.teltalia.circle.ballgamecircle.rest.model.SingleChatSettingRespBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.extra.BlankEditPageActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.DateUtils;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.util.twodimensioncode.Create2QRActivity;
import com.sevenheaven.iosswitch.ShSwitchView;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link GroupSettingsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link GroupSettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GroupSettingsFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument key for the isGroup flag, read back into isGroupSetting in onCreate.
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * Argument key for the leader's id, read back into leaderId.
     */
    private static final String ARG_PARAM3 = "param3";
    private String targetId;//群id或者单聊人的id
    /**
     * Picks the mode for the whole screen: which rows mapLocalViews binds, which request
     * loadChatSettings sends and which rows tryDeleteGroupMsg removes.
     */
    private boolean isGroupSetting = false;
    /**
     * Compared with SocketChatService.getUid() so that only the leader can open the group name and
     * intro editors.
     */
    private String leaderId;

    private OnFragmentInteractionListener mListener;
    /**
     * Made visible while a request runs and hidden again from its callbacks.
     */
    View loadingView;
    /**
     * These are bound only in group mode and stay null in single-chat mode, so only group-mode
     * code may touch them.
     */
    TextView groupNameView, groupQrcodeView, groupIntroView, groupSelfNickView;
    /**
     * toggleNotifyView is bound in both modes; toggleAheadView is bound only in single-chat mode.
     */
    ShSwitchView toggleNotifyView, toggleAheadView;
    /**
     * The last group settings accepted as current: taken from the server, or from the local table
     * on fallback, and updated through copyData only after a successful save.
     */
    ECircle groupSettingDetail;
    /**
     * The single-chat counterpart of groupSettingDetail; it is replaced by server data and
     * refreshed through copyData after a successful save.
     */
    SingleChatSettingDetail singleChatSettingDetail;
    /**
     * Made once and then refilled from singleChatSettingDetail on each getCopySetting call, so a
     * pending edit never changes the confirmed settings before the server accepts it.
     */
    SingleChatSettingDetail copySetting;//clone对象

    /**
     * Reusable group copy, refilled from groupSettingDetail by getGroupCopy for the same reason.
     */
    ECircle groupCopy;
    /**
     * One shared click handler for every setting row; it dispatches on the clicked view's id.
     */
    View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()){
                case R.id.setting_report_view://举报
                    intent = new Intent(getContext(), ReportKindCategoryActivity.class);
                    intent.putExtra("uid",targetId);
                    // Report type 2 marks a group and 1 a single chat.
                    intent.putExtra("type",isGroupSetting?2:1);
                    startActivity(intent);
                    break;
                case R.id.setting_group_name_view://群名
                    // Non-leaders get a toast and no editor opens.
                    if(SocketChatService.getUid().equals(leaderId)){
                        intent = new Intent(getContext(),BlankEditPageActivity.class);
                        intent.putExtra("pre_text", groupNameView.getText().toString());
                        // The edited text comes back through onActivityResult under this request
                        // code.
                        startActivityForResult(intent, RequestForGroupName);
                    }else {
                        Toast.makeText(getActivity(), "非群主不能修改群名称", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.setting_group_qrcode_view://群二维码
                    intent = new Intent(getContext(),Create2QRActivity.class);
                    intent.putExtra("isGroup", true);
                    intent.putExtra("group_id", targetId);
                    startActivity(intent);
                    break;
                case R.id.setting_group_intro_view://群介绍
                    if(SocketChatService.getUid().equals(leaderId)){
                        intent = new Intent(getContext(),BlankEditPageActivity.class);
                        intent.putExtra("pre_text", groupIntroView.getText().toString());
                        intent.putExtra("expand", true);
                        startActivityForResult(intent, RequestForGroupIntro);
                    }else {
                        Toast.makeText(getActivity(), "非群主不能修改群介绍", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.setting_group_self_nick_view://群昵称
                    intent = new Intent(getContext(),BlankEditPageActivity.class);
                    intent.putExtra("pre_text", groupSelfNickView.getText().toString());
                    intent.putExtra("name", true);
                    startActivityForResult(intent, RequestForSelfNick);
                    break;
                case R.id.setting_group_bg_view://聊天背景
                    intent = new Intent(getContext(),LocalImageChooseActivity.class);
                    // The chooser is asked to return a result and to allow one image;
                    // onActivityResult uses only the first returned path.
                    intent.putExtra("result_needed", true);
                    intent.putExtra("count", 1);
                    startActivityForResult(intent,REQUEST_FOR_CHOOSE);//从本地相册选择
                    break;
                case R.id.setting_group_msg_clear_view://清空聊天记录
                    // false selects the clear-history action and message; true, on the next row,
                    // selects quitting.
                    showConfirmDialog(false);
                    break;
                case R.id.setting_group_quit_view://退群
                    showConfirmDialog(true);
                    break;
            }
        }
    };



    /**
     * Request codes that onActivityResult switches on; they must stay distinct from each other.
     */
    final int RequestForGroupName = 101;
    final int RequestForGroupIntro = 102;
    final int RequestForSelfNick = 103;
    final int REQUEST_FOR_CHOOSE = 104;





    public GroupSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @return A new instance of fragment GroupSettingsFragment.
     */
    public static GroupSettingsFragment newInstance(String id, boolean isGroup, String leaderId) {
        // The parameters go into the arguments Bundle rather than fields, so the Android framework
        // can recreate the fragment with them.
        GroupSettingsFragment fragment = new GroupSettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, id);
        args.putBoolean(ARG_PARAM2, isGroup);
        args.putString(ARG_PARAM3, leaderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, targetId and leaderId stay null and isGroupSetting stays false, which
        // puts the screen in single-chat mode.
        if (getArguments() != null) {
            targetId = getArguments().getString(ARG_PARAM1);
            isGroupSetting = getArguments().getBoolean(ARG_PARAM2, false);
            leaderId = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_group_settings, container, false);
        // Must run before loadChatSettings: the load callbacks write to the views bound here, and
        // the binding reads isGroupSetting set in onCreate.
        mapLocalViews(view);
        loadChatSettings();//远程加载记录
        return view;
    }

    /**
     * Sends one fetch whose request depends on the mode; the progress view is shown first and
     * hidden by whichever callback arrives.
     */
    private void loadChatSettings(){
        if(!isGroupSetting){//单聊的设置
            showProgressView();
            // retry(3) resubscribes up to three more times after an error, delay adds 50 ms before
            // results, and observeOn moves the callbacks to the main thread so they can touch
            // views.
            RestManager.getOnlineHandler()
                    .loadSingleChatSettings("UserAuthGet",SocketChatService.getUid(),targetId,2,SocketChatService.getToken())
                    .retry(3)
                    .delay(50, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SingleChatSettingRespBody>() {
                        @Override
                        public void onCompleted() {
                            hideProgressView();
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgressView();
                            LogHelper.showWarning(e);
                        }

                        @Override
                        public void onNext(SingleChatSettingRespBody singleChatSettingRespBody) {
                            // Both onNext and onCompleted hide the loading view; setting GONE
                            // twice has no further effect.
                            hideProgressView();
                            // Any code other than "0" leaves the switches as inflated and
                            // singleChatSettingDetail unchanged, which keeps the switch listeners
                            // from sending updates.
                            if("0".equals(singleChatSettingRespBody.getCode())){
                                singleChatSettingDetail = singleChatSettingRespBody.getData();

                                updateSingleChatSettingViews();
                            }
                        }
                    });
        }else{//群聊专属设置
            showProgressView();
            RestManager.getOnlineHandler()
                    .loadGroupSettings("GetGroupSetting",targetId,SocketChatService.getUid(),2,SocketChatService.getToken())
                    .retry(3)
                    .delay(50, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<GroupSettingRespBody>() {
                        @Override
                        public void onCompleted() {
                            hideProgressView();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Unlike single-chat mode, a failed group fetch still renders, so the
                            // local table fallback in updateGroupSettingViews is used.
                            LogHelper.showWarning(e);
                            hideProgressView();
                            updateGroupSettingViews();
                        }

                        @Override
                        public void onNext(GroupSettingRespBody groupSettingRespBody) {
                            hideProgressView();
                            if("0".equals(groupSettingRespBody.getCode())){
                                groupSettingDetail = groupSettingRespBody.getData();
                            }
                            // Called for every code, so a non-zero reply also falls back to the
                            // local table when nothing usable has been loaded yet.
                            updateGroupSettingViews();
                        }
                    });
        }
    }


    //若改动了，可以调这个方法，获取clone对象集合
    public SingleChatSettingDetail getCopySetting(){
        // The copy is built lazily; the value returned by copyData is what callers chain their
        // setters on.
        if(copySetting==null){
            copySetting = new SingleChatSettingDetail();
        }
        return copySetting.copyData(singleChatSettingDetail);
    }


    /**
     * 更新单聊的界面的
     */
    private void updateSingleChatSettingViews(){
        // With no server data the defaults from loadDefault are used, so both switches always
        // receive a value.
        if(singleChatSettingDetail==null)singleChatSettingDetail = new SingleChatSettingDetail().loadDefault();
        toggleNotifyView.setOn(singleChatSettingDetail.isDisturbingOn());
        toggleAheadView.setOn(singleChatSettingDetail.isAheadOn());
    }


    public ECircle getGroupCopy() {
        if(groupCopy==null){
            groupCopy = new ECircle();
        }
        return groupCopy.copyData(groupSettingDetail);
    }

    /**
     * 更新群聊的界面的
     */
    private void updateGroupSettingViews(){
        // A null detail or an empty g_id counts as a failed remote load; the local query matches
        // G_id against targetId and takes at most one row.
        if(groupSettingDetail==null||TextUtils.isEmpty(groupSettingDetail.getG_id())){//远程加载失败要从本地查找群组
            List<ECircle> circleList = DaoManager.getInstance(getContext()).getSession().getECircleDao()
                    .queryBuilder().where(ECircleDao.Properties.G_id.eq(targetId)).limit(1).build().list();
            if (circleList!=null&&circleList.size()>0){
                // Copies into a new object, so later copyData calls on groupSettingDetail change
                // this object rather than the entity the DAO returned.
                groupSettingDetail = new ECircle();
                groupSettingDetail.copyData(circleList.get(0));
            }else {
                LogHelper.showLog("no circle match "+targetId);
                // With no local match the views keep their inflated text and groupSettingDetail is
                // left as it was.
                return;
            }
        }
        groupNameView.setText(groupSettingDetail.getG_name());
        groupIntroView.setText(groupSettingDetail.getG_intro());
        groupSelfNickView.setText(groupSettingDetail.getUserNameInGroup());
        // Group mode has no pin switch, so only the notify switch is set here.
        toggleNotifyView.setOn(groupSettingDetail.isDisturbingOn());
    }



    /**
     * Binds the rows used by both modes, then reveals and binds only the rows of the current mode;
     * rows of the other mode keep the layout's own visibility.
     */
    private void mapLocalViews(View rootView) {
        loadingView = rootView.findViewById(R.id.loading_view);

        //单聊和群聊都一样的设置
        rootView.findViewById(R.id.setting_group_msg_clear_view).setOnClickListener(actionListener);
        rootView.findViewById(R.id.setting_report_view).setOnClickListener(actionListener);
        toggleNotifyView = (ShSwitchView) rootView.findViewById(R.id.toggle_group_notify_view);
        toggleNotifyView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                // The switch state is turned into the "1"/"0" string form the settings objects
                // store, so the two can be compared.
                String result = isOn?"1":"0";

                if(isGroupSetting){
                    // A request is sent only when settings are loaded and the new state differs
                    // from the confirmed one; for example, with isDisturbing "1", switching on
                    // again sends nothing.
                    if(groupSettingDetail!=null&&!groupSettingDetail.getIsDisturbing().equals(result)){
                        // The change is applied to the copy; groupSettingDetail itself changes
                        // only when the server replies "0".
                        updateGroupSettings(getGroupCopy().setIsDisturbing(result));
                    }
                }else {
                    if(singleChatSettingDetail!=null&&!singleChatSettingDetail.getIsDisturbing().equals(result)){
                        updateSingleChatSettings(getCopySetting().setIsDisturbing(result));
                    }

                }
            }
        });




        rootView.findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is null after onDetach, so a late click does nothing.
                if(mListener!=null){
                    mListener.onBackPressed();
                }
            }
        });

        //单聊专属的设置
        if(!isGroupSetting){
            // Only single chats offer a chat background and the pin switch.
            rootView.findViewById(R.id.setting_group_bg_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.setting_group_bg_view).setOnClickListener(actionListener);
            rootView.findViewById(R.id.settings_group_ahead_view).setVisibility(View.VISIBLE);
            toggleAheadView = (ShSwitchView) rootView.findViewById(R.id.toggle_group_ahead_view);
            toggleAheadView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
                @Override
                public void onSwitchStateChange(boolean isOn) {
                    String result = isOn?"1":"0";

                    // Compares with isTop and sends the copy with only isTop changed; isDisturbing
                    // is resent with its confirmed value.
                    if(singleChatSettingDetail!=null&&!singleChatSettingDetail.getIsTop().equals(result)){
                        updateSingleChatSettings(getCopySetting().setIsTop(result));
                    }
                }
            });
        }else//群聊专属的设置
        {
            // Group-only rows are made visible before their views are bound.
            rootView.findViewById(R.id.group_setting_container).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.setting_group_quit_view).setVisibility(View.VISIBLE);
            groupNameView = (TextView) rootView.findViewById(R.id.group_name_view);
            rootView.findViewById(R.id.setting_group_name_view).setOnClickListener(actionListener);
            groupQrcodeView = (TextView)rootView.findViewById(R.id.group_qrcode_view);
            rootView.findViewById(R.id.setting_group_qrcode_view).setOnClickListener(actionListener);
            groupIntroView = (TextView)rootView.findViewById(R.id.group_intro_view);
            rootView.findViewById(R.id.setting_group_intro_view).setOnClickListener(actionListener);
            groupSelfNickView = (TextView)rootView.findViewById(R.id.group_introself_nick_view);
            rootView.findViewById(R.id.setting_group_self_nick_view).setOnClickListener(actionListener);
            rootView.findViewById(R.id.setting_group_quit_view).setOnClickListener(actionListener);
            rootView.findViewById(R.id.setting_group_qrcode_view).setOnClickListener(actionListener);
        }

    }


    /**
     * The quit flag chooses both the message and the action run on confirm; the negative button
     * has no listener, so it only dismisses.
     */
    private void showConfirmDialog(final boolean quit){
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.notice_title)
                .setMessage(quit?R.string.quit_group_confirm_notice : R.string.delete_group_msg_confirm_notice)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(quit){
                            tryQuitCurrentGroup();
                        }else {
                            tryDeleteGroupMsg();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Touching outside cancels the dialog in the same way as the cancel button.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }


    /**
     * Runs on the calling thread and deletes the stored messages and latest-message rows of this
     * conversation, then tells other screens to clear it.
     */
    private void tryDeleteGroupMsg(){
        EChatMsgDao eChatMsgDao = DaoManager.getInstance(getContext()).getSession().getEChatMsgDao();
        ELatestChatMsgDao eLatestChatMsgDao = DaoManager.getInstance(getContext()).getSession().getELatestChatMsgDao();

        QueryBuilder<EChatMsg> chatMsgQueryBuilder = eChatMsgDao.queryBuilder();
        QueryBuilder<ELatestChatMsg> latestChatMsgQueryBuilder = eLatestChatMsgDao.queryBuilder();

        if(isGroupSetting){//如果是群聊
            // In a group every message addressed to the group id belongs to the conversation.
            List<EChatMsg> list = chatMsgQueryBuilder.where(EChatMsgDao.Properties.Received_id.eq(targetId))
                    .build().list();
            List<ELatestChatMsg> latestChatMsgList = latestChatMsgQueryBuilder.where(ELatestChatMsgDao.Properties.Received_id.eq(targetId))
                    .build().list();
            // deleteInTx is skipped for empty results; each delete runs in its own transaction.
            if(list!=null&&list.size()>0){
                eChatMsgDao.deleteInTx(list);
            }

            if (latestChatMsgList!=null&&latestChatMsgList.size()>0){
                eLatestChatMsgDao.deleteInTx(latestChatMsgList);
            }
        }else{//如果是单聊
            // A single chat is messages in either direction between the current user and targetId;
            // for example, with target B and user A, rows A→B and B→A match while B→C does not.
            List<EChatMsg> list = chatMsgQueryBuilder.whereOr(
                    chatMsgQueryBuilder.and(EChatMsgDao.Properties.Send_id.eq(targetId), EChatMsgDao.Properties.Received_id.eq(SocketChatService.getUid())),
                    chatMsgQueryBuilder.and(EChatMsgDao.Properties.Received_id.eq(targetId), EChatMsgDao.Properties.Send_id.eq(SocketChatService.getUid())))
                    .build().list();
            List<ELatestChatMsg> latestChatMsgList = latestChatMsgQueryBuilder.whereOr(
                    latestChatMsgQueryBuilder.and(ELatestChatMsgDao.Properties.Send_id.eq(targetId), ELatestChatMsgDao.Properties.Received_id.eq(SocketChatService.getUid())),
                    latestChatMsgQueryBuilder.and(ELatestChatMsgDao.Properties.Received_id.eq(targetId), ELatestChatMsgDao.Properties.Send_id.eq(SocketChatService.getUid())))
                    .build().list();
            if(list!=null&&list.size()>0){
                eChatMsgDao.deleteInTx(list);
            }

            if (latestChatMsgList!=null&&latestChatMsgList.size()>0){
                eLatestChatMsgDao.deleteInTx(latestChatMsgList);
            }
        }


        // In both modes, ECircle rows whose G_id equals targetId are also removed.
        ECircleDao eCircleDao = DaoManager.getInstance(getContext()).getSession().getECircleDao();
        List<ECircle> list = eCircleDao.queryBuilder().where(ECircleDao.Properties.G_id.eq(targetId))
                .build().list();
        if(list!=null){
            eCircleDao.deleteInTx(list);
        }

        // The Snackbar is anchored on toggleNotifyView because that view is bound in both modes.
        Snackbar.make(toggleNotifyView, R.string.group_msg_clear_success, Snackbar.LENGTH_SHORT).show();
        // target_id is carried so that receivers know which conversation was cleared.
        Intent intent = new Intent("com.friendscircle.utility.clear_chat_msg");
        intent.putExtra("target_id", targetId);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }


    /**
     * Asks the server to remove the current user from the group; the result decides whether the
     * host closes.
     */
    private void tryQuitCurrentGroup(){
        RestManager.getOnlineHandler()
                .tryQuitGroup("GroupMember_del", targetId, SocketChatService.getUid(), 2,SocketChatService.getToken())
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

                        // Code "0" refreshes group lists and closes the host, which is reached by
                        // casting mListener, the attached context, to Activity; "00" shows a
                        // failure toast, and any other code does nothing.
                        if ("0".equals(stringStringMap.get("code"))) {
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.friendscircle.utility.refresh_groups"));
                            ((Activity) mListener).finish();
                        }else if ("00".equals(stringStringMap.get("code"))) {
                            CustomToast.showToast(getActivity(), R.string.all_false, 1000);
                        }
                    }
                });
    }




    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so backing out of an editor changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case RequestForGroupName://更新群名称
                    String result = data.getStringExtra("result");
                    // Only a changed name is sent; the label shows the new text at once, before
                    // the server confirms it.
                    if(!result.equals(groupSettingDetail.getG_name())){//不一样才保存
                        groupNameView.setText(result);
                        updateGroupSettings(getGroupCopy().setGroupName(result));
                    }
                    break;
                case RequestForGroupIntro://更新群介绍
                    result = data.getStringExtra("result");
                    // Same pattern as the name: the label is updated first and the saved state
                    // only after the server replies.
                    if(!result.equals(groupSettingDetail.getG_intro())){//不一样才保存
                        groupIntroView.setText(result);
                        updateGroupSettings(getGroupCopy().setGroupIntro(result));
                    }
                    break;
                case RequestForSelfNick://更新我在群内的昵称
                    result = data.getStringExtra("result");
                    // Compares with the confirmed in-group nickname before sending.
                    if(!result.equals(groupSettingDetail.getUserNameInGroup())){//不一样才保存
                        groupSelfNickView.setText(result);
                        updateGroupSettings(getGroupCopy().setUserNameInGroup(result));
                    }
                    break;
                case REQUEST_FOR_CHOOSE:
                    // Only the first path is used, matching the count of one requested from the
                    // chooser.
                    List<String> paths = data.getStringArrayListExtra("paths");
                    if(mListener!=null){
                        // The new background is handed to the host before it is asked to go back.
                        mListener.onChatBgChanged(paths.get(0));
                        mListener.onBackPressed();
                    }
                    break;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the null checks elsewhere skip the host after it detaches.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called when the user leaves the settings screen, and after a background is chosen.
         */
        void onBackPressed();
        /**
         * Receives the local file path of the chosen chat background image.
         */
        void onChatBgChanged(String bgPath);
    }



    /**
     * Sends both flags of cs, so each save carries the edited flag together with the confirmed
     * value of the other one.
     */
    void updateSingleChatSettings(final SingleChatSettingDetail cs){
        showProgressView();
        RestManager.getOnlineHandler()
                .updateSingleChatSettings("UserAuthCreate",SocketChatService.getUid(), targetId, cs.getIsDisturbing(), cs.getIsTop(), 4,SocketChatService.getToken())
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {
                        hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                        hideProgressView();
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        hideProgressView();
                        if ("0".equals(stringStringMap.get("code"))) {
                            // The confirmed settings take the sent values only after a "0" reply.
                            singleChatSettingDetail.copyData(cs);
                            // 更新单聊置顶时间
                            ELatestChatMsgDao eLatestChatMsgDao = DaoManager.getInstance(getContext()).getSession().getELatestChatMsgDao();
                            // The second condition is ANDed with the first, so this finds one
                            // latest-message row of type 1 where targetId is the sender or the
                            // receiver.
                            List<ELatestChatMsg> list = eLatestChatMsgDao.queryBuilder().where(ELatestChatMsgDao.Properties.Type.eq(1)).
                                    whereOr(ELatestChatMsgDao.Properties.Received_id.eq(targetId)
                                            ,ELatestChatMsgDao.Properties.Send_id.eq(targetId)).limit(1).build().list();
                            if (list != null && list.size() > 0) {
                            ELatestChatMsg myChat = list.get(0);
                            // Runs on every successful save because cs always carries isTop; for
                            // example, changing only isDisturbing while pinned resets the stored
                            // pin time to the current time, and an unpinned chat gets 0.
                            if ("1".equals(cs.getIsTop())) {
                                myChat.setIsTop(DateUtils.getCurrentTime());
                            } else {
                                myChat.setIsTop(0L);
                            }

                            // Writes the changed row back to the latest-message table.
                            eLatestChatMsgDao.insertOrReplace(myChat);
                            }

                            // The refresh broadcast is sent even when no latest-message row was
                            // found.
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.friendscircle.utility.refresh_last_msg"));//通知更新
                            Toast.makeText(getContext(), "更新成功", Toast.LENGTH_SHORT).show();
                        }else if ("00".equals(stringStringMap.get("code"))) {
                            CustomToast.showToast(getActivity(), R.string.all_false, 1000);
                        }
                    }
                });
    }

    /**
     * Sends every editable group field from circle, so one changed field travels with the
     * confirmed values of all the others.
     */
    void updateGroupSettings(final ECircle circle){
        showProgressView();
        RestManager.getOnlineHandler()
                .updateGroupSetting("GroupAuthCreate", SocketChatService.getUid(), targetId, circle.getIsDisturbing(),
                        circle.getUserNameInGroup(), circle.getG_name(), circle.getG_intro(), circle.getG_backimg(),7,SocketChatService.getToken())
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {
                        hideProgressView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                        hideProgressView();
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        hideProgressView();
                        //服务器端是否截取过长的字符串？？？
                        if ("0".equals(stringStringMap.get("code"))) {
                            // Only a "0" reply moves the sent values into the confirmed group
                            // settings.
                            groupSettingDetail.copyData(circle);
                            // This method is called only in group mode, where groupNameView is
                            // bound and can anchor the Snackbar.
                            Snackbar.make(groupNameView, R.string.update_success_notice, Snackbar.LENGTH_SHORT).show();

                            // Tells other screens that a group setting was saved.
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.friendscircle.group.setting"));
                        }else if ("00".equals(stringStringMap.get("code"))) {
                            CustomToast.showToast(getActivity(), R.string.all_false, 1000);
                        }
                    }
                });
    }

    /**
     * Shows the loading view bound in mapLocalViews; it must not be called before onCreateView.
     */
    void showProgressView(){
        loadingView.setVisibility(View.VISIBLE);
    }
    /**
     * Hides the loading view; it can be called more than once for the same request.
     */
    void hideProgressView(){
        loadingView.setVisibility(View.GONE);
    }
}
