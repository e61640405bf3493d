/*
 * Shows a user's circle page: a header with the user's info, a self-camera row on the viewer's own
 * page, the user's posts and sometimes a closing marker, all kept in one list that backs a
 * RecyclerView. onCreate fills the list with placeholders (a header cached in the local database
 * for the own page, plus a tail row), then initSpaceData replaces it with the first server page.
 * Scrolling to the bottom calls loadMoreData, which pages back through older posts using the last
 * post's CRTDATE. A picked and cropped background image is copied locally, shown at once,
 * uploaded, and its returned URL is saved to the user's profile. The options fragment's AddTips
 * callback checks today's tip count before opening the web editor.
 */
package com.teltalia.circle.ballgamecircle.ui.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.ESpaceMsg;
import com.teltalia.circle.ballgamecircle.model.dao.ESpaceMsgDao;
import com.teltalia.circle.ballgamecircle.rest.model.FileUploadRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.FileUploadResult;
import com.teltalia.circle.ballgamecircle.rest.model.NumberCheckBody;
import com.teltalia.circle.ballgamecircle.rest.model.UserDetail;
import com.teltalia.circle.ballgamecircle.rest.model.circle.CommentDetail;
import com.teltalia.circle.ballgamecircle.rest.model.circle.SpaceResponseDetail;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.PersonalSpacePageAdapter;
import com.teltalia.circle.ballgamecircle.ui.adapter.SpacePageAdapter;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.ui.web.WebTipsEditActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.util.RestWithDaoHelper;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit.mime.TypedFile;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PersonalPageActivity extends AppCompatActivity implements SpaceOptionItemsFragment.OnFragmentInteractionListener {

    /**
     * Reloads the first page whenever the local broadcast registered in onCreate arrives, so a
     * newly published post shows up.
     */
    BroadcastReceiver newMsgPublishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initSpaceData();
        }
    };
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;

    /**
     * Backing list shared with the adapter: header at index 0, the self-camera row at index 1 only
     * on the viewer's own page, then posts, then possibly a tail or the ten-picture marker. Each
     * change here is followed by an adapter notify call on the main thread.
     */
    List<ESpaceMsg> spaceItems = new ArrayList<>();

    SwipeRefreshLayout swipeRefreshLayout;
    SpacePageAdapter adapter;

    /**
     * One header object reused across reloads; the crop and upload paths edit its user info and
     * then refresh position 0.
     */
    ESpaceMsg headMsg;
    /**
     * Falls back to the logged-in user when the intent carries no uid.
     */
    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headMsg = new ESpaceMsg();
        setContentView(R.layout.activity_personal_page);
        uid = getIntent().getStringExtra("uid");
        if (TextUtils.isEmpty(uid)) {
            uid = SocketChatService.getUid();
        }
        // Must be matched by the unregister in onDestroy, since the manager keeps a reference to
        // the receiver and, through it, to this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.newMsgPublishReceiver,
                new IntentFilter("com.friendscircle.utility.status_publish"));
        // Creates adapter and swipeRefreshLayout, which the load callbacks use.
        mapLocalViews();
        initSpaceData();
        try {
            // A failure only logs and leaves tempFile null; the crop steps in onActivityResult
            // write to this file.
            tempFile = HelperUtility.loadTempFile();
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.newMsgPublishReceiver);
        super.onDestroy();
    }

    private void initSpaceData() {
        // First page, using the current time as the cursor; on error the request is retried up to
        // three times, and results are delivered on the main thread, so the list and adapter are
        // only touched there.
        RestManager
                .getSpaceFetcher()
                .loadSpaceMsgs("GetFrinedsByTime", uid, "2",
                        "1", HelperUtility.getDateTimeFormat().format(new Date()),
                        SocketChatService.getUid(), SocketChatService.getToken())
                .retry(3)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Observer<SpaceResponseDetail>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                LogHelper.showWarning(e);
                            }

                            @Override
                            public void onNext(SpaceResponseDetail spaceResponseDetail) {
                                // On code "0" the whole list is rebuilt; any other code throws,
                                // and RxJava routes the exception to onError, which logs it and
                                // leaves the earlier rows on screen.
                                if ("0".equals(spaceResponseDetail.getCode())) {
                                    spaceItems.clear();
                                    UserDetail userInfo = spaceResponseDetail.getData().getUserinfo();
                                    spaceItems.add(headMsg.loadHeaderInfo(userInfo));
                                    updateTitleView(userInfo.getUserNickname());
                                    // tryAddSelfCam appends, and after the clear and the header
                                    // add the list has one row, so the self-camera row lands at
                                    // index 1 and posts start at 2. With three posts, the own page
                                    // gives [header, self-cam, p1, p2, p3] and another user's page
                                    // gives [header, p1, p2, p3].
                                    int startIndex = 1;
                                    if (tryAddSelfCam()) ++startIndex;
                                    List<ESpaceMsg> msgs =  spaceResponseDetail.getData().getFriendInfo();
                                    for (ESpaceMsg item : msgs) {
                                        item.inflateLocalDetailInfo();
                                    }
                                    spaceItems.addAll(startIndex, msgs);
                                    // When the user's setting is "1", an extra item flagged with
                                    // setTen is appended after the posts.
                                    if ("1".equals(userInfo.getNotFriendSeeTenPic())) {
                                        ESpaceMsg tenItem = new ESpaceMsg();
                                        tenItem.setTen(true);
                                        spaceItems.add(tenItem);
                                    }
                                    adapter.notifyDataSetChanged();
                                    swipeRefreshLayout.setRefreshing(false);
                                } else throw new RuntimeException(
                                        "load with error " + spaceResponseDetail.getCode());
                            }
                        });
    }


    /**
     * Pages older posts once the scroll listener sees the last row. Nothing happens when the last
     * row has no CRTDATE. A tail row is appended before the request and removed in both onNext and
     * onError.
     */
    void loadMoreData() {
        int size = spaceItems.size();
        if (size > 0 && spaceItems.get(size - 1).getCRTDATE() != null) {
            spaceItems.add(new ESpaceMsg().loadTail());
            adapter.notifyItemInserted(spaceItems.size() - 1);
            // The cursor reads index size - 1, and size was taken before the tail was added, so
            // the cursor is the previous last row's date, not the tail's.
            RestManager
                    .getSpaceFetcher()
                    .loadSpaceMsgs("GetFrinedsByTime", uid, "2",
                            "1", spaceItems.get(size - 1).getCRTDATE(),
                            SocketChatService.getUid(), SocketChatService.getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SpaceResponseDetail>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LogHelper.showWarning(e);
                            int last = spaceItems.size() - 1;
                            spaceItems.remove(last);
                            adapter.notifyItemRemoved(last);
                        }

                        @Override
                        public void onNext(SpaceResponseDetail msgs) {
                            // Removes the tail first, so the duplicate check below compares
                            // against the last row shown before the request.
                            spaceItems.remove(spaceItems.size() - 1);
                            // When the ten-picture setting is "1" no posts are added, and only the
                            // tail is dropped.
                            if ("1".equals(msgs.getData().getUserinfo().getNotFriendSeeTenPic())) {
                            }
                            else {
                                List<ESpaceMsg> temp = msgs.getData().getFriendInfo();
                                // The cursor is the last shown post's own time, so a first result
                                // whose F_id matches that post is treated as already shown and
                                // skipped. If the list ends with F_id 42 and the reply is 42, 41,
                                // 40, only 41 and 40 are appended.
                                if (temp.size() > 0 && temp.get(0).getF_id().equals(spaceItems.get(spaceItems.size() - 1).getF_id())) {
                                    temp.remove(0);
                                }
                                for (ESpaceMsg msg : temp) {
                                    msg.inflateLocalDetailInfo();
                                }
                                spaceItems.addAll(temp);
                                adapter.notifyDataSetChanged();
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
        }
    }


    /**
     * On the viewer's own page, also shows the comment list button and seeds the header from the
     * newest locally stored header record, so cached info appears before the network reply. On any
     * other page the header starts with null user info.
     */
    private void mapLocalViews() {
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        updateTitleView(getString(R.string.personal_page_title));
        if (isPersonalPage()) {
            findViewById(R.id.menu_view_comment_list).setVisibility(View.VISIBLE);
            findViewById(R.id.menu_view_comment_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(PersonalPageActivity.this, CommentListActivity.class);
                    startActivity(i);
                }
            });
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_view);
        // Pull-to-refresh is off; the setRefreshing(false) calls elsewhere only clear a spinner.
        swipeRefreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        UserDetail dummyDetail = null;
        if (uid.equals(SocketChatService.getUid())) {
            // Newest stored header row: filtered by Is_local_header, sorted by Local_record_time
            // in descending order, limited to one.
            List<ESpaceMsg> temp = DaoManager.getInstance(this).getSession().
                    getESpaceMsgDao().queryBuilder().where(ESpaceMsgDao.Properties.Is_local_header.eq(true)).
                    orderDesc(ESpaceMsgDao.Properties.Local_record_time).limit(1).build().list();
            if (temp != null && temp.size() > 0) {
                dummyDetail = temp.get(0).getUserInfo();
            }
        }
        spaceItems.add(headMsg.loadHeaderInfo(dummyDetail));
        tryAddSelfCam();
        // Placeholder tail, shown until initSpaceData rebuilds the list.
        spaceItems.add(new ESpaceMsg().loadTail());
        // Only the profile, detail, background long-press and camera callbacks act; the rest are
        // left empty on this page.
        adapter = new PersonalSpacePageAdapter(this, spaceItems, new SpacePageAdapter.OnSpaceItemActionListener() {
            @Override
            public void onCommentChooseAction(View anchor, int position) {

            }

            @Override
            public void onCommentPraiseAction(TextView anchor, int position) {

            }

            @Override
            public void onEnterPersonalSpace(String id) {
                Intent i = new Intent(PersonalPageActivity.this, UserDetailInfoActivity.class);
                // If UserDetailInfoActivity is already in the task, the activities above it are
                // cleared instead of a second copy being stacked.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("uid", id);
                startActivity(i);
            }

            @Override
            public void onDetailChecked(int position) {
                openDetailPage(spaceItems.get(position).getF_id());
            }

            @Override
            public void onCommentReplyAction(View anchor, int position, CommentDetail detail) {
            }

            @Override
            public void onImageChecked(View sharedView, ArrayList<String> urls, int index) {

            }

            @Override
            public void onLocationRequest(String lat, String lon, String site) {
            }

            @Override
            public void onThemeBgLongClick(ImageView simpleDraweeView) {
                Intent i = new Intent(PersonalPageActivity.this, LocalImageChooseActivity.class);
                i.putExtra("result_needed", true);
                i.putExtra("count", 1);
                // Asks the picker for one image; the result comes back in onActivityResult under
                // REQUEST_FOR_CHOOSE.
                startActivityForResult(i, REQUEST_FOR_CHOOSE);
            }

            @Override
            public void onOpenCamCalled() {
                showOptionsDialog();
            }

            @Override
            public void onDeleteCalled(int position) {

            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls on a list with more than two rows can trigger paging, and
                // only when the last index is visible.
                if (dy > 0 && spaceItems.size() > 2) {
                    int targetPosition = layoutManager.findLastVisibleItemPosition();
                    if (targetPosition == spaceItems.size() - 1) loadMoreData();
                }
            }
        });

    }

    private void updateTitleView(String newTitle) {
        ((TextView) findViewById(R.id.title_view)).setText(newTitle);
    }

    private void showOptionsDialog() {
        // Puts the options fragment into R.id.content and adds it to the back stack, so Back
        // closes it; its AddTips callback returns to this activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content,
                        SpaceOptionItemsFragment.newInstance("", ""))
                .addToBackStack(null)
                .commit();
    }

    /**
     * The uid comparison ignores case; the boolean tells initSpaceData to shift its insert index
     * past the new row.
     */
    private boolean tryAddSelfCam() {
        boolean result = false;
        if (SocketChatService.getUid().equalsIgnoreCase(uid)) {
            spaceItems.add(new ESpaceMsg().loadSelfCam());
            result = true;
        }
        return result;
    }

    boolean isPersonalPage() {
        return SocketChatService.getUid().equalsIgnoreCase(uid);
    }

    /**
     * Request code for the image picker; the crop result arrives under Crop.REQUEST_CROP instead.
     */
    final int REQUEST_FOR_CHOOSE = 110;
    /**
     * Crop output, overwritten on every crop.
     */
    File tempFile;

    private void openDetailPage(String fid) {
        Intent i = new Intent(this, DetailPageActivity.class);
        i.putExtra("mid", fid);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored at both steps.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FOR_CHOOSE: {
                    List<String> paths = data.getStringArrayListExtra("paths");
                    // Only the first chosen path is used. The crop is forced square and written to
                    // tempFile, and its result returns here as Crop.REQUEST_CROP.
                    Crop.of(Uri.fromFile(new File(paths.get(0))), Uri.fromFile(tempFile))
                            .asSquare()
                            .start(this);
                    break;
                }
                case Crop.REQUEST_CROP: {
                    try {
                        // The crop is copied to a new, uniquely named jpg, so a later crop can
                        // overwrite tempFile without touching the file being uploaded.
                        File target = HelperUtility.getImageFile(UUID.randomUUID().toString() + ".jpg");
                        HelperUtility.saveCopyTo(tempFile, target);
                        // The header shows the local file at once, flagged as local, before the
                        // upload finishes.
                        headMsg.getUserInfo().setIsCircleBgImgLocal(true);
                        headMsg.getUserInfo().setUser_circleOfFriendImg(target.getAbsolutePath());
                        adapter.notifyItemChanged(0);
                        tryUploadTarget(target);
                    } catch (Exception e) {
                        LogHelper.showWarning(e);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Two-step save: upload the file, then send the returned URL in an Update call. Only when that
     * second call answers "0" is the header switched to the remote URL and handed to
     * RestWithDaoHelper. Upload errors are ignored, and a non-"0" upload code shows a toast.
     */
    private void tryUploadTarget(final File target) {
        RestManager
                .getOnlineHandler()
                .uploadFile(
                        new TypedFile("*.jpg", target))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FileUploadRespBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(final FileUploadRespBody data) {
                        if ("0".equals(data.getCode())) {
                            // The first element of the upload data holds the stored file's URL.
                            final String portraitUrl = ((FileUploadResult) data.getData().get(0)).getResult();
                            RestManager
                                    .getOnlineHandler()
                                    .updateUserInfo(
                                            "Update",
                                            SocketChatService.getUid(),
                                            portraitUrl,
                                            SocketChatService.getToken())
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
                                            // "0" means saved and "00" shows a failure toast; any
                                            // other code leaves the header pointing at the local
                                            // file.
                                            if ("0".equals(stringStringMap.get("code"))) {
                                                headMsg.getUserInfo().setIsCircleBgImgLocal(false);
                                                headMsg.getUserInfo().setUser_circleOfFriendImg(portraitUrl);
                                                RestWithDaoHelper.updateHeaderMsg(PersonalPageActivity.this, headMsg);
                                                Snackbar.make(recyclerView, R.string.update_success_notice, Snackbar.LENGTH_SHORT).show();
                                                //处理修改成功
                                            } else if ("00".equals(stringStringMap.get("code"))) {
                                                CustomToast.showToast(PersonalPageActivity.this, R.string.all_false, 1000);
                                            }
                                        }
                                    });
                        } else {
                            Toast.makeText(PersonalPageActivity.this, "code is " + data.getCode(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

	@Override
	public void AddTips() {
		checkNumber();
	}

	//检测知识贴发布次数
	private void checkNumber() {
		LogHelper.showLog("请求知识贴发布次数");
		// Asks the server how many tips the user has posted today; the decision is made on the
		// main thread.
		RestManager.getOnlineHandler()
        .checkNumber("getTodayNumber", "1", SocketChatService.getUid(), 2, SocketChatService.getToken())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<NumberCheckBody>() {
			
			@Override
			public void onCompleted() {
				
			}

			@Override
			public void onError(Throwable e) {
				
			}

			@Override
			public void onNext(NumberCheckBody body) {
				String code = body.getCode();
				if("0".equals(code)){
					//请求知识贴发布次数结果成功
					LogHelper.showLog("请求知识贴发布次数结果成功");
					NumberCheckBody.DataEntity number = body.getData();
					// parseInt throws if today_count is not a number.
					int today_count = Integer.parseInt(number.getToday_count());
					// VIP users stop at five a day and non-VIP users at two; an IsVIP other than
					// "1" or "0" skips both caps. A VIP user with 4 proceeds, and a non-VIP user
					// with 2 gets the toast.
					if("1".equals(number.getIsVIP()) && today_count >= 5){
						Toast.makeText(PersonalPageActivity.this, "VIP每天最多发布五篇知识贴", Toast.LENGTH_SHORT).show();
					}else if("0".equals(number.getIsVIP()) && today_count >= 2){
						Toast.makeText(PersonalPageActivity.this, "非VIP每天最多发布两篇知识贴", Toast.LENGTH_SHORT).show();
					}else{
						//进入执行
						LogHelper.showLog("监听进入执行");
						Intent intent = new Intent(PersonalPageActivity.this, WebTipsEditActivity.class);
						// The user id and token go in as query parameters without URL encoding.
						String url = RestManager.BASE_URL + "/RichText/index.jsp?"
								+  "user_name="+SocketChatService.getUid() 
								+ "&token=" +SocketChatService.getToken();
						intent.putExtra("url", url);
						// todayFirst is true only when today's count is 0.
						if(today_count == 0){
							intent.putExtra("todayFirst", true);
						}else{
							intent.putExtra("todayFirst", false);
						}
						startActivity(intent);
						LogHelper.showLog("监听执行完毕");
						LogHelper.showLog("代码执行到跳转没执行");
					}
				}else{
					//请求知识贴发布次数结果失败
					LogHelper.showLog("请求知识贴发布次数结果失败");
				}
			}
		});
	}
}
