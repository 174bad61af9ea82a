/*
 * Shows personal trainers in a grid, each cell with portrait, name, title and gender icon, and
 * opens a detail screen when one is tapped. The type, kept in the arguments, picks the empty-state
 * view: a plain message for type 2, an empty layout with a button leading to the venue screen for
 * type 1, and a message with an icon otherwise. The host supplies trainers and venue through
 * setList, which refreshes the adapter. The adapter's getCount also toggles a "more" row that
 * opens CoachActivity with the full list, unless hideMore was called.
 */
package com.zenbetra.member.venue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.member.R;
import com.zenbetra.member.msg.PersonalTrainer;
import com.zenbetra.member.msg.VenueDTO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.fenveto.util.DeviceUtil;
import com.fenveto.util.ImageFileCache;
import com.fenveto.util.MyLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CoachFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private FragmentActivity mContext;
	private GridView mListView;
	private ImageFileCache mFileCache;

	private DisplayMetrics dm;
	private List<PersonalTrainer> mList;
	private MyListAdapter mListAdapter;

	/**
	 * Shared by all cells: portraits are cached in memory and on disk and drawn with EXIF
	 * orientation applied.
	 */
	private DisplayImageOptions options;

	private MyLogger mLog;

	private TextView mMore;
	private View mMoreLay;
	private boolean mHideMore;

	/**
	 * 1 and 2 pick special empty views in onCreateView; any other value, including the 0 of a
	 * fragment built without arguments, gets the default one.
	 */
	private int mType;

	private VenueDTO mVenue;

	public CoachFragment(int type) {
		super();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();

		mType = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	/**
	 * The framework recreates fragments through this no-argument constructor; a restored
	 * instance takes its type back from its arguments in onAttach.
	 */
	public CoachFragment() {
		super();
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		mType = 0;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Arguments take precedence over the constructor's value; with none, mType keeps what the
		// constructor set.
		if (getArguments() != null) {
			mType = getArguments().getInt("type");
		}
		this.mContext = getActivity();
		mListAdapter = new MyListAdapter();
		mFileCache = new ImageFileCache(mContext, false);

		// 使用DisplayMetrics获取分辨率
		dm = DeviceUtil.getDisplayMetrics(this.mContext);
		mLog = MyLogger.getLogger(this.getClass().getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity();
		View v = inflater.inflate(R.layout.coach_list, container, false);
		mListView = (GridView) v.findViewById(R.id.list);
		mMore = (TextView) v.findViewById(R.id.more);
		mMoreLay = v.findViewById(R.id.more_lay);
		// Attaching the adapter here means the grid counts it only after mMoreLay is bound, which
		// getCount relies on.
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);

		if (mType == 2) {
			TextView emptyView = (TextView) v.findViewById(R.id.empty);
			emptyView.setText("该场馆没有私教");
			mListView.setEmptyView(emptyView);
		} else if (mType == 1) {
			View emptyLay = v.findViewById(R.id.empty_lay);
			TextView emptyView = (TextView) v.findViewById(R.id.empty1);
			emptyView.setText(R.string.coach_favorite_none);
			emptyView.setCompoundDrawablePadding(10);
			emptyView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.no_venues, 0, 0);
			mListView.setEmptyView(emptyLay);
			View select = v.findViewById(R.id.select);
			select.setOnClickListener(this);
		} else {
			TextView emptyView = (TextView) v.findViewById(R.id.empty);
			emptyView.setText("抱歉,暂无相关私教信息");
			emptyView.setCompoundDrawablePadding(10);
			emptyView.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.no_venues, 0, 0);
			mListView.setEmptyView(emptyView);
		}

		mMore.setText(R.string.more_coach);
		mMore.setOnClickListener(this);

		return v;
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.more) {
			Intent intent = new Intent(mContext, CoachActivity.class);
			// Copying into an ArrayList gives the extra a Serializable list, which CoachActivity
			// reads back with getSerializableExtra; the more row is visible only with more than
			// three trainers, so mList is set whenever it can be clicked.
			intent.putExtra("list", new ArrayList<PersonalTrainer>(mList));
			intent.putExtra("venue", mVenue);
			mContext.startActivity(intent);
		} else if (v.getId() == R.id.select) {
			Intent intent = new Intent(mContext, VenueActivity.class);
			mContext.startActivity(intent);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	public void setList(List<PersonalTrainer> list, VenueDTO venue) {
		// The list is kept by reference, so later changes to it show on the next adapter refresh.
		this.mList = list;
		this.mVenue = venue;
		// The adapter exists only after onAttach, so a call before then just stores the data.
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Hides the row for good: getCount, which sets it on every recount, keeps it hidden too.
	 */
	public void hideMore() {
		mHideMore = true;
		if (mMoreLay != null) {
			mMoreLay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, CoachDetailActivity.class);
		// CLEAR_TOP brings an existing CoachDetailActivity in the task forward and closes the
		// activities above it instead of stacking another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("vo", mList.get(position));
		intent.putExtra("venue", mVenue);
		mContext.startActivity(intent);
	}

	public class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts every trainer, since the grid shows them all; the more row is only an extra
			// link. It shows for more than three trainers unless hidden, e.g. five trainers show
			// it, while three or none hide it.
			int count = 0;
			if (mList == null || mList.size() == 0) {
				mMoreLay.setVisibility(View.GONE);
			} else {
				if (mList.size() <= 3 || mHideMore) {
					mMoreLay.setVisibility(View.GONE);
				} else {
					mMoreLay.setVisibility(View.VISIBLE);
				}
				count = mList.size();
			}
			return count;

		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not a trainer; callers such as onItemClick read the trainer
			// from mList by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// Cells are inflated once and their child views cached in a ViewHolder tag, so
			// recycled cells skip findViewById.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(
						R.layout.coach_listitem, null);
				holder.portrait = (ImageView) view.findViewById(R.id.portrait);
				holder.sex = (ImageView) view.findViewById(R.id.sex);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.reserve = (TextView) view.findViewById(R.id.reserve);
				view.setTag(holder);
			} else
				holder = (ViewHolder) view.getTag();

			final PersonalTrainer vo = mList.get(position);

			holder.name.setText(vo.getPtName());
			holder.title.setText(vo.getJobTitle());
			
			// Only gender "1" gets the man icon; any other value, including null, shows the woman
			// icon.
			if("1".equals(vo.getGender())){
				holder.sex.setBackgroundResource(R.drawable.man_icon);
			}else{
				holder.sex.setBackgroundResource(R.drawable.woman_icon);
			}

			holder.reserve.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			// Only URLs starting with "http" are loaded. Otherwise a recycled row goes back to
			// the placeholder.
			if (!TextUtils.isEmpty(vo.getPtPicUrl())
					&& vo.getPtPicUrl().startsWith("http")) {
				ImageLoader.getInstance().displayImage(vo.getPtPicUrl(),
						holder.portrait, options);
			} else {
				// Cancelling stops a load still running for the cell's earlier trainer from
				// replacing the placeholder later.
				ImageLoader.getInstance().cancelDisplayTask(holder.portrait);
				holder.portrait.setImageResource(R.drawable.comment_def);
			}
			return view;
		}

	}

	public class ViewHolder {
		private ImageView portrait;
		private TextView name;
		private ImageView sex;
		private TextView title;
		private TextView reserve;
	}
}
