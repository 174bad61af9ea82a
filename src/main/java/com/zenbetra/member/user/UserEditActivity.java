/*
 * Edits one profile value and hands it back. The caller supplies a title, the current value and a
 * numeric type, and the type chooses the keyboard, the unit label and the maximum length. The
 * confirm button returns the text with the same type as an OK result, and cancel finishes without
 * setting a result.
 */
package com.zenbetra.member.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.member.R;
import com.fenveto.util.MyLogger;
import com.umeng.analytics.MobclickAgent;

public class UserEditActivity extends Activity implements View.OnClickListener{

	private MyLogger mLog;
	private Context mContext;
	private ImageView mLeftBtn;
	private TextView mRightBtn;
	private TextView mTitle;
	private EditText mEdit;
	/**
	 * Field code from the caller: 4, 5 and 6 are numeric with the units 岁, cm and kg; 1 and 3 are
	 * text limited to 10 and 20 characters; any other value keeps the layout's defaults.
	 */
	private int mType;
	private TextView mNum;
	private TextView mUnit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_edit);
		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		
		mTitle = (TextView) findViewById(R.id.top_title);
		
		mRightBtn = (TextView) findViewById(R.id.top_btn_right);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setText(R.string.ok);
		mRightBtn.setVisibility(View.VISIBLE);
		
		mEdit = (EditText) findViewById(R.id.edit);
		mNum = (TextView) findViewById(R.id.num);
		mUnit = (TextView) findViewById(R.id.unit);
		
		String title = getIntent().getStringExtra("title");
		mTitle.setText(title);
		String name = getIntent().getStringExtra("name");
		mEdit.setText(name);
		mType = getIntent().getIntExtra("type", 0);
		// input type, unit and length limit depend on the field being edited
		if (4 == mType) {
			mEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEdit.setSingleLine();
			mUnit.setText("岁");
			// setFilters replaces the whole filter array; a limit of 3 characters allows ages up
			// to 999.
			mEdit.setFilters(new InputFilter[]{  
		            new InputFilter.LengthFilter(3)  
		    });
		}else if (5 == mType) {
			mEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEdit.setSingleLine();
			mUnit.setText("cm");
			// The number input class without the decimal flag gives a digit keyboard, and 6
			// characters allow values up to 999999.
			mEdit.setFilters(new InputFilter[]{  
		            new InputFilter.LengthFilter(6)  
		    });
		}else if (6 == mType) {
			mEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			mEdit.setSingleLine();
			mUnit.setText("kg");
			mEdit.setFilters(new InputFilter[]{  
		            new InputFilter.LengthFilter(6)  
		    });
		}else if (1 == mType) {
			mEdit.setFilters(new InputFilter[]{  
		            new InputFilter.LengthFilter(10)  
		    });
			mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		}else if (3 == mType) {
			mEdit.setFilters(new InputFilter[]{  
		            new InputFilter.LengthFilter(20)  
		    });
			mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}
	
	/**
	 * Umeng page and session tracking, paired with the calls in onPause.
	 */
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(getLocalClassName());
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getLocalClassName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.top_btn_right:
			intent = new Intent(this, UserInfoActivity.class);
			// The text is returned exactly as typed, untrimmed and possibly empty, under "name",
			// with mType echoed under "type" alongside it.
			intent.putExtra("name", mEdit.getEditableText().toString());
			intent.putExtra("type", mType);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}
}
