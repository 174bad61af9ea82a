/*
 * Lists courses with picture, name, current price, struck-through original price and sales count.
 * It fetches nothing: a host passes the courses and their venue through setList. mType, kept in
 * the arguments, picks the empty view and whether a button to VenueActivity is wired. With more
 * than two courses a "more" bar opens CourseActivity with a copy of the list, and that screen
 * calls hideMore. Tapping a row opens CourseDetailActivity for that course.
 */
package com.zenbetra.member.venue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.TextView;

import com.zenbetra.member.R;
import com.zenbetra.member.msg.Course;
import com.zenbetra.member.msg.VenueDTO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.fenveto.util.DeviceUtil;
import com.fenveto.util.ImageFileCache;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CourseFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private FragmentActivity mContext;
	private ListView mListView;
	private MyListAdapter mListAdapter;
	private List<Course> mList;
	private ImageFileCache mFileCache;
	private DisplayMetrics dm;
	private VenueDTO mVenue;
	/**
	 * Picks the empty view in onCreateView: 2 is a plain "no courses at this venue" text, 1 a
	 * layout with a select button, anything else a generic text with an icon.
	 */
	private int mType=0;
	
	private TextView mMore;
	private View mMoreLay;
	/**
	 * Set by hideMore; getCount checks it on every refresh, so the bar stays hidden even when the
	 * view is created after the call.
	 */
	private boolean mHideMore;
	
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
	.displayer(new SimpleBitmapDisplayer()).build();
	
	
	
	/**
	 * The system uses this constructor when it re-creates the fragment; mType comes back from the
	 * arguments in onAttach.
	 */
	public CourseFragment(){
	}
	
	/**
	 * The type also goes into the arguments, so the system can re-create the fragment with the
	 * no-arg constructor and still restore it.
	 */
	public CourseFragment(int type){
		this.mType=type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Without arguments mType keeps its default of 0, which gets the generic empty view.
		if(getArguments() != null){
			mType = getArguments().getInt("type");
		}

		mContext = getActivity();
		// Created in onAttach, before onCreateView, so a list passed to setList earlier is picked
		// up when the ListView first asks for its count.
		mListAdapter = new MyListAdapter();
		mFileCache = new ImageFileCache(mContext, false);
		dm= DeviceUtil.getDisplayMetrics(mContext);


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);

		mListView = (ListView) view.findViewById(R.id.list);
		mMore= (TextView) view.findViewById(R.id.more);
		mMoreLay=view.findViewById(R.id.more_lay);
		
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		
		// Only type 1 has the select button; the other types have none wired.
		if(mType ==2){
			TextView tv= (TextView) view.findViewById(R.id.empty);
			tv.setText("该场馆没有课程");
			mListView.setEmptyView(tv);
		}
		else if(mType ==1){
			View vLay = view.findViewById(R.id.empty_lay);
			TextView tv = (TextView) view.findViewById(R.id.empty1);
			tv.setText(R.string.course_favorite_none);		
			tv.setCompoundDrawablePadding(10);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_venues,0,0);
			mListView.setEmptyView(vLay);	
			
			View selectView = view.findViewById(R.id.select);
			selectView.setOnClickListener(this);
		}
		else{
			TextView tv= (TextView) view.findViewById(R.id.empty);
			tv.setText("抱歉,暂无相关课程信息");	
			tv.setCompoundDrawablePadding(10);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_venues,0,0);
			mListView.setEmptyView(tv);
		}
		
		mMore.setText(R.string.more_course);
		mMore.setOnClickListener(this);
		
		return view;
	}


	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.more){
			Intent intent=new Intent(mContext, CourseActivity.class);
			// Copying into an ArrayList turns the list into a Serializable extra whatever list
			// type setList was given.
			intent.putExtra("list", new ArrayList<Course>(mList));
			intent.putExtra("venue", mVenue);
			mContext.startActivity(intent);
		}
		else if(v.getId() == R.id.select){
			// Opens VenueActivity.
			Intent intent=new Intent(mContext, VenueActivity.class);
			mContext.startActivity(intent);
		}

	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {	
		super.onActivityCreated(savedInstanceState);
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
	 * Keeps the caller's list and venue as references, not copies. If the fragment is not attached
	 * yet, the adapter does not exist and the list is read when it is.
	 */
	public void setList(List<Course> list, VenueDTO venue){
		this.mList=list;
		this.mVenue=venue;
		if(mListAdapter !=null){
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * The flag is set first so it holds even when the view does not exist yet; if the bar is
	 * already inflated it is hidden at once.
	 */
	public void hideMore(){
		mHideMore = true;
		if(mMoreLay !=null){
			mMoreLay.setVisibility(View.GONE);
		}
	}
	

	public class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Also sets the "more" bar: hidden for 0 to 2 courses or after hideMore, shown from 3 on. It needs
			// onCreateView to have run first, since mMoreLay is set there.
			if(mList == null || mList.size()==0){
				mMoreLay.setVisibility(View.GONE);
				return 0;
			}
			
			// For example, 2 courses hide the bar, and 5 show it unless hideMore was called.
			if(mList.size() <=2 || mHideMore){
				mMoreLay.setVisibility(View.GONE);
			}
			else{
				mMoreLay.setVisibility(View.VISIBLE);
			}
			
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the course; getView and onItemClick read mList directly.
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
						R.layout.course_listitem, null); 
				holder.portrait= (ImageView) convertView.findViewById(R.id.portrait);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);
				holder.sold = (TextView) convertView.findViewById(R.id.sold);		
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			Course vo=mList.get(position);
			holder.name.setText(vo.getCourseName());	
			holder.price.setText("￥" + vo.getCurrentPrice());
			holder.oldPrice.setText("￥" + vo.getCostPrice());
			// Set on every bind because the paint belongs to the TextView and is reused with it.
			holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //删除线 
			holder.sold.setText("已售"+vo.getSales());
			
			// Course pictures load only for "http" URLs. Otherwise any pending load for this
			// recycled view is cancelled, so a late image cannot overwrite the default picture set
			// next.
			if(!TextUtils.isEmpty(vo.getCoursePicUrl()) && vo.getCoursePicUrl().startsWith("http")){
				ImageLoader.getInstance().displayImage(vo.getCoursePicUrl(), holder.portrait, options);			
			}else{
				ImageLoader.getInstance().cancelDisplayTask(holder.portrait);
				holder.portrait.setImageResource(R.drawable.course_img_def);
			}

			return convertView;
		}
		
	}


	/**
	 * Caches one row's views in the row tag so getView can rebind recycled rows.
	 */
	public class ViewHolder {
		private ImageView portrait;
		private TextView name;
		private TextView price;
		private TextView oldPrice;
		private TextView sold;

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(mContext, CourseDetailActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP: if a CourseDetailActivity is already in the task, the
		// activities above it are removed and that instance receives this intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("vo", mList.get(position));
		intent.putExtra("venue", mVenue);
		mContext.startActivity(intent);		
	}

	

}
