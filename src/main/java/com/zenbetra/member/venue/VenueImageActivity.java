package com.zenbetra.member.venue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures kept in the image file cache (ImageFileCache, names ending in ".cache"), as a grid.
 * The detail screens open it with nothing; a picture opens ImageActivity with "bitmap", its name
 * relative to the cache path.
 */
public class VenueImageActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private MyLogger mLog;
	private Context mContext;
	private ImageView mLeftBtn;
	private TextView mTitle;
	private GridView mGridView;
	private String mBasePath;
	private List<String> mList = new ArrayList<String>();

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

		mBasePath = new ImageFileCache(mContext, false).getCachePath();
		findImages(new File(mBasePath), "");
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setAdapter(new MyAdapter());
		mGridView.setEmptyView(findViewById(R.id.empty));
		mGridView.setOnItemClickListener(this);
	}

	/** ImageFileCache keeps a picture under the folders of its address, so the folders are walked. */
	private void findImages(File dir, String prefix) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				findImages(f, prefix + f.getName() + "/");
			} else if (f.getName().endsWith(ImageFileCache.WHOLESALE_CONV)) {
				mList.add(prefix + f.getName());
			}
		}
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
		Intent intent = new Intent(mContext, ImageActivity.class);
		intent.putExtra("bitmap", mList.get(position));
		startActivity(intent);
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
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.venueimage_griditem, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			ImageLoader.getInstance().displayImage("file://" + mBasePath + mList.get(position), image);
			return convertView;
		}
	}
}
