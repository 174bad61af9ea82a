/*
 * Shows a grid of personal trainers with name, job title and portrait, and opens a trainer's
 * detail screen when one is tapped. The host supplies the trainers and their venue through
 * setList, which refreshes the adapter. Counting rows also toggles a "more" bar, and that bar and
 * the type 1 empty view both lead to CoachActivity. The type given at construction chooses which
 * empty view is used.
 */
package com.zenbetra.member.my;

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
import com.zenbetra.member.dao.Venue;
import com.zenbetra.member.msg.PersonalTrainer;
import com.zenbetra.member.venue.CoachActivity;
import com.zenbetra.member.venue.CoachDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.fenveto.util.DeviceUtil;
import com.fenveto.util.ImageFileCache;
import com.fenveto.util.MyLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CoachFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private GridView mListView;
	private MyListAdapter mListAdapter;
	private FragmentActivity mContext;
	private MyLogger mLog;
	private List<PersonalTrainer> mList;
	private ImageFileCache mFileCache;
	private DisplayMetrics dm;
	private View mMoreLay;
	private TextView mMore;
	private Venue mVenue;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.displayer(new SimpleBitmapDisplayer()).considerExifParams(true)
			.build();
	/**
	 * Selects the empty view. Type 2 shows a text-only message, type 1 shows a picture with a
	 * button for browsing trainers, and any other value shows the default picture message.
	 */
	private int mType = 0;

	public CoachFragment() {
		mType = 0;
	}

	/**
	 * The type is kept in the arguments, which a fragment that the system re-creates through the
	 * no-argument constructor gets back.
	 * @param type
	 *            1-收藏列表;2-场馆私教列表;其他-默认;
	 */
	public CoachFragment(int type) {
		mType = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Runs before onCreateView, so the empty view is chosen with the restored type. Without
		// arguments the type stays 0.
		if (getArguments() != null) {
			mType = getArguments().getInt("type");
		}
		mContext = getActivity();
		// setList refreshes this adapter only once it exists. A list stored before attach is still
		// read when the grid first counts its rows.
		mListAdapter = new MyListAdapter();
		mFileCache = new ImageFileCache(mContext, false);
		dm = DeviceUtil.getDisplayMetrics(mContext);
		mLog = MyLogger.getLogger(getClass().getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.coach_list, container, false);
		mListView = (GridView) view.findViewById(R.id.list);
		mMore = (TextView) view.findViewById(R.id.more);
		mMoreLay = view.findViewById(R.id.more_lay);
		mListView.setAdapter(mListAdapter);
		// onItemClick indexes mList by grid position, so mList must match what the grid currently
		// shows.
		mListView.setOnItemClickListener(this);
		if (mType == 2) {
			TextView emptyTv = (TextView) view.findViewById(R.id.empty);
			emptyTv.setText("该场馆没有私教");
			mListView.setEmptyView(emptyTv);
		} else if (mType == 1) {
			View emptyView = view.findViewById(R.id.empty_lay);
			TextView emptyTv = (TextView) view.findViewById(R.id.empty1);
			emptyTv.setText(R.string.coach_favorite_none);
			emptyTv.setCompoundDrawablePadding(10);
			emptyTv.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.no_venues, 0, 0);
			mListView.setEmptyView(emptyView);
			View select = view.findViewById(R.id.select);
			select.setOnClickListener(this);
		} else {
			TextView emptyTv = (TextView) view.findViewById(R.id.empty);
			emptyTv.setText("抱歉,暂无相关私教信息");
			emptyTv.setCompoundDrawablePadding(10);
			emptyTv.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.no_venues, 0, 0);
			mListView.setEmptyView(emptyTv);
		}
		mMore.setText(R.string.more_coach);
		mMore.setOnClickListener(this);
		return view;
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart(getClass().getSimpleName());
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The more bar and the select button of the type 1 empty view open the same trainer list
		// screen.
		if (v.getId() == R.id.more || v.getId() == R.id.select) {
			Intent intent = new Intent(mContext, CoachActivity.class);
			mContext.startActivity(intent);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void setList(List<PersonalTrainer> list, Venue venue) {
		mList = list;
		mVenue = venue;
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	public class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counting also sets the more bar: it is hidden for a null list, an empty list or up
			// to three trainers, and shown from four on. For example, 3 trainers hide it and 4
			// show it. This reads mMoreLay, which exists only after onCreateView, so counting must
			// not happen earlier.
			if (mList == null || mList.size() == 0) {
				mMoreLay.setVisibility(View.GONE);
				return 0;
			} else {
				if (mList.size() <= 3) {
					mMoreLay.setVisibility(View.GONE);
				}else{
				mMoreLay.setVisibility(View.VISIBLE);
				}
				return mList.size();
			}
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
						R.layout.coach_listitem1, null);
				holder.portrait = (ImageView) convertView
						.findViewById(R.id.portrait);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.seniority = (TextView) convertView
						.findViewById(R.id.seniority);
				holder.classify = (TextView) convertView
						.findViewById(R.id.classify);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// position indexes mList directly, so replacing the list needs setList or
			// notifyDataSetChanged before the grid redraws.
			PersonalTrainer vo = mList.get(position);

			holder.name.setText(vo.getPtName());
			holder.title.setText(vo.getJobTitle());
			// Only values starting with "http" are loaded. A recycled cell first drops its previous
			// image (and its load) for the placeholder, which any other value keeps.
			ImageLoader.getInstance().cancelDisplayTask(holder.portrait);
			holder.portrait.setImageResource(R.drawable.comment_def);
			if (!TextUtils.isEmpty(vo.getPtPicUrl())) {
				if (vo.getPtPicUrl().startsWith("http")) {
					ImageLoader.getInstance().displayImage(vo.getPtPicUrl(),
							holder.portrait, options);
				}
			}
			return convertView;
		}

	}

	public class ViewHolder {
		private TextView name;
		private ImageView portrait;
		private TextView classify;
		private TextView seniority;
		private TextView title;
		private ImageView sex;
	}

	/**
	 * The null check covers calls made before onCreateView. The next getCount sets the bar again
	 * from the list size, so a later refresh with more than three trainers shows it again.
	 */
	public void hideMore() {
		if (mMoreLay != null) {
			mMoreLay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, CoachDetailActivity.class);
		// If a CoachDetailActivity already exists in this task, the activities above it are
		// cleared rather than a new copy being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The tapped trainer and the venue last passed to setList go along as extras; the venue
		// may be null if setList received none.
		intent.putExtra("vo", mList.get(position));
		intent.putExtra("venue", mVenue);
		mContext.startActivity(intent);
	}

}
