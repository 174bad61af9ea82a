/*
 * Shows a one-week calendar strip above an hourly timetable for booking a coach, with a marker for
 * the current time and a column of reservation slots. onCreate records today's date, moves mCal
 * back to the Sunday that starts the week and builds the hour rows. A horizontal fling moves mCal
 * by seven days and refreshes the strip. Tapping a day stores it in the mSel fields; the week
 * adapter highlights that day, and the slot click handlers read it when they start
 * CoachReserveOkActivity. onResume rebuilds the time marker and the slots each time, so the marker
 * follows the clock.
 */
package com.zenbetra.member.venue;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetra.member.R;
import com.fenveto.util.DeviceUtil;
import com.fenveto.util.LunarCalendar;
import com.fenveto.util.MyLogger;
import com.fenveto.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Date;

//教练预约
public class CoachReserveActivity extends FragmentActivity implements GestureDetector.OnGestureListener, View.OnClickListener, AdapterView.OnItemClickListener {
	private static final int MSG_DLG_SHOW = 101;
	private static final double SENSITIVITY = 0.4;//敏感度  
	/**
	 * Indexed by grid position, so position 0 must be Sunday, which matches the Sunday that mCal
	 * is moved to in onCreate.
	 */
	private String[] WEEKS = {"日", "一", "二", "三", "四", "五", "六"};
	/**
	 * Eighteen hourly labels, each one fixed-height row. initCurTime and initBuys compute offsets
	 * as index times row height, so both assume the first entry is 06:00.
	 */
	private String[] TIMES = { "06:00", "07:00", "08:00", "09:00",
							"10:00", "11:00", "12:00", "13:00",
							"14:00", "15:00", "16:00", "17:00",
							"18:00", "19:00", "20:00", "21:00",
							"22:00", "23:00", };
	
	private LunarCalendar mLunarCal = new LunarCalendar();
	/**
	 * After onCreate this holds the Sunday of the week shown. onFling moves it by whole weeks, and
	 * the adapter and onItemClick count days from it.
	 */
	private Calendar mCal = Calendar.getInstance();//获得本地时间
	
	private Context mContext;
	private Dialog mProgressDialog;
	private MyLogger mLog;
	private DisplayMetrics dm;
	private GestureDetector gestureDetector = null;
	
	private boolean isRunning = false;
	private boolean isPaused = false;
	
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_DLG_SHOW:
				if (!isPaused && mProgressDialog != null
						&& !mProgressDialog.isShowing()
						&& hasWindowFocus()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.show();
						}
					});
				}
				break;
			default:
				break;
			}
		}
	};
	
	private ImageView mLeftBtn;
	private TextView mTitle;
	private GridView mWeekGridView;
	private WeekGridAdapter mWeekGridAdapter;
	/**
	 * Today's date, fixed in onCreate; the month is zero-based as in Calendar.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * These stay 0 until a day is tapped, and initBuys treats mSelYear == 0 as no selection.
	 */
	private int mSelYear;
	private int mSelMonth;
	private int mSelDay;
	private LinearLayout mTimesLay, mCurTimeLay;
	private FrameLayout mBuysLay;
	
	/**
	 * mTimeHeight is the measured height of an hour label, set by initTimes and used by initBuys
	 * to line slots up with the label text.
	 */
	private int mCurHour, mCurMinute, mTimeHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coachreserve);
		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());
		mLeftBtn = (ImageView)findViewById(R.id.top_btn_left);
		mTitle = (TextView)findViewById(R.id.top_title);
		
		mLeftBtn.setOnClickListener(this);
		mCal.setTime(new Date());
		mYear = mCal.get(Calendar.YEAR);
		mMonth = mCal.get(Calendar.MONTH);
		mDay = mCal.get(Calendar.DAY_OF_MONTH);
		mCal.setFirstDayOfWeek(Calendar.SUNDAY);
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so this is the number of days back to Sunday;
		// on a Wednesday it is 3.
		int dayOfWeek = mCal.get(Calendar.DAY_OF_WEEK) - 1;
		mCal.add(Calendar.DAY_OF_MONTH, -dayOfWeek);
		// The title shows the month of that Sunday, so a week that crosses a month end is titled
		// with the earlier month.
		mTitle.setText("" + mCal.get(Calendar.YEAR) + "年" + (mCal.get(Calendar.MONTH)+1) + "月");
		
		dm = DeviceUtil.getDisplayMetrics(mContext);
		gestureDetector = new GestureDetector(this,this);
		
		mWeekGridView = (GridView)this.findViewById(R.id.gridview);  
	    mWeekGridAdapter = new WeekGridAdapter();
	    mWeekGridView.setAdapter(mWeekGridAdapter);
	    mWeekGridView.setOnItemClickListener(this);
	    mTimesLay = (LinearLayout)this.findViewById(R.id.lay);  
	    mCurTimeLay = (LinearLayout)this.findViewById(R.id.lay1);  
	    mBuysLay = (FrameLayout)this.findViewById(R.id.lay2);  
	    View scroll = this.findViewById(R.id.scroll);  
	    // Must run before onResume, because initBuys reads the label height measured here.
	    initTimes();
	    // If the detector throws, handled stays true and the event is consumed.
	    scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = true;  
				try {
					try {
						handled = gestureDetector.onTouchEvent(event);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Throwable t) {
				}  
				// When this is false, the scroll view still gets the event for its own handling.
				return handled;
			}
		});
	}
	
	private void initTimes() {
		// 50dp per row; initCurTime and initBuys use the same value so their offsets line up with
		// these rows.
		int rowHeight = Util.dip2px(mContext, 50);
		for (int i = 0; i < TIMES.length; ++i) {
			String time = TIMES[i];
			View view = LayoutInflater.from(mContext).inflate(R.layout.reserve_timeitem, null);
			TextView timeTv = (TextView)view.findViewById(R.id.time);
			timeTv.setText(time);
			LinearLayout.LayoutParams params;
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight);
			mTimesLay.addView(view, params);
			// Only the first label is measured, with unconstrained specs, since every row uses the
			// same layout.
			if (0 == i) {
				int vw = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);   
				int vh = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				timeTv.measure(vw, vh);
				mTimeHeight = timeTv.getMeasuredHeight();
			}
		}
		
	}
	
	private void initCurTime() {
		// Cleared first because onResume calls this on every return, and markers would otherwise
		// stack up.
		mCurTimeLay.removeAllViews();
		int rowHeight = Util.dip2px(mContext, 50);
		String ctime = "";
		// Builds a zero-padded HH:mm string, so hour 9 and minute 5 give "09:05".
		if (mCurHour < 10) {
			ctime += "0" + mCurHour;
		} else {
			ctime = "" + mCurHour;
		}
		ctime += ":";
		if (mCurMinute < 10) {
			ctime += "0" + mCurMinute;
		} else {
			ctime += mCurMinute;
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.reserve_curtime, null);
		TextView timeTv = (TextView)view.findViewById(R.id.cur_time);
		timeTv.setText(ctime);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Offsets from the 06:00 row plus the fraction of the hour. For example, at 14:30 this is
		// 8*rowHeight + rowHeight/2. Hours before 6 give a negative margin.
		params.topMargin = (mCurHour - 6) * rowHeight + (int)(rowHeight * (mCurMinute / 60.0f));
        view.setLayoutParams(params);
		mCurTimeLay.addView(view);
		
	}
	
	private void initBuys() {
		// Cleared for the same reason as the marker, because onResume rebuilds the slots each
		// time.
		mBuysLay.removeAllViews();
		int rowHeight = Util.dip2px(mContext, 50);
		int slotHeight = Util.dip2px(mContext, 30);
		int labelOffset = Util.dip2px(mContext, 8);
		// Keeps the 8dp fallback when measuring gave no height.
		if (0 != mTimeHeight) {
			labelOffset = mTimeHeight / 2;
		}
		for (int i = 0; i < 7; ++i) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.reserve_buyitem, null);
			TextView buyTv = (TextView)view.findViewById(R.id.buy);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, slotHeight);
			// One slot every second row, centred in its row and shifted by half a label height. In
			// dp, with rowHeight=50 and slotHeight=30, i=1 gives 100 + 10 + labelOffset.
			params.topMargin = i * 2 * rowHeight + (rowHeight - slotHeight) / 2 + labelOffset;
			// Odd slots are bookable and open CoachReserveOkActivity with the coach, the venue, the
			// chosen day (today until one is tapped) and the slot's time. Even slots are shown as
			// already reserved.
			final String time = TIMES[2 * i];
			if (i % 2 == 1) {
				buyTv.setText(R.string.reservek);
				buyTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				buyTv.setBackgroundResource(R.drawable.round_yellow_bg);
				buyTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, CoachReserveOkActivity.class);
						// The selection is read at click time, not when the slot was built, so a
						// day tapped after onResume still applies.
						boolean sel = mSelYear != 0;
						// The month is zero-based, hence the +1; the text is year 年 month 月 day 日,
						// a space, then the slot time.
						intent.putExtra("time", (sel ? mSelYear : mYear) + "年" + ((sel ? mSelMonth : mMonth) + 1) + "月"
								+ (sel ? mSelDay : mDay) + "日 " + time);
						intent.putExtra("vo", getIntent().getSerializableExtra("vo"));
						intent.putExtra("venue", getIntent().getSerializableExtra("venue"));
						mContext.startActivity(intent);
					}
				});
			} else {
				buyTv.setText(R.string.reserve_ok);
				buyTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.order_ok, 0);
				buyTv.setBackgroundResource(R.drawable.round_blue_bg);
			}
			view.setLayoutParams(params);
			mBuysLay.addView(view);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Hour and minute are read on every resume, so the marker shows the time at which the
		// screen came back.
		Calendar cal = Calendar.getInstance();//获得日历时间  
		cal.setTime(new Date()); //获得本地时间  
		mCurHour = cal.get(Calendar.HOUR_OF_DAY); //时  
		mCurMinute = cal.get(Calendar.MINUTE);//分  
		initCurTime();
		initBuys();
		// Page and session analytics start here and end in onPause, and the two calls must stay
		// paired.
		MobclickAgent.onPageStart(getLocalClassName()); //页面统计
		MobclickAgent.onResume(this);  //时长统计
		super.onResume();
	}
	
	protected void onPause() {
		MobclickAgent.onPageEnd(getLocalClassName()); //页面统计
		MobclickAgent.onPause(this);  //暂停时间计算
		super.onPause();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override  
	public void onShowPress(MotionEvent e) {  
    }

	@Override  
	public boolean onSingleTapUp(MotionEvent e) {  
		return false;  
	}

	@Override  
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {  
		return false;  
	}  

	@Override  
	public void onLongPress(MotionEvent e) {  
	}  

	@Override  
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {  
		mLog.d("zz onFling");
		// A fling counts when it travels horizontally more than SENSITIVITY of the screen width;
		// at 1080 px that is 432 px. Moving the finger left goes forward a week, moving it right
		// goes back one.
		if ((e1.getX() - e2.getX()) > dm.widthPixels * SENSITIVITY && Math.abs(velocityX) > 0) {
			mCal.add(Calendar.DAY_OF_MONTH, 7);
			mLog.d("zz onFling left");
		} else if ((e1.getX() - e2.getX()) < -(dm.widthPixels * SENSITIVITY) && Math.abs(velocityX) > 0) {
			mCal.add(Calendar.DAY_OF_MONTH, -7);
			mLog.d("zz onFling right");
		}
		// The title and grid refresh even after a fling too short to move the week, and then they
		// show the same week.
		int year = mCal.get(Calendar.YEAR);
		int month = mCal.get(Calendar.MONTH);
		mTitle.setText("" + year + "年" + (month+1) + "月");
		mWeekGridAdapter.notifyDataSetChanged();
		// Returning false means the fling is not reported as consumed to the touch listener.
		return false;
	}
	
	/**
	 * Keeps a cell's views in the cell's tag so a reused cell skips findViewById.
	 */
	public class ViewHolder
	{
		private TextView week; //星期
		private TextView day;
		private TextView lunarDay;//农历
		private View days;
	}
	
	/**
	 * Always seven cells, one per day of the week shown; the item and the id are both just the
	 * position.
	 */
	public class WeekGridAdapter extends BaseAdapter
	{
		
		public WeekGridAdapter()
		{
		}

		@Override
		public int getCount()
		{
			return 7;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (null == convertView)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.week_griditem, null);
				holder.week = (TextView)convertView.findViewById(R.id.week);
				holder.days = convertView.findViewById(R.id.days);
				holder.day = (TextView)convertView.findViewById(R.id.day);
				holder.lunarDay = (TextView)convertView.findViewById(R.id.lunarDay);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			//设置数据
			Calendar cal = Calendar.getInstance();
			// Calendar is lenient, so a day past the month end rolls over. Starting from Sunday
			// the 30th of a 31-day month, position 3 gives day 33, which becomes the 2nd of the
			// next month.
			cal.set(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH) + position);
			String lunarDay = mLunarCal.getLunarDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), false);

			holder.week.setText(WEEKS[position%7]);
			holder.day.setText("" + cal.get(Calendar.DAY_OF_MONTH));
			holder.lunarDay.setText(lunarDay);
			
			// Colours and background are reset first because convertView may be a recycled cell
			// that still shows an earlier highlight.
			holder.days.setBackgroundResource(R.drawable.transparent);
			holder.day.setTextColor(getResources().getColor(R.color.font_color_666));
			holder.lunarDay.setTextColor(getResources().getColor(R.color.font_color_666));
			if (mYear == cal.get(Calendar.YEAR) 
					&& mMonth == cal.get(Calendar.MONTH)
					&& mDay == cal.get(Calendar.DAY_OF_MONTH)) {
				holder.days.setBackgroundResource(R.drawable.cur_day_bg);
			}
			// Checked after today, so when today is also the selected day it shows the selection
			// style.
			if (mSelYear == cal.get(Calendar.YEAR) 
					&& mSelMonth == cal.get(Calendar.MONTH)
					&& mSelDay == cal.get(Calendar.DAY_OF_MONTH)) {
				holder.days.setBackgroundResource(R.drawable.sel_day_bg);
				holder.day.setTextColor(getResources().getColor(R.color.font_color_white));
				holder.lunarDay.setTextColor(getResources().getColor(R.color.font_color_white));
			}
			// Measured once, from the first cell drawn, and kept in activity fields; if either
			// size is 0 it is measured again on the next call.
			if (0 == mDayW || 0 == mDayH) {
				int vw = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);   
				int vh = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				holder.days.measure(vw, vh);
				mDayH = holder.days.getMeasuredHeight();
				mDayW = holder.days.getMeasuredWidth();
			}
			if (mDayW > 0 && mDayH > 0) {  //最大正方形
				// Makes the cell a square on its larger side plus 2 px, so 40×52 becomes 54×54.
				int w = mDayH > mDayW ? mDayH : mDayW;
				w += 2;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
				holder.days.setLayoutParams(params);
			}
			
			return convertView;
		}
		
	}

	/**
	 * Cached size of a day cell in pixels; 0 means it has not been measured yet.
	 */
	private int mDayW = 0;
	private int mDayH = 0;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses the same date arithmetic as getView, so the stored day is exactly the tapped cell's
		// day. The selection is kept across week flips and is highlighted only while its week is
		// shown.
		Calendar cal = Calendar.getInstance();
		cal.set(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH) + position);
		mSelYear = cal.get(Calendar.YEAR);
		mSelMonth = cal.get(Calendar.MONTH);
		mSelDay = cal.get(Calendar.DAY_OF_MONTH);
		mWeekGridAdapter.notifyDataSetChanged();
		
	}


	
}
