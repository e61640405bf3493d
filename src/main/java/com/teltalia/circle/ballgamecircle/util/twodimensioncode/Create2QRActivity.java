/*
 * Shows a QR code that either invites someone into a group or lets them add the current user as a
 * friend. onCreate reads the screen width and binds the views, then builds a QRInfoBody based on
 * the intent's "isGroup" flag. When the flag is set, the body carries the "group_id" extra under
 * type "joinGroup". Otherwise it carries the uid of the stored contact matching the socket
 * service's uid, under type "newFriend". The body is turned into JSON with a lazily built Gson and
 * drawn into the image view.
 */
package com.teltalia.circle.ballgamecircle.util.twodimensioncode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.QRInfoBody;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EContactDao;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.LogHelper;

import java.util.List;

public class Create2QRActivity extends Activity {

    protected int mScreenWidth;
    Gson msgGson;
    private ImageView iv_qr_image;
    private boolean isGroup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_2qr);
        //获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();    //获取屏幕分辨率
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Must be set before setBitmap, which sizes the code at half this width; a 1080 px screen
        // gives a 540 x 540 bitmap.
        mScreenWidth = dm.widthPixels;
        // Runs before setBitmap so that iv_qr_image is bound when the bitmap is assigned.
        initViews();
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        LogHelper.showLog("isGroup=================>" + isGroup);
        if (isGroup) {
            String group_id = getIntent().getStringExtra("group_id");
            QRInfoBody qrInfoBody = new QRInfoBody();
            qrInfoBody.setType("joinGroup");
            qrInfoBody.setInfo(group_id);
            setBitmap(getMsgGson().toJson(qrInfoBody));
        } else {
            EContactDao contactDao = DaoManager.getInstance(this).getSession().getEContactDao();
            List<EContact> list = contactDao.queryBuilder().where(EContactDao.Properties.Uid.eq(SocketChatService.getUid())).limit(1).build().list();
            // Expects a stored contact for the current uid; the query returns at most one row.
            EContact eContact = list.get(0);
            QRInfoBody qrInfoBody = new QRInfoBody();
            qrInfoBody.setType("newFriend");
            qrInfoBody.setInfo(eContact.getUid());
            setBitmap(getMsgGson().toJson(qrInfoBody));
        }
    }


    private void initViews() {
        iv_qr_image = (ImageView) findViewById(R.id.iv_qr_image);
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    /**
     * 将字符串转换成Bitmap类型
     *
     * @param content
     */
    private void setBitmap(String content) {
        Bitmap bitmap = TwoDimensionUtils.create2DCoderBitmap(content, mScreenWidth / 2, mScreenWidth / 2);
        // A null result leaves the image view as it was.
        if (bitmap != null) {
            iv_qr_image.setImageBitmap(bitmap);
        }
    }

    public Gson getMsgGson() {
        if (msgGson == null) {
            // Only fields annotated with @Expose are written to the JSON.
            msgGson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
        }
        return msgGson;
    }

}
