/*
 * Shows one image full screen with pinch and double-tap zoom and an optional caption. Glide loads
 * the image from a full web address, from a server-relative path prefixed with
 * RestManager.BASE_URL, or from a local file. newInstance stores the arguments, onCreate reads
 * them back, and onCreateView then wires the views, so url, isLocalFile and detailText are set
 * before any view exists. A single tap broadcasts a local gallery-close intent, and a long press
 * opens a bottom popup whose one click listener forwards, saves, collects or reports the image and
 * then closes the popup. Network results arrive on the main thread and show a toast only while the
 * fragment still has a context.
 */
package com.teltalia.circle.ballgamecircle.ui.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.extra.ChatSelectActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;
import com.teltalia.circle.ballgamecircle.util.DownloadHandler;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.LoadingCircleView;
import com.teltalia.circle.ballgamecircle.widget.PhotoImageView;

import java.io.File;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate, so renaming one means changing both places.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    /**
     * Either an address containing "http", a path relative to the server, or a local file path
     * when isLocalFile is true.
     */
    private String url;
    private boolean isLocalFile;
    private String detailText;

    /**
     * Created anew by showShareDialog on each long press and set back to null by actionsListener
     * after any button is handled.
     */
    PopupWindow optionsWindow;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param url image address or local file path
     * @param isLocalFile whether url is a local file path
     * @param detailText text shown below the image
     * @return A new instance of ImageDetailFragment.
     */
    public static ImageDetailFragment newInstance(String url, boolean isLocalFile, String detailText) {
        // Values travel in the arguments bundle, not the constructor, so they survive when the
        // system recreates the fragment through the empty constructor.
        ImageDetailFragment fragment = new ImageDetailFragment();

        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, url);
        args.putBoolean(ARG_PARAM2, isLocalFile);
        args.putString(ARG_PARAM3, detailText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor, which the framework needs to re-instantiate the fragment.
     */
    public ImageDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields stay null and false, so mapLocalViews loads no image and
        // leaves the caption as laid out.
        if (getArguments() != null) {
            url = getArguments().getString(ARG_PARAM1);
            isLocalFile = getArguments().getBoolean(ARG_PARAM2);
            detailText = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image_detail, container, false);
        mapLocalViews(view);
        return view;
    }

    private void mapLocalViews(View view) {
        PhotoImageView photoView = (PhotoImageView) view.findViewById(R.id.photo_view);

        TextView tv_img_detail = (TextView) view.findViewById(R.id.tv_img_detail);

        // The circle appears only while a remote load is running; local-file loads never show it.
        final LoadingCircleView loadingCircleView = (LoadingCircleView) view.findViewById(R.id.loading_cirle_view);

        //配置环形进度条
        loadingCircleView.setVisibility(View.GONE);
        // Progress range runs from 0 to 100.
        loadingCircleView.setMax(100);
        loadingCircleView.setProgressColor(R.color.heavy_white);
        loadingCircleView.setTextColor(R.color.heavy_white);


        //监听(缩放控制器pa是监听在photoView上的，所以对photoView的监听得在attacher的后面)

        PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
        // The attacher is handed to the view as well, and the tap, long-press and double-tap
        // listeners below are registered on the attacher rather than on the view.
        photoView.setAttacher(attacher);
        // Replaces the library's double-tap behaviour with a two-step toggle between maximum and
        // minimum scale.
        attacher.setOnDoubleTapListener(new ZoomDoubleTapListener(attacher));

        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                LogHelper.showLog("单击事件监听到了");
                //单击关闭图片展示界面
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.friendscircle.utility.gallery_close"));
            }
        });
        attacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogHelper.showLog("长按事件监听到了");
                //长按显示分享对话框
                showShareDialog();
                // Returning true consumes the long press so it is not also handled as a tap.
                return true;
            }
        });
        // Sends the same close broadcast as a tap routed through the attacher.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("com.friendscircle.utility.gallery_close"));
            }
        });

        // A null or empty url skips loading entirely and leaves the view blank.
        if (!TextUtils.isEmpty(url)) {
            if (!isLocalFile) {
                if(url.contains("http")){
                    // Each override calls super first so the target still places the placeholder
                    // or result into photoView; it then shows the circle on start and hides it on
                    // success or failure.
                    Glide.with(this).load(url).fitCenter().into(new GlideDrawableImageViewTarget(photoView){
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            loadingCircleView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            loadingCircleView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                            loadingCircleView.setVisibility(View.GONE);
                        }
                    });
                }else{
                    // Identical target to the branch above; only the address differs, being
                    // prefixed with the server base.
                    Glide.with(this).load(RestManager.BASE_URL+url).fitCenter().into(new GlideDrawableImageViewTarget(photoView){
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            loadingCircleView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            loadingCircleView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                            loadingCircleView.setVisibility(View.GONE);
                        }
                    });
                }

            } else {
                // Local file path: every cache level is enabled and no progress circle is shown.
                Glide.with(this).load(new File(url)).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().into(photoView);
            }
        }

        // The caption is replaced only when text is given; otherwise the layout's own text
        // remains.
        if (!TextUtils.isEmpty(detailText)) {
            tv_img_detail.setText(detailText);
        }
    }

    private void showShareDialog() {
        // Inflated without a parent because the view becomes the popup's content, not part of the
        // fragment's layout.
        View submenu = getActivity().getLayoutInflater().inflate(R.layout.share_gallery_layout, null);
        //转发好友
        submenu.findViewById(R.id.send_friend).setOnClickListener(actionsListener);
        //保存图片
        submenu.findViewById(R.id.save_pic).setOnClickListener(actionsListener);
        //收藏操作
        submenu.findViewById(R.id.collect).setOnClickListener(actionsListener);
        //举报操作
        submenu.findViewById(R.id.report).setOnClickListener(actionsListener);
        //取消分享
        View cancel = submenu.findViewById(R.id.invitation_cancel);
        cancel.setOnClickListener(actionsListener);
        // Full width, height wrapped to the menu, and focusable so the popup takes touches and the
        // back key.
        optionsWindow = new PopupWindow(submenu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        optionsWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        optionsWindow.setOutsideTouchable(true);
        optionsWindow.setAnimationStyle(R.style.OptionsPopStyle);

        // Dims the whole activity window to half opacity; onDismiss restores the same params
        // object to 1.0, so every way of closing the popup undims.
        final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);

        optionsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        // Anchored to the decor view and pinned to the bottom edge with no offset.
        optionsWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 点击操作的监听
     */
    View.OnClickListener actionsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each branch does its own work and then falls through to the shared dismissal after
            // the switch.
            switch (view.getId()) {
                case R.id.invitation_cancel:
                    optionsWindow.dismiss();
                    break;
                case R.id.send_friend:
                    //转发给朋友
                    showSelectPage();
                    break;
                case R.id.save_pic:
                    //保存图片到本地
                    downloadPic();
                    break;
                case R.id.collect:
                    //收藏操作
                    goCollectActions(SocketChatService.getUid(), null, null, url, 2);
                    break;
                case R.id.report:
                    //举报页面展示
                    showReportResult();
                    break;
            }
            // Clearing the field after dismissal means the next long press always builds a new
            // popup.
            if (optionsWindow != null) {
                optionsWindow.dismiss();
                optionsWindow = null;
            }
        }
    };

    /**
     * 显示选择转发页面
     */
    private void showSelectPage() {
        // The raw url is passed under "url", relative or absolute as it arrived.
        Intent intent = new Intent(getActivity(), ChatSelectActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * 举报页面展示
     */
    private void showReportResult() {
        Intent i = new Intent(getContext(), ReportKindCategoryActivity.class);
        //传入举报的内容
        i.putExtra("img",url);//url不用判断是不是以http开头
        // The image goes under "img" and a fixed type value of 4 accompanies it for the report
        // page.
        i.putExtra("type", 4);
        startActivity(i);
    }

    /**
     * 收藏操作
     *
     * @param ownerUid
     * @param title
     * @param iconUrl
     * @param img
     */
    private void goCollectActions(String ownerUid, String title, String iconUrl, String img, int type) {
        //network
        RestManager.getOnlineHandler().addToCollection("Collect_insert"
                , SocketChatService.getUid(), title, type, ownerUid, iconUrl, img, 6, SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Map<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the user sees no message.
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        // The fragment may already be detached when the response arrives, hence
                        // the context check; only a "code" of "0" counts as success and any other
                        // code stays silent.
                        if (getContext() != null && "0".equals(stringStringMap.get("code"))) {
                            //收藏成功
                            Toast.makeText(getContext(), "恭喜您收藏成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    //下载url图片到手机sd卡中
    private void downloadPic() {
        //网络图片，相对地址补全服务器前缀
        String detailUrl = (url != null && url.contains("http")) ? url : RestManager.BASE_URL + url;
        // The download result is switched to the main thread so the toast can be shown.
        DownloadHandler.downloadPic(detailUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                    }

                    @Override
                    public void onNext(File file) {
                        // The toast appears only while the fragment is still attached.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "图片已保存到手机SD卡/circleBall中", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Keeps a reference to the attacher so the zoom can be toggled from the tap point.
     */
    class ZoomDoubleTapListener extends DefaultOnDoubleTapListener {

        PhotoViewAttacher photoViewAttacher;

        /**
         * Default constructor
         *
         * @param photoViewAttacher PhotoViewAttacher to bind to
         */
        public ZoomDoubleTapListener(PhotoViewAttacher photoViewAttacher) {
            super(photoViewAttacher);
            this.photoViewAttacher = photoViewAttacher;
        }

        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            boolean handled = true;

            // Without an attacher the tap is reported as unhandled.
            if (photoViewAttacher == null) return false;

            // An ArrayIndexOutOfBoundsException here is swallowed and the tap still counts as
            // handled.
            try {
                float scale = photoViewAttacher.getScale();
                float x = ev.getX();
                float y = ev.getY();

                // With a minimum of 1 and a maximum of 3, a scale of 1 or 2 jumps to 3 around the
                // tap point and a scale of 3 returns to 1, so any medium scale is skipped.
                if (scale < photoViewAttacher.getMaximumScale()) {
                    photoViewAttacher.setScale(photoViewAttacher.getMaximumScale(), x, y, true);
                } else {
                    photoViewAttacher.setScale(photoViewAttacher.getMinimumScale(), x, y, true);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // ignored
            }

            return handled;
        }
    }
}
