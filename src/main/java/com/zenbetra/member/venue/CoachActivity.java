/*
 * Full-screen list of a venue's personal trainers, opened from the "more" row of a CoachFragment.
 * onCreate passes the trainer list and venue from the "list" and "venue" extras to the
 * CoachFragment in its layout. Every onResume then tells that fragment to hide its own "more" row.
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
import com.zenbetra.member.msg.PersonalTrainer;
import com.zenbetra.member.msg.VenueDTO;
import com.fenveto.util.MyLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CoachActivity extends FragmentActivity implements View.OnClickListener {

	private Context mContext;

	private ImageView mLeftBtn;
	private TextView mTitle;

	private MyLogger mLog;
	private Dialog mProgressDialog;

	private boolean isRunning = false;
	private boolean isPaused = false;
	private static final int MSG_DLG_SHOW = 101;

	/**
	 * Fragment declared in the layout as R.id.fragment; the casts are guarded by instanceof, so
	 * any other fragment type gets neither the data nor hideMore.
	 */
	private Fragment mFragment;

	/**
	 * Shows the progress dialog on MSG_DLG_SHOW only while not paused, with a dialog present but
	 * hidden and the window focused.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_DLG_SHOW:
				if (isPaused)
					break;
				if (null != mProgressDialog && !mProgressDialog.isShowing()) {
					if (hasWindowFocus()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.show();
							}
						});
					}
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
		setContentView(R.layout.activity_coach);

		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());

		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.coach);

		mLeftBtn.setOnClickListener(this);

		mFragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
		// The fragment's "more" hands over its list and venue.
		if (mFragment instanceof CoachFragment) {
			((CoachFragment) mFragment).setList((List<PersonalTrainer>) getIntent().getSerializableExtra("list"),
					(VenueDTO) getIntent().getSerializableExtra("venue"));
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

	/**
	 * The hosted CoachFragment is told to hide its "more" row, which would open this same screen.
	 */
	private void initFragment() {
		if (mFragment instanceof CoachFragment) {
			((CoachFragment) mFragment).hideMore();
		}
	}

	@Override
	protected void onResume() {
		// Running this on every resume keeps the row hidden even if the fragment's view was
		// rebuilt, since hideMore also sets a flag that the adapter reads.
		initFragment();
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
}
