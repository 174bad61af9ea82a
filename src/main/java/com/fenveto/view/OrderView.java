/*
 * Inflates the order layout into itself and wires its minus and plus views to one click handler.
 * initValue must be called before use, because the bounds and the value start at zero and the
 * number text stays empty until then. Every change, whether from initValue or from a click, ends
 * in show, which writes the number and disables the button at each reached bound.
 */
package com.fenveto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetra.member.R;

/**
 * A minus / number / plus stepper that keeps its value between min and max and tells its listener
 * of each change made with the buttons.
 */
public class OrderView extends LinearLayout implements View.OnClickListener {
	private View mMinus;
	private View mPlus;
	private TextView mNum;
	private int mMin;
	private int mMax;
	private int mValue;
	private MyListener mListener;

	public interface MyListener {
		void onValueChanged(int num);
	}

	public OrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OrderView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.order, null);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mMinus = view.findViewById(R.id.minus);
		mNum = (TextView) view.findViewById(R.id.num);
		mPlus = view.findViewById(R.id.plus);
		mMinus.setOnClickListener(this);
		mPlus.setOnClickListener(this);
	}

	/** Sets the bounds and the value shown; the listener is not told. */
	public void initValue(int min, int max, int value) {
		// Callers are expected to pass min ≤ value ≤ max; the value is shown exactly as given.
		mMin = min;
		mMax = max;
		mValue = value;
		show();
	}

	public int getValue() {
		return mValue;
	}

	public void setListener(MyListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Any click that is not on minus counts as plus. With max 5 and value 5, plus computes 6,
		// and the method returns with nothing changed.
		int value = mValue + (v == mMinus ? -1 : 1);
		if (value < mMin || value > mMax) {
			return;
		}
		mValue = value;
		show();
		if (mListener != null) {
			// The listener hears only button changes, after the new value is already shown.
			mListener.onValueChanged(mValue);
		}
	}

	private void show() {
		mNum.setText("" + mValue);
		// Disabling a button at its bound normally stops clicks past that bound from arriving; the
		// range check above still guards them.
		mMinus.setEnabled(mValue > mMin);
		mPlus.setEnabled(mValue < mMax);
	}
}
