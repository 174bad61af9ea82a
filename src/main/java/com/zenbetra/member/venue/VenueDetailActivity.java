/*
 * Shows the detail page for one venue passed in the launching intent: name, address, rating,
 * price, amenities, opening hours, a photo pager and three tabs for cards, courses and coaches.
 * onCreate wires the views and starts two background tasks, one for the venue details and one for
 * the review count. Each task first renders any cached copy of its last successful response and
 * then replaces it with the server's answer. Both paths feed the shared mVenueDetail field, and
 * init copies it into the views, the tab fragments and the photo list that PicPagerAdapter reads.
 * A delayed handler message shows the loading dialog only if loading lasts long enough.
 */
package com.zenbetra.member.venue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.dao.Venue;
import com.zenbetra.member.msg.CollectResponse;
import com.zenbetra.member.msg.Course;
import com.zenbetra.member.msg.FitnessCard;
import com.zenbetra.member.msg.PersonalTrainer;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.msg.VenueDTO;
import com.zenbetra.member.msg.VenueDetails;
import com.zenbetra.member.msg.VenueDetailsResponse;
import com.zenbetra.member.msg.VenueEvaluateResponse;
import com.zenbetra.member.msg.VenuePicUrl;
import com.zenbetra.member.user.LoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.fenveto.util.CacheUtil;
import com.fenveto.util.DeviceUtil;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.ImageFileCache;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.Util;
import com.fenveto.view.MyProgross;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 场馆详情
 */
public class VenueDetailActivity extends FragmentActivity implements View.OnClickListener{
	private ImageView mLeftBtn;
	private TextView mTitle;
	private ImageView mFavorite;
	
	private ViewPager mPager;//页卡内容
	/**
	 * Positions in this list are the tab indexes: 0 cards, 1 courses, 2 coaches, matching the tab
	 * clicks and the cases in onPageSelected.
	 */
	private List<Fragment> listFragments = new ArrayList<Fragment>(); //Fragment
	/**
	 * Set by initTabCursor and read once when MyOnPageChangeListener is built, so that call must
	 * come first.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Holds the previously selected tab until onPageSelected has chosen the cursor animation's
	 * start point.
	 */
	public int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	
	private ImageView mTabCursor;//页卡头标
	private TextView mFitnessCardTv;
	private TextView mCourseTv;
	private TextView mCoachTv;
	private FitnesscardFragment mFitnesscardFragment;
	private CourseFragment mCourseFragment;
	private CoachFragment mCoachFragment;
	
	private ViewPager mPicPager;
	private PicPagerAdapter mPicPagerAdapter;
	/**
	 * Photo pages shared by init, which refills it, and PicPagerAdapter, which serves it to the
	 * pager.
	 */
	private ArrayList<ImageView> views = new ArrayList<ImageView>();
	private View mImageLay;
	
	private Venue mVenue;
	private Context mContext;
	private TextView mName;
	private TextView mAddr;
	private RatingBar mStar;
	private TextView mNum;
	private TextView mPrice;
	private TextView mComment;
	private ImageView mWifi;
	private ImageView mPark;
	private TextView mDetail;
	private TextView mOpenHour;
	
	private MyLogger mLog;
	
	/**
	 * Sent with a delay by VenueTask and removed when it finishes, so the dialog appears only for
	 * slow loads.
	 */
	private static final int MSG_DLG_SHOW = 101;

	private Dialog mProgressDialog;
	private boolean isRunning = false;
	private boolean isPaused = false;
	/**
	 * Shows the loading dialog when the delayed message arrives, but only if the activity is not
	 * marked paused, the dialog exists and is hidden, and the window has focus.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg){
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_DLG_SHOW: {
				if(!isPaused && mProgressDialog != null && !mProgressDialog.isShowing()){
					if(hasWindowFocus()){
						runOnUiThread(new Runnable() {
							public void run() {
								mProgressDialog.show();
							}
						});		
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * Latest venue response, first from cache and then from the server; null until one of them
	 * parses.
	 */
	public VenueDetailsResponse mVenueDetail;
	private DisplayImageOptions options;
	/**
	 * Size tag inserted into photo URLs before the extension, chosen from the screen width in
	 * onCreate.
	 */
	private String mPicSuffix;
	private ImageFileCache mFileCache;
	private DisplayMetrics dm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venuedetail);
		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());
		
		// Photos are kept in memory and on disk and rotated by their EXIF data.
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)//设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
			.considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new SimpleBitmapDisplayer())
			.build();//创建配置过得DisplayImageOption对象 

		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mFavorite = (ImageView) findViewById(R.id.favorite);
		ImageView share = (ImageView) findViewById(R.id.share);
		mTitle.setText(R.string.venue_detail);
		mLeftBtn.setOnClickListener(this);
		mFavorite.setOnClickListener(this);
		share.setOnClickListener(this);
		// The share button gets a listener, but it is hidden and onClick has no case for it.
		share.setVisibility(View.GONE);
		
		mPicPager = (ViewPager) findViewById(R.id.mypager);
		mImageLay = findViewById(R.id.image_lay);
		View commentLay = findViewById(R.id.comment_lay);
		View merchantLay = findViewById(R.id.merchant_lay);
		View otherLay = findViewById(R.id.other_lay);
		
		mPager = (ViewPager) findViewById(R.id.viewpager);
		mFitnessCardTv = (TextView) findViewById(R.id.fitness_card);
		mCourseTv = (TextView) findViewById(R.id.course);
		mCoachTv = (TextView) findViewById(R.id.coach);
		mName = (TextView) findViewById(R.id.venue_name);
		mAddr = (TextView) findViewById(R.id.venue_addr);
		mStar = (RatingBar) findViewById(R.id.star);
		mNum = (TextView) findViewById(R.id.image_num);
		mPrice = (TextView) findViewById(R.id.price);
		mComment = (TextView) findViewById(R.id.comment);
		mWifi = (ImageView) findViewById(R.id.wifi);
		mPark = (ImageView) findViewById(R.id.park);
		mDetail = (TextView) findViewById(R.id.merchant_detail);
		mOpenHour = (TextView) findViewById(R.id.opening_hours);
		ImageView addr = (ImageView) findViewById(R.id.addr);
		ImageView tel = (ImageView) findViewById(R.id.tel);
		
		commentLay.setOnClickListener(this);
		otherLay.setOnClickListener(this);
		mImageLay.setOnClickListener(this);
		merchantLay.setOnClickListener(this);
		mFitnessCardTv.setOnClickListener(this);
		mCourseTv.setOnClickListener(this);
		mCoachTv.setOnClickListener(this);
		addr.setOnClickListener(this);
		tel.setOnClickListener(this);
		
		mFileCache = new ImageFileCache(mContext, false);		
		dm = DeviceUtil.getDisplayMetrics(mContext);
		// 选择与屏幕宽度最接近的图片尺寸
		int standardWidth=750;
		// Picks the nearest of 750, 640 and 1242 pixels; strict less-than keeps the earlier size
		// on ties. For a 720 px screen the gaps are 30, 80 and 522, giving "_750". For 1080 px
		// they are 330, 440 and 162, giving "_1242".
		int diff=Integer.MAX_VALUE;
		if (Math.abs(dm.widthPixels-standardWidth)<diff) {
			diff=Math.abs(dm.widthPixels-standardWidth);
			mPicSuffix="_750";
		}
		standardWidth=640;
		if (Math.abs(dm.widthPixels-standardWidth)<diff) {
			diff=Math.abs(dm.widthPixels-standardWidth);
			mPicSuffix="_640";
		}
		standardWidth=1242;
		if (Math.abs(dm.widthPixels-standardWidth)<diff) {
			diff=Math.abs(dm.widthPixels-standardWidth);
			mPicSuffix="_1242";
		}
		
		mPicPagerAdapter = new PicPagerAdapter();
		mPicPager.setAdapter(mPicPagerAdapter);
		
		// Without this extra the page keeps its placeholders: no task is started and the title
		// fields stay unset.
		mVenue = (Venue)getIntent().getSerializableExtra("vo");
		
		// The tab cursor must be measured before the page listener is created, because that
		// listener computes its slide distances from offset and bmpW in its field initializers.
		initTabCursor();
		initFragment();
		
		mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), listFragments));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Starts at 45dp until init or a tab switch sizes the pager to its content.
		mPager.getLayoutParams().height = Util.dip2px(mContext, 45);
		mPager.requestLayout();
		
		if(mVenue != null){
			mName.setText(mVenue.getVenueName());
			mAddr.setText(mVenue.getVenueAddress());
			
			// The two tasks are independent; either one may finish first.
			VenueTask task = new VenueTask();
			task.execute("");
			
			CommentTask commentTask = new CommentTask();
			commentTask.execute("");
		}
	}

	/**
	 * Loads the review count shown in the comment row, first from cache and then from the server.
	 */
	private class CommentTask extends AsyncTask{

		@Override
		protected void onPreExecute() {
			
			// Runs on the UI thread before the request, so a cached count appears at once. The key
			// holds only the venue id.
			String cache = CacheUtil.getCache(mContext, "ptDetails" + "/" + "ptDetails" + "/" + mVenue.getVenueId());
			if(cache != null){
				try {
					// Any parse failure is just printed, and the label keeps its layout text.
					ResultMessage<VenueEvaluateResponse> res = (ResultMessage<VenueEvaluateResponse>) JsonBeanTrans.json2bean(cache, new TypeToken<ResultMessage<VenueEvaluateResponse>>(){}.getType());
					VenueEvaluateResponse vo = res.getData();
					
					mComment.setText("网友点评(" + vo.getEvaluateCount() + ")");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Stays null when offline, when the reply is empty, or when parsing fails.
			ResultMessage<VenueEvaluateResponse> result = null;
			
			if(NetUtil.isNetworkAvaiable(mContext)
				&& mVenue != null){
				
				JsonObject json = new JsonObject();
				json.addProperty("venueId", mVenue.getVenueId());
				
				String response = HttpUtil.getInstance().sendPost(mContext, "venueDetails/evaluateInfo", json, false);
				if(!TextUtils.isEmpty(response)){
					try {
						
						result = (ResultMessage<VenueEvaluateResponse>) JsonBeanTrans.json2bean(response, new TypeToken<ResultMessage<VenueEvaluateResponse>>(){}.getType());
						// Only replies with code "100200" and a data body are cached, so a failed
						// call never overwrites good cached data.
						if(result != null && "100200".equals(result.getCode()) && result.getData() != null){
							//缓存成功结果
							CacheUtil.saveCache(mContext, "ptDetails" + "/" + "ptDetails" + "/" + mVenue.getVenueId(), response);
						}
					} catch (Exception e) {
						result = null;
						e.printStackTrace();
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				ResultMessage<VenueEvaluateResponse> res = (ResultMessage<VenueEvaluateResponse>) result;
				if(res != null && ("100200".equals(res.getCode()) && res.getData() != null)){

					VenueEvaluateResponse vo = res.getData();
					
					mComment.setText("网友点评(" + vo.getEvaluateCount() + ")");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Loads the full venue detail, draws any cached copy first, and shows the delayed loading
	 * dialog while the request runs.
	 */
	private class VenueTask extends AsyncTask{

		@Override
		protected void onPreExecute() {
			
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
			UserDao userDao = daoSession.getUserDao();
			List<User> list = userDao.loadAll();
			if(list != null && list.size() > 0){
				// The cache is read only when a local user exists, under the venue id plus that
				// user's id, which matches the key used when saving with a user.
				String cache = CacheUtil.getCache(mContext, "venueDetails" + "/" + "venueDetails" + "/" + mVenue.getVenueId() + "/" + list.get(0).getUserId());
				if(cache != null){
					try {
						ResultMessage<VenueDetailsResponse> res = (ResultMessage<VenueDetailsResponse>) JsonBeanTrans.json2bean(cache, new TypeToken<ResultMessage<VenueDetailsResponse>>(){}.getType());
						
						mVenueDetail = res.getData();
						
						init();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			isRunning = true;
			// The dialog is built once and reused by later runs; it cannot be cancelled, so it
			// stays until onPostExecute dismisses it.
			if(mProgressDialog == null){
				mProgressDialog = MyProgross.createLoadingDialog(mContext, mContext.getResources().getText(R.string.is_loading).toString());
				mProgressDialog.setCancelable(false);
			}
			// Clearing any pending message before re-posting keeps at most one show request
			// queued.
			if(mHandler.hasMessages(MSG_DLG_SHOW)){
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			// If the request ends within 150 ms, onPostExecute removes the message and the dialog
			// never appears.
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
			
		}

		@Override
		protected Object doInBackground(Object... params) {
			ResultMessage<VenueDetailsResponse> result = null;
			
			if(NetUtil.isNetworkAvaiable(mContext)
				&& mVenue != null){
				
				JsonObject json = new JsonObject();
				json.addProperty("venueId", mVenue.getVenueId());

				DaoSession daoSession = MyApplication.getDaoSession(mContext);
				UserDao userDao = daoSession.getUserDao();
				List<User> list = userDao.loadAll();
				if(list != null && list.size() > 0){
					// userId is sent only when someone is logged in; the reply can then include
					// that user's collect flag.
					json.addProperty("userId", list.get(0).getUserId());
				}
				
				String response = HttpUtil.getInstance().sendPost(mContext, "venueDetails/venueDetails", json, false);
				if(!TextUtils.isEmpty(response)){
					try {
						result = (ResultMessage<VenueDetailsResponse>) JsonBeanTrans.json2bean(response, new TypeToken<ResultMessage<VenueDetailsResponse>>(){}.getType());
						// The save key gets the user id suffix only when a user exists, so
						// logged-out and per-user copies are kept apart.
						if(result != null && "100200".equals(result.getCode()) && result.getData() != null){
							//缓存成功结果
							CacheUtil.saveCache(mContext, "venueDetails" + "/" + "venueDetails" + "/" + mVenue.getVenueId()
									+ (list != null && list.size() > 0 ? "/" + list.get(0).getUserId() : ""), response);
						}
					} catch (Exception e) {
						result = null;
						e.printStackTrace();
					}
				}
				
				
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Dismissal happens before the result is checked, so the dialog goes away on success
			// and on failure alike.
			isRunning = false;
			if(mHandler.hasMessages(MSG_DLG_SHOW)){
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			
			try {
				ResultMessage<VenueDetailsResponse> res = (ResultMessage<VenueDetailsResponse>) result;
				// A null result means no network, an empty reply or bad JSON, and shows a generic
				// error. A parsed non-success reply shows the server's own message.
				if(res == null){
					Util.showTips(mContext, R.string.submit_error);
				}else if("100200".equals(res.getCode()) && res.getData() != null){//成功
					
					mVenueDetail = res.getData();
					init();
				}else{
					Util.showTips(mContext, res.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Copies mVenueDetail into the header, the tab fragments and the photo pager. It may run twice
	 * per load, once from cache and once from the server.
	 */
	private void init(){
		if(mVenueDetail != null){
			
			// A collect flag of "1" shows the filled favorite icon; any other value shows the
			// empty one.
			if("1".equals(mVenueDetail.getCollectFlg())){
				mFavorite.setImageResource(R.drawable.favorite1);
			}else{
				mFavorite.setImageResource(R.drawable.favorite);
			}
			
			VenueDetails vo = mVenueDetail.getVd();
			if(vo != null){
				mName.setText(vo.getVenueName());
				mAddr.setText(vo.getVenueAddress());
				if(TextUtils.isEmpty(vo.getEvaluate())){
					mStar.setRating(0);
				}else{
					// The rating bar shows half the value, so "8.6" becomes 4.3. A non-numeric
					// value throws, and the caller's catch skips the rest of init.
					float eva = Float.parseFloat(vo.getEvaluate());
					mStar.setRating(eva / 2);
				}
				
				if(!TextUtils.isEmpty(vo.getAveragePrice())){
					mPrice.setText(vo.getAveragePrice());
				}else{
					mPrice.setText("");
				}
				// Any value other than "0", including null, shows the icon.
				if(!"0".equals(vo.getWifi())){
					mWifi.setVisibility(View.VISIBLE);
				}else{
					mWifi.setVisibility(View.GONE);
				}
				
				if(!"0".equals(vo.getPark())){
					mPark.setVisibility(View.VISIBLE);
				}else{
					mPark.setVisibility(View.GONE);
				}
				
				mDetail.setText(vo.getDetailsMain());
				mOpenHour.setText("营业时间：" + vo.getShophoursStart() + "-" + vo.getShophoursEnd());
				
				// Every fragment gets the same wrapper around the intent venue, not the venue read
				// from the response.
				VenueDTO dto = new VenueDTO();
				dto.setVenue(mVenue);
				mFitnesscardFragment.setList(mVenueDetail.getFcList(), dto);
				mCourseFragment.setList(mVenueDetail.getCourseList(), dto);
				mCoachFragment.setList(mVenueDetail.getPtList(), dto);
			
				// Sized 200 ms later on the handler, using the card list because tab 0 is shown
				// first. One card or none gives 70dp, two give 140dp, three or more give 140dp
				// plus a 45dp row.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						int rowHeight = Util.dip2px(mContext, 70);
						int moreHeight = Util.dip2px(mContext, 45);
						
						List<FitnessCard> list = mVenueDetail.getFcList();
						if(list != null && list.size() > 1){
							if(list.size() == 2){
								mPager.getLayoutParams().height = rowHeight * 2;
							}else{
								mPager.getLayoutParams().height = rowHeight * 2 + moreHeight;
							}
						}else{
							mPager.getLayoutParams().height = rowHeight;
						}
						mPager.requestLayout();
					}
				}, 200);
				
				List<VenuePicUrl> pics = mVenueDetail.getVpuList();
				if(pics != null && pics.size() > 0){
					// Old pages are dropped so a second init replaces the cached photos instead of
					// appending to them.
					views.clear();
					mNum.setVisibility(View.VISIBLE);
					mNum.setText("" + pics.size());
					
					for (VenuePicUrl vpu : pics) {
						String venuePicUrl = null;
						if(vpu != null){
							venuePicUrl = vpu.getVenuePicUrl();
						}
						if(!TextUtils.isEmpty(venuePicUrl)){
							// Inserts the size tag before the last dot: "a/b.jpg" with "_640"
							// becomes "a/b_640.jpg". A URL without a dot after its first character
							// is used as is.
							int pos = venuePicUrl.lastIndexOf(".");
							if(pos > 0){
								String base = venuePicUrl.substring(0, pos);
								String extension = venuePicUrl.substring(pos, venuePicUrl.length());
								venuePicUrl = base + mPicSuffix + extension;
							}
							
							ImageView page = new ImageView(this);
							// The tag keeps the sized URL on the page; this views list is later
							// passed to VenueImageActivity.urls for the full-screen viewer.
							page.setTag(venuePicUrl);
							page.setScaleType(ImageView.ScaleType.FIT_XY);
							page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							views.add(page);
							
							// Only URLs starting with "http" are loaded; any other non-empty URL
							// still adds a blank page.
							if(!TextUtils.isEmpty(venuePicUrl)
									&& venuePicUrl.startsWith("http")){
								ImageLoader.getInstance().displayImage(venuePicUrl, page, options);
							}
						}
					}
					// Needed so the pager asks for its pages again; getItemPosition then discards
					// the old ones.
					mPicPagerAdapter.notifyDataSetChanged();
				}else{
					mNum.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Analytics page start and resume calls are paired with the end and pause calls in
		// onPause.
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
		switch(v.getId()){
		case R.id.top_btn_left:{
			finish();
			break;
		}
		case R.id.favorite:{
			
			 DaoSession daoSession = MyApplication.getDaoSession(mContext);
			 UserDao dao = daoSession.getUserDao();
			 List<User> list = dao.loadAll();
			 // Favoriting needs a stored user, so without one the login screen opens and no
			 // request is sent.
			 if(list == null || list.size() ==0){
				 Intent intent = new Intent(this, LoginActivity.class);
				 startActivity(intent);
				 break;
			 }
			 
			 FavoriteTask task = new FavoriteTask();
			 task.execute("");
			 
			break;
		}
		case R.id.image_lay:{
			Intent intent = new Intent(VenueDetailActivity.this, VenueImageActivity.class);
			// The URL list is built from the current photo pages, so it is empty until init has
			// run with pictures.
			intent.putStringArrayListExtra("urls", VenueImageActivity.urls(views));
			startActivity(intent);
			break;
		}
		case R.id.addr:{
			Intent intent = new Intent(VenueDetailActivity.this, MapActivity.class);
			intent.putExtra("vo", mVenue);
			startActivity(intent);
			break;
		}
		case R.id.fitness_card:{
			// Tab clicks only move the pager; colours, icons, cursor and height change in
			// onPageSelected.
			mPager.setCurrentItem(0);
			break;
		}
		case R.id.course:{
			mPager.setCurrentItem(1);
			break;
		}
		case R.id.coach:{
			mPager.setCurrentItem(2);
			break;
		}
		case R.id.tel:{
			if(mVenueDetail != null
				&& mVenueDetail.getVd() != null){
				String phoneStr = mVenueDetail.getVd().getVenuePhone();
				if(!TextUtils.isEmpty(phoneStr)){
					// Numbers are separated by the ideographic comma. One number opens the dialer
					// directly; several open a picker first.
					String[] phoneArr = phoneStr.split("、");
					if(phoneArr.length == 1){
						Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phoneArr[0]));  
						startActivity(intent);
					}else{
						showTelDlg(phoneArr);
					}
				}
			}
			break;
		}
		case R.id.comment_lay:{
			Intent intent = new Intent(VenueDetailActivity.this, CommentActivity.class);
			// Uses the intent venue's id, so it works before any detail has loaded.
			intent.putExtra("id", mVenue.getVenueId());
			startActivity(intent);
			break;
		}
		case R.id.merchant_lay:{
			Intent intent = new Intent(VenueDetailActivity.this, MerchantActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.other_lay:{
			if(mVenueDetail != null
				&& mVenueDetail.getVd() != null){
				Intent intent = new Intent(VenueDetailActivity.this, OtherActivity.class);
				// CLEAR_TOP reuses an OtherActivity already in the task and drops the activities
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("vpid", mVenueDetail.getVd().getVpId());
				startActivity(intent);
			}
			break;
		}
		}
	}

	/**
	 * Sends a collect request for this venue and updates the favorite icon from the returned flag.
	 */
	private class FavoriteTask extends AsyncTask{

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected Object doInBackground(Object... params) {
			ResultMessage<CollectResponse> result = null;
			
			if(NetUtil.isNetworkAvaiable(mContext)
				&& mVenue != null){
				
				DaoSession daoSession = MyApplication.getDaoSession(mContext);
				UserDao dao = daoSession.getUserDao();
				List<User> list = dao.loadAll();
				// The user is checked again here because the task may run after a logout.
				if(list == null || list.size() == 0){
					return result;
				}
				
				JsonObject json = new JsonObject();
				json.addProperty("collectId", mVenue.getVenueId());
				// Collect type "1" is sent with the venue id as the collected item.
				json.addProperty("collectType", "1");
				json.addProperty("userId", list.get(0).getUserId());
				
				String response = HttpUtil.getInstance().sendPost(mContext, "collect/doCollect", json, false);
				if(!TextUtils.isEmpty(response)){
					try {
						result = (ResultMessage<CollectResponse>) JsonBeanTrans.json2bean(response, new TypeToken<ResultMessage<CollectResponse>>(){}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// When no user is stored, a not-logged-in tip is shown in place of any error tip.
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
			UserDao dao = daoSession.getUserDao();
			List<User> list = dao.loadAll();
			if(list == null || list.size() ==0){
				Util.showTips(mContext, "您还未登录，不能收藏");
				return;
			}
			
			try {
				ResultMessage<CollectResponse> res = (ResultMessage<CollectResponse>) result;
				if(res == null){
					Util.showTips(mContext, R.string.submit_error);
				}else if("100200".equals(res.getCode()) && res.getData() != null){//成功
					
					// The icon follows the flag returned by the server rather than flipping the
					// current icon.
					if("1".equals(res.getData().getCollectFlg())){
						mFavorite.setImageResource(R.drawable.favorite1);
					}else{
						mFavorite.setImageResource(R.drawable.favorite);
					}
					
				}else{
					Util.showTips(mContext, res.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Lists the venue's phone numbers; tapping one opens the dialer with it filled in but does not
	 * place the call.
	 */
	private void showTelDlg(String[] phones){
		if(phones != null){
			Dialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).
				    setCancelable(true).
				    setSingleChoiceItems(phones, -1, new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	// Guards the index before reading the array.
				        	if(which < phones.length){
				        		Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phones[which]));  
							    startActivity(intent);
				        	}
				        }
				    }).create();
			alertDialog.show();
		}
	}
	
	/**
	 * 初始化Fragment List
	 */
	private void initFragment(){
		// Util.restoredFragment gets the pager id, the position and a fresh instance; its result
		// is kept in both the field and the list, so init's setList calls reach the pager's
		// fragments.
		mFitnesscardFragment = (FitnesscardFragment) Util.restoredFragment(this, R.id.viewpager, 0, new FitnesscardFragment(2));
		listFragments.add(mFitnesscardFragment);
		
		mCourseFragment = (CourseFragment) Util.restoredFragment(this, R.id.viewpager, 1, new CourseFragment(2));
		listFragments.add(mCourseFragment);
		
		mCoachFragment = (CoachFragment) Util.restoredFragment(this, R.id.viewpager, 2, new CoachFragment(2));
		listFragments.add(mCoachFragment);
	}
	
	 /**
     * 页卡切换监听
     */
   public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
    	/**
    	 * These run when the listener is constructed, after initTabCursor has set offset and bmpW.
    	 */
    	int rowHeight = Util.dip2px(mContext, 70);
		int moreHeight = Util.dip2px(mContext, 45);
		
		/**
		 * With bmpW at 0 and a 1080 px screen, offset is 180, so one is 360 (one tab width) and
		 * two is 720.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
        
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Slides the cursor from the old tab to the new one, highlights the selected label and
         * icon, and resizes the pager for that tab's list.
         */
        public void onPageSelected(int position) {
        	Animation animation = null;
            switch (position) {
            case 0:
            	if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
            	
            	// The selected tab is drawn in blue and the others in grey.
            	mFitnessCardTv.setTextColor(Color.parseColor("#288ce6"));
            	mCourseTv.setTextColor(Color.parseColor("#777777"));
            	mCoachTv.setTextColor(Color.parseColor("#777777"));
            	
            	mFitnessCardTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fitness_card1, 0, 0, 0);
            	mCourseTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coach2, 0, 0, 0);
            	mCoachTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coach2, 0, 0, 0);
            	
            	// Same rule as init, for the card list: one or none is 70dp, two are 140dp, more
            	// add a 45dp row.
            	if(mVenueDetail != null){
            		List<FitnessCard> list = mVenueDetail.getFcList();
					if(list != null && list.size() > 1){
						if(list.size() == 2){
							mPager.getLayoutParams().height = rowHeight * 2 ;
						}else{
							mPager.getLayoutParams().height = rowHeight * 2 + moreHeight;
						}
					}else{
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
            	
            	if(mVenueDetail != null){
            		List<Course> list = mVenueDetail.getCourseList();
					if(list != null && list.size() > 1){
						if(list.size() == 2){
							mPager.getLayoutParams().height = rowHeight * 2 ;
						}else{
							mPager.getLayoutParams().height = rowHeight * 2 + moreHeight;
						}
					}else{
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
            	
            	if(mVenueDetail != null){
            		List<PersonalTrainer> list = mVenueDetail.getPtList();
					// Coaches use different heights: none gives 70dp, one to three give 160dp, and
					// more than three add the 45dp row.
					if(list == null || list.size() == 0){
						mPager.getLayoutParams().height = rowHeight;
					}else if(list.size() > 3){
						mPager.getLayoutParams().height = Util.dip2px(mContext, 160) + moreHeight;
					}else{
						mPager.getLayoutParams().height = Util.dip2px(mContext, 160);
					}
					mPager.requestLayout();
				}
            	
				break;
            }
            // Updated only after the animation start was chosen from the previous value.
            currIndex = position;
            // Without fill-after the cursor would jump back to its start once the 300 ms slide
            // ends.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            mTabCursor.startAnimation(animation);
        }

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
    }

    /**
	 * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据
	 */
	private void initTabCursor() {
		// Sizes the tab cursor to one third of the screen and sets its image matrix offset for the
		// first tab.
		mTabCursor = (ImageView) findViewById(R.id.cursor);
		bmpW = 0;// 动画图片宽度
		// 获取分辨率宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Each of the three tabs takes a third of the screen width.
		mTabCursor.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 3, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// With bmpW 0 this is half a tab width: 1080 px gives (360 - 0) / 2 = 180.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mTabCursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * Fragments管理器
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Serves the fixed fragment list built by initFragment; the one-argument constructor
		 * leaves it null, giving no pages.
		 */
		private List<Fragment> fragments;
		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public MyPagerAdapter(FragmentManager fm, List<Fragment> list){
			super(fm);
			fragments = list;
		}
		
	    @Override
	    public Fragment getItem(int i) {
	    	// Positions follow the list order, so the tab indexes in onClick must match it.
	    	return fragments == null ? null : fragments.get(i);
	    }
	
	    @Override
	    public int getCount() {
			return fragments == null ? 0 :fragments.size();
	    }
	}
	
	public class PicPagerAdapter extends PagerAdapter{

		/**
		 * Removes the page view that instantiateItem added.
		 */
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
			// The count follows the shared views list, so it changes whenever init rebuilds it.
			return views != null ? views.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Keys are the views themselves, so identity is the match.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			// No state is saved; pages are rebuilt from the latest response.
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
		
	}
	
	
}
