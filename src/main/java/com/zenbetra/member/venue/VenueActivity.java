/*
 * Lists venues from the local greenDAO database and shows them either as a scrolling list or as
 * markers on a map. search() is the single path that turns the filter state (keyword mKey, area or
 * distance mAreaId, class index mChannelId, sort index mSortId, and the visible map bounds while
 * the map is shown) into a query. It replaces mList, which the adapter, the markers and the item
 * clicks all read. The three dropdown dialogs, the search screen result, the map toggle and each
 * finished map pan or zoom change that state and then call search() again. The back key uses a
 * two-press exit built on the application's exiting flag and a delayed handler message.
 */
package com.zenbetra.member.venue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.zenbetra.member.MainActivity;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.Area;
import com.zenbetra.member.dao.AreaBusiness;
import com.zenbetra.member.dao.AreaBusinessDao;
import com.zenbetra.member.dao.AreaDao;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.Venue;
import com.zenbetra.member.dao.VenueArea;
import com.zenbetra.member.dao.VenueAreaDao;
import com.zenbetra.member.dao.VenueClass;
import com.zenbetra.member.dao.VenueClassDao;
import com.zenbetra.member.dao.VenueClassify;
import com.zenbetra.member.dao.VenueClassifyDao;
import com.zenbetra.member.dao.VenueDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.fenveto.popup.SearchAreaDlg;
import com.fenveto.popup.SearchChannelDlg;
import com.fenveto.popup.SearchOrderDlg;
import com.fenveto.util.DeviceUtil;
import com.fenveto.util.ImageFileCache;
import com.fenveto.util.MyLogger;
import com.fenveto.util.Util;
import com.fenveto.view.FooterView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.maxwin.view.XListView;

public class VenueActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, BaiduMap.OnMapLoadedCallback, XListView.IXListViewListener
{
	/**
	 * Sent with a delay by onKeyUp; when it arrives it resets the application exiting flag to 0,
	 * which closes the two-press exit window.
	 */
	private static final int MSG_EXIT = 100;
	private static final int MSG_DLG_SHOW = 101;
	private Context mContext;
	private MyLogger mLog;
	private MyApplication app;
	
	private TextView mEditText;			//搜索文字文本框
	private ImageView mDel;				// 删除按钮
	
	private DisplayMetrics dm;

	/**
	 * Filter state read by search(). An mAreaId of "0" or empty means no area filter. mAreaPid is
	 * only handed back to the area dialog. mChannelId and mSortId are list positions, not database
	 * ids.
	 */
	private String mAreaPid = "1";
	private String mAreaId = "0";
	private int mChannelId = 0;
	private int mSortId = 0;
	private String mKey="";
	/**
	 * Filled from AreaDao in onCreate and passed to the area dialog each time it opens.
	 */
	public List<Area> mAreaList = new ArrayList<Area>();
	private List<VenueClassify> mChannelList = new ArrayList<VenueClassify>();
	private ArrayList<String> mSortList = new ArrayList<String>();
	
	private TextView mDistance;
	private TextView mChannel;
	private TextView mSort;
	
	private LinearLayout mAreaBg;
	private LinearLayout mChannelBg;
	private LinearLayout mSortBg;		//背景
	/**
	 * When true, the three dropdown buttons return without opening their dialogs.
	 */
	private boolean isRunning=false;
	private boolean isPaused=false;

	private Dialog mProgressDialog;

	/**
	 * super.dispatchMessage runs first, so Runnables queued by onRefresh and onLoadMore still run.
	 * Those messages carry what 0 and fall through to the default case.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg)
		{
			super.dispatchMessage(msg);
			switch(msg.what)
			{
			case MSG_EXIT:
				((MyApplication) mContext.getApplicationContext()).setExiting(0);
				break;
			case MSG_DLG_SHOW:
				// The dialog is shown only if the activity is not paused, the dialog exists and is
				// not already on screen, and the window has focus.
				if (!isPaused && mProgressDialog!=null && !mProgressDialog.isShowing() && hasWindowFocus())
				{
					runOnUiThread(new Runnable() {
						
						@Override
						public void run()
						{
							mProgressDialog.show();
						}
					});
				}
				break;
			default:
				break;
			}
		}
	};

	private ImageFileCache mFileCache;
	
	private FooterView mFooterView;
	private XListView mListView;
	private TextView mEmptyTv;
	private MyListAdapter mListAdapter;
	/**
	 * Current result set. It is replaced on every search() and shared by the adapter, the map
	 * markers, the marker info windows and onItemClick.
	 */
	private List<Venue> mList;
	
	private VenueDao mVenueDao;
	private AreaDao mAreaDao;
	private AreaBusinessDao mAreaBusinessDao;
	private VenueClassifyDao mVenueClassifyDao;
	
	private View mMapLay;
	private boolean isMapShow=false;
	private TextView mMapAddr;
	private TextView mMapReset;
	private View mListShow;
	
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Used as a negative offset so a marker's info window sits above the icon instead of over it.
	 */
	private int mIconHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The map SDK must be initialized before setContentView inflates the MapView in the
		// layout.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_venue);
		mContext=this;
		mLog = MyLogger.getLogger(getLocalClassName());
		
		app = (MyApplication) getApplication();
		mFileCache = new ImageFileCache(mContext, false);
		dm = DeviceUtil.getDisplayMetrics(mContext);
		
		mEditText = (TextView) findViewById(R.id.edit);
		mDel = (ImageView) findViewById(R.id.edit_del);
		mDel.setVisibility(View.GONE);
		mDel.setOnClickListener(this);
		mEditText.addTextChangedListener(textWatcher);
		//点击进入搜索界面
		mEditText.setOnClickListener(this);
		mFooterView = (FooterView) findViewById(R.id.footview);
		mFooterView.setActivity(this);
		mFooterView.setCurrentTab(1);
		
		mListView = (XListView) findViewById(R.id.list);
		mEmptyTv = (TextView) findViewById(R.id.empty);
		mListAdapter = new MyListAdapter();
		mListView.setAdapter(mListAdapter);
		// Pull-to-refresh and load-more are both off. The listener is still registered, and its
		// callbacks only stop the indicators.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		mListView.setEmptyView(mEmptyTv);
		mEmptyTv.setText("");
		
		mDistance = (TextView) findViewById(R.id.distance_btn);
		mChannel = (TextView) findViewById(R.id.category_btn);
		mSort = (TextView) findViewById(R.id.sort_btn);
		mAreaBg = (LinearLayout) findViewById(R.id.distance_bg);
		mChannelBg = (LinearLayout) findViewById(R.id.category_bg);
		mSortBg = (LinearLayout) findViewById(R.id.sort_bg);
		mDistance.setOnClickListener(this);
		mChannel.setOnClickListener(this);
		mSort.setOnClickListener(this);
		mAreaBg.setOnClickListener(this);
		mChannelBg.setOnClickListener(this);
		mSortBg.setOnClickListener(this);
		
		mMapLay = findViewById(R.id.map_addr_lay);
		mMapAddr = (TextView) findViewById(R.id.map_addr);
		mMapReset = (TextView) findViewById(R.id.reset_map);
		isMapShow=false;
		View mapBtn = findViewById(R.id.map);
		mMapView = (MapView) findViewById(R.id.bdmap);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		mListShow = findViewById(R.id.listshow); 
		
		// The map panel starts hidden to match isMapShow being false, so the first search() adds
		// no bounds filter and places no markers.
		mMapLay.setVisibility(View.GONE);
		
		mapBtn.setOnClickListener(this);
		mMapReset.setOnClickListener(this);
		
		mBaiduMap.setOnMapLoadedCallback(this);

		mMapAddr.setText(app.getAddr());
		
		Drawable icon = getResources().getDrawable(R.drawable.map_icon);
		mIconHeight = icon.getMinimumHeight();
		
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus status)
			{
				
			}
			
			// Each finished pan or zoom stores the visible bounds, even while the list is shown.
			// The query is re-run only while the map is visible, so switching to the map later
			// uses the last stored bounds.
			@Override
			public void onMapStatusChangeFinish(MapStatus status)
			{
				mLog.w("zzz "+status.toString());
				mLatLngBounds=status.bound;
				if (isMapShow)
				{
					search();
				}
			}
			
			@Override
			public void onMapStatusChange(MapStatus status)
			{
				
			}
		});
		
		// The class list and area list must be loaded here, before any dropdown opens, because the
		// dialogs and search() index into them. The loadAll into mList is replaced at once by the
		// search() call at the end.
		DaoSession daoSession= MyApplication.getDaoSession(mContext);
		mVenueClassifyDao = daoSession.getVenueClassifyDao();
		mAreaBusinessDao = daoSession.getAreaBusinessDao();
		initTitleBar();
		mChannelList = mVenueClassifyDao.loadAll();
		
		mAreaDao = daoSession.getAreaDao();
		mAreaList = mAreaDao.loadAll();
		
		
		mVenueDao = daoSession.getVenueDao();
		mList = mVenueDao.loadAll();
		
		search();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 100 is used by both the search-box click and the delete button. A missing
		// "key" extra gives null, which TextUtils.isEmpty treats as no keyword.
		if(resultCode==RESULT_OK && 100 == requestCode)
		{
			mKey=data.getStringExtra("key");
			search();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void search()
	{
		// vcId stays null when mChannelId is out of range, and search() then applies no class
		// filter. A vcId of "0" is also treated as no filter.
		String vcId=null;
		if (mChannelList != null && mChannelId < mChannelList.size())
		{
			VenueClassify vo = mChannelList.get(mChannelId);
			vcId=vo.getVcId();
		}
		QueryBuilder<Venue> qb = mVenueDao.queryBuilder();
		// zeroPriceQb collects the venues whose average price is exactly "0". Every filter is applied to
		// both builders so that, for price sorts 5 and 6, the unpriced rows appended after the
		// priced ones obey the same key, area, class and map limits. For other sorts zeroPriceQb is built
		// but never listed.
		QueryBuilder<Venue> zeroPriceQb = mVenueDao.queryBuilder();
		
		//搜索关键字
		mLog.w("zz search key="+mKey);
		// The keyword is written back into the search box so it always shows the active filter.
		// This also fires textWatcher, which shows or hides the delete button.
		if (!TextUtils.isEmpty(mKey))
		{
			mEditText.setText(mKey);
			qb.where(VenueDao.Properties.VenueName.like("%"+mKey+"%"));
			zeroPriceQb.where(VenueDao.Properties.VenueName.like("%"+mKey+"%"));
		}else{
			mEditText.setText("");
		}
		
		if(!TextUtils.isEmpty(mAreaId) && !"0".equals(mAreaId) )
		{
			// Ids with this prefix carry a distance after it instead of an area id. For example,
			// "8888-3000" parses to 3000 and keeps venues whose Distance is at most 3000. A
			// non-numeric suffix makes parseInt throw.
			if (mAreaId.startsWith("8888-"))
			{
				String distanceStr=mAreaId.substring("8888-".length(), mAreaId.length());
				int distance=Integer.parseInt(distanceStr);
				qb.where(VenueDao.Properties.Distance.le(distance));
				zeroPriceQb.where(VenueDao.Properties.Distance.le(distance));
			}else{
				// Joins VenueArea on VenueId and keeps only venues linked to exactly this area id.
				qb.join(VenueArea.class,
						VenueAreaDao.Properties.VenueId)
						.where(VenueAreaDao.Properties.VaId.eq(mAreaId));
				zeroPriceQb.join(VenueArea.class,
						VenueAreaDao.Properties.VenueId)
						.where(VenueAreaDao.Properties.VaId.eq(mAreaId));
			}
		}
		// Joins VenueClass on VenueId so only venues tagged with the chosen class id remain.
		if(!TextUtils.isEmpty(vcId) && !"0".equals(vcId) )
		{
			qb.join(VenueClass.class,
					VenueClassDao.Properties.VenueId)
					.where(VenueClassDao.Properties.VcId.eq(vcId));
			zeroPriceQb.join(VenueClass.class,
					VenueClassDao.Properties.VenueId)
					.where(VenueClassDao.Properties.VcId.eq(vcId));
		}
        // Sort positions 2 to 4 order by distance ascending, popularity descending and rating
        // descending. Positions 5 and 6 order by price ascending or descending and restrict qb to
        // prices above "0". Any other position, including 0 and 1, leaves the order to the
        // database.
        switch (mSortId )
        {
        case 2:
        	qb.orderAsc(VenueDao.Properties.Distance);
        	break;
        case 3:
        	qb.orderDesc(VenueDao.Properties.Pop);
        	break;
        case 4:
        	qb.orderDesc(VenueDao.Properties.Evaluate);
        	break;
        case 5:
        	qb.where(VenueDao.Properties.AveragePrice.gt("0"));
        	qb.orderAsc(VenueDao.Properties.AveragePrice);
        	zeroPriceQb.where(VenueDao.Properties.AveragePrice.eq("0"));
        	zeroPriceQb.orderAsc(VenueDao.Properties.AveragePrice);
        	break;
        case 6:
        	qb.where(VenueDao.Properties.AveragePrice.gt("0"));
        	qb.orderDesc(VenueDao.Properties.AveragePrice);
        	zeroPriceQb.where(VenueDao.Properties.AveragePrice.eq("0"));
        	zeroPriceQb.orderDesc(VenueDao.Properties.AveragePrice);
        	break;
        default:
            break;
        }
		// Keeps venues whose coordinates fall inside the visible map rectangle, with both edges
		// inclusive. Until the first map status change sets mLatLngBounds, no viewport filter is
		// applied.
		if (isMapShow)
		{
			if (mLatLngBounds != null)
			{
				qb.where(VenueDao.Properties.Latitude.le(mLatLngBounds.northeast.latitude),
						VenueDao.Properties.Latitude.ge(mLatLngBounds.southwest.latitude),
						VenueDao.Properties.Longitude.le(mLatLngBounds.northeast.longitude),
						VenueDao.Properties.Longitude.ge(mLatLngBounds.southwest.longitude));
				zeroPriceQb.where(VenueDao.Properties.Latitude.le(mLatLngBounds.northeast.latitude),
						VenueDao.Properties.Latitude.ge(mLatLngBounds.southwest.latitude),
						VenueDao.Properties.Longitude.le(mLatLngBounds.northeast.longitude),
						VenueDao.Properties.Longitude.ge(mLatLngBounds.southwest.longitude));
			}
		}
		// For the price sorts the zero-price rows are appended after the priced ones. So unpriced
		// venues always come last, whether prices run up or down.
		mList=qb.list();
		
		if (mSortId == 6 || mSortId == 5)
		{
			List<Venue> list=zeroPriceQb.list();
			if (list!= null && list.size()>0)
			{
				mList.addAll(list);
			}
		}
		// The adapter reads mList directly, so notifying after the field is reassigned is enough
		// to redraw the list.
		mListAdapter.notifyDataSetChanged();

        // The empty-state text and icon are set only after a query has run, so the empty view
        // stays blank while onCreate builds the screen.
        mEmptyTv.setText(R.string.venue_none);
        mEmptyTv.setCompoundDrawablePadding(10);
        mEmptyTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_venues, 0, 0);
		
		// Markers are rebuilt from the new mList only while the map is visible. The list view
		// alone does not need them.
		if (isMapShow)
		{
			initMap();
		}
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){
		// The positions in this resource array are the mSortId values that search() switches on.
		// This is called once from onCreate, and a second call would append the entries again.
		mSortList.addAll(Arrays.asList(getResources().getStringArray(R.array.select_sort)));
		mDistance.setText("全部商区");
		mChannel.setText("全部分类");
		mSort.setText(mSortList.get(mSortId));
	}
	
	// 监听返回按钮
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		// The first back press sets the flag to 1, shows a toast and schedules MSG_EXIT 2000 ms
		// later to reset it to 0. A second press inside that window sets 2, finishes this screen
		// and brings MainActivity forward with CLEAR_TOP.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			if (((MyApplication) mContext.getApplicationContext()).getExiting() == 1)
			{
				((MyApplication) mContext.getApplicationContext()).setExiting(2);
				finish();
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.nofade, R.anim.nofade);
			} else
			{
				((MyApplication) mContext.getApplicationContext()).setExiting(1);
				mHandler.sendEmptyMessageDelayed(MSG_EXIT, 2000);
				Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
			}
			ret = true;
		} else
		{
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}
	
	@Override
	protected void onResume()
	{
		// Re-selects this screen's footer tab and forwards the lifecycle to the MapView, which
		// must receive onResume, onPause and onDestroy from its activity.
		mFooterView.setCurrentTab(1);
		mMapView.onResume();
		MobclickAgent.onPageStart(getLocalClassName());
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		mMapView.onPause();
		MobclickAgent.onPageEnd(getLocalClassName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The box is not edited in place. A tap opens SearchActivity prefilled with the current
		// text, and the chosen keyword comes back through onActivityResult with request 100.
		case R.id.edit:
			Intent intent = new Intent(this,SearchActivity.class);
			intent.putExtra("key", mEditText.getText().toString());
			startActivityForResult(intent, 100);
			break;
		// Clears only the displayed text. mKey keeps its old value until SearchActivity returns a
		// result.
		case R.id.edit_del:
			mEditText.setText("");
			intent = new Intent(this,SearchActivity.class);
			intent.putExtra("key", "");
			startActivityForResult(intent, 100);
			break;
		case R.id.map:
			// Both branches call search(), so showing the map adds the viewport filter and places
			// markers, and hiding it removes the filter. The views are made INVISIBLE rather than
			// GONE, so the layout keeps their space.
			isMapShow=!isMapShow;
			if (isMapShow)
			{
				mMapView.setVisibility(View.VISIBLE);
				mMapLay.setVisibility(View.VISIBLE);
				mListShow.setVisibility(View.INVISIBLE);
			}else{

				mMapView.setVisibility(View.INVISIBLE);
				mMapLay.setVisibility(View.INVISIBLE);
				mListShow.setVisibility(View.VISIBLE);
			}
			search();
			break;
		case R.id.distance_bg:
		case R.id.distance_btn:
			// The three dropdowns follow the same pattern. The tapped cell is highlighted and its
			// arrow points up, then the dialog opens under the title bar, centred horizontally on
			// that cell with a -5 offset. OnDismiss restores the cell.
			if(isRunning){
				return;
			}
			mAreaBg.setBackgroundColor(Color.WHITE);
			mDistance.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow_up1,0);
			SearchAreaDlg distanceDlg = new SearchAreaDlg(this, mAreaList, mAreaPid, mAreaId);
			distanceDlg.setListener(new SearchAreaDlg.OnItemSelectedListener()
			{
				@Override
				public void OnItemSelected(String pid,String id,String name)
				{
					mDistance.setTextColor(Color.parseColor("#5a5959"));
					mDistance.setText(name);
					// The parent id is only kept for the next time the dialog opens. The query is
					// re-run only when the chosen area id differs from the current one.
					if (mAreaPid != pid)
					{
						mAreaPid = pid;
					}
					if(mAreaId != id)
					{
						mAreaId = id;
						search();
					}
				}
				@Override
				public void OnDismiss(){
					mAreaBg.setBackgroundColor(Color.TRANSPARENT);
					mDistance.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down1, 0);
				}
			});
			
			int [] location = new int[2];
			mAreaBg.getLocationOnScreen(location);
			distanceDlg.show(findViewById(R.id.title_bg),  location[0] + mAreaBg.getWidth() / 2, -5);
			break;
		case R.id.category_bg:
		case R.id.category_btn:
			if(isRunning){
				return;
			}
			mChannelBg.setBackgroundColor(Color.WHITE);
			mChannel.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow_up1,0);
			SearchChannelDlg categoryDlg = new SearchChannelDlg(this, mChannelList, mChannelId, 0);
			categoryDlg.setListener(new SearchChannelDlg.OnItemSelectedListener()
			{
				@Override
				public void OnItemSelected(int which)
				{
					mChannel.setTextColor(Color.parseColor("#5a5959"));
					// The chosen index is checked against the list size before use. Choosing the
					// item already selected updates the label but skips a new query.
					if (which < mChannelList.size())
					{
						mChannel.setText(mChannelList.get(which).getVcName());
						if ( mChannelId != which)
						{
							mChannelId = which;
							search();
						}
					}
				}
				@Override
				public void OnDismiss(){
					mChannelBg.setBackgroundColor(Color.TRANSPARENT);
					mChannel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down1, 0);
				}
			});
			int [] catelocation = new int[2];
			mChannelBg.getLocationOnScreen(catelocation);
			categoryDlg.show(findViewById(R.id.title_bg), catelocation[0] + mChannelBg.getWidth() / 2, -5);
			break;
		case R.id.sort_bg:
		case R.id.sort_btn:
			
			if(isRunning){
				return;
			}
			mSortBg.setBackgroundColor(Color.WHITE);
			mSort.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.arrow_up1,0);
			SearchOrderDlg orderDlg = new SearchOrderDlg(this, mSortList, mSortId, 0);
			orderDlg.setListener(new SearchOrderDlg.OnItemSelectedListener()
			{
				@Override
				public void OnItemSelected(int which)
				{
					mSort.setTextColor(Color.parseColor("#5a5959"));
					if (which < mSortList.size())
					{
						mSort.setText(mSortList.get(which));
						if ( mSortId != which)
						{
							mSortId = which;
							search();
						}
					}
				}
				@Override
				public void OnDismiss(){
					mSortBg.setBackgroundColor(Color.TRANSPARENT);
					mSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down1, 0);
				}
			});
			int [] sortlocation = new int[2];
			mSortBg.getLocationOnScreen(sortlocation);
			orderDlg.show(findViewById(R.id.title_bg), sortlocation[0] + mSortBg.getWidth() / 2, -5);
			break;
		// Animates back to the application's stored location at zoom 14. When the animation ends,
		// onMapStatusChangeFinish stores the new bounds and re-runs search().
		case R.id.reset_map:
			MyApplication app=(MyApplication) getApplication();
			LatLng center = new LatLng(app.getLatitude(),app.getLongitude());
			MapStatus mapStatus = new MapStatus.Builder()
                    .target(center)
                    .zoom(14)
                    .build();
			MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
			mBaiduMap.animateMapStatus(statusUpdate);
			break;
		}
	}
	
	/**
	 * Keeps the delete button visible only while the box holds text, including when search()
	 * writes the keyword into it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String text = mEditText.getText().toString();
			if (TextUtils.isEmpty(text)) {
				mDel.setVisibility(View.GONE);
			} else {
				mDel.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Centres the map on the application's stored location at zoom 14 without animation, once the
	 * map has finished loading.
	 */
	@Override
	public void onMapLoaded()
	{
		mLog.w("zz onMapLoaded");
		MyApplication app=(MyApplication) getApplication();
		
		LatLng center = new LatLng(app.getLatitude(),app.getLongitude());
		MapStatus mapStatus = new MapStatus.Builder()
                .target(center)
                .zoom(14)
                .build();
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		mBaiduMap.setMapStatus(statusUpdate);
	}

	/**
	 * Null until the first map status change. search() then adds no viewport filter, and initMap
	 * caps the markers at 10.
	 */
	private LatLngBounds mLatLngBounds;
	
	/**
	 * Clears the old markers and overlays before drawing, so each search result replaces the
	 * previous set. Markers are taken from the front of mList, so the current sort decides which
	 * venues appear. For example, 30 results with no bounds yet draw 10 markers, and 80 results
	 * with bounds draw 50.
	 */
	private void initMap()
	{
		
		mMarkerList.clear();
		mBaiduMap.clear();
		if (mList == null || mList.size() == 0)
		{
			return;
		}
		int num=mList.size();
		//尚未取得地图范围时最多显示10个点
		if (num>10 && mLatLngBounds == null)
		{
			num=10;
		}
		//地图最多显示50个点
		if (num>50)
		{
			num=50;
		}
		
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.map_icon);
		for (int index = 0; index < num;index++)
		{
			Venue vo=mList.get(index);
			LatLng position = new LatLng(vo.getLatitude(),vo.getLongitude());
			MarkerOptions option = new MarkerOptions().position(position)
					.icon(bitmap);
			Marker marker = (Marker) mBaiduMap.addOverlay(option);
			
			// Packs id, name and address into the marker title with ":;" between them, because the
			// click handler has only the Marker to work from.
			marker.setTitle(vo.getVenueId()+":;"+vo.getVenueName()+":;"+vo.getVenueAddress());
			
			mMarkerList.add(marker);
			
			// Each loop pass replaces the map-wide click listener with an equivalent one, so a
			// single listener serves every marker.
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
			{
				
				@Override
				public boolean onMarkerClick(final Marker marker)
				{
					String markerTitle=marker.getTitle();
					if (!TextUtils.isEmpty(markerTitle))
					{
						// The limit of -1 keeps empty trailing fields, so a blank address still
						// yields 3 parts. A name or address that contains ":;" gives more than 3
						// parts, and then no window is shown.
						final String[] fields = markerTitle.split(":;", -1);
						if (3 == fields.length)
						{
							View view = LayoutInflater.from(mContext).inflate(R.layout.mapmark_view,
									null);
							TextView title = (TextView) view.findViewById(R.id.title);
							TextView addr = (TextView) view.findViewById(R.id.addr);
							
							title.setText(fields[1]);
							addr.setText(fields[2]);
							view.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v)
								{
									// The venue is looked up by id in mList at tap time. If a
									// newer search has dropped that venue, nothing opens.
									for (Venue vo : mList)
									{
										if (vo.getVenueId().equals(fields[0]))
										{
											Intent intent = new Intent(mContext, VenueDetailActivity.class);
											intent.putExtra("vo", vo);
											startActivity(intent);
											break;
										}
									}
								}
							});
							
							InfoWindow infoWindow = new InfoWindow(view, marker.getPosition(), 0-mIconHeight);
							mBaiduMap.showInfoWindow(infoWindow);
						}
					}
					// Returning true marks the click as handled by this listener.
					return true;
				}
			});
		}
	}
	
	private List<Marker> mMarkerList=new ArrayList<Marker>();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// XListView puts its header row at position 0, so list position 1 maps to mList index 0.
		Venue vo=mList.get(position-1);
		Intent intent=new Intent(VenueActivity.this,VenueDetailActivity.class);
		intent.putExtra("vo", vo);
		startActivity(intent);
	}

	private void refreshHeadView()
	{
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	private void onLoad()
	{
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// No data is reloaded. After 1 second the refresh and load-more indicators are stopped,
		// and the header's refresh time label is updated.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshHeadView();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}
	
	/**
	 * Shared by every row. Images are cached in memory and on disk, and EXIF orientation is
	 * applied.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer())
			.build();

	public class MyListAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mList == null || mList.size() == 0? 0 : mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Row views are recycled. A new row inflates the layout once and stores its child
			// views in a ViewHolder tag for reuse.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.venue_listitem, null);
				holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.star = (RatingBar) convertView.findViewById(R.id.star);
				holder.price= (TextView) convertView.findViewById(R.id.price);
				holder.addr= (TextView) convertView.findViewById(R.id.addr);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.distance = (TextView) convertView.findViewById(R.id.distance);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			Venue vo=mList.get(position);
			holder.name.setText(vo.getVenueName());
			// The rating is cleared first, then set to evaluate / 2. For example, evaluate 7 shows
			// 3.5 stars, and a null evaluate shows 0.
			holder.star.setRating(0);
			Integer evaluate=vo.getEvaluate()!=null?vo.getEvaluate():0;
			try {
				float eva = ((evaluate*1f)/2f);
				holder.star.setRating(eva);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			// A null or zero price leaves the field blank. Otherwise a price of 45 shows as
			// "￥45/人".
			if (vo.getAveragePrice() == null || vo.getAveragePrice() == 0)
			{
				holder.price.setText("");
			}else{
				holder.price.setText("￥"+vo.getAveragePrice()+"/人");
			}
			// Address and type are cleared first, because a recycled row would otherwise keep the
			// previous venue's text when no area or class is found.
			holder.addr.setText("");
			holder.type.setText("");
			List<VenueArea> areas=vo.getVenueAreaList();
			if(areas!=null && areas.size()>0)
			{
				String id="";
				String vaId = "";
				// Picks the area id with the longest string, and on a tie the first one wins. For
				// example, "12" and "1203" give "1203". That id is then looked up as an
				// AreaBusiness AbId, and the first match's name is shown. These queries run on
				// each getView call.
				for (VenueArea area : areas)
				{
					if (area.getVaId().length() > id.length())
					{
						id = area.getVaId();
						vaId = area.getVaId();
					}
				}
				
				if (!TextUtils.isEmpty(vaId))
				{
					List<AreaBusiness> businesses = mAreaBusinessDao.queryBuilder().where(AreaBusinessDao.Properties.AbId.eq(vaId)).list();
					if (businesses != null && businesses.size()>0)
					{
						AreaBusiness business=businesses.get(0);
						if (business != null)
						{
							holder.addr.setText(business.getBaName());
						}
					}
				}
				
			}
			// Only the venue's first class is shown, resolved to its name through VenueClassify.
			List<VenueClass> classes=vo.getVenueClassList();
			if(classes!=null && classes.size()>0)
			{
				VenueClass venueClass=classes.get(0);
				if (venueClass!=null && !TextUtils.isEmpty(venueClass.getVcId()))
				{
					List<VenueClassify> classifies = mVenueClassifyDao.queryBuilder()
						.where(VenueClassifyDao.Properties.VcId.eq(venueClass.getVcId())).list();
					if(classifies!=null && classifies.size() > 0)
					{
						holder.type.setText(classifies.get(0).getVcName());
					}
				}
			}
			// Distances above 1000 are shown in km, so 2500 becomes formatDouble(2.5) plus "km". A
			// distance of exactly 1000 or less stays in metres.
			double d = vo.getDistance();
			if ( d > 1000)
			{
				holder.distance.setText(Util.formatDouble(d/1000d)+"km");
			}else{
				holder.distance.setText(Util.formatDouble1(d)+"m");
			}
			
			// Only URLs beginning with "http" are handed to the image loader; a row without one
			// goes back to the placeholder.
			if (!TextUtils.isEmpty(vo.getVenuePicUrl()) && vo.getVenuePicUrl().startsWith("http"))
			{
				ImageLoader.getInstance().displayImage(vo.getVenuePicUrl(), holder.portrait, options);
			}
			else
			{
				// Cancelling the pending load stops an earlier request for this recycled ImageView
				// from overwriting the placeholder.
				ImageLoader.getInstance().cancelDisplayTask(holder.portrait);
				holder.portrait.setImageResource(R.drawable.venue_def);
			}

			return convertView;
		}
	}

	/**
	 * 列表项视图
	 * 
	 */
	public class ViewHolder
	{
		private ImageView portrait;
		private TextView name;
		private TextView type;
		private TextView distance;
		private TextView price;
		private TextView addr;
		private RatingBar star;
	}
}
