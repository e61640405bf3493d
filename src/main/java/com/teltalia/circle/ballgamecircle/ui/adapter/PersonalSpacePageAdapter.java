/*
 * Binds a personal timeline on top of SpacePageAdapter. A click on each entry opens its detail
 * through the listener. A date header appears only on the first entry of a day and is labelled
 * today, yesterday, or a day number with a month name. Photo posts are laid out in up to four
 * image cells sized by the number of images. The header row shows the user's signature and
 * nickname. onCreateViewHolder maps view types 0 to 5 to their layouts, and the two sizes come
 * from fixed dp values converted once per adapter.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.dao.ESpaceMsg;
import com.teltalia.circle.ballgamecircle.rest.model.circle.ImageDetail;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PersonalSpacePageAdapter extends SpacePageAdapter {

    /**
     * Full width of the multi-image block in pixels; each cell uses half of it, and singleSize (90
     * dp) is the side of a lone image and the height of tall cells.
     */
    int gridSize;
    int singleSize;

    public PersonalSpacePageAdapter(Context context, List<ESpaceMsg> data, OnSpaceItemActionListener listener) {
        super(context, data, listener);

        // At a density of 3 this gives 264 px, so each half cell is 132 px, and singleSize is 270
        // px.
        gridSize = (int) HelperUtility.dp2px(context, 88);
        singleSize = (int) HelperUtility.dp2px(context, 90);
    }

    @Override
    public void onInflaterViewHolder(ESpaceMsg item, SpaceItemHolder holder, final int position) {
        // The whole entry forwards its position so the listener can open the detail.
        holder.personalContainerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDetailChecked(position);
                }
            }
        });
        // The date header is shown only on the first item of each day
        try {
            // getLocal_record_time is compared with null below. A null value here fails while
            // unboxing, and the catch block logs it and skips the header logic for this entry.
            Date date = new Date(item.getLocal_record_time());
            Date preDate = null;
            // The first entry, or one whose previous entry has no time, has no preDate and always
            // gets a header.
            if (position > 0 && data.get(position - 1).getLocal_record_time() != null) {
                preDate = new Date(data.get(position - 1).getLocal_record_time());
            }
            // Two entries count as the same day when HelperUtility's date format renders them as
            // the same text, ignoring case.
            if (preDate != null && HelperUtility.getDateFormat().format(date).equalsIgnoreCase(HelperUtility.getDateFormat().format(preDate))) {
                holder.personalDateView.setVisibility(View.GONE);
            } else {
                Date currentDate = new Date();
                if (HelperUtility.getDateFormat().format(date).equalsIgnoreCase(HelperUtility.getDateFormat().format(currentDate))) {
                    holder.personalDateView.setVisibility(View.VISIBLE);
                    holder.personalDayView.setText(context.getString(R.string.today_notice));
                    holder.personalMonthView.setText("");
                } else {
                    // Yesterday is found by moving a calendar set to now back one day of the
                    // month, which the Calendar class rolls across month and year borders.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentDate);
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    if (HelperUtility.getDateFormat().format(date).equalsIgnoreCase(HelperUtility.getDateFormat().format(calendar.getTime()))) {
                        holder.personalDateView.setVisibility(View.VISIBLE);
                        holder.personalDayView.setText(context.getString(R.string.yesterday_notice));
                        holder.personalMonthView.setText("");
                    } else {

                        // The calendar is reused and now holds the entry's own date for the day
                        // and month fields.
                        calendar.setTime(date);
                        holder.personalDateView.setVisibility(View.VISIBLE);
                        // Pads single-digit days, so the 7th shows as "07".
                        String day = "" + (calendar.get(Calendar.DAY_OF_MONTH));
                        if (day.length() == 1) {
                            day = "0" + day;
                        }
                        holder.personalDayView.setText(day);
                        // Calendar.MONTH counts from 0, so March picks index 2 of months_notice.
                        holder.personalMonthView.setText(context.getResources().getStringArray(R.array.months_notice)[calendar.get(Calendar.MONTH)]);
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }

        if (holder instanceof ItemPhotoWithTextHolder) {
            ItemPhotoWithTextHolder photoWithTextHolder = (ItemPhotoWithTextHolder) holder;
            List<ImageDetail> imageDetails = item.getF_imgs();
            // The total-count label stays hidden unless there are four or more images.
            photoWithTextHolder.imgCountView.setVisibility(View.GONE);
            // One image is shown as a singleSize square, 90 by 90 dp.
            if (imageDetails.size() == 1) {
                photoWithTextHolder.imageViewR11.setVisibility(View.VISIBLE);
                measureGridSize(photoWithTextHolder.imageViewR11, singleSize, imageDetails.get(0).getImg_url());
                photoWithTextHolder.imageViewR12.setVisibility(View.GONE);
                photoWithTextHolder.imageViewR21.setVisibility(View.GONE);
                photoWithTextHolder.imageViewR22.setVisibility(View.GONE);
            } else if (imageDetails.size() == 2) {
                photoWithTextHolder.imageViewR11.setVisibility(View.VISIBLE);
                photoWithTextHolder.imageViewR12.setVisibility(View.VISIBLE);
                measureGridSize(photoWithTextHolder.imageViewR11, gridSize / 2, singleSize, imageDetails.get(0).getImg_url());
                measureGridSize(photoWithTextHolder.imageViewR12, gridSize / 2, singleSize, imageDetails.get(1).getImg_url());
                photoWithTextHolder.imageViewR21.setVisibility(View.GONE);
                photoWithTextHolder.imageViewR22.setVisibility(View.GONE);
            } else if (imageDetails.size() == 3) {
                photoWithTextHolder.imageViewR11.setVisibility(View.VISIBLE);
                photoWithTextHolder.imageViewR12.setVisibility(View.VISIBLE);
                photoWithTextHolder.imageViewR22.setVisibility(View.VISIBLE);
                measureGridSize(photoWithTextHolder.imageViewR11, gridSize / 2, singleSize, imageDetails.get(0).getImg_url());
                measureGridSize(photoWithTextHolder.imageViewR12, gridSize / 2, imageDetails.get(1).getImg_url());
                measureGridSize(photoWithTextHolder.imageViewR22, gridSize / 2, imageDetails.get(2).getImg_url());
                photoWithTextHolder.imageViewR21.setVisibility(View.GONE);
            } else {
                photoWithTextHolder.imageViewR11.setVisibility(View.VISIBLE);
                photoWithTextHolder.imageViewR12.setVisibility(View.VISIBLE);
                photoWithTextHolder.imageViewR21.setVisibility(View.VISIBLE);
                photoWithTextHolder.imageViewR22.setVisibility(View.VISIBLE);
                measureGridSize(photoWithTextHolder.imageViewR11, gridSize / 2, imageDetails.get(0).getImg_url());
                measureGridSize(photoWithTextHolder.imageViewR12, gridSize / 2, imageDetails.get(1).getImg_url());
                measureGridSize(photoWithTextHolder.imageViewR21, gridSize / 2, imageDetails.get(2).getImg_url());
                measureGridSize(photoWithTextHolder.imageViewR22, gridSize / 2, imageDetails.get(3).getImg_url());
                photoWithTextHolder.imgCountView.setVisibility(View.VISIBLE);
                photoWithTextHolder.imgCountView.setText(String.format(context.getString(R.string.total_count_notice), imageDetails.size()));
            }
        }
    }

    @Override
    public void onRefreshHeaderNotifyHolder(ESpaceMsg item, HeaderHolder holder, int position) {
        // Without user info the signature is hidden and the name view keeps whatever text it had.
        if (item.getUserInfo() != null) {
            holder.signatureView.setVisibility(View.VISIBLE);
            holder.signatureView.setText(item.getUserInfo().getUser_sign());
            holder.nameView.setText(item.getUserInfo().getUserNickname());
        }else {
            holder.signatureView.setVisibility(View.GONE);
        }
    }

    /**
     * Square case, with width and height both set to the given size.
     */
    private void measureGridSize(ImageView imageView, int gridSize, String url) {
        measureGridSize(imageView, gridSize, gridSize, url);
    }

    private void measureGridSize(ImageView imageView, int width, int height, String url) {
        FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        // Layout params are replaced only when a side differs, which avoids a relayout when a
        // recycled view already has the right size.
        if (imageLayoutParams.width != width || imageLayoutParams.height != height) {
            imageLayoutParams.width = width;
            imageLayoutParams.height = height;
            imageView.setLayoutParams(imageLayoutParams);
        }
        // Image URLs are joined to RestManager.BASE_URL, so img_url is expected to be a path
        // relative to the server.
        Glide.with(context).load(RestManager.BASE_URL + url).into(imageView);
    }

    /**
     * Maps view types to layouts: 0 header, 1 photo post, 2 text-and-link post, 3 loading row, 4
     * SelfCamHolder and 5 TenHolder. Any other type leaves the holder null.
     */
    @Override
    public SpaceItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SpaceItemHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.space_header_item_layout, parent, false));
                break;
            case 3:
                holder = new LoadingHolder(LayoutInflater.from(context).inflate(R.layout.space_loading_item_layout, parent, false));
                break;
            case 1:
                holder = new ItemPhotoWithTextHolder(LayoutInflater.from(context).inflate(R.layout.personal_photo_text_item_layout, parent, false));
                break;
            case 2:
                holder = new ItemTextWithLinkHolder(LayoutInflater.from(context).inflate(R.layout.personal_text_link_item_layout, parent, false));
                break;
            case 4:
                holder = new SelfCamHolder(LayoutInflater.from(context).inflate(R.layout.personal_self_cam_item_layout, parent, false));
                break;
            case 5:
                holder = new TenHolder(LayoutInflater.from(context).inflate(R.layout.load_ten_item_layout, parent, false));
                break;
        }
        return holder;
    }

}
