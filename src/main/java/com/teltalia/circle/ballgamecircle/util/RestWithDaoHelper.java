/*
 * Serves the current user's space circle messages as RxJava observables. It reads pages from the
 * local ESpaceMsg table first and falls back to the server when the table holds too few rows. Rows
 * are scoped by SocketChatService.getUid() and split into one header row (Is_local_header true)
 * carrying user info and ordinary records whose Is_local_header is null, paged newest first by
 * Local_record_time, 9 at a time. Server results are inflated, stored with insertInTx and then
 * emitted, so later calls can serve them locally. initialSpaceCircleMsg builds the first page,
 * loadMoreSpaceCircleMsg pages older than a given item, and updateHeaderMsg rewrites the stored
 * header in place.
 */
package com.teltalia.circle.ballgamecircle.util;

import android.content.Context;

import com.teltalia.circle.ballgamecircle.model.dao.ESpaceMsg;
import com.teltalia.circle.ballgamecircle.model.dao.ESpaceMsgDao;
import com.teltalia.circle.ballgamecircle.rest.model.circle.SpaceResponseDetail;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class RestWithDaoHelper {

    /**
     * Emits one list of records older than lastRecordItem, which acts as the page anchor; its
     * local record time drives the table query and its CRTDATE drives the server query.
     */
    public static Observable<List<ESpaceMsg>> loadMoreSpaceCircleMsg(final Context context,
                                                                    final ESpaceMsg lastRecordItem) {
        return Observable.create(new Observable.OnSubscribe<List<ESpaceMsg>>() {
            @Override
            public void call(final Subscriber<? super List<ESpaceMsg>> subscriber) {
                // A record without a local time can't anchor the lt() query, so the stream fails
                // at once.
                final Long recordTime = lastRecordItem.getLocal_record_time();
                if (recordTime == null) {
                    subscriber.onError(new Throwable("date null error"));
                    subscriber.onCompleted();
                } else {
                    // Up to 9 non-header rows of this user strictly older than the anchor, newest
                    // first.
                    final List<ESpaceMsg> records = DaoManager.getInstance(context).getSession()
                            .getESpaceMsgDao().queryBuilder().where(
                                    ESpaceMsgDao.Properties.Is_local_header.isNull(),
                                    ESpaceMsgDao.Properties.Self_id.eq(SocketChatService.getUid()),
                                    ESpaceMsgDao.Properties.Local_record_time.lt(lastRecordItem.getLocal_record_time()))
                            .orderDesc(ESpaceMsgDao.Properties.Local_record_time).limit(9).build().list();
                    LogHelper.showLog("record size is " + records.size());
                    // Only a full page of 9 is served locally; with fewer, e.g. 5, those local
                    // rows are not emitted and the page comes wholly from the server.
                    if (records.size() >= 9) {
                        subscriber.onNext(records);
                        subscriber.onCompleted();
                    } else {
                        // fetch new records from server
                        RestManager.getSpaceFetcher().loadSpaceMsgs("GetFrinedsByTime",
                                SocketChatService.getUid(), String.valueOf(1), String.valueOf(1),
                                lastRecordItem.getCRTDATE(), SocketChatService.getUid(), SocketChatService.getToken())
                                .subscribeOn(Schedulers.io()).subscribe(new Observer<SpaceResponseDetail>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Network failure is passed straight to the caller's subscriber;
                                // nothing is written to the table.
                                subscriber.onError(e);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onNext(SpaceResponseDetail spaceResponseDetail) {
                                if (!"0".equals(spaceResponseDetail.getCode())) {
                                    subscriber.onError(new Throwable("error code " + spaceResponseDetail.getCode()));
                                    subscriber.onCompleted();
                                } else {
                                    final List<ESpaceMsg> fetchedRecords = spaceResponseDetail
                                            .getData().getFriendInfo();
                                    if (fetchedRecords.size() > 0) {
                                        // When the first fetched item has the anchor's F_id it is
                                        // removed, so the anchor is neither emitted nor inserted a
                                        // second time.
                                        if (fetchedRecords.get(0).getF_id().equals(lastRecordItem.getF_id())) {
                                            fetchedRecords.remove(0);
                                        }
                                    }
                                    LogHelper.showLog("fetched size is " + fetchedRecords.size());
                                    // Each record gets its local fields filled in before it is
                                    // stored and emitted.
                                    for(final ESpaceMsg spaceMsg : fetchedRecords) {
                                        spaceMsg.inflateLocalDetailInfo();
                                    }
                                    // Stored in one transaction so a later loadMore over this
                                    // range can be answered from the table.
                                    DaoManager.getInstance(context).getSession().getESpaceMsgDao()
                                            .insertInTx(fetchedRecords);
                                    subscriber.onNext(fetchedRecords);
                                    subscriber.onCompleted();
                                }
                            }
                        });
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits the first page: the stored header followed by the 9 newest records when both exist
     * locally, otherwise a fresh page from the server anchored at the current time.
     */
    public static Observable<List<ESpaceMsg>> initialSpaceCircleMsg(final Context context) {
        return Observable.create(new Observable.OnSubscribe<List<ESpaceMsg>>() {
            @Override
            public void call(final Subscriber<? super List<ESpaceMsg>> subscriber) {
                final List<ESpaceMsg> header = DaoManager.getInstance(context).getSession().getESpaceMsgDao()
                        .queryBuilder().where(ESpaceMsgDao.Properties.Is_local_header.eq(true),
                                ESpaceMsgDao.Properties.Self_id.eq(SocketChatService.getUid()))
                        .orderDesc(ESpaceMsgDao.Properties.Local_record_time).limit(1).build().list();
                // Without a stored header, or with fewer than 9 records, control falls through to
                // the server fetch below.
                if (header != null && header.size() > 0) {
                    LogHelper.showLog("header size is " + header.size());
                    final List<ESpaceMsg> records = DaoManager.getInstance(context).getSession().getESpaceMsgDao()
                            .queryBuilder().where(ESpaceMsgDao.Properties.Is_local_header.isNull(),
                                    ESpaceMsgDao.Properties.Self_id.eq(SocketChatService.getUid()))
                            .orderDesc(ESpaceMsgDao.Properties.Local_record_time).limit(9).build().list();
                    LogHelper.showLog("record size is " + records.size());
                    if (records.size() >= 9) {
                        // load more record from local db
                        records.add(0, header.get(0));
                        subscriber.onNext(records);
                        subscriber.onCompleted();
                        // return keeps the server fetch below from also running and emitting a
                        // second list.
                        return;
                    }
                }
                // fetch new data from server
                RestManager.getSpaceFetcher().loadSpaceMsgs("GetFrinedsByTime",
                        SocketChatService.getUid(), String.valueOf(1), String.valueOf(1),
                        HelperUtility.getDateTimeFormat().format(new Date()), SocketChatService.getUid(), SocketChatService.getToken())
                        .retry(3).delay(50, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).subscribe(new Observer<SpaceResponseDetail>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Reached after retry(3) has resubscribed up to three more times; the error is
                    // passed on to the caller's subscriber.
                    @Override
                    public void onError(Throwable e) {
                        subscriber.onError(e);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onNext(SpaceResponseDetail spaceResponseDetail) {
                        if (!"0".equals(spaceResponseDetail.getCode())) {
                            subscriber.onError(new Throwable("error code " + spaceResponseDetail.getCode()));
                            subscriber.onCompleted();
                        } else if (spaceResponseDetail.getData() != null) {
                            // The header built from the response's userinfo goes first, then the
                            // friend records, matching the layout of the local branch above.
                            final List<ESpaceMsg> fetechedRecords = new ArrayList<>();
                            fetechedRecords.add(new ESpaceMsg().loadHeaderInfo(
                                    spaceResponseDetail.getData().getUserinfo()));
                            fetechedRecords.addAll(spaceResponseDetail.getData().getFriendInfo());
                            for(final ESpaceMsg spaceMsg : fetechedRecords) {
                                spaceMsg.inflateLocalDetailInfo();
                            }
                            LogHelper.showLog("initial fetched size is " + fetechedRecords.size());
                            // Header and records are inserted together, so the next call can find
                            // a header and may serve the page locally.
                            DaoManager.getInstance(context).getSession().getESpaceMsgDao()
                                    .insertInTx(fetechedRecords);
                            subscriber.onNext(fetechedRecords);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new Throwable("data null error"));
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Runs synchronously on the caller's thread. It refreshes the newest stored header of the
     * current user from headMsg's user info and saves it; with no header row stored, nothing is
     * written.
     */
    public static void updateHeaderMsg(final Context context, final ESpaceMsg headMsg) {
        final ESpaceMsgDao espaceMgDao = DaoManager.getInstance(context).getSession().getESpaceMsgDao();
        final List<ESpaceMsg> headerMsg = espaceMgDao.queryBuilder().where(ESpaceMsgDao.Properties.Is_local_header.eq(true),
                ESpaceMsgDao.Properties.Self_id.eq(SocketChatService.getUid()))
                .orderDesc(ESpaceMsgDao.Properties.Local_record_time).limit(1).build().list();
        if (headerMsg != null && headerMsg.size() > 0) {
            final ESpaceMsg header = headerMsg.get(0);
            header.loadHeaderInfo(headMsg.getUserInfo());
            header.inflateLocalDetailInfo();
            espaceMgDao.update(header);
        }
    }
}
