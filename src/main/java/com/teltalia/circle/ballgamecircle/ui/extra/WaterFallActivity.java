/*
 * Displays a two-column staggered photo wall from image URLs read from WaterfallImages when the
 * activity is created. Captions are used only when there is exactly one per image; otherwise
 * details stays null and no caption is shown. Tapping an image opens ImageGalleryActivity with the
 * full URL list, the caption list and the tapped index. Both lists are copied once in onCreate, so
 * later changes in WaterfallImages are not seen.
 */
package com.teltalia.circle.ballgamecircle.ui.extra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.ui.gallery.ImageGalleryActivity;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.widget.WaterfallImages;

import java.util.ArrayList;
import java.util.List;

/**
 * 瀑布流照片墙，图片与说明由WaterfallImages传入
 */
public class WaterFallActivity extends AppCompatActivity {
    /**
     * Starts empty so addAll in onCreate can fill it; the adapter and the gallery intent read it
     * directly.
     */
    ArrayList<String> urls = new ArrayList<>();
    /**
     * Null unless captions match images one to one, which keeps details.get(position) in range for
     * every row.
     */
    ArrayList<String> details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_fall);
        urls.addAll(WaterfallImages.getImageUrls());
        //每张图片一条说明（教练成就），否则不显示说明
        List<String> imageDetails = WaterfallImages.getImageDetails();
        // For example, 5 URLs and 4 captions leave details null, so no row shows a caption instead
        // of reading past the list's end.
        if (imageDetails != null && imageDetails.size() == urls.size()) {
            details = new ArrayList<>(imageDetails);
        }
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        // Two vertical spans let images of different heights pack into two columns.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(new WaterFallAdapter());
    }

    private class WaterFallAdapter extends RecyclerView.Adapter<WaterFallAdapter.ImageHolder> {

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageHolder(LayoutInflater.from(WaterFallActivity.this).inflate(R.layout.water_fall_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, final int position) {
            Glide.with(WaterFallActivity.this).load(HelperUtility.getAvailableUrl(urls.get(position))).into(holder.imageView);
            String detail = details != null ? details.get(position) : null;
            // Visibility is set on every bind so a recycled row hides a caption it showed for
            // another image.
            holder.detailView.setVisibility(TextUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
            holder.detailView.setText(detail);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(WaterFallActivity.this, ImageGalleryActivity.class);
                    i.putStringArrayListExtra("urls", urls);
                    // details may be null here; it is passed as is.
                    i.putStringArrayListExtra("detail", details);
                    // position is final so each row's click opens the gallery at that image.
                    i.putExtra("index", position);
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            return urls.size();
        }

        class ImageHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView detailView;

            ImageHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.image_view);
                detailView = (TextView) itemView.findViewById(R.id.detail_view);
            }
        }
    }
}
