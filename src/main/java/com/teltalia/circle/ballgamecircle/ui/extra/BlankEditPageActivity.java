/*
 * Shows one text field whose input type, length limit and layout come from boolean intent extras,
 * prefills it from "pre_text", and hands the typed text back as the "result" extra with RESULT_OK
 * when the confirm view is tapped. Each setFilters call replaces the previous one, so the last
 * matching extra wins: "expand" (60) over "zero" (10) over "joinGroup" (15) over "name" (10) over
 * "sign" (20) over the default 30.
 */
package com.teltalia.circle.ballgamecircle.ui.extra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;

public class BlankEditPageActivity extends AppCompatActivity {

	EditText editView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank_edit_page);
		mapLocalViews();

		// Read first because onEditDone relies on it to accept an empty entry.
		zero = getIntent().getBooleanExtra("zero", false);
		if(getIntent().getBooleanExtra("email",false)){
			editView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}else{
			editView.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		// The default limit applies only when neither "name" nor "sign" is set, and later extras
		// can still replace it.
		if(!getIntent().getBooleanExtra("name",false) && !getIntent().getBooleanExtra("sign",false)){
			editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
		}
		if(getIntent().getBooleanExtra("sign",false)){
			editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		}
		if(getIntent().getBooleanExtra("wechat",false)){
			// Replaces the email or plain text type chosen above.
			editView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		if(getIntent().getBooleanExtra("name",false)){
			editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		}
		if(getIntent().getBooleanExtra("joinGroup",false)){
			editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
		}
		if(zero){
			editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		}
		String pretext=getIntent().getStringExtra("pre_text");
		if(!TextUtils.isEmpty(pretext))
		{
			editView.setText(pretext);
			// With "sign", a 19-character prefill puts the cursor at 17 instead of the end.
			if(getIntent().getBooleanExtra("sign",false)){
				//限定字符个数，此处为20
				if(pretext.length()>17)
					editView.setSelection(17);
				else
					editView.setSelection(pretext.length());
			}
			else if(getIntent().getBooleanExtra("name",false)){
				//限定字符个数，此处为10
				if(pretext.length()>10)
					editView.setSelection(10);
				else
					editView.setSelection(pretext.length());
			}
			else{
				//限定字符个数，此处为30
				editView.setSelection(editView.getText().length());
			}
		}

		if (getIntent().getBooleanExtra("expand", false)) {
			// The cast requires the field's parent to be a FrameLayout; a fixed height is tripled.
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) editView.getLayoutParams();
			layoutParams.height = layoutParams.height * 3;
			editView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(60)});
			editView.setLayoutParams(layoutParams);
			editView.setGravity(Gravity.TOP);
			// Replaces any earlier input type, including the email and "wechat" ones.
			editView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			editView.setSingleLine(false);
			editView.setHorizontallyScrolling(false);
		}
	}

	private void mapLocalViews() {
		editView = (EditText) findViewById(R.id.nickname_edit_view);

		findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		findViewById(R.id.menu_confirm_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onEditDone();
			}
		});

	}

	/**
	 * Set from the "zero" extra; lets an empty entry finish the page.
	 */
	boolean zero;
	private void onEditDone() {
		String result = editView.getText().toString();
		// With "zero", an empty entry returns a single space; without it, empty input only
		// refocuses the field and the page stays open.
		if (TextUtils.isEmpty(result) && zero) {
			Intent i = new Intent();
			i.putExtra("result" , " ");
			setResult(RESULT_OK , i);
			finish();
		}else if (TextUtils.isEmpty(result)) {
			editView.requestFocus();
		} else {
			Intent i = new Intent();
			i.putExtra("result", result);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Hides the soft keyboard before the view is torn down.
		HelperUtility.hideSoftIM(this, editView);
		super.onDestroy();
	}

}
