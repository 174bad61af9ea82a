/*
 * Combines an EditText with a delete icon in a horizontal row, showing the icon only while the
 * field holds text and clearing the field when it is tapped. Text and focus changes go to an
 * optional MyEditorListener. The other methods forward hint, colour and input type settings to the
 * inner EditText.
 */
package com.fenveto.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbetra.member.R;

public class MyEditText extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private EditText mEditText;
	private ImageView mDel;
	private MyEditorListener mListener;
	/**
	 * Created before the constructor assigns mEditText; it reads that field only from its
	 * callback, which runs after init registers it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String content = mEditText.getText().toString();
			// Empty text hides the icon and any character shows it, so it appears only when there
			// is something to delete.
			if(TextUtils.isEmpty(content)){
				mDel.setVisibility(View.GONE);
			}else{
				mDel.setVisibility(View.VISIBLE);
			}
			if(mListener != null){
				mListener.onTextChanged();
			}
		}
	};

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;
		setOrientation(LinearLayout.HORIZONTAL);

		init();
	}

	public MyEditText(Context context) {
		super(context);

		this.mContext = context;
		setOrientation(LinearLayout.HORIZONTAL);

		init();
	}

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.myedittext, null);
		LinearLayout.LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(view, params);

		mEditText = (EditText) view.findViewById(R.id.edit);
		mDel = (ImageView) view.findViewById(R.id.edit_del);

		// Starts hidden because the watcher only reacts to later changes.
		mDel.setVisibility(View.GONE);
		mDel.setOnClickListener(this);

		mEditText.addTextChangedListener(textWatcher);
		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@SuppressLint("NewApi")
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(mListener != null){
					mListener.onFocusChange(hasFocus);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.edit_del) {
			// Clearing passes through the watcher, so the icon hides again and the listener gets
			// onTextChanged.
			mEditText.setText("");
		}
	}

	public void setHint(int resId) {
		mEditText.setHint(resId);
	}

	public void setHint(String msg) {
		mEditText.setHint(msg);
	}

	public void setHintTextColor(int color) {
		mEditText.setHintTextColor(color);
	}

	public void setTextColor(int color) {
		mEditText.setTextColor(color);
	}

	public static interface MyEditorListener {
		public void onTextChanged();

		public void onFocusChange(boolean hasFocus);
	}

	public void setListener(MyEditorListener listener) {
		this.mListener = listener;
	}
	
	public String getText(){
		return mEditText.getEditableText().toString();
	}
	
	public void setEmail(){
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}
	
	public void setNumber(){
		mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
	}
	
	public void setPhoneNum(){
		mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
	}
	
	/**
	 * Either branch replaces the whole input type, dropping any email, number or phone setting.
	 */
	public void setPwdVisible(boolean isVisible){
		if(!isVisible){
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else{
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}
	
	public void togglePwdVisible(){
		int type = mEditText.getInputType();
		// Compares the whole input type, so only the exact masked value becomes visible; any other
		// type becomes masked. Example: after setNumber, one toggle gives a masked text password,
		// a second a visible one.
		if(type != (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD)){
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else{
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}
}
