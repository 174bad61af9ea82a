/*
 * Shows one course's detail screen: a swipeable picture strip, the course's prices and
 * description, the notices, the coach grid, the venue's card with rating, area, type and distance,
 * and three tabbed lists of fitness cards, courses and trainers. onCreate wires the views, picks a
 * picture-size suffix from the screen width and starts MyTask when the intent carries a course.
 * MyTask first fills mCourseDetailRes from the per-user cache and calls init(), then fetches from
 * the server and, on success, replaces mCourseDetailRes and calls init() again. init() pushes the
 * response into every widget, the coach adapter and the three tab fragments, so each of these
 * reads the shared mCourseDetailRes, mList and views fields. FavoriteTask toggles the course's
 * collected state for the stored user and updates the heart icon from the reply.
 */
package com.zenbetra.member.venue;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.AreaBusiness;
import com.zenbetra.member.dao.AreaBusinessDao;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.dao.Venue;
import com.zenbetra.member.dao.VenueArea;
import com.zenbetra.member.dao.VenueClass;
import com.zenbetra.member.dao.VenueClassify;
import com.zenbetra.member.dao.VenueClassifyDao;
import com.zenbetra.member.dao.VenueDao;
import com.zenbetra.member.msg.CollectResponse;
import com.zenbetra.member.msg.CouresPics;
import com.zenbetra.member.msg.Course;
import com.zenbetra.member.msg.CourseDetailsResponse;
import com.zenbetra.member.msg.FitnessCard;
import com.zenbetra.member.msg.Notice;
import com.zenbetra.member.msg.PersonalTrainer;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.msg.VenueCourse;
import com.zenbetra.member.msg.VenueDTO;
import com.zenbetra.member.msg.VenueDetailsResponse;
import com.zenbetra.member.user.LoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.fenveto.util.CacheUtil;
import com.fenveto.util.DeviceUtil;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.ImageFileCache;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MapUtil;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.Util;
import com.fenveto.view.MyProgross;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the header, picture area, phone, buy and tab buttons, and as the
 * item-click listener for the coach grid, so onClick and onItemClick route every tap on this
 * screen.
 */
public class CourseDetailActivity extends FragmentActivity implements OnClickListener,OnItemClickListener{
	/**
	 * Holds this activity as a Context so the inner adapters, tasks and runnables can use it
	 * without qualifying "this".
	 */
	private Context mContext;
	/* top begin*/
	private ImageView mLeftBtn;
	private TextView mTitle;
	private ImageView mFavorite;
	/* top end*/
	private ViewPager mPagerViewPic;
	/**
	 * Shows how many pictures the course has; set to "0" in onCreate and to the picture count in
	 * init(), or hidden when there are none.
	 */
	private TextView mNum;
	/* course limit begin*/
	private View mImageLay;
	private TextView mName;
	private TextView mDesc;
	private TextView mSales;
	private TextView mPrice;
	private TextView mOldPrice;
	private TextView mBuy;
	/* course limit end*/
	private TextView mMerchantName;
	private RatingBar mStar;
	private TextView mAddr;
	private TextView mType;
	private TextView mDistance;
	private TextView mMerchantDetail;
	private TextView mMerchantOther;
	/* notice begin*/
	private LinearLayout mNoticeLay;
	/* notice end */
	private GridView mCoachGridView;
	private TextView mCoachEmpty;
	private CoachAdapter mCoachAdapter;
	/* fragment begin*/
	private ViewPager mPager;
	private TextView mFitnessCardTv;
	private TextView mCourseTv;
	private TextView mCoachTv;
	private FitnesscardFragment mFitnesscardFragment;
	private CourseFragment mCourseFragment;
	private CoachFragment mCoachFragment;
	/* fragment end*/
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageFileCache mFileCache;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
	private DisplayMetrics dm;
	/**
	 * Suffix inserted before each picture URL's extension so the server returns the size closest
	 * to the screen width; chosen once in onCreate and read in init().
	 */
	private String mPicSuffix;
	
	private PicPagerAdapter mPicPagerAdapter;
	/**
	 * Trainers for this course, replaced on every init(); read by CoachAdapter for count and rows
	 * and by onItemClick for the tapped trainer, so the grid must be notified after each change.
	 */
	public  List<PersonalTrainer> mList;
	private Course  mCourse;
	/**
	 * Last course-detail payload, first from the cache and then from the server; null until either
	 * arrives, and every reader checks for that.
	 */
	private CourseDetailsResponse mCourseDetailRes;//返回数据
	public VenueDetailsResponse mVenueDetail;
	private VenueDao mVenueDao;
	private AreaBusinessDao mAreaBusinessDao;
	private VenueClassifyDao mVenueClassifyDao;
	/**
	 * The picture pages shared with PicPagerAdapter; init() clears and rebuilds it, and
	 * VenueImageActivity receives the URLs stored in each page's tag.
	 */
	private ArrayList<ImageView> views = new ArrayList<ImageView>();
	private Dialog mProgressDialog;
	private MyLogger mLog;
	/**
	 * Venue passed in the intent, forwarded unchanged to CoachDetailActivity; the venue shown on
	 * screen comes from the response instead.
	 */
	private VenueDTO mVenue;
	/**
	 * Message code for the delayed loading-dialog display posted by MyTask.onPreExecute and
	 * removed by onPostExecute.
	 */
	private static final int MSG_DLG_SHOW = 101;
	private boolean isRunning = false;
	private boolean isPaused = false;
	/**
	 * Shows the loading dialog only when MSG_DLG_SHOW fires, the dialog exists and is hidden, the
	 * activity is not marked paused and the window has focus; a request that finishes within the
	 * delay never shows it.
	 */
	private Handler mHandler =new Handler(){
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_DLG_SHOW:
				if (!isPaused&&mProgressDialog != null && !mProgressDialog.isShowing()
						&& hasWindowFocus()) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mProgressDialog.show();
							
						}
					});
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Order matters here: views and listeners first, then the picture suffix, then DAOs and intent
	 * extras, then initTabCursor before MyOnPageChangeListener is built, because that listener
	 * reads offset and bmpW in its field initialisers, and initFragment before MyPagerAdapter,
	 * which takes listFragments as its page list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coursedetail);
		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());
		/* top begin*/
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mFavorite = (ImageView) findViewById(R.id.favorite);
		ImageView share = (ImageView) findViewById(R.id.share);
		mTitle.setText(R.string.course_detail);
		mLeftBtn.setOnClickListener(this);
		mFavorite.setOnClickListener(this);
		share.setOnClickListener(this);
		share.setVisibility(View.GONE);
		/* top end*/
		mPagerViewPic = (ViewPager) findViewById(R.id.mypager);
		mImageLay = findViewById(R.id.image_lay);
		mImageLay.setOnClickListener(this);
		mNum = (TextView) findViewById(R.id.image_num);
		mName = (TextView) findViewById(R.id.name);
		mDesc = (TextView) findViewById(R.id.desc);
		mSales = (TextView) findViewById(R.id.sales);
		// Starts at zero until init() knows how many pictures the course has.
		mNum.setText( "0");
		mPrice = (TextView) findViewById(R.id.price);
		mOldPrice = (TextView) findViewById(R.id.old_price);
		mBuy = (TextView) findViewById(R.id.buy);
		
		findViewById(R.id.apply_merchant_lay);
		
		mMerchantName = (TextView) findViewById(R.id.merchant_name);
		mStar = (RatingBar) findViewById(R.id.star);
		mAddr = (TextView) findViewById(R.id.addr);
		mType = (TextView) findViewById(R.id.type);
		mDistance = (TextView) findViewById(R.id.distance);
		ImageView tel=(ImageView)findViewById(R.id.tel_big);
		tel.setOnClickListener(this);
		findViewById(R.id.detail_lay);
		mMerchantDetail = (TextView) findViewById(R.id.merchant_detail);
		mMerchantOther = (TextView) findViewById(R.id.merchant_detail_other);
		mNoticeLay = (LinearLayout) findViewById(R.id.notice_lay);
		mCoachGridView = (GridView) findViewById(R.id.coach_list);
		mCoachEmpty = (TextView) findViewById(R.id.coach_empty);
		mCoachGridView.setEmptyView(mCoachEmpty);
		mCoachAdapter = new CoachAdapter();
		mCoachGridView.setAdapter(mCoachAdapter);
		mCoachGridView.setOnItemClickListener(this);
		mPager = (ViewPager) findViewById(R.id.viewpager);
		mFitnessCardTv = (TextView) findViewById(R.id.fitness_card);
		mCourseTv = (TextView) findViewById(R.id.course);
		mCoachTv = (TextView) findViewById(R.id.coach);
		mBuy.setOnClickListener(this);
		mFitnessCardTv.setOnClickListener(this);
		mCourseTv.setOnClickListener(this);
		mCoachTv.setOnClickListener(this);
		mFileCache = new ImageFileCache(mContext,false);
		
        // 根据屏幕宽度选择图片尺寸后缀
        dm = DeviceUtil.getDisplayMetrics(mContext);
        // Picks the nearest of 750, 640 and 1242 by absolute difference; the first test always
        // wins against MAX_VALUE, so a suffix is always set. A 720-pixel screen gives 30, 80 and
        // 522, so "_750"; a 1080-pixel screen gives 330, 440 and 162, so "_1242". Ties keep the
        // earlier candidate because the test is strictly less.
        int diff = Integer.MAX_VALUE;
        if( Math.abs(dm.widthPixels-750) < diff ){
        	diff = Math.abs(dm.widthPixels-750);
        	mPicSuffix = "_750";
        }
        if( Math.abs(dm.widthPixels-640) < diff ){
        	diff = Math.abs(dm.widthPixels-640);
        	mPicSuffix = "_640";
        }
        if( Math.abs(dm.widthPixels-1242) < diff ){
        	diff = Math.abs(dm.widthPixels-1242);
        	mPicSuffix = "_1242";
        }
		mPicPagerAdapter = new PicPagerAdapter();
		mPagerViewPic.setAdapter(mPicPagerAdapter);
		DaoSession daoSession = MyApplication.getDaoSession(mContext);	
		mVenueClassifyDao  = daoSession.getVenueClassifyDao();
		mAreaBusinessDao = daoSession.getAreaBusinessDao();
		mVenueDao = daoSession.getVenueDao();
		// Course passed under "vo"; its id keys both the server request and the cache, and the
		// favourite task needs it too.
		mCourse = (Course )getIntent().getSerializableExtra("vo");
		mVenue = (VenueDTO )getIntent().getSerializableExtra("venue");
		
		initTabCursor();
	    initFragment();
		MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), listFragments);
		mPager.setAdapter(pagerAdapter);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The bottom pager starts 45 dp tall and is resized once data arrives, in init() and on
		// each page change.
		mPager.getLayoutParams().height = Util.dip2px(mContext, 45);
		mPager.requestLayout();
		// Without a course extra no request is sent, so the screen keeps its empty defaults.
		if(mCourse!=null){
			MyTask task = new MyTask();
			task.execute("");
		}
		
	
	}
	/**
	 * Fills every part of the screen from mCourseDetailRes and does nothing when it is null. It
	 * runs once for the cached copy and again for the server's, so each section resets or rebuilds
	 * what the previous call set instead of adding to it.
	 */
	private void init(){
		if(mCourseDetailRes!=null){
			// "1" in the response's collect flag means the current user has already collected this
			// course; any other value shows the empty heart.
			if("1".equals(mCourseDetailRes.getCollectFlg())){//已经收藏了
				mFavorite.setImageResource(R.drawable.favorite1);
			}else{
				mFavorite.setImageResource(R.drawable.favorite);
			}
			List<CouresPics> picList = mCourseDetailRes.getCoursePics();
			// A null or empty picture list hides the counter and leaves the previous pages in
			// place.
			if(picList!=null&&picList.size()>0){
				mNum.setText(picList.size()+"");
				views.clear();
				for(CouresPics coursePic : picList){
					String pic = null;
					if(coursePic!=null){
						pic = coursePic.getPic();
					}
					if(!TextUtils.isEmpty(pic)){
						// Inserts the size suffix before the last dot, so "a/b.jpg" on a 750
						// screen becomes "a/b_750.jpg"; a URL with no dot, or whose only dot is
						// its first character, is used unchanged.
						int i = pic.lastIndexOf(".");
						if(i>0){
							String base = pic.substring(0, i);
							String extension = pic.substring(i, pic.length());
							pic = base+ mPicSuffix+extension;
						}
						final ImageView page = new ImageView(this);
						// The tag keeps the final URL so VenueImageActivity.urls can read it back
						// from each page when the picture area is tapped.
						page.setTag(pic);
						page.setScaleType(ScaleType.FIT_XY);
						page.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
						views.add(page);
						// Only http(s) URLs are loaded; other non-empty values still get a page,
						// left blank.
						if(!TextUtils.isEmpty(pic)&&pic.startsWith("http")){
							imageLoader.displayImage(pic, page, options);
						}
					}
				}
				// PicPagerAdapter answers POSITION_NONE for every page, so this call redraws every
				// page from the rebuilt list.
				mPicPagerAdapter.notifyDataSetChanged();
				
			}else{
				mNum.setVisibility(View.GONE);
			}
			
			VenueCourse fd = mCourseDetailRes.getCourse();
			if(fd!=null){
					       
				mName.setText(fd.getCourseName());
				mPrice.setText("￥"+fd.getCurrentPrice());
				mOldPrice.setText("￥"+fd.getCostPrice());
				// Strikes through the cost price so it reads as the old price beside the current
				// one.
				mOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				if(TextUtils.isEmpty(fd.getDetailsMain())){
					mMerchantDetail.setText("无");
				}else{
					mMerchantDetail.setText(fd.getDetailsMain());
				}
				      
			}
			mList = mCourseDetailRes.getCoursePt();
			mCoachEmpty.setText(R.string.course_no_coach);
			mCoachAdapter.notifyDataSetChanged();
			// 按每行3个设置教练列表的高度
			if(mList!=null&&mList.size()>0){
				// Sizes the grid at three coaches per row, 130 dp a row, rounding up: 7 trainers
				// give 7/3 = 2 rows plus one for the remainder, so 3 rows and 390 dp.
				int rows = mList.size()/3;
				if(mList.size()%3>0) rows++;
				mCoachGridView.getLayoutParams().height = Util.dip2px(mContext, 130)*rows;
			}		
			// The notices come from the course part of the response; with no course part the
			// section shows a single "nothing" heading.
			initNoticeLay(fd != null ? fd.getNoticeList() : null);
			VenueDTO venue = mCourseDetailRes.getVenue();
			if(venue!=null){
			
					       
				mMerchantName.setText(venue.getVenueName());		            
				// Reset first so an evaluate value that fails to parse leaves zero stars rather
				// than the earlier rating.
				mStar.setRating(0);
				try {
					// The evaluate score is halved into stars: "7" gives 3.5, "10" gives 5.
					float eva = (Integer.parseInt(venue.getEvaluate()))*1.0f/2;
					mStar.setRating(eva);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Cleared before the local lookups so a second init() never keeps stale area, type
				// or distance text when a lookup finds nothing.
				mAddr.setText("");
				mType.setText("");
				mDistance.setText("");
				// The venue's areas and classes come from the local database keyed by the
				// response's venue id; a venue not stored locally leaves area and type blank.
				Venue vo = mVenueDao.load(venue.getVenueId());
				if(vo!=null){
					List<VenueArea> areas = vo.getVenueAreaList();
					if(areas!=null&&areas.size()>0){//取id最长的区域
						String id = "";
						String vaId = "";
						for(VenueArea area:areas){
							// Keeps the area whose id is strictly longest, so of "31" and "3101"
							// it keeps "3101"; among equal lengths the first one wins.
							if(area.getVaId().length()>id.length()){
								id = area.getVaId();
								vaId = area.getVaId();
								
							}
						}
						if(!TextUtils.isEmpty(vaId)){
							// The chosen area id is matched against the AbId column, and only the
							// first matching business name is shown.
							List<AreaBusiness> businesses = mAreaBusinessDao.queryBuilder().where(AreaBusinessDao.Properties.AbId.eq(vaId)).list();
							if(businesses!=null&&businesses.size()>0){
								AreaBusiness business = businesses.get(0);
								if(business!=null){
									mAddr.setText(business.getBaName());
								}
							}
						}
					}
					List<VenueClass> classes = vo.getVenueClassList();
					if(classes!=null&&classes.size()>0){
						// Only the venue's first class decides the type label.
						VenueClass venueClass = classes.get(0);
						if(venueClass!=null&&!TextUtils.isEmpty(venueClass.getVcId())){
							List<VenueClassify> classifies = mVenueClassifyDao.queryBuilder().where(VenueClassifyDao.Properties.VcId.eq(venueClass.getVcId())).list();
							if(classifies!=null&&classifies.size()>0){
								mType.setText(classifies.get(0).getVcName());
							}
						}
					}
				
				}
				// Coordinates missing from the response count as zero before the distance to the
				// application's stored location is computed.
				double latitude = 0;
				if(!TextUtils.isEmpty(venue.getLatitude())){
					latitude = Double.parseDouble(venue.getLatitude());
				}
				double longitude = 0;
				if(!TextUtils.isEmpty(venue.getLongitude())){
					longitude = Double.parseDouble(venue.getLongitude());
				}
				MyApplication app = (MyApplication) getApplication();
				double distance = MapUtil.getDistance(latitude,longitude,app.getLatitude(),app.getLongitude());
				// Over 1000 metres the value is shown in kilometres, so 2345.6 becomes 2.3456
				// formatted with "km"; up to 1000 it stays in metres.
				if(distance>1000){
					mDistance.setText(Util.formatDouble(distance/1000)+"km");
				}
				else{
					mDistance.setText(Util.formatDouble1(distance)+"m");
				}
				     
				
			}
			
		// The three tab fragments receive their lists together with the response's venue, which
		// may be null.
		mFitnesscardFragment.setList(mCourseDetailRes.getFcList(),venue);
		mCourseFragment.setList(mCourseDetailRes.getCourseList(),venue);
		mCoachFragment.setList(mCourseDetailRes.getPtList(),venue);
		// Sizes the bottom pager for the fitness-card tab 200 ms later, using 70 dp per row: no
		// card or one card gives 70 dp, two give 140 dp, three or more give 140 plus 45 dp for the
		// extra row.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				int rowHeight = Util.dip2px(mContext, 70);
				int moreHeight = Util.dip2px(mContext, 45);
				
				List<FitnessCard> list = mCourseDetailRes.getFcList();
				if(list!=null&&list.size()>1){
					if(list.size()==2){
						mPager.getLayoutParams().height = rowHeight*2;
					}else{
						mPager.getLayoutParams().height = rowHeight*2+moreHeight;
					}
					
				}else{
					
					mPager.getLayoutParams().height = rowHeight;
				}
				
				mPager.requestLayout();
			}
		},200);
		}
			
		
	}
	/**
	 * Rebuilds the notice section from scratch, removing earlier rows so a second init() does not
	 * duplicate them.
	 */
	private void initNoticeLay(List<Notice> list){
		mNoticeLay.removeAllViews();
		if(list!=null&&list.size()!=0){
			for(Notice vo : list){
				// Each notice adds one heading row followed by one bullet row per value in its
				// list.
				View headView = LayoutInflater.from(mContext).inflate(R.layout.notice_head, null);
				TextView head =  (TextView) headView.findViewById(R.id.head);
				head.setText(vo.getNoticeName());
				mNoticeLay.addView(headView);
				for(String c : vo.getNoticeValue()){
					View contentView = LayoutInflater.from(mContext).inflate(R.layout.notice_context, null);
					TextView content =  (TextView) contentView.findViewById(R.id.content);
					content.setText(" · "+c);
					mNoticeLay.addView(contentView);
				}
				
			}
		
		}
		else{
				// A null or empty list still adds one heading, reading "nothing", so the section
				// is never blank.
				View headView = LayoutInflater.from(mContext).inflate(R.layout.notice_head, null);
				TextView head =  (TextView) headView.findViewById(R.id.head);
				head.setText(R.string.nothing);
				mNoticeLay.addView(headView);
			
		}
	}
	@Override
	protected void onResume() {
		// Reports the page start and resume to the analytics agent under the local class name;
		// onPause reports the matching end.
		MobclickAgent.onPageStart(getLocalClassName());
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(getLocalClassName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			this.finish();
			break;
		// Being logged in means at least one User row in the local database; otherwise the tap
		// opens LoginActivity instead of toggling.
		case R.id.favorite:
			DaoSession daoSession = MyApplication.getDaoSession(mContext);	
			UserDao dao = daoSession.getUserDao();
			List<User> list  = dao.loadAll();
			if(list!=null&&list.size()!=0){
				FavoriteTask task = new FavoriteTask();
				task.execute("");
			}
			else{
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}
			break;
			
		case R.id.image_lay://效果图
			Intent intent = new Intent(this, VenueImageActivity.class);
			// Passes the URLs taken from the current picture pages, so before any data arrives the
			// list comes from an empty views list.
			intent.putStringArrayListExtra("urls", VenueImageActivity.urls(views));
			startActivity(intent);
			break;
		case R.id.tel_big:
			if(mCourseDetailRes!=null){
				if(mCourseDetailRes.getVenue()!=null){
					String phoneStr = mCourseDetailRes.getVenue().getVenuePhone();
					if(!TextUtils.isEmpty(phoneStr)){
						// Several numbers in one field are separated by "、"; a single number opens
						// the dialer directly, more than one opens a picker first.
						String[] phoneArr = phoneStr.split("、");
						if (phoneArr.length == 1) {
							 // ACTION_DIAL only fills in the dialer; the user still places the
							 // call.
							 intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phoneArr[0]));
							startActivity(intent);
						} else {
							showTelDlg(phoneArr);
						}
						
					}

				}
			}
			
			break;
		case R.id.fitness_card:
			// Tab labels map to pager pages 0, 1 and 2 in the order initFragment adds the
			// fragments.
			mPager.setCurrentItem(0);
			break;
		case R.id.course:
			mPager.setCurrentItem(1);
			break;
		case R.id.coach:
			mPager.setCurrentItem(2);
			break;
		case R.id.merchant_lay:
			intent=new Intent(this,MerchantActivity.class);
			startActivity(intent);
			break;
		case R.id.other_lay:
			intent=new Intent(this,OtherActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Lists the numbers as a single-choice dialog with nothing preselected; choosing one opens the
	 * dialer with that number.
	 */
	private void showTelDlg( final String[] phones) {
		if (phones != null) {
			Dialog alertDialog = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT).setCancelable(true)
					.setSingleChoiceItems(phones, -1,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Guards the chosen index against the array bounds before
									// building the tel: URI.
									if (which < phones.length ) {
										Intent intent = new Intent(Intent.ACTION_DIAL,
												Uri.parse("tel:"+ phones[which])); 	
										startActivity(intent);
									}
								}
							}).create();
			alertDialog.show();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the tapped trainer's detail with the intent's venue; CLEAR_TOP returns to an
		// existing CoachDetailActivity in the task instead of stacking another.
		Intent intent = new Intent(mContext,CoachDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The grid's position maps straight to mList because CoachAdapter shows mList in order.
		intent.putExtra("vo", mList.get(position));
		intent.putExtra("venue", mVenue);
		mContext.startActivity(intent);
		
	}
	/**
	 * 初始化Fragment容器
	 */
	private List<Fragment> listFragments = new ArrayList<Fragment>();
	/**
	 * 初始化Fragment
	 */
	private void initFragment( ){
		// Each page keeps whatever Util.restoredFragment returns for its index, and that same
		// object goes into listFragments, so the fields init() feeds are the fragments the pager
		// shows.
		mFitnesscardFragment = (FitnesscardFragment) Util.restoredFragment(this, R.id.viewpager, 0, new FitnesscardFragment(2));
		listFragments.add(mFitnesscardFragment);
		mCourseFragment = (CourseFragment) Util.restoredFragment(this, R.id.viewpager, 1, new CourseFragment(2));
		listFragments.add(mCourseFragment);
		mCoachFragment = (CoachFragment) Util.restoredFragment(this, R.id.viewpager, 2, new CoachFragment(2));
		listFragments.add(mCoachFragment);
		
	}
	/**
	 * Underline that slides under the selected tab, one third of the screen wide.
	 */
	private ImageView mTabCursor;// 动画图片
	private int offset = 0;// 动画图片偏移量
	private int bmpW;// 动画图片宽度
	/**
	 * 初始化滑动的Cursor
	 */
	private void initTabCursor() { 
		mTabCursor = (ImageView) findViewById(R.id.cursor); 
		bmpW = 0;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// bmpW stays zero, so offset is half a tab's width: on a 1080-pixel screen that is
		// 1080/3/2 = 180 pixels.
		mTabCursor.setLayoutParams(new android.widget.LinearLayout.LayoutParams( dm.widthPixels / 3,LayoutParams.WRAP_CONTENT));
		int screenW = dm.widthPixels; 
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix(); 
		matrix.postTranslate(offset, 0); 
		mTabCursor.setImageMatrix(matrix);// 设置动画初始位置
	}
	
	/**
	 * ViewPager的适配器
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Shares the activity's listFragments list, so page order and count follow initFragment.
		 */
		private List<Fragment> fragments;
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.fragments = list;
		}
		@Override
		public Fragment getItem(int position) {
			return fragments == null ? null : fragments.get(position);
		}
		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.size();
		}
	}
	/**
	 * 负责当Tab切换时候cursor的滑动
	 */
	public int currIndex;
	public class MyOnPageChangeListener implements OnPageChangeListener {
		int rowHeight = Util.dip2px(mContext, 70);
		int moreHeight = Util.dip2px(mContext, 45);
		/**
		 * Computed once when the listener is built, after initTabCursor has set offset: with
		 * offset 180 and bmpW 0, one is 360, a full tab width, and two is 720.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrollStateChanged(int state) {

		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
		/**
		 * Slides the cursor from the previous tab to the new one, highlights the chosen label and
		 * icon, and resizes the pager for that tab's list. Page 0 starts from one when coming from
		 * page 1 and from two otherwise; page 2 starts from one when coming from page 1 and from 0
		 * otherwise.
		 */
		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				mFitnessCardTv.setTextColor(Color.parseColor("#288ce6"));
				mCourseTv.setTextColor(Color.parseColor("#777777"));
				mCoachTv.setTextColor(Color.parseColor("#777777"));
				mFitnessCardTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fitness_card1, 0, 0, 0);
				mCourseTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coach2, 0, 0, 0);
				mCoachTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coach2, 0, 0, 0);
				if (mCourseDetailRes != null) {
					List<FitnessCard> list = mCourseDetailRes.getFcList();
					// Cards use 70 dp rows: none or one gives 70 dp, two give 140 dp, three or
					// more give 140 plus 45 dp.
					if (list != null && list.size() > 1) {
						if (list.size() == 2) {
							mPager.getLayoutParams().height = rowHeight * 2;
						} else {
							mPager.getLayoutParams().height = rowHeight * 2 + moreHeight;
						}

					} else {
						mPager.getLayoutParams().height = rowHeight;
					}
					mPager.requestLayout();
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				mFitnessCardTv.setTextColor(Color.parseColor("#777777"));
				mCourseTv.setTextColor(Color.parseColor("#288ce6"));
				mCoachTv.setTextColor(Color.parseColor("#777777"));
				mFitnessCardTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fitness_card2, 0, 0, 0);
				mCourseTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coach1, 0, 0, 0);
				mCoachTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coach2, 0, 0, 0);
				if (mCourseDetailRes != null) {
					List<Course> list = mCourseDetailRes.getCourseList();
					// Courses use the same rule as cards: up to one gives 70 dp, two give 140 dp,
					// more give 185 dp.
					if (list != null && list.size() > 1) {
						if (list.size() == 2) {
							mPager.getLayoutParams().height = rowHeight * 2;
						} else {
							mPager.getLayoutParams().height = rowHeight * 2 + moreHeight;
						}

					} else {
						mPager.getLayoutParams().height = rowHeight;
					}
					mPager.requestLayout();
				}
				break;
			case 2:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				} else {
					animation = new TranslateAnimation(0, two, 0, 0);
				}
				mFitnessCardTv.setTextColor(Color.parseColor("#777777"));
				mCourseTv.setTextColor(Color.parseColor("#777777"));
				mCoachTv.setTextColor(Color.parseColor("#288ce6"));
				mFitnessCardTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fitness_card2, 0, 0, 0);
				mCourseTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coach2, 0, 0, 0);
				mCoachTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coach1, 0, 0, 0);
				if (mCourseDetailRes != null) {
					List<PersonalTrainer> list = mCourseDetailRes.getPtList();
					// Trainers use a 160 dp block with 45 dp more above three trainers, and 70 dp
					// when there are none.
					if (list != null && list.size() != 0) {
						if (list.size() > 3) {
							mPager.getLayoutParams().height = Util.dip2px(mContext, 160) + moreHeight;
						} else {
							mPager.getLayoutParams().height = Util.dip2px(mContext, 160);
						}

					} else {
						mPager.getLayoutParams().height = rowHeight;
					}
					mPager.requestLayout();
				}
				break;
			}
			// Stored before the animation starts so the next selection knows which tab the cursor
			// left.
			currIndex = position;
			// Fill-after keeps the cursor at the animation's end point, so the next animation
			// starts where it is drawn.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			mTabCursor.startAnimation(animation);
		}
	}
	/**
	 * Feeds the coach grid from mList with one row per trainer; getItem returns the position
	 * itself, so callers read mList directly.
	 */
	public class CoachAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList!=null&&mList.size()!=0?mList.size():0;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("NewApi") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row and caches its child views in a ViewHolder tag the first time;
			// recycled rows reuse the tagged holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.coach_listitem, null);
				holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
				holder.sex = (ImageView) convertView.findViewById(R.id.sex);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.reserve = (TextView) convertView.findViewById(R.id.reserve);
				convertView.setTag(holder);
	 	    } else {
			    holder = (ViewHolder) convertView.getTag();
			}
			
				
			final PersonalTrainer vo = mList.get(position);
			holder.name.setText(vo.getPtName());
			holder.title.setText(vo.getJobTitle());
			// The reserve label is hidden on every row here, so its empty click listener never
			// receives a tap.
			holder.reserve.setVisibility(View.GONE);
			// Gender "1" gets the man icon; any other value, including null, gets the woman icon.
			if("1".equals(vo.getGender())){//男
				holder.sex.setBackgroundResource(R.drawable.man_icon);
			}
			else {
				holder.sex.setBackgroundResource(R.drawable.woman_icon);
			}
	
			holder.reserve.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
	        // Only http(s) portrait URLs are loaded into the row's portrait view.
	        if(!TextUtils.isEmpty(vo.getPtPicUrl())&&vo.getPtPicUrl().startsWith("http")){
				 imageLoader.displayImage(vo.getPtPicUrl(), holder.portrait, options);
			}
			return convertView;
			}
	 }
	/**
	 * Caches one coach row's child views so getView skips repeated lookups.
	 */
	public class ViewHolder {
		private ImageView portrait;
		private TextView name;
		private ImageView sex;
		private TextView title;
		private TextView reserve;
		
	}
	/**
	 * Pages the picture ImageViews held in the shared views list; each page is the ImageView
	 * itself, so isViewFromObject compares by identity.
	 */
	public class PicPagerAdapter extends PagerAdapter{

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// init can run twice (cached copy, then the server's) and rebuild views, so old pages go.
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			return views!=null?views.size():0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			 ((ViewPager) container).addView(views.get(position),0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
			
		}
		
	}
	/**
	 * Sends a collect request for the course as collect type "3" with the first stored user's id,
	 * then sets the heart icon from the flag in the reply; a null result covers no network, no
	 * course, no user, an empty reply or a parse failure.
	 */
	private class FavoriteTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			
		}
		@SuppressWarnings("unchecked")
		@Override
		protected ResultMessage<CollectResponse> doInBackground(Object... params) {
			if (!NetUtil.isNetworkAvaiable(mContext)) {
			
				return null;
			}
			// Both tasks need the course id, so a missing course ends the work with a null result.
			if(mCourse==null) return null;
			DaoSession daoSession = MyApplication.getDaoSession(mContext);	
			UserDao dao = daoSession.getUserDao();
			List<User> list  = dao.loadAll();
			if(list!=null&&list.size()!=0){
				JsonObject json = new JsonObject();
				json.addProperty("collectId", mCourse.getCourseId());
				json.addProperty("collectType", "3");
				json.addProperty("userId", list.get(0).getUserId());//有可能为null
				String response = HttpUtil.getInstance().sendPost(mContext, "collect/doCollect", json, false);
				if (!TextUtils.isEmpty(response)) {
					ResultMessage<CollectResponse> msg = null;
					try {
						msg = (ResultMessage<CollectResponse>) JsonBeanTrans.json2bean(response,
								new TypeToken<ResultMessage<CollectResponse>>() {
								}.getType());
						return msg;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			DaoSession daoSession = MyApplication.getDaoSession(mContext);	
			UserDao dao = daoSession.getUserDao();
			List<User> list  = dao.loadAll();
			if(list!=null&&list.size()!=0){
				try{
					ResultMessage<CollectResponse> res = (ResultMessage<CollectResponse>) result;
					if (res == null) {
						Util.showTips(mContext, R.string.submit_error);
					} else if ("100200".equals(res.getCode())&&res.getData()!=null) {
						if("1".equals(res.getData().getCollectFlg())){
							mFavorite.setImageResource(R.drawable.favorite1);
						}else{
							mFavorite.setImageResource(R.drawable.favorite);
						}
					} else {
						// Any other code shows the server's message as a tip.
						Util.showTips(mContext, res.getMessage());
					}
			     } catch (Exception e) {
		    				e.printStackTrace();
				}
			}else{
				Util.showTips(mContext, "您还未登录，不能收藏");
			}
		
		}

	}
	/**
	 * Loads the course detail in two stages: the cached copy on the UI thread first, then the
	 * server's copy in the background. Only a successful server reply replaces mCourseDetailRes,
	 * so a failed request keeps the cached data on screen.
	 */
	private class MyTask  extends AsyncTask {

		@SuppressWarnings("unchecked")
		@Override
		protected void onPreExecute() {
			DaoSession daoSession = MyApplication.getDaoSession(mContext);	
			UserDao userDao = daoSession.getUserDao();
			List<User> list = userDao.loadAll();
			if(list!=null&&list.size()>0){
				// The cache key joins the course id and the user id, so each user has a separate
				// cached copy; with no stored user the cache is skipped.
				String cache = CacheUtil.getCache(mContext,"vc/courseDetail/"+ mCourse.getCourseId()+"/"+list.get(0).getUserId());
				if(cache!=null){
					try {
						ResultMessage<CourseDetailsResponse> res = (ResultMessage<CourseDetailsResponse>) JsonBeanTrans.json2bean(cache, new TypeToken<ResultMessage<CourseDetailsResponse>>() {
						}.getType());
						mCourseDetailRes = res.getData();
						// Draws the cached data before the request starts, so the screen has
						// content while the server call runs.
						init();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			isRunning = true;
			if (mProgressDialog == null) {
				mProgressDialog = MyProgross.createLoadingDialog(mContext,
						mContext.getResources().getText(R.string.is_loading)
								.toString());
				mProgressDialog.setCancelable(false);  
			}
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			// Asks the handler to show the dialog 150 ms later; a pending request is removed
			// first, so only one show is queued.
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
			
		}
		@SuppressWarnings("unchecked")
		@Override
		protected ResultMessage<CourseDetailsResponse> doInBackground(Object... params) {
			if (!NetUtil.isNetworkAvaiable(mContext)) {
			
				return null;
			}
			if(mCourse==null) return null;
			JsonObject json = new JsonObject();
			json.addProperty("vcId", mCourse.getCourseId());
			DaoSession daoSession = MyApplication.getDaoSession(mContext);	
			UserDao dao = daoSession.getUserDao();
			List<User> list  = dao.loadAll();
			if(list!=null&&list.size()>0){
				// The user id is sent only when a user is stored, so the server can report that
				// user's collect flag.
				json.addProperty("userId", list.get(0).getUserId());//有可能为null
			}
			String response = HttpUtil.getInstance().sendPost(mContext, "vc/courseDetail", json, false);
			if (!TextUtils.isEmpty(response)) {
				ResultMessage<CourseDetailsResponse> msg = null;
				try {
					msg = (ResultMessage<CourseDetailsResponse>) JsonBeanTrans.json2bean(response,
							new TypeToken<ResultMessage<CourseDetailsResponse>>() {
							}.getType());
					// Caches only a successful reply with data, and only for a stored user, under
					// the same key onPreExecute reads.
					if (msg != null && "100200".equals(msg.getCode())&&msg.getData()!=null&&list!=null&&list.size()>0) {
						CacheUtil.saveCache(mContext, "vc/courseDetail/"+ mCourse.getCourseId()+"/"+list.get(0).getUserId(), response);
					}
					return msg;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			// Cancels the pending dialog message before dismissing, so a dialog queued but not yet
			// shown never appears after loading ends.
			isRunning = false;
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			if (mProgressDialog != null&&mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
				try{
					ResultMessage<CourseDetailsResponse> res = (ResultMessage<CourseDetailsResponse>) result;
					// A null result covers no network, an empty reply or a parse failure; all show
					// the generic submit error.
					if (res == null) {
						Util.showTips(mContext, R.string.submit_error);
					} else if ("100200".equals(res.getCode())&&res.getData()!=null) {
						
						   mCourseDetailRes = res.getData();
						   init();
							
					} else {
						Util.showTips(mContext, res.getMessage());
					}
			     } catch (Exception e) {
		    				e.printStackTrace();
				}
		
		}

	}
	

}
