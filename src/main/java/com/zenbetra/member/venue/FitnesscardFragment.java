/*
 * Shows fitness cards in a ListView whose adapter reads mList directly, so every change of the
 * list needs notifyDataSetChanged, which setList calls once the adapter exists. The adapter's
 * getCount also sets the "more" bar, shown from three cards on unless hideMore was called. Tapping
 * the bar opens FitnessCardActivity with a copy of the list; tapping a row opens
 * FitnessDetailActivity with that card. Both screens also get mVenue. mType is kept in the
 * arguments and chooses the empty view and its text.
 */
package com.zenbetra.member.venue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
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
import android.widget.TextView;

import com.zenbetra.member.R;
import com.zenbetra.member.msg.FitnessCard;
import com.zenbetra.member.msg.VenueDTO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of fitness cards handed in through setList, as CourseFragment does for courses.
 * mType picks the empty view: 2 for one venue, 1 for favourites, anything else for the "more"
 * screen.
 */
public class FitnesscardFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Set in onAttach; every Intent and inflater here uses it.
	 */
	private FragmentActivity mContext;
	private ListView mListView;
	private MyListAdapter mListAdapter;
	/**
	 * Null until setList. The adapter treats null and empty alike and hides the more bar then.
	 */
	private List<FitnessCard> mList;
	private VenueDTO mVenue;
	private int mType = 0;

	private TextView mMore;
	private View mMoreLay;
	/**
	 * Remembered because getCount runs again on every data change and would otherwise show the bar
	 * again.
	 */
	private boolean mHideMore;

	/**
	 * Shared by all rows: images are cached in memory and on disk, with EXIF orientation applied.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
	.displayer(new SimpleBitmapDisplayer()).build();

	/**
	 * The system uses this constructor when it re-creates the fragment; mType comes back from the
	 * arguments in onAttach.
	 */
	public FitnesscardFragment() {
	}

	/**
	 * Writes type into the arguments, the copy that survives when the system re-creates the
	 * fragment.
	 */
	public FitnesscardFragment(int type) {
		this.mType = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Without arguments, as after the no-argument constructor, mType stays 0 and falls to the
		// last empty-view branch.
		if (getArguments() != null) {
			mType = getArguments().getInt("type");
		}
		mContext = getActivity();
		// The adapter exists from attach on, so a later setList refreshes it; a setList before
		// attach only stores the list.
		mListAdapter = new MyListAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);

		mListView = (ListView) view.findViewById(R.id.list);
		mMore = (TextView) view.findViewById(R.id.more);
		mMoreLay = view.findViewById(R.id.more_lay);

		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);

		// Type 2 uses a plain text empty view, type 1 a layout with a picture and a select button,
		// and any other type puts the picture on the plain text view.
		if (mType == 2) {
			TextView tv = (TextView) view.findViewById(R.id.empty);
			tv.setText("该场馆没有健身卡");
			mListView.setEmptyView(tv);
		}
		else if (mType == 1) {
			View vLay = view.findViewById(R.id.empty_lay);
			TextView tv = (TextView) view.findViewById(R.id.empty1);
			tv.setText("暂无收藏的健身卡");
			tv.setCompoundDrawablePadding(10);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_fitness, 0, 0);
			mListView.setEmptyView(vLay);
			// The select button opens VenueActivity (see onClick).
			view.findViewById(R.id.select).setOnClickListener(this);
		}
		else {
			TextView tv = (TextView) view.findViewById(R.id.empty);
			tv.setText("抱歉,暂无相关健身卡信息");
			tv.setCompoundDrawablePadding(10);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_fitness, 0, 0);
			mListView.setEmptyView(tv);
		}

		mMore.setText(R.string.more_fitness_card);
		mMore.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.more) {
			Intent intent = new Intent(mContext, FitnessCardActivity.class);
			// Sends a copy as an ArrayList, which putExtra accepts as Serializable.
			intent.putExtra("list", new ArrayList<FitnessCard>(mList));
			intent.putExtra("venue", mVenue);
			mContext.startActivity(intent);
		}
		else if (v.getId() == R.id.select) {
			Intent intent = new Intent(mContext, VenueActivity.class);
			mContext.startActivity(intent);
		}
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

	/**
	 * Keeps the list as given, not a copy. The venue is passed along to the detail screen.
	 */
	public void setList(List<FitnessCard> list, VenueDTO venue) {
		// Later changes to the caller's list show only after another notifyDataSetChanged.
		this.mList = list;
		this.mVenue = venue;
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Works before or after the view exists: the flag covers later getCount calls, and the direct
	 * call hides a bar already on screen.
	 */
	public void hideMore() {
		mHideMore = true;
		if (mMoreLay != null) {
			mMoreLay.setVisibility(View.GONE);
		}
	}

	public class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Also sets the "more" bar, as in CourseFragment: shown from 3 cards on.
			if (mList == null || mList.size() == 0) {
				// mMoreLay is set in onCreateView before setAdapter, so it exists when the list
				// first calls getCount.
				mMoreLay.setVisibility(View.GONE);
				return 0;
			}
			// Example: 2 cards hide the bar and 3 show it, unless hideMore has set mHideMore.
			mMoreLay.setVisibility(mList.size() <= 2 || mHideMore ? View.GONE : View.VISIBLE);
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id; onItemClick uses the position, not the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated with a null parent, so the row root's layout params from XML are not
				// applied.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fitnesscard_view, null);
				holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);
				holder.sales = (TextView) convertView.findViewById(R.id.sales);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			FitnessCard vo = mList.get(position);
			holder.name.setText(vo.getFcName());
			holder.price.setText("￥" + vo.getCurrentPrice());
			holder.oldPrice.setText("￥" + vo.getCostPrice());
			// Set on every bind because recycled rows reuse the same TextView.
			holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.sales.setText("已售" + vo.getSales());
			if (!TextUtils.isEmpty(vo.getFcPicUrl()) && vo.getFcPicUrl().startsWith("http")) {
				ImageLoader.getInstance().displayImage(vo.getFcPicUrl(), holder.portrait, options);
			}
			return convertView;
		}
	}

	public class ViewHolder {
		private ImageView portrait;
		private TextView name;
		private TextView price;
		private TextView oldPrice;
		private TextView sales;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, FitnessDetailActivity.class);
		// With CLEAR_TOP, if FitnessDetailActivity is already in the task, the activities above it
		// are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The card and mVenue both go as extras, so their types must be Serializable or
		// Parcelable.
		intent.putExtra("vo", mList.get(position));
		intent.putExtra("venue", mVenue);
		mContext.startActivity(intent);
	}
}
