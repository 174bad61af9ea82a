/*
 * Shows a step-count ranking in a list: `setList` stores a `RankingVo` whose `myself` entries and
 * `other` entries are shown together in one `ListView`, with the user's own entries first.
 * `setList` also derives `total`, the step count that every row's progress bar is scaled against.
 * It uses the `other` entry ranked "1", or the first own entry when there are no others. The
 * adapter reads `mRank` and `total` each time a row is bound, so nothing shows until `setList` has
 * run. Until then the empty text appears after its delay.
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
import com.zenbetra.member.msg.RankingVo;
import com.zenbetra.member.msg.StepsRank;
import com.zenbetra.member.venue.VenueActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class StepsRankFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private FragmentActivity mContext;

	/**
	 * Reference step count for 100% progress. It keeps its old value when a new list has no
	 * qualifying entry. While it is 0, every bar is drawn at 0.
	 */
	private int total;
	private RankingVo<StepsRank> mRank;

	private TextView mEmptyView;
	private ListView mListView;
	private MyListAdapter mListAdapter;
	
	private MyApplication app;
	
	/**
	 * `RGB_565` stores two bytes per pixel and no alpha, which lowers the memory used by cached
	 * portraits.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.displayer(new SimpleBitmapDisplayer())
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	
	private int mWidth;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		app = (MyApplication)mContext.getApplication();
		// The adapter is created here, before any view exists, so `onCreateView` can attach it and
		// `setList` can notify it.
		mListAdapter = new MyListAdapter();
		mWidth = getResources().getDrawable(R.drawable.comment_def).getMinimumWidth();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rank_list, container, false);
		mListView = (ListView)view.findViewById(R.id.list);
		mEmptyView = (TextView)view.findViewById(R.id.empty);
		mListView.setAdapter(mListAdapter);
		// With zero rows from `getCount` (including before `setList`), the list hides itself and
		// shows `mEmptyView` instead.
		mListView.setEmptyView(mEmptyView);
		
		// Show the empty-state text only after a short delay
		mEmptyView.setText("");
		new Handler().postDelayed(new Runnable(){
			public void run() {
				mEmptyView.setText("暂时没有步数排名数据");
			}
		}, 700);
		
		return view;
	}

	@Override
	public void onClick(View v) {
		if(R.id.select == v.getId()) {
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
	
	/**
	 * The list is kept by reference. A non-numeric steps string makes `Integer.parseInt` throw
	 * `NumberFormatException`, which is not caught here.
	 */
	public void setList(RankingVo<StepsRank> list) {
		this.mRank = list;
		// The top-ranked step count is the 100% reference for the progress bars
		if(mRank != null && mRank.other != null && mRank.other.size() > 0){
			// If several entries carry rank "1", the last one scanned sets `total`.
			for(StepsRank entry : mRank.other) {
				if("1".equals(entry.getRank()) && !TextUtils.isEmpty(entry.getSteps())) {
					total = Integer.parseInt(entry.getSteps());
				}
			}
		}else if(mRank != null && mRank.myself != null && mRank.myself.size() > 0){
			// Only the first own entry is used as the reference.
			StepsRank entry = mRank.myself.get(0);
			if(!TextUtils.isEmpty(entry.getSteps())) {
				total = Integer.parseInt(entry.getSteps());
			}
		}
		// The adapter is null only before `onAttach`. In that case the data is still stored and
		// read when the list is first drawn.
		if(mListAdapter != null) mListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	public class ViewHolder {
		private ImageView portrait;
		private TextView no;
		private TextView name;
		private TextView num;
		private ProgressBar progress;
	}
	
	public class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Sums both lists, counting a null list as empty. For example, 1 own entry and 20
			// others give 21 rows.
			return mRank == null ? 0 : (mRank.myself == null ? 0 : mRank.myself.size()) + (mRank.other == null ? 0 : mRank.other.size());
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the entry. Rows are resolved in `getView` instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflating with a null parent means the item root's `layout_*` attributes are not
				// applied.
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.rank_listitem, null);
				holder.portrait = (ImageView)convertView.findViewById(R.id.portrait);
				
				holder.no = (TextView)convertView.findViewById(R.id.no);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.num = (TextView)convertView.findViewById(R.id.num);
				holder.progress = (ProgressBar)convertView.findViewById(R.id.progress);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Own entries come first, followed by the others
			StepsRank vo;
			// Positions past the own entries index into `other`. With 1 own entry, position 0 is
			// `myself[0]` and position 3 is `other[2]`.
			if(mRank.myself == null || mRank.myself.size() <= position) {
				int ownCount = (mRank.myself == null ? 0 : mRank.myself.size());
				vo = mRank.other.get(position - ownCount);
			}else {
				vo = mRank.myself.get(position);
			}
			
			holder.no.setText(vo.getRank());
			// Ranks "1" to "3" are red and all others grey. Both branches set a colour because
			// recycled rows keep the previous colour otherwise.
			if("1".equals(vo.getRank()) || "2".equals(vo.getRank())
					|| "3".equals(vo.getRank())) {
				holder.no.setTextColor(getResources().getColor(R.color.font_color_red));
			}else {
				holder.no.setTextColor(getResources().getColor(R.color.font_color_999));
			}
			holder.name.setText(vo.getUserName());
			holder.num.setText(vo.getSteps());
			
			if(!TextUtils.isEmpty(vo.getSteps()) && total > 0) {
				// Percentage of the leader's steps, in integer arithmetic. With `total` 8000 and
				// 6000 steps, 600000 / 8000 gives 75. An own entry above the leader is capped at
				// 100.
				int prog = Integer.parseInt(vo.getSteps()) * 100 / total;
				if(prog > 100) prog = 100;
				holder.progress.setProgress(prog);
			}else {
				holder.progress.setProgress(0);
			}
			
			// Only values beginning with "http" are handed to the image loader. Anything else gets
			// the placeholder.
			if(!TextUtils.isEmpty(vo.getHeadimgur()) && vo.getHeadimgur().startsWith("http")) {
				ImageLoader.getInstance().displayImage(vo.getHeadimgur(), holder.portrait, options);
			}else {
				// A recycled row drops the previous user's portrait (and its load) for the placeholder.
				ImageLoader.getInstance().cancelDisplayTask(holder.portrait);
				holder.portrait.setImageResource(R.drawable.comment_def);
			}
			
			return convertView;
		}

	}

	

}
