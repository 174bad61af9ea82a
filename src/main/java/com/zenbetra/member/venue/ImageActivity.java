/*
 * Shows one cached image full screen in a draggable view. The "bitmap" extra is a file name
 * relative to the ImageFileCache path, decoded to fit the screen size. After the first layout, the
 * status bar height is measured so the view can be told its usable area.
 */
package com.zenbetra.member.venue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.member.R;
import com.fenveto.util.ImageFileCache;
import com.fenveto.util.ImageUtil;
import com.fenveto.util.MyLogger;
import com.fenveto.view.DragImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 
 * 图片查看
 * 
 */
public class ImageActivity extends Activity implements View.OnClickListener {
	private MyLogger mLog;

	private TextView tv;
	private DragImageView dragImageView;
	/**
	 * Cache directory that the passed file name is appended to.
	 */
	private String BASE_PATH;

	private int window_width, window_height;// 屏幕宽高
	private ViewTreeObserver viewTreeObserver;
	/**
	 * 0 until the first layout reports a non-zero frame top; it doubles as the "already measured"
	 * flag.
	 */
	private int state_height;// 状态栏的高度

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image);
		
		mLog = MyLogger.getLogger(this.getLocalClassName());
		
		ImageView mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		TextView mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.image_list);
		mLeftBtn.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ImageFileCache mFileCache = new ImageFileCache(this,false);
		BASE_PATH = mFileCache.getCachePath();

		window_width = dm.widthPixels;
		window_height = dm.heightPixels;
		
		tv = (TextView) findViewById(R.id.tv);
		dragImageView = (DragImageView) findViewById(R.id.img);
		String bmStr = getIntent().getStringExtra("bitmap");
		mLog.w("zz bmStr=" + bmStr);
		if(TextUtils.isEmpty(bmStr)){
			mLog.w("zz bmStr=" + bmStr + " is not existed.");
		}else{
			bmStr = BASE_PATH + bmStr;
			File file = new File(bmStr);
			// A missing file reveals the tv message, but decoding is still tried; a null bitmap
			// leaves the view empty.
			if (!file.exists()) {
				tv.setVisibility(View.VISIBLE);
			}
			Bitmap bitmap = ImageUtil.getBitmap(bmStr, window_width, window_height);

			if (bitmap != null) {
				dragImageView.setImageBitmap(bitmap);
				dragImageView.setActivity(this);
			}
			viewTreeObserver = dragImageView.getViewTreeObserver();
			viewTreeObserver
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						public void onGlobalLayout() {
							// A status bar can only be measured after layout, so the check runs on
							// each layout until it succeeds, e.g. a 1920-pixel screen with a
							// 72-pixel bar gives the view a height of 1848.
							if (state_height == 0) {
								// 获取状况栏高度
								Rect frame = new Rect();
								getWindow().getDecorView()
										.getWindowVisibleDisplayFrame(frame);
								state_height = frame.top;
								dragImageView.setScreenHeight(window_height
										- state_height);
								dragImageView.setScreenWidth(window_width);
							}
						}
					});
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
}
