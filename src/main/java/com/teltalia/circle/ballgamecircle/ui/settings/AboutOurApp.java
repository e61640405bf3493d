/*
 * About screen. It has a back button and a line made of the app name, " V" and the installed
 * versionName from HelperUtility.getVersion, so the text follows the build.
 */
package com.teltalia.circle.ballgamecircle.ui.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;

/**
 * @Desc: 关于我们
 */
public class AboutOurApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_our_app);
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.version_view)).setText(getString(R.string.app_name) + " V" + HelperUtility.getVersion(this));
    }
}
