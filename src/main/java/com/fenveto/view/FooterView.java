/*
 * Provides a five-item bottom navigation bar that inflates its own layout and turns a tap into
 * starting one of five activities through the activity given to setActivity. A tap on an item
 * other than the current one records its index, launches that screen, then calls setCurrentTab to
 * recolour and mark the items. A tap on the current item does nothing. setActivity must be called
 * before any tap or setCurrentTab call, because both use mActivity.
 */
package com.fenveto.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbetra.member.MainActivity;
import com.zenbetra.member.R;
import com.zenbetra.member.mall.MallActivity;
import com.zenbetra.member.my.MyActivity;
import com.zenbetra.member.plus.PlusActivity;
import com.zenbetra.member.venue.VenueActivity;

public class FooterView extends RelativeLayout implements View.OnClickListener {
	private Activity mActivity;
	private TextView mItem1;
	private TextView mItem2;
	private ImageView mItem3;
	private TextView mItem4;
	private TextView mItem5;

	private OnItemSelectedListener mListener;
	/**
	 * Index 0 to 4 of the selected item, matching bottom_item1 to bottom_item5; -1 means none yet,
	 * so the first tap on any item navigates.
	 */
	private int mSelectedTab = -1;

	public FooterView(Context context) {
		super(context);

		// Inflated without a parent, so the layout root's own layout params are dropped and
		// replaced by the full-width, content-height params below.
		View view = LayoutInflater.from(context).inflate(R.layout.bottom, null);
		RelativeLayout.LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(view, params);

		// Must come after addView: init finds the items with findViewById on this view, which sees
		// them only once the inflated layout is a child.
		init(context);
	}

	public FooterView(Context context, AttributeSet attrs) {
		super(context, attrs);

		View view = LayoutInflater.from(context).inflate(R.layout.bottom, null);
		RelativeLayout.LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(view, params);
		init(context);
	}

	/**
	 * 底部选择事件
	 */
	public static interface OnItemSelectedListener {
		public void OnItemSelected(int position);
	}

	public OnItemSelectedListener getListener() {
		return mListener;
	}

	public void setListener(OnItemSelectedListener listener) {
		this.mListener = listener;
	}

	/**
	 * 必须传入此Activity对象
	 * @param activity
	 */
	public void setActivity(Activity activity) {
		this.mActivity = activity;
	}

	private void init(Context context) {
		mItem1 = (TextView) findViewById(R.id.bottom_item1);
		mItem2 = (TextView) findViewById(R.id.bottom_item2);
		mItem3 = (ImageView) findViewById(R.id.bottom_item3);
		mItem4 = (TextView) findViewById(R.id.bottom_item4);
		mItem5 = (TextView) findViewById(R.id.bottom_item5);

		mItem1.setOnClickListener(this);
		mItem2.setOnClickListener(this);
		mItem3.setOnClickListener(this);
		mItem4.setOnClickListener(this);
		mItem5.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bottom_item1:
				if (mSelectedTab != 0) {
					mSelectedTab = 0;
					Intent mainIntent = new Intent(mActivity,MainActivity.class);
					// CLEAR_TOP brings an existing MainActivity in the task forward and finishes
					// the activities above it, instead of stacking another copy.
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mActivity.startActivity(mainIntent);
					mActivity.overridePendingTransition(R.anim.nofade, R.anim.nofade);
				} else {
					// Re-tapping the selected item returns before setCurrentTab, so nothing is
					// relaunched or redrawn.
					return;
				}
				break;
			case R.id.bottom_item2:
				if (mSelectedTab != 1) {
					mSelectedTab = 1;
					Intent venueIntent = new Intent(mActivity, VenueActivity.class);
					venueIntent.putExtra("flag", 1);
					mActivity.startActivity(venueIntent);
					mActivity.overridePendingTransition(R.anim.nofade, R.anim.nofade);
				} else {
					return;
				}
				break;
			case R.id.bottom_item3:
				if (mSelectedTab != 2) {
					mSelectedTab = 2;
					Intent plusIntent = new Intent(mActivity, PlusActivity.class);
					mActivity.startActivity(plusIntent);
					mActivity.overridePendingTransition(R.anim.nofade, R.anim.nofade);
				} else {
					return;
				}
				break;
			case R.id.bottom_item4:
				if (mSelectedTab != 3) {
					mSelectedTab = 3;
					Intent mallIntent = new Intent(mActivity, MallActivity.class);
					mActivity.startActivity(mallIntent);
					mActivity.overridePendingTransition(R.anim.nofade, R.anim.nofade);
				} else {
					return;
				}
				break;
			case R.id.bottom_item5:
				if (mSelectedTab != 4) {
					mSelectedTab = 4;
					Intent myIntent = new Intent(mActivity, MyActivity.class);
					mActivity.startActivity(myIntent);
					mActivity.overridePendingTransition(R.anim.nofade, R.anim.nofade);
				} else {
					return;
				}
				break;
			// An unknown id leaves mSelectedTab unchanged, and setCurrentTab below just reapplies
			// the current highlight.
			default:
				break;
		}
		setCurrentTab(mSelectedTab);
	}

	public int getCurrentTab() {
		return mSelectedTab;
	}

	/**
	 * Also callable directly to mark a tab without navigating. Example: setCurrentTab(3) greys
	 * items 1, 2 and 5, colours item 4 blue and marks only item 4 selected.
	 */
	public void setCurrentTab(int currentIndex) {
		mSelectedTab = currentIndex;
		int colorGray = mActivity.getResources().getColor(R.color.font_color_999);
		int colorBlue = mActivity.getResources().getColor(R.color.font_color_blue);

		// Item 3 is an image with no text colour, so only four items are greyed; an index outside
		// 0 to 4 leaves all four grey and every selected flag as it was.
		mItem1.setTextColor(colorGray);
		mItem2.setTextColor(colorGray);
		mItem4.setTextColor(colorGray);
		mItem5.setTextColor(colorGray);
		switch (mSelectedTab) {
			case 0:
				mItem1.setTextColor(colorBlue);
				mItem1.setSelected(true);
				mItem2.setSelected(false);
				mItem3.setSelected(false);
				mItem4.setSelected(false);
				mItem5.setSelected(false);
				break;
			case 1:
				mItem2.setTextColor(colorBlue);
				mItem2.setSelected(true);
				mItem1.setSelected(false);
				mItem3.setSelected(false);
				mItem4.setSelected(false);
				mItem5.setSelected(false);
				break;
			case 2:
				mItem3.setSelected(true);
				mItem1.setSelected(false);
				mItem2.setSelected(false);
				mItem4.setSelected(false);
				mItem5.setSelected(false);
				break;
			case 3:
				mItem4.setTextColor(colorBlue);
				mItem4.setSelected(true);
				mItem1.setSelected(false);
				mItem2.setSelected(false);
				mItem3.setSelected(false);
				mItem5.setSelected(false);
				break;
			case 4:
				mItem5.setTextColor(colorBlue);
				mItem5.setSelected(true);
				mItem1.setSelected(false);
				mItem2.setSelected(false);
				mItem3.setSelected(false);
				mItem4.setSelected(false);
				break;
			default:
				break;
		}
	}
}
