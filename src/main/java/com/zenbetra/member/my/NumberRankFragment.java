/*
 * Shows a fitness ranking as one list, with the current member's own entries first and everyone
 * else after them, each with a progress bar scaled against a reference count. setList stores the
 * RankingVo, derives that reference count into total, and refreshes the adapter. MyListAdapter
 * then reads mRank and total for every row. Because total is computed only in setList, the bars
 * match only data passed through that method. The adapter exists from onAttach and is bound to the
 * list in onCreateView.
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
import com.zenbetra.member.msg.NumberRank;
import com.zenbetra.member.msg.RankingVo;
import com.zenbetra.member.venue.VenueActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class NumberRankFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private FragmentActivity mContext;
	private MyApplication app;

	private ListView mListView;
	private TextView mEmptyView;
	private RankingVo<NumberRank> mRank;

	private MyListAdapter mListAdapter;
	/**
	 * RGB_565 stores 2 bytes per pixel with no alpha, which halves bitmap memory compared with
	 * ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Minimum width of the placeholder drawable, read once on attach.
	 */
	private int mWidth;
	/**
	 * The count treated as 100% progress; setList sets it and never resets it between calls.
	 */
	private int total;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		app = (MyApplication) mContext.getApplication();
		mListAdapter = new MyListAdapter();
		mWidth = getResources().getDrawable(R.drawable.comment_def)
				.getMinimumWidth();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rank_list, container, false);
		mListView = (ListView) view.findViewById(R.id.list);
		mEmptyView = (TextView) view.findViewById(R.id.empty);
		mListView.setAdapter(mListAdapter);
		mListView.setEmptyView(mEmptyView);
		mEmptyView.setText("");
		// The empty view stays blank for 700 ms, then shows the no-ranking message.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mEmptyView.setText("暂时没有健身排名数据");
			}
		}, 700);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Only the view with id select reacts, by starting VenueActivity.
		if (R.id.select == v.getId()) {
			Intent intent = new Intent(mContext, VenueActivity.class);
			mContext.startActivity(intent);
		}
	}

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

	public void setList(RankingVo<NumberRank> list) {
		this.mRank = list;
		// The first-ranked count is the 100% reference for the progress bars
		if (mRank != null && mRank.other != null && mRank.other.size() > 0) {
			// If several other entries carry rank 1, the last one's number wins; if none does,
			// total keeps its earlier value (0 on the first call).
			for (NumberRank entry : mRank.other) {
				if ("1".equals(entry.getRank()) && !TextUtils.isEmpty(entry.getNumber())) {
					total = Integer.parseInt(entry.getNumber());
				}
			}
		}else if (mRank != null && mRank.myself != null && mRank.myself.size() > 0) {
			// With no other entries, the member's own first number becomes the reference, so that
			// row shows 100%.
			NumberRank entry = mRank.myself.get(0);
			if (!TextUtils.isEmpty(entry.getNumber())) {
				total = Integer.parseInt(entry.getNumber());
			}
		}
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	public class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Own entries plus other entries; either list may be null and then counts as 0.
			return mRank == null ? 0
					: (mRank.myself == null ? 0 : mRank.myself.size())
							+ (mRank.other == null ? 0 : mRank.other.size());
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
				holder.num =  (TextView) convertView.findViewById(R.id.num);

				holder.progress = (ProgressBar) convertView
						.findViewById(R.id.progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Own entries come first, followed by the others
			NumberRank vo = null;
			// Example: with one own entry, position 3 maps to other[2].
			if (mRank.myself != null && mRank.myself.size() > position) {
				vo = mRank.myself.get(position);
			} else {
				int ownCount = mRank.myself == null ? 0 : mRank.myself.size();
				vo = mRank.other.get(position - ownCount);
			}
			holder.no.setText(vo.getRank());
			// Both branches set a colour so that a recycled row never keeps the red of an earlier
			// top-three rank.
			if ("1".equals(vo.getRank()) || "2".equals(vo.getRank())||"3".equals(vo.getRank())) {
				holder.no.setTextColor(getResources().getColor(R.color.font_color_red));
			}else{
				holder.no.setTextColor(getResources().getColor(R.color.font_color_999));
			}
			holder.name.setText(vo.getUserName());
			holder.num.setText(vo.getNumber());
			// Example: total 250 and count 100 give 100*100/250 = 40, and count 300 gives 120,
			// which is clamped to 100. Multiplying before the integer division keeps the
			// percentage from truncating to 0.
			if (!TextUtils.isEmpty(vo.getNumber())&&total>0) {
				int count = Integer.parseInt(vo.getNumber());
				int prog = count*100 / total;
				if(prog>100){
					prog = 100;
				}
				holder.progress.setProgress(prog);
			} else {
				holder.progress.setProgress(0);
			}

			if (!TextUtils.isEmpty(vo.getHeadimgur())
					&& vo.getHeadimgur().startsWith("http")) {
				ImageLoader.getInstance().displayImage(vo.getHeadimgur(),
						holder.portrait, options);
			} else {
				// A recycled row drops the previous member's portrait (and its load) for the placeholder.
				ImageLoader.getInstance().cancelDisplayTask(holder.portrait);
				holder.portrait.setImageResource(R.drawable.comment_def);
			}
			return convertView;
		}
	}

	public class ViewHolder {
		private ImageView portrait;
		private ProgressBar progress;
		private TextView no;
		private TextView name;
		private TextView num;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
