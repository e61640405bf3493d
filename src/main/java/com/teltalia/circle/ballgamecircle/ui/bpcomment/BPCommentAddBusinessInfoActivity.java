/*
 * Gathers up to three free-text business details for a comment, each entered on a shared
 * text-entry screen, and uploads them together in one request. Each row launches
 * BPCommentAddTextActivity for a result, passing the current text, a hint and a 50-character
 * limit. onActivityResult routes the reply by request code into both the matching string field and
 * its label. The add button requires at least one non-empty field, then sends the three strings
 * with the comment id from the launching intent. On a success code it returns RESULT_OK to its
 * caller and closes.
 */
package com.teltalia.circle.ballgamecircle.ui.bpcomment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentResult;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BPCommentAddBusinessInfoActivity extends Activity implements View.OnClickListener {

    private LinearLayout back_view;
    private RelativeLayout rl_nearby;
    private RelativeLayout rl_traffic;
    private RelativeLayout rl_attention;
    private TextView tv_nearby;
    private TextView tv_traffic;
    private TextView tv_attention;
    private TextView tv_add;

    /**
     * These start as empty strings so the all-empty check in addBusinessInfo works before any
     * edit; they change only in onActivityResult.
     */
    String nearby = "";
    String traffic = "";
    String attention = "";

    /**
     * Request codes that tell the three editor replies apart in onActivityResult; they must stay
     * distinct.
     */
    private final static int ADD_NEARBY_TEXT = 110;
    private final static int ADD_TRAFFIC_TEXT = 120;
    private final static int ADD_ATTENTION_TEXT = 130;

    private Context context;

    private String commentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpc_add_business_info);
        context = this;
        // Read once here and sent unchanged with the upload in addBusinessInfo.
        commentId = getIntent().getStringExtra("bpCommentId");
        initViews();
        initData();
    }

    private void initViews() {
        back_view = (LinearLayout) findViewById(R.id.back_view);
        rl_nearby = (RelativeLayout) findViewById(R.id.rl_nearby);
        rl_traffic = (RelativeLayout) findViewById(R.id.rl_traffic);
        rl_attention = (RelativeLayout) findViewById(R.id.rl_attention);
        tv_nearby = (TextView) findViewById(R.id.tv_nearby);
        tv_traffic = (TextView) findViewById(R.id.tv_traffic);
        tv_attention = (TextView) findViewById(R.id.tv_attention);
        tv_add = (TextView) findViewById(R.id.tv_add);
    }

    private void initData() {
        back_view.setOnClickListener(this);
        rl_nearby.setOnClickListener(this);
        rl_traffic.setOnClickListener(this);
        rl_attention.setOnClickListener(this);
        tv_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All three rows open the same editor and differ only in their hint and request code. Each
        // hands over the trimmed current label text under the "text" extra.
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.tv_add:
                addBusinessInfo();
                break;
            case R.id.rl_nearby:
                Intent i_nearby = new Intent(context, BPCommentAddTextActivity.class);
                i_nearby.putExtra("text", tv_nearby.getText().toString().trim());
                i_nearby.putExtra("hint", "附近建筑");
                i_nearby.putExtra("text_length", 50);
                startActivityForResult(i_nearby, ADD_NEARBY_TEXT);
                break;
            case R.id.rl_traffic:
                Intent i_traffic = new Intent(context, BPCommentAddTextActivity.class);
                i_traffic.putExtra("text", tv_traffic.getText().toString().trim());
                i_traffic.putExtra("hint", "交通路线");
                i_traffic.putExtra("text_length", 50);
                startActivityForResult(i_traffic, ADD_TRAFFIC_TEXT);
                break;
            case R.id.rl_attention:
                Intent i_attention = new Intent(context, BPCommentAddTextActivity.class);
                i_attention.putExtra("text", tv_attention.getText().toString().trim());
                i_attention.putExtra("hint", "注意事项");
                i_attention.putExtra("text_length", 50);
                startActivityForResult(i_attention, ADD_ATTENTION_TEXT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit keeps the previous value. The reply is read from the same "text" extra
        // used at launch, and the field and label are set together so the upload matches what is
        // shown.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case ADD_NEARBY_TEXT:
                    nearby = data.getStringExtra("text");
                    tv_nearby.setText(nearby);
                    break;
                case ADD_TRAFFIC_TEXT:
                    traffic = data.getStringExtra("text");
                    tv_traffic.setText(traffic);
                    break;
                case ADD_ATTENTION_TEXT:
                    attention = data.getStringExtra("text");
                    tv_attention.setText(attention);
                    break;
            }
        }
    }

    private void addBusinessInfo() {
        // Any one non-empty field is enough. For example, nearby set with the other two still ""
        // passes, while all three "" shows a toast and sends nothing. TextUtils.isEmpty also
        // treats null as empty.
        if (TextUtils.isEmpty(nearby) && TextUtils.isEmpty(traffic) && TextUtils.isEmpty(attention)) {
            Toast.makeText(context, "商户信息不可都为空", Toast.LENGTH_SHORT).show();
        } else {
            // The request runs on an io thread and its result is delivered on the main thread, so
            // onNext may touch views and finish the activity.
            RestManager.getIBPCommentModuleHandler()
                    .loadBPCommentAddBusinessInfoResult("BPBusinessInfoAdd", commentId,
                            nearby, traffic, attention,
                            SocketChatService.getUid(), 5, SocketChatService.getToken())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BPCommentResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(BPCommentResult bpCommentResult) {
                            // Only "0" closes the screen. "00" shows the all_false text for 1000
                            // ms and keeps the screen open, and any other code leaves it as it is.
                            if ("0".equals(bpCommentResult.getCode())) {
                                Intent i = new Intent();
                                // The result intent carries no extras, so the caller learns only
                                // that the upload succeeded.
                                setResult(RESULT_OK, i);
                                finish();
                            } else if ("00".equals(bpCommentResult.getCode())) {
                                CustomToast.showToast(BPCommentAddBusinessInfoActivity.this, R.string.all_false, 1000);
                            }
                        }
                    });
        }
    }

}
