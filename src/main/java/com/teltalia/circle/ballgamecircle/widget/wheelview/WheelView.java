/*
 * Draws the adapter's drawables evenly spaced on a circle inside the view, turns them with a drag
 * and, on release, snaps the nearest one to the top slot; a tap on an item is reported with
 * whether it sits at the top. onDraw and onTouchEvent both call updateItemStates, which turns the
 * shared rotation angle into each item's centre and its signed offset from the top slot, and
 * stores the closest index in selectedPosition. A translucent oval behind the top slot goes
 * through the selection transformer with that offset, and item bounds come from the item
 * transformer. Until setAdapter supplies items, nothing is drawn and touches go to View.
 */
package com.teltalia.circle.ballgamecircle.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.teltalia.circle.ballgamecircle.widget.wheelview.adapter.WheelAdapter;
import com.teltalia.circle.ballgamecircle.widget.wheelview.transformer.FadingSelectionTransformer;
import com.teltalia.circle.ballgamecircle.widget.wheelview.transformer.WheelItemTransformer;
import com.teltalia.circle.ballgamecircle.widget.wheelview.transformer.WheelSelectionTransformer;

/**
 * 首页的圆形转盘菜单：item排成一圈，可拖动旋转，最上方的item为选中项，点击item回调其位置
 */
public class WheelView extends View {

    /**
     * Degrees in screen coordinates, where y grows downward, so -90 points straight up.
     */
    private static final float SELECTION_ANGLE = -90;//选中位置在正上方

    private WheelAdapter adapter;
    private OnWheelItemClickListener onWheelItemClickListener;
    /**
     * One state per adapter position, sized only in setAdapter; an empty array makes onDraw and
     * onTouchEvent do nothing.
     */
    private ItemState[] itemStates = new ItemState[0];
    private float rotation;//转盘转过的角度
    private int selectedPosition;
    private Rect itemRect = new Rect();
    /**
     * A fixed state at the top slot that carries the nearest item's offset, so the backdrop oval
     * can react to how far the wheel is from rest.
     */
    private ItemState selectionState = new ItemState();
    private ShapeDrawable selectionDrawable = new ShapeDrawable(new OvalShape());
    private WheelSelectionTransformer selectionTransformer = new FadingSelectionTransformer();
    /**
     * Default bounds: a square of side 2 * itemRadius centred on the item.
     */
    private WheelItemTransformer itemTransformer = new WheelItemTransformer() {
        @Override
        public void transform(ItemState itemState, Rect itemRect) {
            int r = (int) itemRadius();
            itemRect.set(itemState.x - r, itemState.y - r, itemState.x + r, itemState.y + r);
        }
    };

    /**
     * The down point feeds the touch-slop test, and lastTouchAngle lets each move add only the
     * angle turned since the previous event.
     */
    private float downX, downY, lastTouchAngle;
    private boolean moved;
    private int touchSlop;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        selectionDrawable.getPaint().setColor(0x55FFFFFF);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The item count is read only here, so the adapter must already hold its items.
        itemStates = new ItemState[adapter.getCount()];
        for (int i = 0; i < itemStates.length; i++) {
            itemStates[i] = new ItemState();
        }
        invalidate();
    }

    public void setOnWheelItemClickListener(OnWheelItemClickListener listener) {
        onWheelItemClickListener = listener;
    }

    private float itemRadius() {
        // 11% of the shorter side; a 400 x 600 view gives 44 px.
        return Math.min(getWidth(), getHeight()) * 0.11f;
    }

    private float wheelRadius() {
        // Keeps items inside the view: 400 / 2 - 44 = 156, so an item's outer edge just reaches
        // the border.
        return Math.min(getWidth(), getHeight()) / 2f - itemRadius();
    }

    private float itemAngle() {
        // Callers reach this only with at least one item, so the division is never by zero.
        return 360f / itemStates.length;
    }

    /**
     * 按当前转角算出每个item的中心和相对选中位置的偏移（以item间隔为单位）
     */
    private void updateItemStates() {
        float wheelRadius = wheelRadius();
        float minDistance = Float.MAX_VALUE;
        for (int i = 0; i < itemStates.length; i++) {
            // Item i sits i spacings clockwise from the top, shifted by the accumulated rotation.
            float angle = SELECTION_ANGLE + i * itemAngle() + rotation;
            ItemState state = itemStates[i];
            state.x = (int) (getWidth() / 2f + wheelRadius * Math.cos(Math.toRadians(angle)));
            state.y = (int) (getHeight() / 2f + wheelRadius * Math.sin(Math.toRadians(angle)));
            // Java's % keeps the dividend's sign, so adding 540 before the second % brings any
            // difference into [-180, 180): a raw 350 becomes 890 % 360 - 180 = -10.
            float diff = ((angle - SELECTION_ANGLE) % 360 + 540) % 360 - 180;
            // Expressed in item spacings; with 8 items (45 degrees apart) a diff of -10 gives
            // about -0.22, negative meaning left of the top slot.
            state.relativePosition = diff / itemAngle();
            // The strict comparison lets the lower index win a tie.
            if (Math.abs(state.relativePosition) < minDistance) {
                minDistance = Math.abs(state.relativePosition);
                selectedPosition = i;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (itemStates.length == 0) {
            return;
        }
        updateItemStates();
        //选中位置的底色，转离时淡出
        selectionState.x = getWidth() / 2;
        selectionState.y = (int) (getHeight() / 2f - wheelRadius());
        // Zero when an item rests exactly at the top.
        selectionState.relativePosition = itemStates[selectedPosition].relativePosition;
        // itemRect is a shared scratch rectangle, so each transform must come just before the
        // setBounds that reads it.
        itemTransformer.transform(selectionState, itemRect);
        selectionDrawable.setBounds(itemRect);
        selectionTransformer.transform(selectionDrawable, selectionState);
        selectionDrawable.draw(canvas);
        for (int i = 0; i < itemStates.length; i++) {
            // Bounds are reset on every frame, so the adapter may hand back the same drawable each
            // time.
            Drawable drawable = adapter.getDrawable(i);
            itemTransformer.transform(itemStates[i], itemRect);
            drawable.setBounds(itemRect);
            drawable.draw(canvas);
        }
    }

    private float touchAngle(float x, float y) {
        // Gives degrees in (-180, 180] with the same screen convention as the item angles, so a
        // change in touch angle maps straight onto rotation.
        return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemStates.length == 0) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastTouchAngle = touchAngle(x, y);
                moved = false;
                // Keeps a scrolling parent from taking over the gesture once it starts on the
                // wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop, moved stays true until the next down, so small jitter still
                // counts as a tap.
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    float angle = touchAngle(x, y);
                    // Wrapping the change into [-180, 180) avoids a jump at the atan2 seam: going
                    // from 170 to -170 adds 20 degrees, not -340.
                    rotation += ((angle - lastTouchAngle) % 360 + 540) % 360 - 180;
                    lastTouchAngle = angle;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Recomputed here because the last invalidate may not have been drawn yet, which
                // would leave selectedPosition and the offsets stale.
                updateItemStates();
                if (moved) {
                    //松手后把最近的item转到选中位置
                    rotation -= itemStates[selectedPosition].relativePosition * itemAngle();
                    invalidate();
                } else {
                    // Hit-tests with the same rectangles used for drawing; the first item
                    // containing the point wins, and a tap outside every item does nothing.
                    for (int i = 0; i < itemStates.length; i++) {
                        itemTransformer.transform(itemStates[i], itemRect);
                        if (itemRect.contains((int) x, (int) y) && onWheelItemClickListener != null) {
                            onWheelItemClickListener.onWheelItemClick(this, i, i == selectedPosition);
                            break;
                        }
                    }
                }
                break;
        }
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Its fields are private, so code outside WheelView, such as transformers, can read only the
     * offset through the getter.
     */
    public static class ItemState {
        private int x, y;//item中心
        private float relativePosition;

        public float getRelativePosition() {
            return relativePosition;
        }
    }

    public interface OnWheelItemClickListener {
        void onWheelItemClick(WheelView parent, int position, boolean isSelected);
    }
}
