/*
 * Displays a string passed in the launching Intent's "text" extra, after
 * HelperUtility.parseStrEmojis converts it, with a back control that behaves like the system back
 * button.
 */
package com.teltalia.circle.ballgamecircle.ui.circle;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;

public class SimpleTextViewActivity extends AppCompatActivity {
    TextView simpleTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_text_view);
        // This must run before setText, because it assigns simpleTextView; calling setText first
        // would dereference a null field.
        mapLocalViews();
        simpleTextView.setText(HelperUtility.parseStrEmojis(
                this, getIntent().getStringExtra("text")));
    }

    private void mapLocalViews() {
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This routes through the normal back handling.
                onBackPressed();
            }
        });
        simpleTextView = (TextView) findViewById(R.id.simple_text_view);

    }
}
