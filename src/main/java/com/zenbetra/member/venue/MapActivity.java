/*
 * Shows a venue, passed as the "vo" extra, on a Baidu map. The map is centred at zoom 18 on the
 * venue's own coordinates, with a marker and an info window giving its name and address. The
 * MapView's lifecycle calls are passed on from the activity's onResume, onPause and onDestroy.
 * Without a venue the screen closes at once.
 */
package com.zenbetra.member.venue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.Venue;
import com.fenveto.util.MyLogger;

/**
 * 场馆地图
 * 
 */
public class MapActivity extends Activity implements View.OnClickListener{
	private static MyLogger mLog;
	private MapView mMapView = null;
	private ImageView mLeftBtn;
	private TextView mRightBtn;
	private TextView mTitleView;
	private Context mContext;
	
	private View viewCache = null;
	private View popupInfo = null;
	private TextView popupTitle = null;
	private TextView popupSubtitle = null;
	
	private double mLatitude;
	private double mLongitude;
	private String mTitle;
	private String mSubTitle;
	
	private Venue mVenue;
	private BaiduMap mBaiduMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_map);
		mContext = this;
		mLog = MyLogger.getLogger(this.getLocalClassName());
		// These extras are stored but not used to place the map; the marker and centre come from
		// mVenue.
		mLatitude = getIntent().getDoubleExtra("latitue", 0);
		mLongitude = getIntent().getDoubleExtra("longitute", 0);
		mTitle = getIntent().getStringExtra("title");
		mSubTitle = getIntent().getStringExtra("subTitle");
		//获取地图控件引用
		mMapView = (MapView) findViewById(R.id.map);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mRightBtn = (TextView)findViewById(R.id.top_btn_right);
		mTitleView = (TextView)findViewById(R.id.top_title);
		mVenue = (Venue)getIntent().getSerializableExtra("vo");
		// finish returns before any marker or listener is set up; onDestroy still reaches
		// mMapView, which was assigned above.
		if(mVenue == null){
			finish();
			return;
		}
		mTitleView.setText(mVenue.getVenueName());
		mLeftBtn.setOnClickListener(this);
		
		LatLng center = new LatLng(mVenue.getLatitude(),mVenue.getLongitude());
		MapStatus mapStatus = new MapStatus.Builder()
        .target(center)
        .zoom(18)
        .build();
		
		
		MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		mBaiduMap.setMapStatus(statusUpdate);
		
		//定义Maker坐标点   
	    //构建Marker图标   
	    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_icon);   
	   //构建MarkerOption，用于在地图上添加Marker   
	    OverlayOptions option = new MarkerOptions()   
	        .position(center)   
	        .icon(bitmap);   
	   //在地图上添加Marker，并显示   
	    mBaiduMap.addOverlay(option);
	    
	    // Inflated without a parent so the map can own it as the info window's content.
	    View view = LayoutInflater.from(mContext).inflate(R.layout.mapmark_view, null);
	    TextView title = (TextView) view.findViewById(R.id.title);
	    TextView addr = (TextView)view.findViewById(R.id.addr);
	    title.setText(mVenue.getVenueName());
	    addr.setText(mVenue.getVenueAddress());
	    int height = getResources().getDrawable(R.drawable.map_icon).getMinimumHeight();
	    // The negative offset equal to the marker icon's height lifts the popup above the marker
	    // so it does not cover it.
	    InfoWindow infoWindow = new InfoWindow(view, center, 0 - height);
        mBaiduMap.showInfoWindow(infoWindow);
	}

	@Override
	protected void onDestroy() {
		// The map view has to be told about each lifecycle change, to pause rendering and free its
		// resources.
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_btn_left:
			finish();
			break;
		}
	}
}
