/*
 * Lets the user hold a button to record a voice clip into a file with a timestamp name, play it
 * back or discard it, and then upload it and return the resulting URL to the calling screen as an
 * activity result. The isRecordDirty flag controls the flow. It stays true until a recording stops
 * cleanly, and while true it blocks upload and playback. Once false, it blocks a new recording
 * until the abort view resets it. A Handler-driven runnable counts seconds while recording, and
 * that count picks which of the 31 progress drawables is shown after recording or playback. Upload
 * goes through RestManager, and the invitation_create_record extra decides whether the URL is
 * returned directly or first saved to the player profile.
 */
package com.teltalia.circle.ballgamecircle.ui.extra;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.FileUploadRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.FileUploadResult;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.invitation.CityInvitationCreateActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.mime.TypedFile;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VoiceRecordingActivity extends AppCompatActivity {

    View loadingView;
    ImageView startRecordView;
    ImageView recordingProgressView;
    View playView;
    TextView tv_notice;

    /**
     * True while there is no completed recording. Only a successful MediaRecorder.stop() clears it
     * and only the abort view sets it back, so it decides whether a press starts recording,
     * whether play works and whether confirm uploads.
     */
    boolean isRecordDirty = true;

    /**
     * Target file for the current take. It gets a fresh timestamp name in onCreate and on every
     * abort, so a new take never writes over the file that was just played.
     */
    File audioFile;
    MediaPlayer mPlayer;
    MediaRecorder mRecorder;

    /**
     * Read once from the launching intent. It selects both the upload follow-up and the result
     * extra key used in onUpdateSuccess.
     */
    private boolean invitation_create_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_recording);

        invitation_create_record = getIntent().getBooleanExtra("invitation_create_record", false);

        mapLocalViews();

        // A failure here is only logged and leaves audioFile null. tryUploadAudioFile then reports
        // the missing file instead of uploading.
        try {
            audioFile = HelperUtility.getAudioFile(System.currentTimeMillis() + ".mp3");
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
    }

    private void mapLocalViews() {
        loadingView = findViewById(R.id.loading_view);
        tv_notice = (TextView) findViewById(R.id.tv_notice);

        recordingProgressView = (ImageView) findViewById(R.id.recording_notice_view);

        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.menu_confirm_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm only uploads after a clean stop. Otherwise a snackbar anchored to the
                // record button reports that there is no valid file.
                if (isRecordDirty) {
                    Snackbar.make(startRecordView, R.string.no_valid_recording_file_error, Snackbar.LENGTH_SHORT).show();
                } else {
                    tryUploadAudioFile();
                }
            }
        });

        startRecordView = (ImageView) findViewById(R.id.start_record_view);
        startRecordView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //数据返回true时表示事件已经处理完成。
                boolean isReturnTrue = false;
                // Hold to record: pressing starts, and lifting or a cancelled gesture stops.
                // Returning true for ACTION_DOWN is what makes the view keep receiving the later
                // MOVE, UP and CANCEL events of the same gesture.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:  //按下
                        if (isRecordDirty) {
                            tv_notice.setText(getResources().getString(R.string.recording_stop));
                            Glide.with(VoiceRecordingActivity.this).load(R.drawable.record_notice_icon_pressed).into(startRecordView);
                            onRecordStart();
                        } else {
                            Toast.makeText(VoiceRecordingActivity.this, "请先撤销之前的录音", Toast.LENGTH_SHORT).show();
                        }
                        isReturnTrue = true;
                        break;
                    case MotionEvent.ACTION_MOVE:  //滑动
                        break;
                    case MotionEvent.ACTION_CANCEL: //取消
                    case MotionEvent.ACTION_UP:    //抬起
                        // Stops only while dirty, so a press that was refused above does not call
                        // stopRecording on the take already kept.
                        if (isRecordDirty) {
                            tv_notice.setText(getResources().getString(R.string.recording_start));
                            Glide.with(VoiceRecordingActivity.this).load(R.drawable.record_notice_icon).into(startRecordView);
                            onRecordStop();
                        }
                        break;
                }
                return isReturnTrue;
            }
        });

        playView = findViewById(R.id.play_record_view);
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRecordDirty) {
                    try {
                        // The selected state of the play view serves as the is-playing flag. It is
                        // also cleared by the completion listener and by abort.
                        if (v.isSelected()) {
                            stopPlaying();
                            v.setSelected(false);
                        } else {
                            startPlaying(audioFile.getAbsolutePath());
                            v.setSelected(true);
                        }
                    } catch (Exception e) {
                        LogHelper.showWarning(e);
                    }
                }
            }
        });

        findViewById(R.id.abort_record_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Abort returns to the state before recording: the counter goes back to 0, the
                // file gets a new name, progress image 0 is shown, and any playback is stopped so
                // the old player is released.
                isRecordDirty = true;
                second = 0;
                try {
                    audioFile = HelperUtility.getAudioFile(System.currentTimeMillis() + ".mp3");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Glide.with(VoiceRecordingActivity.this).load(imgs[second])
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(recordingProgressView);
                if (playView.isSelected()) {
                    playView.setSelected(false);
                    stopPlaying();
                }
            }
        });
    }

    void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void tryUploadAudioFile() {
        if (audioFile != null && audioFile.exists()) {
            showLoadingView();
            // retry(3) resubscribes up to three more times after an error, and delay shifts each
            // emitted response by 50 ms. The work runs on the io scheduler and the callbacks run
            // on the main thread, so they may touch views.
            RestManager.getOnlineHandler().uploadFile(new TypedFile("*.mp3", audioFile))
                    .retry(3).delay(50, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<FileUploadRespBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogHelper.showWarning(e);
                            hideLoadingView();
                        }

                        @Override
                        public void onNext(FileUploadRespBody fileUploadRespBody) {
                            hideLoadingView();
                            // Code "0" means success, and the URL of each returned result is
                            // passed on. For an invitation it goes straight to onUpdateSuccess;
                            // otherwise it is first stored on the user's player profile. Any other
                            // code only hides the loading view.
                            if ("0".equals(fileUploadRespBody.getCode())) {
                                for (FileUploadResult result : fileUploadRespBody.getData()) {
                                    LogHelper.showLog("长传音乐文件成功");
                                    if (invitation_create_record) onUpdateSuccess(result.getResult()); else tryUpdateSelfPlayerAudio(result.getResult());
                                }
                            }
                        }
                    });

        } else {
            Toast.makeText(VoiceRecordingActivity.this, "file not exist ", Toast.LENGTH_SHORT).show();
        }
    }

    void tryUpdateSelfPlayerAudio(final String audioUrl) {
        showLoadingView();
        // Saves the uploaded audio URL into the user's player info, using the uid and token from
        // the socket service. The other string arguments are sent empty.
        RestManager.getOnlineHandler().updateSelfAsPlayerInfo("FindFriend", "", "", "", audioUrl, "", "", "", "", SocketChatService.getUid(), 9, SocketChatService.getToken())
                .retry(3).delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                        hideLoadingView();
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        hideLoadingView();
                        // "0" finishes with the URL and "00" shows a generic failure toast. Any
                        // other code leaves the screen open with no notice.
                        if ("0".equals(stringStringMap.get("code"))) {
                            LogHelper.showLog("上传个人音乐文件成功");
                            onUpdateSuccess(audioUrl);
                        } else if ("00".equals(stringStringMap.get("code"))) {
                            CustomToast.showToast(VoiceRecordingActivity.this, R.string.all_false, 1000);
                        }
                    }
                });
    }

    /**
     * Returns the URL to the caller under "record_url" for the invitation flow or "url" otherwise,
     * then closes the screen.
     */
    private void onUpdateSuccess(String audioUrl) {
        if (invitation_create_record) {
            Intent i = new Intent(VoiceRecordingActivity.this, CityInvitationCreateActivity.class);
            i.putExtra("record_url", audioUrl);
            setResult(RESULT_OK, i);
        } else {
            Intent i = new Intent();
            i.putExtra("url", audioUrl);
            setResult(RESULT_OK, i);
        }

        finish();
    }

    /**
     * Shows the progress image for the recorded length, rounding a partial second up to second + 1
     * and capping at 30, the last index of imgs. For example, releasing after about 5.5 s gives
     * second 5 and image 6. After 40 s, second is 30 and image 30 keeps the index in range.
     */
    private void onRecordStop() {
        int temp;
        if (second == 30) {
            temp = second;
        } else {
            temp = second + 1;
        }
        Glide.with(this).load(imgs[temp]).diskCacheStrategy(DiskCacheStrategy.NONE).into(recordingProgressView);
        stopRecording();
    }

    /**
     * Any failure here, such as a null audioFile, is only printed. isRecordDirty then stays true,
     * so confirm still refuses to upload.
     */
    private void onRecordStart() {
        Glide.with(this).load(R.drawable.record_on_notice_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(recordingProgressView);

        try {
            startRecording(audioFile.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int second = 0;

    /**
     * Created during field initialization on the main thread. The runnable therefore runs there
     * and shares second with the UI callbacks without locking.
     */
    private Handler mHander = new Handler() {
    };

    // Counts recorded seconds, capped at 30
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (second <= 29) {
                second++;
            }
            // Reposts itself every second for as long as recording lasts. Only removeCallbacks in
            // stopRecording ends the loop, and second then stays frozen at the recorded length.
            mHander.postDelayed(this, 1000);
        }
    };

    private void startRecording(String path) {
        try {
            // The first tick comes one second after the press, so second counts whole elapsed
            // seconds, capped at 30 by the runnable.
            mHander.postDelayed(runnable, 1000);
            mRecorder = new MediaRecorder();
            //设置声音来源
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            //设置输出格式
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            //设置音频编码
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            //设置输出文件路径
            mRecorder.setOutputFile(path);
            // prepare must follow all the setters and come before start. If it throws an
            // IOException, that is logged and the recorder is left for stopRecording, which still
            // releases it.
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            LogHelper.showLog("发现录音异常" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * One drawable for each counted second from 0 to 30. Any value of second, or second + 1 capped
     * at 30, is therefore a valid index.
     */
    private int[] imgs = {R.drawable.recording_0_icon,
            R.drawable.recording_1_icon,
            R.drawable.recording_2_icon,
            R.drawable.recording_3_icon,
            R.drawable.recording_4_icon,
            R.drawable.recording_5_icon,
            R.drawable.recording_6_icon,
            R.drawable.recording_7_icon,
            R.drawable.recording_8_icon,
            R.drawable.recording_9_icon,
            R.drawable.recording_10_icon,
            R.drawable.recording_11_icon,
            R.drawable.recording_12_icon,
            R.drawable.recording_13_icon,
            R.drawable.recording_14_icon,
            R.drawable.recording_15_icon,
            R.drawable.recording_16_icon,
            R.drawable.recording_17_icon,
            R.drawable.recording_18_icon,
            R.drawable.recording_19_icon,
            R.drawable.recording_20_icon,
            R.drawable.recording_21_icon,
            R.drawable.recording_22_icon,
            R.drawable.recording_23_icon,
            R.drawable.recording_24_icon,
            R.drawable.recording_25_icon,
            R.drawable.recording_26_icon,
            R.drawable.recording_27_icon,
            R.drawable.recording_28_icon,
            R.drawable.recording_29_icon,
            R.drawable.recording_30_icon};

    private void stopRecording() {
        mHander.removeCallbacks(runnable);
        if (mRecorder != null) {
            mRecorder.setOnErrorListener(null);
            mRecorder.setPreviewDisplay(null);
            try {
                // stop() throws if the recorder got no valid data, for example after a very short
                // press or a failed prepare. The take then stays dirty, and either way the
                // recorder is released and set to null so the next press builds a new one.
                mRecorder.stop();
                isRecordDirty = false;
            } catch (Exception e) {
                LogHelper.showWarning(e);
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void startPlaying(String path) throws Exception {
        Glide.with(this).load(R.drawable.record_on_notice_icon).diskCacheStrategy(DiskCacheStrategy.NONE).into(recordingProgressView);
        // Releases any earlier player before building a new one, so repeated plays do not leave
        // native players behind.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        // When playback ends on its own, this restores the progress image to the recorded length
        // with the same capped second + 1 rule as onRecordStop. It also clears the play view's
        // selected state so the next click plays again.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                int temp;
                if (second == 30) {
                    temp = second;
                } else {
                    temp = second + 1;
                }
                Glide.with(VoiceRecordingActivity.this).load(imgs[temp]).diskCacheStrategy(DiskCacheStrategy.NONE).into(recordingProgressView);
                if (playView.isSelected()) {
                    playView.setSelected(false);
                }
            }
        });
        mPlayer.setDataSource(path);
        mPlayer.prepare();
        mPlayer.start();
    }

    /**
     * Releases the player and drops the reference. Both callers invoke it only while the play view
     * is selected, and that state is set just after startPlaying succeeds.
     */
    private void stopPlaying() {

        mPlayer.release();
        mPlayer = null;
    }
}
