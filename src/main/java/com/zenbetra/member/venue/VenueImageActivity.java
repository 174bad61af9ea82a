/*
 * Reads the "urls" list in onCreate and shows each address in a GridView through a small adapter
 * that loads the picture with ImageLoader. A tap loads that address again, writes the bitmap into
 * mFileCache and starts ImageActivity with the name the cache gives that address. The two screens
 * thus share the picture through the cache instead of the Intent. urls builds the list from the
 * tags of a detail screen's picture pages.
 */
package com.zenbetra.member.venue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.member.R;
import com.fenveto.util.ImageFileCache;
import com.fenveto.util.MyLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the detail screen that opens it ("urls", their addresses), as a grid. A picture,
 * once loaded, is kept in the image file cache (ImageFileCache) and opens ImageActivity with
 * "bitmap", its name relative to the cache path.
 */
public class VenueImageActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private MyLogger mLog;
	private Context mContext;
	private ImageView mLeftBtn;
	private TextView mTitle;
	private GridView mGridView;
	/**
	 * Made in onCreate. saveBitmap and convertUrlToFileName must agree on the file name for
	 * ImageActivity to find the picture.
	 */
	private ImageFileCache mFileCache;
	/**
	 * The addresses in grid order; the position indexes it in both the adapter and onItemClick.
	 */
	private List<String> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venueimage);
		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.image_list);
		mLeftBtn.setOnClickListener(this);

		mFileCache = new ImageFileCache(mContext, false);
		mList = getIntent().getStringArrayListExtra("urls");
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setAdapter(new MyAdapter());
		// An empty list shows the layout's empty view instead of the grid.
		mGridView.setEmptyView(findViewById(R.id.empty));
		mGridView.setOnItemClickListener(this);
	}

	/** The addresses of a detail screen's picture pages (their tags, size suffix included), for "urls". */
	public static ArrayList<String> urls(List<ImageView> pages) {
		// The order follows pages, so grid positions match the detail screen's picture order. Each
		// tag must be a String, or the cast throws.
		ArrayList<String> urls = new ArrayList<String>();
		for (ImageView page : pages) {
			urls.add((String) page.getTag());
		}
		return urls;
	}

	@Override
	protected void onResume() {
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
		case R.id.top_btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Nothing visible happens until loading completes. A failed load never reaches
		// onLoadingComplete, so then no screen opens.
		ImageLoader.getInstance().loadImage(mList.get(position), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Saved before ImageActivity starts, so the file exists when that screen reads the
				// name.
				mFileCache.saveBitmap(loadedImage, imageUri);
				Intent intent = new Intent(mContext, ImageActivity.class);
				// Passes a file name rather than the Bitmap, which keeps the image data out of the
				// Intent.
				intent.putExtra("bitmap", mFileCache.convertUrlToFileName(imageUri));
				startActivity(intent);
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused. Each bind calls displayImage again on the same ImageView,
			// which ImageLoader ties to the latest address.
			if (convertView == null) {
				// Inflated with a null parent, so the cell root's layout params from XML are not
				// applied.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.venueimage_griditem, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			ImageLoader.getInstance().displayImage(mList.get(position), image);
			return convertView;
		}
	}
}
