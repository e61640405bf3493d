/*
 * Shows a swipeable gallery of images passed in the launching intent. onCreate reads the "urls",
 * "is_local" and "detail" extras, and when at least one URL exists it builds a ViewPager whose
 * adapter creates one ImageDetailFragment per URL, opening at the "index" extra. A local broadcast
 * on the gallery_close action finishes the activity, and the receiver is unregistered in
 * onDestroy. With a null or empty URL list the activity finishes at once.
 */
package com.teltalia.circle.ballgamecircle.ui.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.teltalia.circle.ballgamecircle.R;

import java.util.ArrayList;

//用于显示图片集合的功能
public class ImageGalleryActivity extends AppCompatActivity {

    ArrayList<String> urls;
    ArrayList<String> detailText;
    boolean isLocalFile = false;

    //广播接收者
    BroadcastReceiver exitGalleryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //销毁界面
            finish();
        }
    };
    /**
     * Caption handed to the page most recently built by getItem; it stays empty when no "detail"
     * list was passed.
     */
    private String detail = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        urls = getIntent().getStringArrayListExtra("urls");
        isLocalFile = getIntent().getBooleanExtra("is_local", false);
        detailText = getIntent().getStringArrayListExtra("detail");
        if (urls != null && urls.size() > 0) {
            mapLocalViews();
            //注册图片关闭广播
            LocalBroadcastManager.getInstance(this).registerReceiver(exitGalleryReceiver,new IntentFilter("com.friendscircle.utility.gallery_close"));
        } else {
            finish();
        }
    }

    private void mapLocalViews() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        GalleryAdapter adapter = new GalleryAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // Without the extra the gallery opens on position 0, the first image.
        int index = getIntent().getIntExtra("index", 0);
        viewPager.setCurrentItem(index);
    }

    @Override
    protected void onDestroy() {
        if(exitGalleryReceiver!=null){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitGalleryReceiver);
            // Cleared after unregistering so the null check above skips it on any later call.
            exitGalleryReceiver=null;
        }
        super.onDestroy();
    }

    class GalleryAdapter extends FragmentStatePagerAdapter {
        public GalleryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (detailText != null) {
                // Captions pair with URLs by position, so detail entry 2 goes with url entry 2.
                detail = detailText.get(position);
            }
            return ImageDetailFragment.newInstance(urls.get(position), isLocalFile, detail);
        }

        @Override
        public int getCount() {
            // The page count follows only the URL list.
            return urls.size();
        }
    }
}
