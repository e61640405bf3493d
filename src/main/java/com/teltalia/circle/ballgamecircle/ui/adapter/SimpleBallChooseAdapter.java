/*
 * Shows a list of ball type strings, each drawn by HelperUtility.inflateBallTypeView beside a
 * check box, and tracks chosen positions in choose. In multi-choice mode, taps toggle boxes, with
 * at most 5 checked at once. In single-choice mode, preChoosedView remembers the checked box so
 * the next choice can uncheck it. Binding also pre-checks rows whose type appears in preSlectType,
 * so setIsMultiChoose and setPreSlectType affect only rows bound after they are called. Every tap
 * and every pre-check reports the row's type to the listener.
 */
package com.teltalia.circle.ballgamecircle.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;

import java.util.ArrayList;
import java.util.List;

public class SimpleBallChooseAdapter extends RecyclerView.Adapter<SimpleBallChooseAdapter.BallItemHolder> {

    Context context;
    List<String> types;
    onItemActionListener actionListener;
    /**
     * Chosen adapter positions; in single-choice mode each choice clears it first.
     */
    private ArrayList<Integer> choose = new ArrayList<>();
    boolean isMultiChoose = false;
    /**
     * Empty means no pre-selection; matching is a substring test, so any type contained in this
     * string counts.
     */
    String preSlectType = "";
    CheckBox preChoosedView;

    public SimpleBallChooseAdapter(Context context, List<String> types, onItemActionListener actionListener) {
        this.context = context;
        this.types = types;
        this.actionListener = actionListener;
    }

    public void setIsMultiChoose(boolean isMultiChoose) {
        this.isMultiChoose = isMultiChoose;
    }

    public void setPreSlectType(String preSlectType) {
        this.preSlectType = preSlectType;
    }

    @Override
    public BallItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BallItemHolder(LayoutInflater.from(context).inflate(R.layout.simple_ball_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final BallItemHolder holder, final int position) {
        final String type = types.get(position);
        HelperUtility.inflateBallTypeView(context, type, holder.ballView, true);
        // Check state is restored from choose, since holders are recycled across positions.
        holder.ballCheckView.setChecked(choose.contains(position));
        // Remembers the bound chosen row's box so a later single-choice tap can uncheck it.
        if (!isMultiChoose && choose.contains(position)) {
            preChoosedView = holder.ballCheckView;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMultiChoose) {
                    //多选
                    if (holder.ballCheckView.isChecked()) {
                        holder.ballCheckView.setChecked(!holder.ballCheckView.isChecked());
                        //已选择
                        if (choose.contains(position)) {
                            // Boxed so the value is removed, not the element at that index.
                            choose.remove(Integer.valueOf(position));
                        }
                    } else {
                        //未选择
                        if (choose.size() < 5) {
                            holder.ballCheckView.setChecked(!holder.ballCheckView.isChecked());
                            choose.add(position);
                        }
                    }
                } else {
                    //单选
                    if (preChoosedView != null) {
                        preChoosedView.setChecked(false);
                    }
                    holder.ballCheckView.setChecked(true);
                    preChoosedView = holder.ballCheckView;
                    choose.clear();
                    choose.add(position);
                }

                if (actionListener != null) {
                    actionListener.onItemChoosed(type);
                }
            }
        });
        // Pre-checks a row whose type occurs in preSlectType, skipped if it is already chosen, so
        // rebinding neither adds it twice nor notifies again.
        if (!TextUtils.isEmpty(preSlectType) && preSlectType.contains(type) && !choose.contains(position)) {
            if (isMultiChoose) {
                //多选
                holder.ballCheckView.setChecked(true);
                choose.add(position);
            } else {
                //单选
                if (preChoosedView != null) {
                    preChoosedView.setChecked(false);
                }
                holder.ballCheckView.setChecked(true);
                preChoosedView = holder.ballCheckView;
                choose.clear();
                choose.add(position);
            }
            if (actionListener != null) {
                actionListener.onItemChoosed(type);
            }
        }
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    class BallItemHolder extends RecyclerView.ViewHolder {

        ImageView ballView;
        CheckBox ballCheckView;

        public BallItemHolder(View itemView) {
            super(itemView);
            ballView = (ImageView) itemView.findViewById(R.id.ball_kind_view);
            ballCheckView = (CheckBox) itemView.findViewById(R.id.ball_check_view);
        }
    }

    public interface onItemActionListener {
        public void onItemChoosed(String type);
    }


}
