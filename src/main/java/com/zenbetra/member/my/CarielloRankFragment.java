/*
 * Shows a ranked list of users, each with a calorie figure, a progress bar scaled against a
 * reference total, and a portrait. The host passes data in through setList, which stores the
 * RankingVo, derives total and refreshes the adapter. The adapter then reads the same stored
 * object, listing the myself entries first and the other entries after them.
 */
package com.zenbetra.member.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.msg.CarielloRank;
import com.zenbetra.member.msg.RankingVo;
import com.zenbetra.member.venue.VenueActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class CarielloRankFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView mListView;
	private TextView mEmptyView;
	private MyListAdapter mListAdapter;
	private FragmentActivity mContext;
	private MyApplication app;
	private RankingVo<CarielloRank> mRank;
	private int mWidth;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer())
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Reference value for the bars, in whole calories. It stays 0 until setList finds a usable
	 * entry, and while it is 0 every bar is drawn empty.
	 */
	public int total;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		app = (MyApplication) mContext.getApplication();
		// The adapter is built on attach, before any view exists, so setList can notify it whether
		// or not onCreateView has run.
		mListAdapter = new MyListAdapter();
		mWidth = getResources().getDrawable(R.drawable.comment_def)
				.getMinimumWidth();
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			@SuppressWarnings("hiding") Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rank_list, container,
				false);
		mListView = (ListView) view.findViewById(R.id.list);
		mEmptyView = (TextView) view.findViewById(R.id.empty);
		mListView.setAdapter(mListAdapter);
		mListView.setEmptyView(mEmptyView);
		// The empty text starts blank and the message is posted 700 ms later, so an empty list
		// shows nothing at first. If rows exist by then, the ListView keeps the empty view hidden
		// anyway.
		mEmptyView.setText("");
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mEmptyView.setText("暂时没有卡路里排名数据");
			}
		}, 700);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (R.id.select == v.getId()) {
			Intent intent = new Intent(mContext, VenueActivity.class);
			mContext.startActivity(intent);
		}
	}

	@SuppressWarnings("hiding")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void setList(RankingVo<CarielloRank> list) {
		mRank = list;
		// total comes from the entry in other whose rank is the text "1". If several entries
		// match, the last one wins, and an entry with an empty calorie value is skipped. When
		// other is null or empty, the first myself entry is used instead. The cast truncates
		// toward zero, so "812.9" gives 812. If nothing matches, total keeps its previous value.
		if (mRank != null && mRank.other != null && mRank.other.size() > 0) {
			for (CarielloRank entry : mRank.other) {
				if ("1".equals(entry.getRank()) && !TextUtils.isEmpty(entry.getCariello())) {
					total = (int) Float.parseFloat(entry.getCariello());
				}
			}
		} else if (mRank != null && mRank.myself != null
				&& mRank.myself.size() > 0) {
			CarielloRank entry = mRank.myself.get(0);
			if (!TextUtils.isEmpty(entry.getCariello())) {
				total = (int) Float.parseFloat(entry.getCariello());
			}
		}
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	public class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count is myself plus other, each counted as zero when null; for example, 1
			// myself entry and 9 others give 10 rows.
			int count = 0;
			if (mRank != null) {
				count += mRank.myself == null ? 0 : mRank.myself.size();
				count += mRank.other == null ? 0 : mRank.other.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.rank_listitem, null);
				holder.portrait = (ImageView) convertView
						.findViewById(R.id.portrait);
				holder.no = (TextView) convertView.findViewById(R.id.no);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CarielloRank vo = null;

			// Positions below the myself size map to myself, and the rest are shifted down by that
			// size. With 1 myself entry, position 3 reads other.get(2).
			if (mRank.myself != null && mRank.myself.size() > position) {
				vo = mRank.myself.get(position);
			} else {
				int ownCount = mRank.myself == null ? 0 : mRank.myself.size();
				vo = mRank.other.get(position - ownCount);
			}
			
			holder.no.setText(vo.getRank());

			// Ranks are compared as strings, so only the exact texts "1", "2" and "3" are shown in
			// red.
			if ("1".equals(vo.getRank()) || "2".equals(vo.getRank()) || "3".equals(vo.getRank())) {
				holder.no.setTextColor(getResources().getColor(R.color.font_color_red));
			} else {
				holder.no.setTextColor(getResources().getColor(R.color.font_color_999));
			}
			
			holder.name.setText(vo.getUserName());

			String calories = vo.getCariello();
			if (!TextUtils.isEmpty(calories)) {
				// Cuts the text to two decimals without rounding. For "123.4567" the dot is at 3,
				// and 3 + 3 = 6 is below the length 8, so it becomes "123.45". "12.3" stays as it
				// is, and a value starting with the dot is never cut.
				int pos = calories.indexOf(".");
				if (pos > 0) {
					if (pos + 3 < calories.length()) {
						calories = calories.substring(0, pos + 3);
					}
				}
			}
			holder.num.setText(calories);
			
			if (!TextUtils.isEmpty(vo.getCariello()) && total > 0) {
				// Bar length is the entry's percentage of total, capped at 100. With total 500, an
				// entry of 250 gives 50, while 600 gives 120 and is shown as 100.
				int prog = (int) (Float.parseFloat(vo.getCariello()) * 100f / total);
				if (prog > 100) prog = 100;
				holder.progress.setProgress(prog);
			} else {
				holder.progress.setProgress(0);
			}

			// Only values starting with "http" are loaded. A recycled row first drops the previous
			// portrait (and its load) for the placeholder, which any other value keeps.
			ImageLoader.getInstance().cancelDisplayTask(holder.portrait);
			holder.portrait.setImageResource(R.drawable.comment_def);
			if (!TextUtils.isEmpty(vo.getHeadimgur())) {
				if (vo.getHeadimgur().startsWith("http")) {
					ImageLoader.getInstance().displayImage(vo.getHeadimgur(),
							holder.portrait, options);
				}
			}
			
			return convertView;
		}

	}

	public class ViewHolder {
		private ImageView portrait;
		private TextView no;
		private TextView name;
		private TextView num;
		private ProgressBar progress;
	}

}
