/*
 * Edits a single piece of text for a comment form and hands it back to the screen that started it.
 * The caller supplies the starting text, a hint label and a maximum length (50 when no length is
 * given) as intent extras. While the user types, a counter shows how many characters remain and a
 * prompt stays visible only while the field is empty. Confirm returns the trimmed text with
 * RESULT_OK; the back control only calls onBackPressed and sets no result.
 */
package com.teltalia.circle.ballgamecircle.ui.bpcomment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.widget.ExtendedEditText;

public class BPCommentAddTextActivity extends Activity implements View.OnClickListener {

    private LinearLayout back_view;
    private Button tv_confirm;

    String text;
    String hint;
    private TextView tv_prompt;
    int text_length;
    private ExtendedEditText et_text;
    private TextView tv_rest_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpcomment_add_text);
        text = getIntent().getStringExtra("text");
        hint = getIntent().getStringExtra("hint");
        text_length = getIntent().getIntExtra("text_length", 50);
        // initData must run before the starting text is set below, so that text passes through the
        // length filter and triggers the watcher, which updates the counter and hides the prompt.
        initViews();
        initData();
        if (!TextUtils.isEmpty(text)) {
            et_text.setText(text);
            // Places the cursor after the last character of the starting text.
            et_text.setSelection(et_text.getText().length());
        }
    }

    private void initViews() {
        back_view = (LinearLayout) findViewById(R.id.back_view);
        tv_confirm = (Button) findViewById(R.id.tv_confirm);
        et_text = (ExtendedEditText) findViewById(R.id.et_text);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
        tv_rest_text = (TextView) findViewById(R.id.tv_rest_text);

        back_view.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    private void initData() {
        // Before any text is entered, the counter shows the full limit.
        tv_rest_text.setText("还可输入" + text_length + "个字");
        // The length filter stops input beyond text_length characters, so the counter reaches zero
        // exactly at the limit and never goes below it.
        et_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(text_length)});
        tv_prompt.setText("请输入" + hint);

        et_text.clearTextChangedListeners();
        et_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence content, int start, int before, int count) {
                // For example, with a limit of 50 and 12 characters typed, the counter shows 38
                // remaining in grey. At 50 characters it turns red and shows 0.
                if (content.length() < text_length) {
                    tv_rest_text.setTextColor(getResources().getColor(R.color.grey_text));
                    tv_rest_text.setText("还可输入" + (text_length - content.length()) + "个字");
                } else {
                    tv_rest_text.setTextColor(getResources().getColor(R.color.red_color));
                    tv_rest_text.setText("还可输入0个字");
                }

                // The prompt acts as a placeholder, shown only while the field is empty.
                if (content.length() == 0) {
                    tv_prompt.setVisibility(View.VISIBLE);
                } else {
                    tv_prompt.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.tv_confirm:
                confirm();
                break;
        }
    }

    private void confirm() {
        Intent i = new Intent();
        // Trimming removes leading and trailing spaces, so input made only of spaces comes back as
        // an empty string.
        i.putExtra("text", et_text.getText().toString().trim());
        setResult(RESULT_OK, i);
        finish();
    }
}
