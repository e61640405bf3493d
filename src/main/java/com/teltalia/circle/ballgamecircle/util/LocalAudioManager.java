/*
 * Records microphone audio to a fixed temporary file and copies finished recordings to uniquely
 * named files. A single shared instance owns the MediaRecorder: prepareAudio starts recording,
 * getVoiceLevel samples loudness while recording, release stops and frees the recorder, and
 * getCurrentFile copies the temporary file out.
 */
package com.teltalia.circle.ballgamecircle.util;

import android.media.MediaRecorder;

import java.io.File;
import java.util.UUID;

import rx.Observable;
import rx.Subscriber;

public class LocalAudioManager {
    /**
     * Becomes true only after start succeeds, so a failed setup leaves it false.
     */
    boolean isPrepared;

    private LocalAudioManager(File file){
        this.tempFile = file;
    }
    private static LocalAudioManager mInstance;

	/* 单例工厂 */
    public static LocalAudioManager getInstance(File file) {
        // Double-checked lazy creation; the file argument is used only by the call that creates
        // the instance, and later calls keep the first file.
        if (mInstance == null) {
            synchronized (LocalAudioManager.class) {
                if (mInstance == null) {
                    mInstance = new LocalAudioManager(file);
                }
            }
        }
        return mInstance;
    }

	/* 媒体录音器 */
    private MediaRecorder mMediaRecorder;
    File tempFile;
    /* 准备录音 */
    public void prepareAudio() throws Exception {
        // Cleared before building a new recorder so that any exception thrown during setup leaves
        // getVoiceLevel refusing to read.
        isPrepared = false;
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setOutputFile(tempFile.getAbsolutePath());
        // MediaRecorder requires source, format, encoder and output to be set before prepare, and
        // prepare before start.
        mMediaRecorder.prepare();
        mMediaRecorder.start();
        isPrepared = true;
    }

    private String generateFileName() {
        return UUID.randomUUID().toString()+".mp3";
    }
    /** 获取声音大小 */
    public int getVoiceLevel(int maxLevel) throws Exception {
        if (isPrepared == true) {
            // getMaxAmplitude ranges up to 32767, so the result is 1 to maxLevel; e.g. maxLevel 7
            // and amplitude 16384 give 16384*7/32768 + 1 = 4.
            return mMediaRecorder.getMaxAmplitude() * maxLevel / 32768 + 1;
        } else
            throw new RuntimeException("recorder not ready error");
    }
    /** 释放资源 */
    public void release() {
        if (mMediaRecorder != null) {
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.setPreviewDisplay(null);
            try {
                // stop can throw when little or no audio was captured; the exception is logged,
                // and the finally block still releases the recorder.
                mMediaRecorder.stop();
            } catch (Exception e){
                LogHelper.showWarning(e);
            } finally {
                mMediaRecorder.release();
                // Nulling the field makes a second release call do nothing.
                mMediaRecorder = null;
            }

        }
    }
    public Observable<File> getCurrentFile() {

        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                try {
                    // Runs on the subscribing thread because no scheduler is set, copying the
                    // temporary recording to a new random-UUID name.
                    File file = HelperUtility.getAudioFile(generateFileName());
                    HelperUtility.saveCopyTo(tempFile,file);
                    subscriber.onNext(file);
                }catch (Exception e){
                    subscriber.onError(e);
                }

                subscriber.onCompleted();
            }
        });
    }
}
