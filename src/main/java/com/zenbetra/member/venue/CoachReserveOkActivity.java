/*
 * Shows the details of a coach booking from the Intent that started it: the formatted time, the
 * coach name from the serialized "vo" extra and the venue name from "venue". The back button
 * closes the screen, and page and session analytics run between onResume and onPause.
 */
package com.zenbetra.member.venue;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.member.R;
import com.zenbetra.member.msg.PersonalTrainer;
import com.zenbetra.member.msg.VenueDTO;
import com.fenveto.util.MyLogger;
import com.umeng.analytics.MobclickAgent;

//教练预约成功
public class CoachReserveOkActivity extends FragmentActivity implements View.OnClickListener {
	private static final int MSG_DLG_SHOW = 101;
	
	private Context mContext;
	private Dialog mProgressDialog;
	private MyLogger mLog;
	private DisplayMetrics dm;
	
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
	private TextView mReserveTime, mReserveFitness, mReserveVenue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coachreserveok);
		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());
		mLeftBtn = (ImageView)findViewById(R.id.top_btn_left);
		mTitle = (TextView)findViewById(R.id.top_title);
		
		mLeftBtn.setOnClickListener(this);
		
		mTitle.setText(R.string.reserve_ok);
		
		mReserveTime = (TextView)findViewById(R.id.reserve_time);
		mReserveFitness = (TextView)findViewById(R.id.reserve_fitness);
		mReserveVenue = (TextView)findViewById(R.id.reserve_venue);
		
		// The casts must match what the sender stored under these keys. Either extra may be
		// absent, and a missing one is shown as an empty name.
		PersonalTrainer coach = (PersonalTrainer) getIntent().getSerializableExtra("vo");
		VenueDTO venue = (VenueDTO) getIntent().getSerializableExtra("venue");
		// The sender has already formatted this, as year, month and day followed by a slot time
		// such as 08:00.
		mReserveTime.setText(getIntent().getStringExtra("time"));
		mReserveFitness.setText(coach != null ? coach.getPtName() : "");
		mReserveVenue.setText(venue != null ? venue.getVenueName() : "");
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
		// Page and session analytics begin here and end in onPause, so the two calls must stay
		// paired for the session timing.
		MobclickAgent.onPageStart(getLocalClassName()); //页面统计
		MobclickAgent.onResume(this);  //时长统计
		super.onResume();
	}
	
	protected void onPause() {
		MobclickAgent.onPageEnd(getLocalClassName()); //页面统计
		MobclickAgent.onPause(this);  //暂停时间计算
		super.onPause();
	}


	
}
