/*
 * Backs a report screen list built from ReportReason items: type 1 items show a header, type 2 a
 * footer with a text field and an image gallery, and all others a reason row with a radio button.
 * Reason rows form a single choice tracked in preSelectedItem and read back through
 * getSelectedItem. The footer's views are captured the first time it is built in getView.
 * checkResult, checkResultFromLocal and getExtra use those views, so they must run only after the
 * footer has been shown. The listener receives the add and delete requests.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.ReportReason;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.widget.ExtendedEditText;

import java.util.ArrayList;
import java.util.List;

public class ReportReasonsListAdapter extends BaseAdapter {
    /**
     * The reason currently chosen, or null until a row is tapped; the row click clears the old
     * item's flag before replacing this.
     */
    ReportReason preSelectedItem;
    Context context;
    List<ReportReason> data;
    private ReportReasonsListAdapterLisitioner onReportReasonsListAdapterLisitioner;
    /**
     * Footer views, assigned only when the footer is first inflated in getView and null before
     * that.
     */
    LinearLayout ll_gallery;
    ImageView iv_add_pic;
    /**
     * Thumbnail side and margins in pixels, converted from 65, 9 and 10 dp in the constructor and
     * truncated to int when applied.
     */
    float width_height,margin_top,margin_left;
    ExtendedEditText et_text;
    /**
     * Holds the single footer instance so later getView calls return it as is, keeping the typed
     * text and added thumbnails.
     */
    private View footerView;

    public ReportReasonsListAdapter(
            Context context,
            List<ReportReason> data,
            ReportReasonsListAdapterLisitioner onReportReasonsListAdapterLisitioner) {
        this.context = context;
        this.data = data;
        this.onReportReasonsListAdapterLisitioner = onReportReasonsListAdapterLisitioner;
        width_height = HelperUtility.dp2px(context,65);
        margin_top = HelperUtility.dp2px(context,9);
        margin_left = HelperUtility.dp2px(context,10);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id stays tied to its item only while the list is
        // unchanged.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Feeds the item's own view type code to the list, the same code getView switches on.
        return data.get(position).getViewtype();
    }

    public ReportReason getSelectedItem() {
        return preSelectedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ReportReason item = data.get(position);
        // Headers are inflated anew on every call and never recycled.
        if (item.getViewtype() == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.report_header_layout, parent, false);

        } else if (item.getViewtype() == 2 && footerView != null) {
            // A footer built earlier is handed back unchanged; convertView is ignored for it.
            view = footerView;
        } else if (item.getViewtype() == 2) {
            //footer layout
            view = LayoutInflater.from(context).inflate(R.layout.report_footer_layout, parent, false);
            footerView = view;
            ll_gallery = view.findViewById(R.id.ll_gallery);
            iv_add_pic = view.findViewById(R.id.iv_add_pic);
            et_text = view.findViewById(R.id.et_text);
             // When the field loses focus, its current text is written back into itself, since v
             // is the same field the listener sits on.
             et_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                 @Override
                 public void onFocusChange(View v, boolean hasFocus) {
                     if (!hasFocus) {//失去焦点时保存输入内容
                         ExtendedEditText etxt = (ExtendedEditText)v;
                         et_text.setText(etxt.getText().toString());
                     }
                 }
             });
            // Tapping the add button only asks the listener to show its dialog.
            iv_add_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReportReasonsListAdapterLisitioner.showAddDetailImgsDialog();
                }
            });

        } else {//视图复用优化
            final ViewHolder viewHolder;
            // Only a convertView already carrying a tag is reused; otherwise a new reason row is
            // inflated and tagged with its holder.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.report_reason_item_layout, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            viewHolder.reasonView.setText(item.getReason());
            // The listener is set again on each bind so a recycled row acts on the item now shown
            // in it.
            viewHolder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already checked row does nothing; otherwise the new item is
                    // flagged, the old one unflagged, and notifyDataSetChanged redraws every row
                    // so the previous radio button clears from its item's flag.
                    if(!viewHolder.selectedView.isChecked()){
                        viewHolder.selectedView.setChecked(true);
                        item.setIsSelected(true);
                        if(preSelectedItem!=null){
                            preSelectedItem.setIsSelected(false);
                        }
                        preSelectedItem = item;
                        notifyDataSetChanged();
                    }
                }
            });
            // The radio state always comes from the item's flag, not from whatever the recycled
            // view last showed.
            viewHolder.selectedView.setChecked(item.isSelected());
            view = convertView;
        }
        return view;
    }

    /**
     * Callbacks to the screen: one shows the add-image dialog, delImage reports deletions of
     * images added by checkResult, and delImage2 those added by checkResultFromLocal.
     */
    public static interface ReportReasonsListAdapterLisitioner{
         public void showAddDetailImgsDialog();
         public void delImage(int i);
         public void delImage2(int i);

    }


    class ViewHolder {
        View containerView;
        TextView reasonView;
        RadioButton selectedView;

        ViewHolder(View view) {
            containerView = view;
            reasonView = view.findViewById(R.id.report_reason_view);
            selectedView = view.findViewById(R.id.select_notice_view);
        }
    }

    /**
     * Adds one thumbnail for the given path to the footer gallery, loaded with Glide, then updates
     * the add button.
     */
    public void checkResult(String buffer) {
        final View view_camera = View.inflate(context, R.layout.image_gallery_invitation_item, null);
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams((int) width_height, (int) width_height);
        marginParams.topMargin = (int) margin_top;
        marginParams.leftMargin = (int) margin_left;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(marginParams);
        // Inserting at childCount minus one keeps the gallery's last child at the end; with 3
        // children the new view goes in at index 2, before the third.
        ll_gallery.addView(view_camera, ll_gallery.getChildCount() - 1, params);
        ImageView mImg = (ImageView) view_camera.findViewById(R.id.image_item);
        ImageView iv_delete_image = (ImageView) view_camera.findViewById(R.id.iv_delete_image);
        Glide.with(context).load(buffer).into(mImg);
        // 设置删除点击事件
        iv_delete_image.setOnClickListener(new View.OnClickListener() {
            // On delete, the listener gets the thumbnail's child index, read before the view is
            // removed, so it counts every child in front of it.
            @Override
            public void onClick(View v) {
                // 找到点击的条目
                int index = ll_gallery.indexOfChild(view_camera);
                // 删除
                onReportReasonsListAdapterLisitioner.delImage(index);
                ll_gallery.removeView(view_camera);
                checkAddBtnState();
            }
        });
        checkAddBtnState();
    }

    /**
     * Adds a thumbnail per path in list order, each before the gallery's last child, and checks
     * the add button once at the end; an empty list only rechecks the button.
     */
    public void checkResultFromLocal(ArrayList<String> imgs) {

        for (int i = 0; i <= imgs.size() - 1; i++) {
            final View view = View.inflate(context, R.layout.image_gallery_invitation_item, null);
            ImageView mImg = (ImageView) view.findViewById(R.id.image_item);
            ImageView iv_delete_image = (ImageView) view.findViewById(R.id.iv_delete_image);
            Glide.with(context).load(imgs.get(i)).into(mImg);
            // 设置删除点击事件
            iv_delete_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 找到点击的条目
                    int index = ll_gallery.indexOfChild(view);
                    // 删除
                    onReportReasonsListAdapterLisitioner.delImage2(index);

                    // Same removal as in checkResult, but reported through delImage2.
                    ll_gallery.removeView(view);
                    checkAddBtnState();
                }
            });
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams((int) width_height, (int) width_height);
            marginParams.topMargin = (int) margin_top;
            marginParams.leftMargin = (int) margin_left;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(marginParams);
            ll_gallery.addView(view, ll_gallery.getChildCount() - 1, params);
        }
        checkAddBtnState();
    }

    private void checkAddBtnState() {
        // Counts every child view of the gallery: 9 children plus one added thumbnail gives 10 and
        // hides the add button, and deleting one brings it back.
        if(ll_gallery.getChildCount()>=10){
            iv_add_pic.setVisibility(View.GONE);
        }else {
            iv_add_pic.setVisibility(View.VISIBLE);
        }
    }

    public String getExtra() {
         // Returns the footer text with surrounding whitespace trimmed.
         return et_text.getText().toString().trim();
    }
}
