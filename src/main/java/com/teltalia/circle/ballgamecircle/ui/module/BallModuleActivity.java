/*
 * Turns eleven ball-type views into a single-choice selector for the screens that subclass this
 * activity. A subclass sets its layout and then calls mapLocalViews, which finds each view by id
 * and gives all of them one shared click listener. The listener keeps the chosen view in
 * selectedView and moves the selected state to the tapped view. It reports the choice through
 * onBallSelected, or through onNoBallSelected when the chosen view is tapped again.
 */
package com.teltalia.circle.ballgamecircle.ui.module;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.model.BallKind;

/**
 * 球类选择界面的共同抽象类
 */
public abstract class BallModuleActivity extends AppCompatActivity {

    View footballView;
    View basketballView;
    View billiardsView;
    View pinbangView;
    View bowlingView;
    View tennisView;
    View shuttlecockView;
    View golfView;
    View rugbyView;
    View baseballView;
    View otherballView;
    /**
     * Holds the view now marked selected, or null when nothing is chosen; only the click listener
     * changes it.
     */
    View selectedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the superclass setup runs here and no layout is set, so mapLocalViews must wait
        // until the subclass has set a content view.
        super.onCreate(savedInstanceState);
    }


    /**
     * Needs a content view that has all eleven ids; a missing id leaves its field null, and the
     * matching setOnClickListener call then throws a NullPointerException.
     */
    protected void mapLocalViews(){
        baseballView = findViewById(R.id.baseball_view);
        basketballView = findViewById(R.id.basketball_view);
        billiardsView = findViewById(R.id.billiards_view);
        bowlingView = findViewById(R.id.bowling_view);
        footballView = findViewById(R.id.football_view);
        golfView = findViewById(R.id.golf_view);
        pinbangView = findViewById(R.id.pinpang_view);
        rugbyView = findViewById(R.id.rugby_view);
        shuttlecockView = findViewById(R.id.shuttlecock_view);
        tennisView = findViewById(R.id.tennis_view);
        otherballView = findViewById(R.id.other_view);
        baseballView.setOnClickListener(ballSelectListener);
        basketballView.setOnClickListener(ballSelectListener);
        billiardsView.setOnClickListener(ballSelectListener);
        bowlingView.setOnClickListener(ballSelectListener);
        footballView.setOnClickListener(ballSelectListener);
        golfView.setOnClickListener(ballSelectListener);
        pinbangView.setOnClickListener(ballSelectListener);
        rugbyView.setOnClickListener(ballSelectListener);
        shuttlecockView.setOnClickListener(ballSelectListener);
        tennisView.setOnClickListener(ballSelectListener);
        otherballView.setOnClickListener(ballSelectListener);
    }

    View.OnClickListener ballSelectListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The old selection is cleared in both cases. Tapping it again toggles it off and ends
            // with onNoBallSelected, while tapping another view falls through to select the new
            // one.
            if (selectedView != null) {
                selectedView.setSelected(false);
                if (selectedView == v) {
                    selectedView = null;
                    onNoBallSelected();
                    return;
                }
            }
            // Maps the tapped view's id to its BallKind; an id outside these cases gets no
            // callback but is still marked selected below.
            switch (v.getId()) {
                case R.id.football_view:
                    onBallSelected(BallKind.KIND_FOOTBALL);
                    break;
                case R.id.basketball_view:
                    onBallSelected(BallKind.KIND_BASKETball);
                    break;
                case R.id.billiards_view:
                    onBallSelected(BallKind.KIND_BILLIARDS);
                    break;
                case R.id.pinpang_view:
                    onBallSelected(BallKind.KIND_PINPANG);
                    break;
                case R.id.bowling_view:
                    onBallSelected(BallKind.KIND_BOWLING);
                    break;
                case R.id.tennis_view:
                    onBallSelected(BallKind.KIND_TENNIS);
                    break;
                case R.id.shuttlecock_view:
                    onBallSelected(BallKind.KIND_SHUTTLECOCK);
                    break;
                case R.id.golf_view:
                    onBallSelected(BallKind.KIND_GOLF);
                    break;
                case R.id.rugby_view:
                    onBallSelected(BallKind.KIND_RUGBY);
                    break;
                case R.id.baseball_view:
                    onBallSelected(BallKind.KIND_BASEBALL);
                    break;
                case R.id.other_view:
                    onBallSelected(BallKind.KIND_OTHER);
                    break;
            }
            // Runs after onBallSelected, so during that callback selectedView still points to the
            // previous, already unselected view, or is null. For example, with football chosen, a
            // tap on tennis unselects football, calls onBallSelected(KIND_TENNIS), then makes
            // tennis the selected view.
            selectedView = v;
            selectedView.setSelected(true);
        }
    };

    /**
     * 选中某个球类型
     * @param ballKind 选中的球类型
     */
    protected abstract void onBallSelected(BallKind ballKind);

    /**
     * 没有选中任何球，即取消选中
     */
    protected abstract void onNoBallSelected();
}
