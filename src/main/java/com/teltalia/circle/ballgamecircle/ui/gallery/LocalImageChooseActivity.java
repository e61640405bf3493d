/*
 * Lets the user pick up to a set number of local images from a four-column grid, grouped by
 * folder, and passes the chosen paths on. onCreate reads the launch extras, then mapLocalViews
 * wires the views and grid adapter, and loadImages fills the shared imageFiles list from the first
 * folder entry. Each check or uncheck from the grid updates checkedImgPaths, which sets the done
 * button's enabled state and text. The folder popup swaps imageFiles to another folder's images.
 * On done, the paths are either returned to the caller as a result or sent on to
 * ExternalLinkEditActivity, depending on the two flags.
 */
package com.teltalia.circle.ballgamecircle.ui.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.LocalImageFile;
import com.teltalia.circle.ballgamecircle.ui.adapter.LocalImageChooseAdapter;
import com.teltalia.circle.ballgamecircle.ui.publish.ExternalLinkEditActivity;
import com.teltalia.circle.ballgamecircle.util.CustomToast;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class LocalImageChooseActivity extends AppCompatActivity {

    /**
     * When true, done returns the paths through setResult instead of opening the editor; it takes
     * precedence over invitationNeeded.
     */
    boolean isResultNeeded = false;
    boolean invitationNeeded = false;
    TextView doneView;
    /**
     * Maximum number of entries in checkedImgPaths; it defaults to 9 when the "count" extra is
     * absent.
     */
    int limitCount;
    LocalImageChooseAdapter adapter;
    /**
     * Index into folders of the folder now shown in the grid; it starts at 0, matching the entry
     * loadImages marks as checked.
     */
    int selectedPosition = 0;
    PopupWindow folderChooseWindow;
    TextView folderNameView;
    /**
     * Stays null until loadImages delivers, so the folder button ignores taps before then.
     */
    List<LocalImageFile> folders;
    /**
     * This same list instance is handed to the grid adapter, so it is changed in place and
     * followed by notifyDataSetChanged, never replaced.
     */
    List<LocalImageFile> imageFiles = new ArrayList<>();
    private Intent invitationIntent;
    /**
     * Selected paths in the order they were checked, with no duplicates because onImageChecked
     * tests contains before adding.
     */
    ArrayList<String> checkedImgPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_image_choose);
        isResultNeeded = getIntent().getBooleanExtra("result_needed", false);
        limitCount = getIntent().getIntExtra("count", 9);
        invitationNeeded = getIntent().getBooleanExtra("invitationNeeded", false);

        // The adapter must exist before loadImages, because onNext calls
        // adapter.notifyDataSetChanged.
        mapLocalViews();
        loadImages();
    }

    private void loadImages() {
        // Results are observed on the main thread so onNext can touch the adapter and views
        // directly; onError only prints, which leaves the grid empty.
        HelperUtility.loadLocalImages(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<LocalImageFile>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<LocalImageFile> localImageFiles) {
                        folders = localImageFiles;
                        // Entry 0 is the default view, and its sub-images fill the grid first;
                        // folders.get(0) needs the delivered list to hold at least one entry.
                        imageFiles.addAll(folders.get(0).getSubImageFiles());
                        folders.get(0).setChecked(true);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void mapLocalViews() {
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        doneView = (TextView) findViewById(R.id.done_view);
        doneView.setText(R.string.finish_notice);
        doneView.setEnabled(false);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done does nothing while no path is checked, and the button is disabled in that
                // state as well.
                if (checkedImgPaths.size() > 0) {
                    if (isResultNeeded) {
                        Intent i = new Intent();
                        i.putStringArrayListExtra("paths", checkedImgPaths);
                        setResult(RESULT_OK, i);
                    } else {
                        // Invitation mode returns the same "paths" result as result mode, but it
                        // finishes and returns here so the editor branch below is skipped.
                        if (invitationNeeded) {
                            ArrayList<String> temps = checkedImgPaths;
                            Intent i = new Intent();
                            i.putStringArrayListExtra("paths", checkedImgPaths);
                            setResult(RESULT_OK, i);
                            finish();
                            return;
                        }
                        Intent i = new Intent(LocalImageChooseActivity.this, ExternalLinkEditActivity.class);
                        i.putStringArrayListExtra("paths", checkedImgPaths);
                        startActivity(i);
                    }
                    finish();
                }
            }
        });

        folderNameView = (TextView) findViewById(R.id.folder_name_view);
        folderNameView.setText(R.string.all_imgs_notice);
        folderNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folders != null && folders.size() > 0) showFolderChooseWindow();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        // 1 dp converted to pixels, captured as final for use inside the decoration.
        final int spacing = (int) HelperUtility.dp2px(this, 1);
        // Spacing between grid cells: none left of the first column, none above the first row.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // For example, position 5 gives column 1 and row 1, so it gets both left and top
                // spacing, while position 0 gets neither.
                int column = position % 4;
                int row = position / 4;
                outRect.left = column % 4 == 0 ? 0 : spacing;
                if (row > 0) outRect.top = spacing;
            }
        });

        adapter = new LocalImageChooseAdapter(this, imageFiles, new LocalImageChooseAdapter.OnImageActionListener() {
            @Override
            public void onImageClicked(int position) {

            }

            @Override
            public void onFolderChosen(int position) {

            }

            // Returning false rejects the check. With limitCount 9 and nine paths already chosen,
            // a tenth check shows a 1000 ms toast and is refused. Unchecking always succeeds and
            // returns true.
            @Override
            public boolean onImageChecked(String path, boolean isChecked) {
                if (isChecked) {
                    if (checkedImgPaths.size() >= limitCount) {
                        CustomToast.showToast(LocalImageChooseActivity.this, "选择图片过多", 1000);
                        return false;
                    }
                    if (!checkedImgPaths.contains(path)) checkedImgPaths.add(path);
                } else {
                    checkedImgPaths.remove(path);
                }
                if (checkedImgPaths.size() <= 0) {
                    doneView.setEnabled(false);
                    doneView.setText(R.string.finish_notice);
                } else {
                    doneView.setEnabled(true);
                    // The text fills the finish_percent_notice format with the selected count and
                    // the limit, for example 3 and 9.
                    doneView.setText(String.format(getString(R.string.finish_percent_notice), checkedImgPaths.size(), limitCount));
                }
                return true;
            }

            @Override
            public boolean isImageChecked(String path) {
                return checkedImgPaths.contains(path);
            }

            @Override
            public void onCameraChecked() {

            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void showFolderChooseWindow() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The list height is the visible frame height minus 200 dp. For example, an 1800 px frame
        // at density 3 gives 1800 − 600 = 1200 px.
        final int height = frame.height() - (int) HelperUtility.dp2px(this, 200);
        View submenu = getLayoutInflater().inflate(R.layout.folder_list_choose_layout, null);
        RecyclerView folderListView = (RecyclerView) submenu.findViewById(R.id.recycle_view);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) folderListView.getLayoutParams();
        layoutParams.width = frame.width();
        layoutParams.height = height;
        folderListView.setLayoutParams(layoutParams);
        folderListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The same adapter class renders the folder list, and only onFolderChosen acts here.
        LocalImageChooseAdapter folderListAdapter = new LocalImageChooseAdapter(this, folders, new LocalImageChooseAdapter.OnImageActionListener() {
            @Override
            public void onImageClicked(int position) {

            }

            @Override
            public void onFolderChosen(int position) {
                // Tapping the folder already selected does nothing and leaves the popup open. The
                // old index is still needed to clear its checked flag, so selectedPosition is
                // updated only after that.
                if (selectedPosition - position != 0) {
                    LocalImageFile folder = folders.get(position);
                    // Position 0 is labelled with the all-images string, and every other position
                    // uses its own folder name.
                    if (position == 0) folderNameView.setText(R.string.all_imgs_notice);
                    else folderNameView.setText(folder.getFolderName());
                    folder.setChecked(true);
                    folders.get(selectedPosition).setChecked(false);
                    selectedPosition = position;
                    refreshImageGrids();
                    if (folderChooseWindow != null) {
                        folderChooseWindow.dismiss();
                        folderChooseWindow = null;
                    }
                }
            }

            @Override
            public boolean onImageChecked(String path, boolean isChecked) {

                return false;
            }

            @Override
            public boolean isImageChecked(String path) {
                return false;
            }

            @Override
            public void onCameraChecked() {

            }
        });
        folderListView.setAdapter(folderListAdapter);

        folderChooseWindow = new PopupWindow(submenu, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        folderChooseWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        folderChooseWindow.setOutsideTouchable(true);
        folderChooseWindow.setAnimationStyle(R.style.ImgFoldersPopStyle);
        // showAsDropDown places the popup below the anchor. Shifting it up by its list height plus
        // the button height lines the list's bottom up with the button's top. For example, a
        // height of 1200 and a button of 150 give an offset of −1350.
        folderChooseWindow.showAsDropDown(folderNameView, 0, -height - folderNameView.getHeight());
    }

    private void refreshImageGrids() {
        // The rebuild is posted to run after the current click handling. Both branches load
        // folders.get(selectedPosition)'s sub-images into the same imageFiles instance before
        // notifying the adapter.
        folderNameView.post(new Runnable() {
            @Override
            public void run() {
                imageFiles.clear();
                if (selectedPosition == 0) imageFiles.addAll(folders.get(0).getSubImageFiles());
                else imageFiles.addAll(folders.get(selectedPosition).getSubImageFiles());
                adapter.notifyDataSetChanged();
            }
        });
    }
}
