/*
 * Shows a new-version dialog and, if the user accepts, downloads the package with OkHttp while a
 * progress dialog tracks it, then opens the system installer on the saved file. Callers must set
 * the URL, file name, message and version name through the setters before calling checkUpdateInfo,
 * because the dialog and the download read those fields. From the automatic check, the dialog can
 * also record a do-not-remind choice in the local settings table through the DAO session from
 * DaoManager.
 */
package com.teltalia.circle.ballgamecircle.util.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.model.dao.ELocalSetting;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSettingDao;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 版本更新：提示新版本，下载安装包并打开安装
 */
public class UpdateManger {

    private Context context;
    private String apkUrl;
    private String saveFileName;
    private String updateMsg;
    private String codeName;

    public UpdateManger(Context context) {
        this.context = context;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setSaveFileName(String saveFileName) {
        this.saveFileName = saveFileName;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    /**
     * @param mode 1 首页自动检查（可选择该版本不再提醒），2 设置页手动检查
     */
    public void checkUpdateInfo(int mode, final String version, final String newVersion) {
        // Title and message come from codeName and updateMsg, so those setters must run first. The
        // negative button has no listener and just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + codeName)
                .setMessage(updateMsg)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk();
                    }
                })
                .setNegativeButton("以后再说", null);
        // Any mode other than 1 shows only the update and later buttons.
        if (mode == 1) {
            builder.setNeutralButton("不再提醒", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveNotRemind(version, newVersion);
                }
            });
        }
        builder.show();
    }

    //记录当前版本下不再提醒的新版本，首页按 local_version 读取
    private void saveNotRemind(String version, String newVersion) {
        ELocalSettingDao localSettingDao = DaoManager.getInstance(context).getSession().getELocalSettingDao();
        // Keeps at most one row per installed version: a found row is reused so insertOrReplace
        // overwrites it, otherwise a new row is inserted. For example, running 1.2 and declining
        // 1.3 stores local_version 1.2 with not_remind_version 1.3.
        List<ELocalSetting> localSettings = localSettingDao.queryBuilder().where(ELocalSettingDao.Properties.Local_version.eq(version)).limit(1).build().list();
        ELocalSetting localSetting = localSettings.size() > 0 ? localSettings.get(0) : new ELocalSetting();
        localSetting.setLocal_version(version);
        localSetting.setNot_remind_version(newVersion);
        localSettingDao.insertOrReplace(localSetting);
    }

    private void downloadApk() {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        // Not cancelable, so it stays up for the whole download; only onCompleted or onError
        // closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Saved at the root of external storage under saveFileName; FileOutputStream replaces any
        // earlier file of that name.
        final File apkFile = new File(Environment.getExternalStorageDirectory(), saveFileName);
        // The download runs on the IO scheduler. Progress updates, dialog dismissal and the
        // installer launch are delivered on the main thread, where dialogs may be touched.
        Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                try {
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(apkUrl).build()).execute();
                    // OkHttp reports -1 when the server sends no length. In that case no progress
                    // is emitted and the bar stays at zero until completion.
                    long total = response.body().contentLength();
                    long count = 0;
                    try (InputStream is = response.body().byteStream();
                         FileOutputStream fos = new FileOutputStream(apkFile)) {
                        byte[] buf = new byte[2048];
                        int len;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            count += len;
                            if (total > 0) {
                                // Gives the percent of bytes written: 1,000,000 of 4,000,000 gives
                                // 25. Multiplying before dividing keeps precision in long
                                // arithmetic. A value is emitted for every 2048-byte chunk, even
                                // when the percent has not changed.
                                subscriber.onNext((int) (count * 100 / total));
                            }
                        }
                    }
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onCompleted() {
                progressDialog.dismiss();
                //打开安装界面
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                // Required because context may not be an Activity, and starting an activity from
                // such a context needs a new task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                LogHelper.showWarning(e);
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Integer progress) {
                progressDialog.setProgress(progress);
            }
        });
    }
}
