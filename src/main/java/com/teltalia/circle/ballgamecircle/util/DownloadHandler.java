/*
 * Fetches a file over HTTP at most once by caching it on local storage, and hands the result back
 * as an RxJava Observable. Each method builds a deferred Observable that, on subscription, asks
 * HelperUtility for the local target file, emits it straight away if it already exists, and
 * otherwise downloads the body into it before emitting it. Failures reach the subscriber through
 * onError. The two methods share one flow and differ only in which HelperUtility method chooses
 * the local path.
 */
package com.teltalia.circle.ballgamecircle.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class DownloadHandler {

    /**
     * Resolves the local path with HelperUtility.loadCachedFile; nothing is fetched until
     * something subscribes to the returned Observable.
     */
    public static Observable<File> downloadFile(final String url) {
        // Observable.create defers the work, so each subscription repeats the existence check and,
        // if needed, the download; subscribeOn(Schedulers.io()) moves the blocking network and
        // disk work off the subscribing thread.
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // An existing file counts as a complete earlier download; this holds because a
                    // copy that fails part way deletes its file below.
                    File file = HelperUtility.loadCachedFile(url);
                    if (file.exists()) {
                        subscriber.onNext(file);
                        subscriber.onCompleted();
                        return;
                    }
                    Request request = new Request.Builder().url(url).build();
                    OkHttpClient client = new OkHttpClient();
                    // execute() blocks until the response headers arrive; a connection failure
                    // throws IOException, which the outer catch passes to onError.
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        try {
                            is = response.body().byteStream();
                            fos = new FileOutputStream(file);
                            // Copies in 2048-byte chunks until read returns -1; only len bytes are
                            // written because the last read is usually short, e.g. a 5000-byte
                            // body arrives as 2048, 2048 and 904.
                            byte[] buf = new byte[2048];
                            int len = 0;
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.flush();
                            subscriber.onNext(file);
                            subscriber.onCompleted();
                        } catch (IOException e) {
                            // Removes the partial file so a later subscription downloads again
                            // instead of emitting truncated data.
                            file.delete();
                            subscriber.onError(e);
                            subscriber.onCompleted();
                        } finally {
                            // Both streams are closed whether the copy succeeded or not; close
                            // errors are swallowed so they cannot replace the result already sent
                            // to the subscriber.
                            if (is != null)
                                try {
                                    is.close();
                                } catch (IOException e) {
                                }
                            if (fos != null)
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                }
                        }
                    } else {
                        // A non-success status, e.g. 404, produces "Unexpected response code 404",
                        // and no local file is created.
                        subscriber.onError(new IOException("Unexpected response code " + response.code()));
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io());
    }


    /**
     * Same flow as downloadFile, but the local target comes from
     * HelperUtility.loadImageDownLoadFile.
     */
    public static Observable<File> downloadPic(final String url) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    File file = HelperUtility.loadImageDownLoadFile(url);
                    if (file.exists()) {
                        subscriber.onNext(file);
                        subscriber.onCompleted();
                        return;
                    }
                    Request request = new Request.Builder().url(url).build();
                    OkHttpClient client = new OkHttpClient();
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        try {
                            is = response.body().byteStream();
                            fos = new FileOutputStream(file);
                            byte[] buf = new byte[2048];
                            int len = 0;
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.flush();
                            subscriber.onNext(file);
                            subscriber.onCompleted();

                        } catch (IOException e) {
                            // As in downloadFile, the partial image is deleted so the existence
                            // check never treats it as cached.
                            file.delete();
                            subscriber.onError(e);
                            subscriber.onCompleted();
                        } finally {
                            if (is != null)
                                try {
                                    is.close();
                                } catch (IOException e) {
                                }
                            if (fos != null)
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                }
                        }
                    } else {
                        subscriber.onError(new IOException("Unexpected response code " + response.code()));
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
