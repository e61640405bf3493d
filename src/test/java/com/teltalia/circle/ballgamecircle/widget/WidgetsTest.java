/*
 * Drives the custom widgets under Robolectric: LoadMoreRecyclerView, VerticalWheelView, WheelView,
 * DataPickerDialog and MyRatingBar. There is no real layout pass, so add() attaches each view to a
 * FrameLayout and measures and lays it out at an exact pixel size before any touch. touch, drag
 * and tap build MotionEvents and dispatch them straight to the view. Each listener appends to
 * results, and each test asserts the exact sequence recorded.
 */
package com.teltalia.circle.ballgamecircle.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.widget.dialogpicker.DataPickerDialog;
import com.teltalia.circle.ballgamecircle.widget.ratingbar.MyRatingBar;
import com.teltalia.circle.ballgamecircle.widget.wheelview.WheelView;
import com.teltalia.circle.ballgamecircle.widget.wheelview.adapter.WheelArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Activity activity;
    private FrameLayout parent;
    /**
     * JUnit creates a new instance per test, so this list starts empty in every test.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
    }

    private void add(View view, int width, int height) {
        parent.addView(view);
        // EXACTLY specs force the given size. Without measure and layout the view would stay 0×0
        // and ignore every touch coordinate.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state. The event is recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        // A drag sends down, one move at the midpoint, a move at the end and then up. For example,
        // (150,300)→(150,100) passes through (150,200).
        touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(view, MotionEvent.ACTION_MOVE, x2, y2);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Searches depth-first and returns the first TextView whose text equals the given text, or
     * null.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void loadMoreFiresAtEndOnceUntilNotifyMoreFinish() {
        final List<String> rows = new ArrayList<>();
        // Twenty rows of 100px each give 2000px of content in an 800px-high view.
        for (int i = 0; i < 20; i++) rows.add("row" + i);
        LoadMoreRecyclerView recyclerView = new LoadMoreRecyclerView(activity, null);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAutoLoadMoreEnable(true);
        recyclerView.setLoadMoreListener(new LoadMoreRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                results.add("more");
            }
        });
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // A fixed 100px row height makes the scroll offsets below land on exact rows.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(rows.get(position));
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
        add(recyclerView, 480, 800);

        // Scrolling 800px leaves the list 400px short of its 1200px maximum, so the end is not
        // reached and nothing loads.
        recyclerView.scrollBy(0, 800);
        assertEquals(0, results.size());
        // The oversized scroll is clamped at the end and fires one load. Moving back up and down
        // again does not fire another while that load is pending.
        recyclerView.scrollBy(0, 5000);
        assertEquals(1, results.size());
        recyclerView.scrollBy(0, -300);
        recyclerView.scrollBy(0, 300);
        assertEquals(1, results.size());

        for (int i = 20; i < 30; i++) rows.add("row" + i);
        // notifyMoreFinish(true) re-arms loading, so reaching the new end fires a second load.
        // Position 30 lies past the last data row (29), so at the end the recycler lists one item
        // more than rows holds.
        recyclerView.notifyMoreFinish(true);
        recyclerView.scrollBy(0, 5000);
        assertEquals(2, results.size());
        assertEquals(30, ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition());

        // notifyMoreFinish(false) stops further loads, so a later scroll to the end leaves the
        // count at 2.
        recyclerView.notifyMoreFinish(false);
        recyclerView.scrollBy(0, -300);
        recyclerView.scrollBy(0, 5000);
        assertEquals(2, results.size());
    }

    @Test
    public void verticalWheelSelectsTheRowDraggedToTheMiddle() {
        VerticalWheelView wheel = new VerticalWheelView(activity, null);
        add(wheel, 300, 500);
        wheel.setData(new ArrayList<>(Arrays.asList("中国", "上海", "北京", "广东")));
        // The wheel starts on index 1 (上海).
        wheel.setDefault(1);
        wheel.setOnSelectListener(new VerticalWheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                results.add(id + text);
            }

            @Override
            public void selecting(int id, String text) {
            }
        });

        // Dragging up by 200px moves the selection from 上海 to 广东. Only endSelect records anything,
        // so the list shows just the final "3广东".
        drag(wheel, 150, 300, 150, 100);

        assertEquals(Arrays.asList("3广东"), results);
        assertEquals("广东", wheel.getSelectedText());
    }

    @Test
    public void wheelReportsTheItemClickedAndWhetherItIsSelected() {
        WheelView wheel = new WheelView(activity, null);
        add(wheel, 600, 600);
        List<Integer> items = Arrays.asList(0, 1, 2, 3, 4, 5);
        wheel.setAdapter(new WheelArrayAdapter<Integer>(items) {
            @Override
            public Drawable getDrawable(int position) {
                // Each item's drawable is a ColorDrawable built from its integer value.
                return new ColorDrawable(getItem(position));
            }
        });
        wheel.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener() {
            @Override
            public void onWheelItemClick(WheelView parent, int position, boolean isSelected) {
                results.add(position + " " + isSelected);
            }
        });

        // The 600×600 wheel is centred at (300,300), and the taps land 230px above and below the
        // centre. The top tap hits item 0, which is the selected one. The bottom tap hits item 3,
        // which is not selected.
        tap(wheel, 300, 70);
        tap(wheel, 300, 530);
        //顺时针转60度，第5项转到上方成为选中项
        drag(wheel, 590, 300, 450, 560);
        tap(wheel, 300, 70);

        assertEquals(Arrays.asList("0 true", "3 false", "5 true"), results);
    }

    @Test
    public void dataPickerReturnsTheValueChosenOnTheWheel() {
        DataPickerDialog dialog = new DataPickerDialog.Builder(activity)
                .setData(Arrays.asList("自备", "提供装备", "租借"))
                .setSelection(1)
                .setTitle("装备状态")
                .setOnDataSelectedListener(new DataPickerDialog.OnDataSelectedListener() {
                    @Override
                    public void onDataSelected(String itemValue) {
                        results.add(itemValue);
                    }
                }).create();
        dialog.show();
        shadowOf(getMainLooper()).idle();
        View root = dialog.getWindow().getDecorView();
        VerticalWheelView wheel = findWheel(root);
        // The drag below is expressed in fifths of the wheel's height. The assertion makes sure
        // the dialog was laid out before that height is used.
        float rowHeight = wheel.getHeight() / 5f;
        assertTrue(rowHeight > 0);

        // Dragging up by one fifth of the height moves the selection from index 1 (提供装备) to index
        // 2 (租借).
        drag(wheel, 10, 3 * rowHeight, 10, 2 * rowHeight);
        // Pressing 确定 reports the chosen value once and dismisses the dialog.
        findByText(root, "确定").performClick();

        assertEquals(Arrays.asList("租借"), results);
        assertFalse(dialog.isShowing());
    }

    /**
     * Returns the first VerticalWheelView found depth-first, or null.
     */
    private static VerticalWheelView findWheel(View view) {
        if (view instanceof VerticalWheelView) {
            return (VerticalWheelView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VerticalWheelView found = findWheel(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void ratingBarReportsTheStarsSet() {
        MyRatingBar ratingBar = new MyRatingBar(activity, null);
        ratingBar.setOnRatingListener(new MyRatingBar.OnRatingListener() {
            @Override
            public void onRating(Object bindObject, int RatingScore) {
                results.add(String.valueOf(RatingScore));
            }
        });

        // Clicking child 3 reports 4 and then child 1 reports 2. The score is the child index plus
        // one, and a lower rating replaces a higher one.
        ratingBar.getChildAt(3).performClick();
        ratingBar.getChildAt(1).performClick();

        assertEquals(Arrays.asList("4", "2"), results);
    }
}
