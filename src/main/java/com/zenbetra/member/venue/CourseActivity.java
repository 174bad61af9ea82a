/*
 * Full-screen course list for one venue. It hosts the CourseFragment declared in its layout and
 * hands it the course list and venue received as the "list" and "venue" intent extras. On every
 * resume it calls the fragment's hideMore, so the "more" bar that opened this screen stays hidden
 * here. The top-left button closes the activity.
 */
package com.zenbetra.member.venue;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.member.R;
import com.zenbetra.member.msg.Course;
import com.zenbetra.member.msg.VenueDTO;
import com.fenveto.util.MyLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CourseActivity extends FragmentActivity implements
		View.OnClickListener  {
	
	private ImageView mLeftBtn;
	private TextView mTitle;
	private Context mContext;
	private MyLogger mLog;
	private Dialog mProgressDialog;
	private boolean isRunning = false;
	private boolean isPaused = false;
	
	private Fragment mFragment;

	private static final int MSG_DLG_SHOW = 101;
	
	/**
	 * Shows mProgressDialog on MSG_DLG_SHOW only if it exists, is not showing and the window has
	 * focus.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_DLG_SHOW:
				if (!isPaused && mProgressDialog != null
						&& !mProgressDialog.isShowing() && hasWindowFocus()) {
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
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		
		mContext =this;
		mLog = MyLogger.getLogger(getLocalClassName());
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.course);
		
		mLeftBtn.setOnClickListener(this);
		
		// The fragment comes from the layout, so it already exists after setContentView; the
		// instanceof check skips the hand-over if it is absent or of another type.
		mFragment = getSupportFragmentManager().findFragmentById(
				R.id.fragment);
		// The fragment's "more" hands over its list and venue.
		if(mFragment instanceof CourseFragment){
			((CourseFragment)mFragment).setList((List<Course>) getIntent().getSerializableExtra("list"),
					(VenueDTO) getIntent().getSerializableExtra("venue"));
		}
	}
	
	@Override
	protected void onResume() {
		// Runs before super.onResume on every resume; hideMore sets a flag, so later adapter
		// refreshes keep the bar hidden too.
		initFragment();	
		
		MobclickAgent.onPageStart(this.getLocalClassName()); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(this.getLocalClassName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		}
	}
	
	/**
	 * Without a CourseFragment in the layout this does nothing.
	 */
	private void initFragment(){
		if(mFragment instanceof CourseFragment){
			((CourseFragment)mFragment).hideMore();
		}
	}


}
