/*
 * Lists venues handed in through `setList`, one row per `VenueDTO`. Each row shows the name, a
 * star rating, the average price per person, a business-area name and a category name, a distance
 * and a picture. The area and category names are looked up in local greenDAO tables, and the
 * distance is measured from the location held by `MyApplication`. Tapping a row copies the venue's
 * id, name and address into a `Venue` and opens `VenueDetailActivity`. The `select` view opens
 * `VenueActivity`, and the empty view carries the no-favourite-venues text.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.AreaBusiness;
import com.zenbetra.member.dao.AreaBusinessDao;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.Venue;
import com.zenbetra.member.dao.VenueClassify;
import com.zenbetra.member.dao.VenueClassifyDao;
import com.zenbetra.member.msg.VenueDTO;
import com.zenbetra.member.venue.VenueActivity;
import com.zenbetra.member.venue.VenueDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.fenveto.util.DeviceUtil;
import com.fenveto.util.ImageFileCache;
import com.fenveto.util.MapUtil;
import com.fenveto.util.Util;

import java.util.List;

public class VenueFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private FragmentActivity mContext;

	private List<VenueDTO> mList;
	private ListView mListView;
	private MyListAdapter mListAdapter;
	private DisplayMetrics dm;
	private ImageFileCache mFileCache;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.displayer(new SimpleBitmapDisplayer())
	.build();
	
	private MyApplication app;
	
	/**
	 * Both DAOs come from the application's `DaoSession` in `onAttach`. `getView` queries them
	 * synchronously every time a row is bound.
	 */
	private VenueClassifyDao mVenueClassifyDao;
	private AreaBusinessDao mAreaBusinessDao;
	
	private View mEmptyView;
	private TextView mMore;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		app = (MyApplication)mContext.getApplication();
		mListAdapter = new MyListAdapter();
		mFileCache = new ImageFileCache(mContext, false);
		dm = DeviceUtil.getDisplayMetrics(mContext);
		
		DaoSession daoSession = MyApplication.getDaoSession(mContext);
		mVenueClassifyDao = daoSession.getVenueClassifyDao();
		mAreaBusinessDao = daoSession.getAreaBusinessDao();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		mListView = (ListView)view.findViewById(R.id.list);
		mEmptyView = view.findViewById(R.id.empty_lay);
		mMore = (TextView)view.findViewById(R.id.more);
		// The "more" footer is always hidden, so the list shows exactly the entries given to
		// `setList`.
		view.findViewById(R.id.more_lay).setVisibility(View.GONE);
		
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		// The empty layout shows whenever `getCount` is 0, including before `setList` is first
		// called.
		mListView.setEmptyView(mEmptyView);
		
		TextView emptyTv = (TextView)view.findViewById(R.id.empty1);
		emptyTv.setText(R.string.venue_favorite_none);
		emptyTv.setCompoundDrawablePadding(10);
		// Places the `no_venues` drawable above the text, with 10 pixels between them.
		emptyTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_venues, 0, 0);
		View select = view.findViewById(R.id.select);
		select.setOnClickListener(this);
		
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
	
	public void setList(List<VenueDTO> list, Venue venue) {
		// The caller's list is kept as the same object, so `onItemClick` and `getView` read
		// whatever it holds at that moment.
		this.mList = list;
		if(mListAdapter != null) mListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// No header views are added, so the clicked position indexes `mList` directly. Only three
		// fields are copied into the `Venue` extra.
		VenueDTO dto = mList.get(position);
		
		Venue vo = new Venue();
		vo.setVenueId(dto.getVenueId());
		vo.setVenueName(dto.getVenueName());
		vo.setVenueAddress(dto.getVenueAddress());
		
		Intent intent = new Intent(mContext, VenueDetailActivity.class);
		intent.putExtra("vo", vo);
		startActivity(intent);
	}

	public class ViewHolder {
		private ImageView portrait;
		private TextView name;
		private RatingBar star;
		private TextView price;
		private TextView type;
		private TextView addr;
		private TextView distance;
	}
	
	public class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null or empty list both give 0 rows.
			return (mList == null || mList.size() == 0 ? 0 : mList.size());
		}

		@Override
		public Object getItem(int position) {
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
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.venue_listitem, null);
				holder.portrait = (ImageView)convertView.findViewById(R.id.portrait);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.star = (RatingBar)convertView.findViewById(R.id.star);
				holder.price = (TextView)convertView.findViewById(R.id.price);
				holder.addr = (TextView)convertView.findViewById(R.id.addr);
				holder.type = (TextView)convertView.findViewById(R.id.type);
				holder.distance = (TextView)convertView.findViewById(R.id.distance);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			VenueDTO vo = mList.get(position);
			
			holder.name.setText(vo.getVenueName());
			
			// The evaluation score is out of 10, the rating bar shows half of it
			holder.star.setRating(0);
			float evaluate = 0;
			try {
				if(!TextUtils.isEmpty(vo.getEvaluate())) {
					evaluate = Float.parseFloat(vo.getEvaluate());
				}
				holder.star.setRating(evaluate / 2);
			}catch(NumberFormatException e) {
				e.printStackTrace();
			}
			// String concatenation turns a null price into the text "null".
			holder.price.setText("￥"+vo.getAveragePrice()+"/人");
			
			// Both fields are cleared first because a recycled row would otherwise keep the last
			// venue's area and category when no lookup matches.
			holder.addr.setText("");
			holder.type.setText("");
			
			// Use the longest (most specific) business area id
			List<String> areaIds = vo.getVaList();
			if(areaIds != null && areaIds.size() > 0) {
				String vaId = "";
				for(String id : areaIds) {
					// The comparison is strictly greater, so among ids of equal length the first
					// is kept. For example, ["11", "1102"] picks "1102".
					if(id.length() > vaId.length()) {
						vaId = id;
					}
				}
				
				if(!TextUtils.isEmpty(vaId)) {
					// Several matching rows are possible. Only the first is shown.
					List<AreaBusiness> areas = mAreaBusinessDao.queryBuilder().where(AreaBusinessDao.Properties.AbId.eq(vaId)).list();
					if(areas != null && areas.size() > 0) {
						AreaBusiness area = areas.get(0);
						if(area != null) {
							holder.addr.setText(area.getBaName());
						}
					}
				}
			}
			
			List<String> classifyIds = vo.getVcList();
			if(classifyIds != null && classifyIds.size() > 0) {
				// Only the first category id is looked up, even when the venue lists several.
				String vcId = classifyIds.get(0);
				if(!TextUtils.isEmpty(vcId)) {
					List<VenueClassify> classifies = mVenueClassifyDao.queryBuilder().where(VenueClassifyDao.Properties.VcId.eq(vcId)).list();
					if(classifies != null && classifies.size() > 0) {
						holder.type.setText(classifies.get(0).getVcName());
					}
				}
			}
			
			if(!TextUtils.isEmpty(vo.getLatitude()) && !TextUtils.isEmpty(vo.getLongitude())) {
				// Non-numeric coordinates make `parseDouble` throw, and that is not caught. The
				// result is treated as metres: above 1000 it is divided by 1000 and labelled km,
				// so 2500 becomes 2.5 formatted with "km".
				double distance = MapUtil.getDistance(Double.parseDouble(vo.getLatitude()), Double.parseDouble(vo.getLongitude()), app.getLatitude(), app.getLongitude());
				if(distance > 1000) {
					// A distance of exactly 1000 falls to the metre branch.
					holder.distance.setText(Util.formatDouble(distance/1000)+"km");
				}else {
					holder.distance.setText(Util.formatDouble1(distance)+"m");
				}
			}else {
				// Cleared so a recycled row does not keep another venue's distance.
				holder.distance.setText("");
			}
			
			// Only URLs beginning with "http" are loaded, with memory and disk caching.
			if(!TextUtils.isEmpty(vo.getVenuePicUrl()) && vo.getVenuePicUrl().startsWith("http")) {
				ImageLoader.getInstance().displayImage(vo.getVenuePicUrl(), holder.portrait, options);
			} else {
				// A recycled row drops the previous venue's picture (and its load) for the placeholder.
				ImageLoader.getInstance().cancelDisplayTask(holder.portrait);
				holder.portrait.setImageResource(R.drawable.venue_def);
			}
			return convertView;
		}

	}

	

}
