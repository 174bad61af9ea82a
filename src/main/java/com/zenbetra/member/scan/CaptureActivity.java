/*
 * Hosts a barcode scanning view under a title bar and turns a scan result into a venue id that
 * opens ConsumeSelActivity. The activity passes its resume, pause and destroy callbacks on to the
 * scanning view. Empty results are ignored silently. Timeouts, system errors and results without
 * the expected prefix or venue id show a cannot-resolve tip. The right title button opens the
 * consumption record list.
 */
package com.zenbetra.member.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureView;
import com.zenbetra.member.R;
import com.fenveto.util.MyLogger;
import com.fenveto.util.Util;

public final class CaptureActivity extends Activity implements OnClickListener {
	private Context mContext;
	private MyLogger mLog;
	private ImageView mLeftBtn;
	private TextView mTitle;
	private TextView mRightBtn;
	private CaptureView mCaptureView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());
		// Keeps the screen from turning off while this scanning screen is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_capture);

		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mRightBtn = (TextView) findViewById(R.id.top_btn_right);
		mTitle = (TextView) findViewById(R.id.top_title);
		mCaptureView = (CaptureView) findViewById(R.id.view);

		mTitle.setText(R.string.scan);

		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText(R.string.consume_rec);

		// The minimum height of the title bar background drawable is passed as the first offset to
		// the scan view, with 0 as the second.
		int topOffset = mContext.getResources()
				.getDrawable(R.drawable.title_background).getMinimumHeight();
		mCaptureView.setOffset(topOffset, 0);

		mCaptureView.setOnCaptureListener(new CaptureView.OnCaptureListener() {
			@Override
			public void OnScanResult(String result) {
				mLog.w("zz OnScanResult=" + result);
				if (!TextUtils.isEmpty(result)) {
					if (result.startsWith("http://www.member-app.example")) {
						// The id is the text after the last '='. For example, a result ending in
						// "?venueId=42" gives "42". A result ending in "=" gives an empty id and
						// falls through to the tip below.
						int pos = result.lastIndexOf("=");
						String venueId = null;
						if (pos > 0 && pos < result.length()) {
							venueId = result.substring(pos + 1, result.length());
						}
						if (!TextUtils.isEmpty(venueId)) {
							Intent intent = new Intent(mContext,
									ConsumeSelActivity.class);
							intent.putExtra("venueId", venueId);
							startActivity(intent);

							return;
						}
					}
					Util.showTips(mContext, R.string.cannot_resolve);
				}
			}

			@Override
			public void OnScanTimeout() {
				Util.showTips(mContext, R.string.cannot_resolve);
			}

			@Override
			public void OnSystemError() {
				Util.showTips(mContext, R.string.cannot_resolve);
			}
		});
	}

	@Override
	protected void onDestroy() {
		mCaptureView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mCaptureView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mCaptureView.onResume();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;

		case R.id.top_btn_right:
			Intent intent = new Intent(this, ConsumeRecActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
