/*
 * Shows a list of image paths in a four-column grid and, when editable, lets the user add, delete
 * and publish images. The list `paths` is shared with the adapter and, in edit mode, ends with
 * marker entries ("del_image", "add_image", "empty_stub") rebuilt by `addActionItems`. Adding
 * opens a chooser for a result, and the picked paths are appended. Confirming compresses and
 * uploads the local files, joins the returned URLs with the already-remote ones, and reports them
 * to the host activity. The `needConfirm` and `addCount` fields track picks that have not been
 * uploaded yet.
 */
package com.teltalia.circle.ballgamecircle.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.ui.adapter.SimpleGalleryAdapter;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ImageGalleryFragment extends Fragment {
    /**
     * Bundle keys for the path list, the public flag, the editable flag and the VIP string,
     * written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    SimpleGalleryAdapter adapter;

    /**
     * Set after the chooser returns and cleared after publishing; while true, onAddPhoto refuses
     * to open the chooser.
     */
    boolean needConfirm = false;

    String isVIP;

    /**
     * Storing the values in the arguments bundle lets them be restored when the fragment is
     * recreated, since onCreate reads them again from there.
     */
    public static ImageGalleryFragment newInstance(ArrayList<String> pathList, boolean isPublic, boolean editable, String isVip) {
        ImageGalleryFragment fragment = new ImageGalleryFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PARAM1, pathList);
        args.putBoolean(ARG_PARAM2, isPublic);
        args.putBoolean(ARG_PARAM3, editable);
        args.putString(ARG_PARAM4, isVip);
        fragment.setArguments(args);
        return fragment;
    }

    boolean isPublic = false;
    boolean editable = false;
    /**
     * This is the same list instance the adapter displays, so every change to it is followed by an
     * adapter notify call.
     */
    ArrayList<String> paths = new ArrayList<>();
    private ArrayList<String> pathsCopy = new ArrayList<>();
    int maxSize;//限制图片上传最大数量
    int limitCount;//每次限制上传图片数量

    public ImageGalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Markers are added here only for editable galleries; read-only galleries show exactly
            // the given paths.
            paths.addAll(getArguments().getStringArrayList(ARG_PARAM1));
            isPublic = getArguments().getBoolean(ARG_PARAM2);
            editable = getArguments().getBoolean(ARG_PARAM3);
            isVIP = getArguments().getString(ARG_PARAM4);
            if (editable)
                addActionItems();
        }
    }

    /**
     * Expects `paths` to hold no markers yet; callers strip them first. The cap is 100 or 24 for
     * public and 50 or 12 for private, the larger value when isVIP is "1". Example: private
     * non-VIP with 5 photos gives maxSize 12; adding "add_image" makes 6, "del_image" before it
     * makes 7, and one stub pads it to 8.
     */
    private void addActionItems() {
        if (isPublic) {
            if ("1".equals(isVIP)) maxSize = 100;
            else maxSize = 24;
        } else {
            if ("1".equals(isVIP)) maxSize = 50;
            else maxSize = 12;
        }
        LogHelper.showLog("paths.size()==========================>" + paths.size());
        if (paths.size() < maxSize)
            paths.add("add_image");

        // With an empty list only "add_image" is present, so no delete button and no padding are
        // added.
        if (paths.size() > 1) {
            if ("add_image".equals(paths.get(paths.size() - 1))) {
                paths.add(paths.size() - 1, "del_image");
            } else {
                paths.add(paths.size(), "del_image");
            }
            // When the size is already a multiple of 4, leftCount is 4 and the check below skips
            // padding. Example: 12 photos at the cap give 13 entries, so 3 stubs pad to 16.
            int leftCount = 4 - (paths.size() % 4);

            if (leftCount < 4) {
                while (leftCount > 0) {
                    paths.add("empty_stub");
                    leftCount--;
                }
            }
        }
        LogHelper.showLog("paths.size()=================>" + paths.size());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image_gallery, container, false);
        mapLocalViews(view);
        return view;
    }

    private void mapLocalViews(View view) {
        loadingView = view.findViewById(R.id.loading_view);

        if (editable) {
            view.findViewById(R.id.menu_confirm_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.menu_confirm_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEditConfirmed();
                }
            });
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new SimpleGalleryAdapter(getContext(), paths, new SimpleGalleryAdapter.OnItemActionListener() {
            @Override
            public void onAddPhoto() {
                // Only one pick may be pending at a time; the user must confirm before choosing
                // again.
                if (needConfirm) {
                    Toast.makeText(getActivity(), "请先上传刚刚选择的图片再添加新的图片。", Toast.LENGTH_SHORT).show();
                } else {
                    pathsCopy.clear();
                    for (String url : paths) {
                        // Counts only real image entries so the cap ignores markers.
                        if (!"".equals(url) && !"add_image".equals(url) && !"del_image".equals(url) && !"empty_stub".equals(url)) {
                            pathsCopy.add(url);
                        }

                    }
                    LogHelper.showLog("pathsCopy.size() =====================>" + pathsCopy.size());
                    if (pathsCopy.size() >= maxSize) {
                        Toast.makeText(getActivity(), "图片数量已经超过您的可用空间", Toast.LENGTH_SHORT).show();
                    } else {
                        // One pick is limited to 9 images, or to the remaining room if smaller.
                        // Example: maxSize 24 with 20 images gives limitCount 4.
                        if (maxSize - pathsCopy.size() >= 9) {
                            limitCount = 9;
                        } else {
                            limitCount = maxSize - pathsCopy.size();
                        }
                        Intent i = new Intent(getContext(), LocalImageChooseActivity.class);
                        i.putExtra("result_needed", true);
                        i.putExtra("count", limitCount);
                        startActivityForResult(i, REQUEST_FOR_CHOOSE);
                    }
                }
            }

            @Override
            public void checkAddButton() {
                // Removes entries from the end back to and including "del_image", which drops
                // stubs and the add button, then rebuilds the markers for the current count.
                for (int i = paths.size() - 1; i >= 0; i--) {
                    String path = paths.get(i);
                    paths.remove(i);
                    if ("del_image".equals(path)) {
                        break;
                    }
                }
                addActionItems();
            }

            @Override
            public void onPhotoDeleted(int position) {
                // Once no picked-but-unconfirmed images remain, adding is allowed again.
                addCount--;
                if (addCount <= 0) {
                    needConfirm = false;
                }
                paths.remove(position);
                adapter.notifyItemRemoved(position);
                // Rebinds the items after the removed one so their positions match the shrunk
                // list.
                adapter.notifyItemRangeChanged(position, paths.size() - position);
            }
        });
        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBackPressed();
                }
            }
        });

        TextView titleView = (TextView) view.findViewById(R.id.title_view);
        titleView.setText(isPublic ? R.string.public_gallery_notice : R.string.secret_gallery_notice);
    }

    View loadingView;

    /**
     * loadingView is set in mapLocalViews, so these helpers work only after onCreateView.
     */
    void hideProgressView() {
        loadingView.setVisibility(View.GONE);
    }

    void showProgressView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Working lists reused across confirms and cleared at the start of each use.
     */
    List<String> filePaths = new ArrayList<>();
    List<String> paths1 = new ArrayList<>();

    /**
     * Entries that are not existing local files are treated as already-uploaded URLs and joined
     * with commas in list order. Existing files are collected for upload. Entries containing the
     * not_see.png path are left out of both.
     */
    private void onEditConfirmed() {
        String urlsStr = "";
        filePaths.clear();
        LogHelper.showLog("paths.size()=================>" + paths.size());
        for (String url : paths) {
            if (!"".equals(url) && !"add_image".equals(url) && !"del_image".equals(url) && !url.contains("/upload/img/not_see.png") && !"empty_stub".equals(url)) {

                File file = new File(url);
                if (!file.exists()) {
                    if ("".equals(urlsStr)) {
                        urlsStr = url;
                    } else {
                        urlsStr = urlsStr + "," + url;
                    }
                    continue;
                }
                filePaths.add(url);
            }

        }
        LogHelper.showLog("filePaths.size()=================>" + filePaths.size());
        // With no local files there is nothing to upload, so the remote URLs are published
        // directly.
        if (filePaths.size() > 0) {
            final String finalUrlsStr = urlsStr;
            showProgressView();
            LogHelper.showLog("compress file size is " + filePaths.size());
            // Compression runs first; its resulting files are handed to the upload step on the
            // main thread, and an error only hides the progress view.
            HelperUtility.rotateWithCompressImage(filePaths)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<File>>() {
                        @Override
                        public void call(List<File> files) {
                            LogHelper.showLog("upload file size is " + files.size());
                            tryUploadFiles(finalUrlsStr, files);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            LogHelper.showWarning(e);
                            hideProgressView();
                        }
                    });
        } else if (mListener != null) {
            mListener.onPhotoPublished(urlsStr, isPublic);
            needConfirm = false;
        }
    }

    /**
     * The new server URLs are appended after the existing ones. Example: urlsStr "a,b" and an
     * upload result of [c] give "a,b,c". The grid is then rebuilt from that string.
     */
    private void tryUploadFiles(final String urlsStr, List<File> files) {
        paths1.clear();
        LogHelper.showLog("paths1.size()=========================>" + paths1.size());
        for (File file : files) {
            paths1.add(file.getAbsolutePath());
        }
        showProgressView();
        HelperUtility.uploadLocalPhotos(paths1).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.showWarning(e);
                        hideProgressView();
                        // needConfirm is left unchanged here, so the picked images stay pending
                        // and confirming can be retried.
                        Toast.makeText(getActivity(), "上传图片失败了，请检查您的网络。", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(List<String> strings) {
                        hideProgressView();
                        String urls = urlsStr;
                        for (String url : strings) {
                            if ("".equals(urls)) {
                                urls = url;
                            } else {
                                urls = urls + "," + url;
                            }
                        }
                        // The grid is rebuilt and the pending state reset only while a listener is
                        // attached.
                        if (mListener != null) {
                            paths.clear();
                            // The grid now shows the uploaded URLs instead of the local file
                            // paths, followed by freshly added markers.
                            String[] split = urls.split(",");
                            Collections.addAll(paths, split);
                            mListener.onPhotoPublished(urls, isPublic);
                            LogHelper.showLog("paths.size=================xin=================>" + paths.size());
                            needConfirm = false;
                            addCount = 0;
                            addActionItems();
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private OnFragmentInteractionListener mListener;
    /**
     * Request code that onActivityResult matches for chooser results.
     */
    final int REQUEST_FOR_CHOOSE = 110;
    /**
     * Number of images picked since the last publish, raised by chooser results and lowered by
     * deletions.
     */
    int addCount = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails with a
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
        // A cancelled chooser is ignored, leaving the list and the pending state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FOR_CHOOSE:
                    // Trailing markers are stripped before the new paths are appended so the
                    // markers end up after the new images once addActionItems runs.
                    for (int i = paths.size() - 1; i >= 0; i--) {
                        String path = paths.get(i);
                        paths.remove(i);
                        if ("del_image".equals(path)) {
                            break;
                        }
                    }
                    paths.addAll(data.getStringArrayListExtra("paths"));
                    addCount = addCount + data.getStringArrayListExtra("paths").size();
                    addActionItems();
                    adapter.notifyDataSetChanged();
                    needConfirm = true;
                    break;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach, such as a finished upload, skip the
        // listener through the null checks.
        mListener = null;
    }

    /**
     * Host callbacks: onPhotoPublished receives the comma-joined URL list and the gallery type,
     * and onBackPressed is sent by the back button.
     */
    public interface OnFragmentInteractionListener {
        void onPhotoPublished(String urls, boolean isPublic);

        void onBackPressed();
    }
}
