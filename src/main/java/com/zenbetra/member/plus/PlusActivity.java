/*
 * Shows a static mall placeholder screen with a title, the shared footer tab bar on tab 2 and a
 * full background image, and handles a press-back-twice-to-exit gesture. The exit state lives in
 * the application object. A first back press sets it to 1 and posts a message that resets it to 0
 * after 2000 ms. A second press while it is still 1 sets it to 2, finishes this screen and brings
 * MainActivity to the front. Resume and pause report page timing to the analytics agent.
 */
package com.zenbetra.member.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetra.member.MainActivity;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.fenveto.util.MyLogger;
import com.fenveto.view.FooterView;
import com.umeng.analytics.MobclickAgent;

public class PlusActivity extends Activity implements OnClickListener {
	private Context mContext;
	private MyLogger mLog;
	private ImageView mLeftBtn;
	private TextView mTitle;
	private FooterView mFooterView;
	private View mLay;

	private static final int MSG_EXIT = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plus);

		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());

		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mLeftBtn.setVisibility(View.GONE);
		mTitle.setText(R.string.mall);

		mFooterView = (FooterView) findViewById(R.id.footview);
		mFooterView.setActivity(this);
		mFooterView.setCurrentTab(2);

		mLay = findViewById(R.id.lay);
		// If decoding the large background runs out of memory, the screen stays up without it; the
		// error is only printed.
		try {
			mLay.setBackgroundResource(R.drawable.coming_soon_bg);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			// Example: a press at 0 ms finds 0 and sets 1, and a press at 1500 ms finds 1 and
			// exits. If the second press comes at 2500 ms instead, the handler has already reset
			// the flag to 0, so it only restarts the 2-second window.
			if (((MyApplication) mContext.getApplicationContext()).getExiting() == 1) {
				((MyApplication) mContext.getApplicationContext())
						.setExiting(2);
				finish();
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				overridePendingTransition(R.anim.nofade, R.anim.nofade);
			} else {
				((MyApplication) mContext.getApplicationContext())
						.setExiting(1);
				mHandler.sendEmptyMessageDelayed(MSG_EXIT, 2000);
				Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
			}
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		// Set again on every resume, not only in onCreate, so the footer highlight matches this
		// screen each time it comes back to the front.
		mFooterView.setCurrentTab(2);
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
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * When the delayed MSG_EXIT arrives it puts the exiting flag back to 0, which ends the window
	 * in which a second back press exits.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_EXIT:
				((MyApplication) mContext.getApplicationContext())
						.setExiting(0);
				break;
			default:
				break;
			}
		}
	};
}
