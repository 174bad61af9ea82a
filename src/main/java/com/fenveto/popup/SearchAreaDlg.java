/*
 * Shows a full-screen drop-down popup with two linked lists for filtering venues by area: the left
 * list holds the areas passed in, and the right list holds the business districts of the selected
 * area, read from the local database. The constructor finds the preselected area, loads its
 * districts, measures the row height and builds the window. initView wires both lists to the
 * shared fields mLeftList, mRightList, mLeftItemSel and mRightItemSel. Tapping an area reloads the
 * right list in place. Tapping a district reports the area id, district id and name to the
 * listener and closes the popup, and every dismissal is also forwarded.
 */
package com.fenveto.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.Area;
import com.zenbetra.member.dao.AreaBusiness;
import com.zenbetra.member.dao.AreaBusinessDao;
import com.zenbetra.member.dao.DaoSession;
import com.fenveto.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

//场馆检索--地区过滤
public class SearchAreaDlg implements AdapterView.OnItemClickListener {
	private static final MyLogger mLog = MyLogger.getLogger("SearchFilterTwoDlg");
	
	public enum FLAG{LEFT,RIGHT}
	
	private PopupWindow mWindow;
	private Context mContext;
	
	private List<Area> mLeftList = new ArrayList<Area>();
	/**
	 * Districts of the currently selected area. It stays empty when no area matches pid, and it is
	 * replaced by a fresh query whenever another area is tapped.
	 */
	private List<AreaBusiness> mRightList = new ArrayList<AreaBusiness>();
	private MyAdapter mListAdapter;
	private OnItemSelectedListener mListener;
	/**
	 * Area id, compared case-insensitively with Area.getAreaId(). It is dereferenced without a
	 * null check, so pid must not be null. mRightItemSel may be null, in which case no district is
	 * highlighted or scrolled to, and it is never updated after construction.
	 */
	private String  mLeftItemSel;
	private String  mRightItemSel;
	
	private int mItemHeight;
	/**
	 * Index of the preselected area in mLeftList. If no area matches, the loop leaves it equal to
	 * the list size.
	 */
	private int mLeftSelectPos = 0;
	
	//数据库操作
    private AreaBusinessDao mDao;
	
	public interface OnItemSelectedListener {
		public void OnDismiss();
		public void OnItemSelected(String pid, String id, String name);
	}
	
	public SearchAreaDlg(Context context, List<Area> list, String pid, String id) {
		this.mContext = context;
		this.mLeftItemSel = pid;
		this.mRightItemSel = id;
		this.mLeftList = list;
		
		// 数据库初始化
        DaoSession daoSession = MyApplication.getDaoSession(mContext);
        mDao = daoSession.getAreaBusinessDao();

		//找到左侧选中的Item
		for(int i=0; i<mLeftList.size(); i++) {
			// Counts positions up to the first area whose id equals pid, ignoring case, and loads
			// that area's districts. For example, with areas A, B, C and pid "b", the loop stops
			// with mLeftSelectPos at 1.
			Area  dto = mLeftList.get(i);
			if(mLeftItemSel.equalsIgnoreCase(dto.getAreaId())){
				//右侧列表
				mRightList = mDao.queryBuilder().where(AreaBusinessDao.Properties.AreaId.eq(dto.getAreaId())).list();
				break;
			}	
			mLeftSelectPos++;
		}
		
		//获取高度
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.item_blue_bg); 
		// Every row gets this drawable's minimum height, and initView sizes both lists to seven
		// times it.
		mItemHeight = drawable.getMinimumHeight();  
		
		// Must run after mItemHeight, mLeftSelectPos and mRightList are set, because initView
		// sizes and positions the lists from them.
		View v = initView(context);
		mWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		mWindow.setAnimationStyle(R.style.PopupDownAnimation);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
		
		// Fires on every dismissal, including the one after a district is chosen and a tap outside
		// the window.
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				if(mListener != null) {
					mListener.OnDismiss();
				}
			}		
		});
	}
	
	public void show(View anchor, int x, int y) {
		mLog.w("anchor="+anchor+" x="+x+" y="+y);
		// x is only logged; the popup opens directly under anchor, shifted down by y pixels.
		mWindow.showAsDropDown(anchor, 0, y);
		mWindow.update();
       
	}
	
	public void setListener(OnItemSelectedListener l) {
		mListener = l;
	}
	
	private View initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.search_filter_two_popup, null);
		
		//右侧Item列表
		final ListView rightListView = (ListView) view.findViewById(R.id.list1);
		mListAdapter = new MyAdapter(FLAG.RIGHT);
		rightListView.setAdapter(mListAdapter);
		rightListView.setOnItemClickListener(this);
		
		//左侧Item列表
		final ListView leftListView = (ListView) view.findViewById(R.id.list);
		leftListView.setAdapter(new MyAdapter(FLAG.LEFT));
		leftListView.setSelection(mLeftSelectPos);
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,
					long itemId) {
				Area dto = mLeftList.get(pos);	
				// Tapping the area that is already selected does nothing. Otherwise both adapters
				// are refreshed, so the left highlight moves and the right list shows the new
				// districts, while mRightItemSel keeps its old value.
				if(!mLeftItemSel.equalsIgnoreCase(dto.getAreaId())) {//如果点击的是其他栏目
					//修改左侧选中ID
					mLeftItemSel = dto.getAreaId();
					//右侧显示的列表，更新
					mRightList = mDao.queryBuilder().where(AreaBusinessDao.Properties.AreaId.eq(dto.getAreaId())).list();
					((MyAdapter)leftListView.getAdapter()).notifyDataSetChanged();
					mListAdapter.notifyDataSetChanged();
				}			
			}
		});
		ViewGroup.LayoutParams leftParams = leftListView.getLayoutParams();
		ViewGroup.LayoutParams rightParams = rightListView.getLayoutParams();
		
		//定下列表的高度
		leftParams.height = mItemHeight*7;
		rightParams.height = mItemHeight*7;
		
		// Scrolls the right list to the preselected district, found by a case-insensitive id
		// match. Nothing happens when mRightItemSel is null or not in the list.
		int pos = 0;
		for(AreaBusiness dto : mRightList) {//初始化定位
			if(mRightItemSel != null && mRightItemSel.equalsIgnoreCase(dto.getAbId())){
				rightListView.setSelection(pos);
				break;
			}
			pos++;
		}
		
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long itemId) {
		// Without a listener, a district tap neither reports nor closes the window. pos indexes
		// mRightList directly because the right list has no header.
		if(mListener != null) {
			AreaBusiness dto = mRightList.get(pos);	
			mListener.OnItemSelected(mLeftItemSel, dto.getAbId(), dto.getBaName());
			mWindow.dismiss();
		}	
	}
	
	private class ViewHolder {
		TextView title;
		ImageView arrow;
	}
	
	/**
	 * One adapter class serves both lists, choosing mLeftList or mRightList by mType. getItem and
	 * getItemId return only the position, so the click handlers read the data lists themselves.
	 */
	private class MyAdapter extends BaseAdapter {
		private FLAG mType;
		public MyAdapter(FLAG type) {
			mType = type;
		}
		@Override
		public int getCount() {
			int count = 0;
			if(mType == FLAG.LEFT) {
				count = mLeftList == null ? 0:mLeftList.size();
			} else {
				count = mRightList == null ? 0:mRightList.size();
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

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			ViewHolder holder;
			if(view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.search_filter_two_listitem, null);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.arrow = (ImageView) view.findViewById(R.id.arrow);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			//固定的Item高度
			view.setMinimumHeight(mItemHeight);
		
			if(mType == FLAG.LEFT) {
				Area dto = mLeftList.get(pos);
				holder.title.setText(dto.getAreaName());
				//item背景
				if(mLeftItemSel.equalsIgnoreCase(dto.getAreaId())){
					holder.title.setTextColor(Color.parseColor("#5c5c5c"));
					view.setBackgroundResource(R.drawable.item_white_select);
				}else {
					holder.title.setTextColor(Color.parseColor("#2e2e2e"));
					view.setBackgroundResource(R.drawable.item_gray_bg);
				}
			} else {
				AreaBusiness dto = mRightList.get(pos);
				holder.title.setText(dto.getBaName());
				//右侧不显示箭头
				holder.arrow.setVisibility(View.GONE);
				//item背景
				if(mRightItemSel != null && mRightItemSel.equalsIgnoreCase(dto.getAbId())){
					holder.title.setTextColor(Color.parseColor("#288ce6"));
					view.setBackgroundResource(R.drawable.item_blue_bg);
				}else {
					holder.title.setTextColor(Color.parseColor("#2e2e2e"));
					view.setBackgroundResource(R.drawable.item_white_bg);
				}
						
			}
			return view;
		}
	}
}
