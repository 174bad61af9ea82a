/*
 * Shows the merchant screen, with a title and a back button that closes it. Page start and end are
 * reported to Umeng analytics in onResume and onPause. A Handler shows mProgressDialog when
 * MSG_DLG_SHOW is dispatched, if a dialog exists and is hidden, the screen is not paused and the
 * window has focus.
 */
package com.zenbetra.member.venue;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.member.R;
import com.fenveto.util.MyLogger;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 我的商户
 * 
 */
public class MerchantActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * What value of mHandler's message shows the progress dialog.
	 */
	private static final int MSG_DLG_SHOW = 101;

	private Context mContext;
	private Dialog mProgressDialog;
	private MyLogger mLog;

	private ImageView mLeftBtn;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant);
		mContext = this;
		mLog = MyLogger.getLogger(this.getLocalClassName());
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.merchant);
		mLeftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(this.getLocalClassName());
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(this.getLocalClassName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private boolean isRunning = false;
	private boolean isPaused = false;
	
	/**
	 * Created on the UI thread at field initialisation; dispatchMessage runs the default handling
	 * first and then the dialog check.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_DLG_SHOW:
				// Each condition guards the show call: there must be a dialog, it must not already
				// be on screen and the window must have focus, or there is no window to show it
				// in.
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

			}
		}
	};
}
