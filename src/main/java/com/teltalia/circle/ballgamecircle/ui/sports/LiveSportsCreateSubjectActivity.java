/*
 * Shows a fixed list of subject names in a grid and hands the tapped name back to the calling
 * screen as an activity result. onCreate sets the layout, then initViews looks up the views before
 * initData wires listeners and the adapter, so initData depends on initViews running first. A tap
 * stores the name under the "subject" extra with RESULT_OK and finishes; the back row goes through
 * onBackPressed without setting a result.
 */
package com.teltalia.circle.ballgamecircle.ui.sports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.widget.NoScrollView;

public class LiveSportsCreateSubjectActivity extends Activity {
    /**
     * Grid order follows this array, and both the adapter and the click listener index it by the
     * same position.
     */
    public static String[] subjects={"高尔夫球","保龄球","网球","台球","篮球","足球","羽毛球","乒乓球","橄榄球","棒球","舞蹈","钓鱼","摄影","赛车"};
    private String subject;
    private NoScrollView gv_subject;
    private LinearLayout back_view;
    private TextView snackbar;
    private SubjectAdapter mAdapter;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_sports_create_subject);
        context = this;
        initViews();
        initData();
    }
    private void initViews() {
        back_view = (LinearLayout) findViewById(R.id.back_view);
        gv_subject = (NoScrollView) findViewById(R.id.gv_subject);
        snackbar = (TextView) findViewById(R.id.snackbar);
    }
    private void initData() {
        gv_subject.setFocusable(false);
        gv_subject.setSelector(R.drawable.no_shadow_selector);
        gv_subject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The target class starts nothing here; setResult only returns this intent's
                // extras to the caller.
                Intent i = new Intent(context,LiveSportsCreateActivity.class);
                i.putExtra("subject",subjects[position]);
                setResult(RESULT_OK,i);
                finish();
            }
        });
        back_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mAdapter = new SubjectAdapter();
        gv_subject.setAdapter(mAdapter);
    }


    /**
     * Count and items come straight from subjects, and each id equals its position, so a clicked
     * position maps directly to subjects[position].
     */
    private class SubjectAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return subjects.length;
        }

        @Override
        public Object getItem(int position) {
            return subjects[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the holder kept in the view's tag, so the label view is looked
            // up only when a row is first inflated.
            if (convertView ==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.intitation_item_subject,parent,false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Overwritten on every bind, so the field ends up holding the most recently drawn
            // label.
            subject =subjects[position];
            viewHolder.tv_subject.setText(subject);
            return convertView;
        }

        class ViewHolder{
            View baseView;
            TextView tv_subject;
            ViewHolder(View view){
                baseView =view;
                tv_subject = (TextView) view.findViewById(R.id.tv_subject_item);
            }
        }
    }
}
