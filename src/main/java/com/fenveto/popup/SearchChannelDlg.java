/*
 * Shows a full-screen drop-down popup listing sport categories, each row labelled with its name
 * and an icon chosen from its local icon key. The caller passes the categories, the index to
 * highlight and an optional title string resource. A non-zero resource adds a header row that
 * cannot be chosen and shifts list positions by one. A tap on a category reports its index in the
 * passed list to the listener and closes the window, and every dismissal is forwarded to
 * OnDismiss.
 */
package com.fenveto.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbetra.member.R;
import com.zenbetra.member.dao.VenueClassify;
import com.fenveto.util.MyLogger;

import java.util.List;

//场馆检索--运动项目过滤
public class SearchChannelDlg implements AdapterView.OnItemClickListener {
	private static final MyLogger mLog = MyLogger.getLogger("SearchChannelDlg");
	
	private PopupWindow mWindow;
	private Context mContext;
	
	private List<VenueClassify> mList;
	private OnItemSelectedListener mListener;

	/**
	 * Index into mList, not a list position, of the row drawn highlighted. It is set once and is
	 * not changed by taps.
	 */
	private int mSelectedItem = 0;
	private int mItemHeight;
	
	private final int icons[] = {
			R.drawable.vchannel1,
			R.drawable.vchannel2,
			R.drawable.vchannel3,
			R.drawable.vchannel4,
			R.drawable.vchannel5,
			R.drawable.vchannel6,
			R.drawable.vchannel7,
			R.drawable.vchannel8,
			R.drawable.vchannel9,
			R.drawable.vchannel10,
			R.drawable.vchannel11,
			R.drawable.vchannel12,
			R.drawable.vchannel13,
			R.drawable.vchannel14 ,
			R.drawable.vchannel15
	};
	
	private int mTitleResId = 0;
	
	public interface OnItemSelectedListener {
		public void OnDismiss();
		public void OnItemSelected(int pos);
	}
	
	public SearchChannelDlg(Context context, List<VenueClassify> list, int pos, int resId) {
		this.mContext = context;
		this.mList = list;
		this.mSelectedItem = pos;
		this.mTitleResId = resId;//0，表示没有title； 否称将标题Item加入列表
		
		//获取高度
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.item_blue_bg); 
		mItemHeight = drawable.getMinimumHeight();  
				
		View v = initView(context);
		mWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setAnimationStyle(R.style.PopupDownAnimation); 
		
		mWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
		
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				if(mListener != null) {
					mListener.OnDismiss();
				}
			}		
		});
	}
	
	/**
	 * x is ignored; the popup opens under anchor, y pixels further down.
	 */
	public void show(View anchor, int x, int y) {
		mWindow.showAsDropDown(anchor, 0, y);
		mWindow.update();
	}
	
	public void setListener(OnItemSelectedListener l) {
		mListener = l;
	}
	
	private View initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.search_filter_one_popup, null);
		
		ListView listView = (ListView) view.findViewById(R.id.list);
		
		if(mTitleResId != 0) {//添加标题头
			View headView = LayoutInflater.from(mContext).inflate(R.layout.search_filter_one_listitem, null);	 
			TextView title = (TextView) headView.findViewById(R.id.title);
			title.setText(mTitleResId);
			headView.setBackgroundResource(R.drawable.item_gray_bg);
			listView.addHeaderView(headView);
		}
		
		listView.setAdapter(new MyAdapter());
		listView.setOnItemClickListener(this);
		// Selects a row only when the index lies inside the data. With a header present, the
		// ListView counts the header as position 0.
		if(mSelectedItem < mList.size()){
			listView.setSelection(mSelectedItem);	 
		}
				
		//如果超过7个item，才需要设置高度
		if(mList.size() > 7) {
			//定下列表的高度
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Lists of seven or fewer rows keep the layout's own height; longer ones are capped at
			// seven row heights and scroll.
			params.height = mItemHeight*7;
		}
	
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int pos, long itemId) {
		// Without a listener, a tap is ignored and the window stays open.
		if(mListener != null) {
			// With a header, position 0 is the header: tapping it returns without reporting or
			// closing. Later positions are shifted back, so position 3 reports index 2.
			if(mTitleResId != 0){
				if(pos == 0){
					return;
				}
				mListener.OnItemSelected(pos-1);
			} else
				mListener.OnItemSelected(pos);
			
			mWindow.dismiss();
		}	
	}
	
	private class ViewHolder {
		TextView title;
	}
	
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts data rows only; the ListView adds the header row itself.
			return mList == null ? 0:mList.size();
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
		public View getView(int pos, View view, ViewGroup parent) {
			ViewHolder holder;
			if(view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.search_filter_one_listitem, null);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.title);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Clamps an out-of-range position to the last item before reading mList.
			if(pos>=mList.size()){
				pos = mList.size()-1;
			}
			String title = mList.get(pos).getVcName();
			holder.title.setText(title);
			holder.title.setCompoundDrawablesWithIntrinsicBounds(getIcon(mList.get(pos).getLocalUrl()), 0, 0, 0);
				
			//固定的Item高度
			view.setMinimumHeight(mItemHeight);
			//改变背景
			if(pos == mSelectedItem) {
				// Here pos is a data index, so it is compared with mSelectedItem without any
				// header adjustment.
				holder.title.setTextColor(Color.parseColor("#5c5c5c"));
				view.setBackgroundResource(R.drawable.item_white_select);
			} else {
				holder.title.setTextColor(Color.parseColor("#2e2e2e"));
				view.setBackgroundResource(R.drawable.item_gray_bg);
			}
			
			return view;
		}

	
	}
	/**
	 * Maps a category's icon key to a drawable using exact, case-sensitive matches. A null, empty
	 * or unknown key falls back to vchannel1. For example, "icon_Swim" gives vchannel13, while
	 * "icon_swim" gives vchannel1.
	 */
	private int getIcon(String url) {
		int id = R.drawable.vchannel1;
		if (!TextUtils.isEmpty(url)) {
			if ("icon_Gym".equals(url)) {
				id = R.drawable.vchannel16;
			} else if ("icon_Dance".equals(url)) {
				id = R.drawable.vchannel17;
			} else if ("icon_Yoga".equals(url)) {
				id = R.drawable.vchannel18;
			} else if ("icon_Wushu".equals(url)) {
				id = R.drawable.vchannel19;
			} else if ("icon_Tennis".equals(url)) {
				id = R.drawable.vchannel2;
			} else if ("icon_Archery".equals(url)) {
				id = R.drawable.vchannel3;
			} else if ("icon_Badminton".equals(url)) {
				id = R.drawable.vchannel4;
			} else if ("icon_Basketball".equals(url)) {
				id = R.drawable.vchannel5;
			} else if ("icon_Billards".equals(url)) {
				id = R.drawable.vchannel6;
			} else if ("icon_Bowling".equals(url)) {
				id = R.drawable.vchannel7;

			} else if ("icon_Darts".equals(url)) {
				id = R.drawable.vchannel8;
			} else if ("icon_Football".equals(url)) {
				id = R.drawable.vchannel9;
			} else if ("icon_iceSkating".equals(url)) {
				id = R.drawable.vchannel10;
			} else if ("icon_Pingpong".equals(url)) {
				id = R.drawable.vchannel11;
			} else if ("icon_rockClimbing".equals(url)) {
				id = R.drawable.vchannel12;
			} else if ("icon_Swim".equals(url)) {
				id = R.drawable.vchannel13;
			} else if ("icon_Volleyball".equals(url)) {
				id = R.drawable.vchannel14;
			}

		}
		return id;
	}
}
