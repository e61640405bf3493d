/*
 * Builds a bottom-anchored dialog with a Cancel, title and Confirm bar above a 200 dp
 * VerticalWheelView. Builder collects the list, starting index, title and listener, and create
 * assembles the views in code. Confirm dismisses the dialog and passes the wheel's current text to
 * the listener; Cancel only dismisses. Each create call builds a new dialog from the builder's
 * state at that moment.
 */
package com.teltalia.circle.ballgamecircle.widget.dialogpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.widget.VerticalWheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的滚轮选择框：从一组文字中选一个，点“确定”回调选中的文字
 */
public class DataPickerDialog extends Dialog {

    /**
     * Private, so instances come only from Builder.create.
     */
    private DataPickerDialog(Context context) {
        super(context);
    }

    public interface OnDataSelectedListener {
        /**
         * Receives the chosen text, or an empty string if the list was empty.
         */
        void onDataSelected(String itemValue);
    }

    public static class Builder {
        private Context context;
        /**
         * Defaults to empty. setData stores the caller's list, and create copies it into the
         * wheel.
         */
        private List<String> data = new ArrayList<>();
        /**
         * Index selected when the wheel first shows; defaults to 0.
         */
        private int selection;
        private String title;
        private OnDataSelectedListener onDataSelectedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setData(List<String> data) {
            this.data = data;
            return this;
        }

        public Builder setSelection(int selection) {
            this.selection = selection;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOnDataSelectedListener(OnDataSelectedListener listener) {
            this.onDataSelectedListener = listener;
            return this;
        }

        public DataPickerDialog create() {
            final DataPickerDialog dialog = new DataPickerDialog(context);
            float density = context.getResources().getDisplayMetrics().density;
            // 12 dp in pixels, e.g. 36 px at density 3.
            int padding = (int) (12 * density);

            LinearLayout bar = new LinearLayout(context);
            TextView cancelView = barText("取消", padding);
            TextView titleView = barText(title, padding);
            titleView.setGravity(Gravity.CENTER);
            TextView confirmView = barText("确定", padding);
            bar.addView(cancelView);
            // Weight 1 gives the title the remaining width, which pushes Cancel and Confirm to the
            // edges.
            bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            bar.addView(confirmView);

            final VerticalWheelView wheelView = new VerticalWheelView(context, null);
            // A copy, so later changes to the caller's list do not reach the wheel.
            wheelView.setData(new ArrayList<>(data));
            // Must come after setData, which resets the index to 0.
            wheelView.setDefault(selection);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 200 dp split into five rows gives 40 dp per item.
            root.addView(wheelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * density)));

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then calls the listener with the text read at tap time.
                    dialog.dismiss();
                    if (onDataSelectedListener != null) {
                        onDataSelectedListener.onDataSelected(wheelView.getSelectedText());
                    }
                }
            });

            // Must come before setContentView, or the window rejects the feature request.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            // Full width at the bottom of the screen, with height taken from the content.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        /**
         * Shared look for the three bar labels: black text with equal padding on all sides.
         */
        private TextView barText(String text, int padding) {
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(Color.BLACK);
            view.setPadding(padding, padding, padding, padding);
            return view;
        }
    }
}
