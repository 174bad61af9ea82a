/*
 * Shows the detail screen for one fitness card. The card arrives in the launching intent under
 * "vo", with an optional venue under "venue". onCreate binds the views, picks an image-size suffix
 * from the screen width and, when a card is present, starts FitnessTask. FitnessTask first renders
 * any cached response and then fetches fresh data, storing each good result in mFitnessCardDetail
 * and drawing it with init. init fills the picture pager, price, notice and venue sections and
 * hands the card, course and trainer lists to three fragments in the lower ViewPager. The tab
 * labels and MyOnPageChangeListener move a cursor under the selected tab and resize that pager,
 * while onClick routes dialing, buying, favoriting and the image gallery.
 */
package com.zenbetra.member.venue;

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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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
import com.zenbetra.member.msg.Course;
import com.zenbetra.member.msg.FitnessCard;
import com.zenbetra.member.msg.FitnessCardDetails;
import com.zenbetra.member.msg.FitnessCardDetailsResponse;
import com.zenbetra.member.msg.FitnessCardPicUrl;
import com.zenbetra.member.msg.Notice;
import com.zenbetra.member.msg.PersonalTrainer;
import com.zenbetra.member.msg.ResultMessage;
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
 * 健身卡详情界面
 */
public class FitnessDetailActivity extends FragmentActivity implements
		View.OnClickListener {
	private Context mContext;
	private MyLogger mLog;
	private ImageView mLeftBtn;
	private ImageFileCache mFileCache;
	private ImageView mFavorite;
	private TextView mTitle;

	private VenueDTO mVenue;
	private FitnessCard mFitnessCard;

	private View mImageLay;
	private TextView mNum;
	private ViewPager mPicPager;
	private PicPagerAdapter mPicPagerAdapter;
	/**
	 * Picture pages shown by mPicPager; init rebuilds this list, PicPagerAdapter reads it
	 * directly, and the image_lay click passes it to VenueImageActivity.
	 */
	private ArrayList<ImageView> views = new ArrayList<ImageView>();

	private TextView mName;
	private TextView mDesc;
	private TextView mSales;
	private TextView mPrice;
	private TextView mOldPrice;
	private TextView mBuy;

	private TextView mMerchantName;
	private RatingBar mStar;
	private TextView mType;
	private TextView mDistance;
	private TextView mAddr;

	private TextView mMerchantDetail;
	private TextView mMerchantOther;
	private LinearLayout mNoticeLay;

	private ViewPager mPager;
	private List<Fragment> listFragments = new ArrayList<Fragment>();
	private FitnesscardFragment mFitnesscardFragment;
	private CourseFragment mCourseFragment;
	private CoachFragment mCoachFragment;
	private TextView mFitnessCardTv;
	private TextView mCourseTv;
	private TextView mCoachTv;
	/**
	 * Index of the selected lower tab; onPageSelected reads it to choose where the cursor
	 * animation starts, then overwrites it.
	 */
	public int currIndex;// 当前页卡编号

	/**
	 * FitnessTask sends this message 150 ms late and removes it when it finishes, so a load that
	 * returns sooner never shows the loading dialog.
	 */
	private static final int MSG_DLG_SHOW = 101;
	private boolean isRunning = false;
	private boolean isPaused = false;
	private Dialog mProgressDialog;
	/**
	 * Shows the loading dialog only when the activity is not flagged paused, the dialog exists and
	 * is not already up, and the window has focus.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_DLG_SHOW:
				if (!isPaused && mProgressDialog != null
						&& !mProgressDialog.isShowing() && hasWindowFocus()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.show();
						}
					});
				}
				break;
			}
		}
	};
	private ImageView mTabCursor;
	public VenueDetailsResponse mVenueDetail;
	/**
	 * bmpW stays 0, so offset ends up as half of one third of the screen width; both set the
	 * cursor's start point and the listener's per-tab shift.
	 */
	private int bmpW;// 动画图片宽度
	private int offset;
	/**
	 * Shared options for every picture load: cached in memory and on disk, with EXIF orientation
	 * honoured.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer()).build();
	/**
	 * Size tag inserted before the file extension of every picture URL; onCreate sets it before
	 * init can use it.
	 */
	private String mPicSuffix;
	private DisplayMetrics dm;
	/**
	 * Latest parsed detail response, from the cache or the server; null until one loads, and every
	 * later reader checks for that.
	 */
	private FitnessCardDetailsResponse mFitnessCardDetail;
	private AreaBusinessDao mAreaBusinessDao;
	private VenueClassifyDao mVenueClassifyDao;
	private VenueDao mVenueDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fitnessdetail);
		mContext = this;
		mLog = MyLogger.getLogger(FitnessDetailActivity.this
				.getLocalClassName());
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mFavorite = (ImageView) findViewById(R.id.favorite);
		ImageView share = (ImageView) findViewById(R.id.share);
		mTitle.setText(R.string.fitness_detail);
		mLeftBtn.setOnClickListener(this);
		mFavorite.setOnClickListener(this);
		share.setOnClickListener(this);
		// Favorite and share start hidden.
		mFavorite.setVisibility(View.GONE);
		share.setVisibility(View.GONE);

		mPicPager = (ViewPager) findViewById(R.id.mypager);
		mImageLay = findViewById(R.id.image_lay);
		mImageLay.setOnClickListener(this);
		mNum = (TextView) findViewById(R.id.image_num);
		mName = (TextView) findViewById(R.id.name);
		mDesc = (TextView) findViewById(R.id.desc);
		mSales = (TextView) findViewById(R.id.sales);
		// Picture count stays "0" until init fills it.
		mNum.setText("0");
		mPrice = (TextView) findViewById(R.id.price);
		mOldPrice = (TextView) findViewById(R.id.old_price);
		mBuy = (TextView) findViewById(R.id.buy);
		findViewById(R.id.apply_merchant_lay);

		mMerchantName = (TextView) findViewById(R.id.merchant_name);
		mStar = (RatingBar) findViewById(R.id.star);
		mAddr = (TextView) findViewById(R.id.addr);
		mType = (TextView) findViewById(R.id.type);
		mDistance = (TextView) findViewById(R.id.distance);

		ImageView tel = (ImageView) findViewById(R.id.tel_big);
		tel.setOnClickListener(this);

		findViewById(R.id.detail_lay);
		mMerchantDetail = (TextView) findViewById(R.id.merchant_detail);
		mMerchantOther = (TextView) findViewById(R.id.merchant_detail_other);
		mNoticeLay = (LinearLayout) findViewById(R.id.notice_lay);

		mPager = (ViewPager) findViewById(R.id.viewpager);
		mFitnessCardTv = (TextView) findViewById(R.id.fitness_card);
		mCourseTv = (TextView) findViewById(R.id.course);
		mCoachTv = (TextView) findViewById(R.id.coach);
		mBuy.setOnClickListener(this);
		mFitnessCardTv.setOnClickListener(this);
		mCourseTv.setOnClickListener(this);
		mCoachTv.setOnClickListener(this);
		mFileCache = new ImageFileCache(mContext, false);
		dm = DeviceUtil.getDisplayMetrics(mContext);
		// Picks whichever of 750, 640 and 1242 is closest to the screen width, with ties going to
		// the earlier candidate because the test is strictly less. For width 1080 the gaps are
		// 330, 440 and 162, so the suffix is "_1242". For width 720 the 30-pixel gap wins and the
		// suffix is "_750".
		int diff = Integer.MAX_VALUE;
		if (Math.abs(dm.widthPixels - 750) < diff) {
			diff = Math.abs(dm.widthPixels - 750);
			mPicSuffix = "_750";
		}
		if (Math.abs(dm.widthPixels - 640) < diff) {
			diff = Math.abs(dm.widthPixels - 640);
			mPicSuffix = "_640";
		}
		if (Math.abs(dm.widthPixels - 1242) < diff) {
			diff = Math.abs(dm.widthPixels - 1242);
			mPicSuffix = "_1242";
		}
		mPicPagerAdapter = new PicPagerAdapter();
		mPicPager.setAdapter(mPicPagerAdapter);

		DaoSession daoSession = MyApplication.getDaoSession(mContext);
		mVenueClassifyDao = daoSession.getVenueClassifyDao();
		mAreaBusinessDao = daoSession.getAreaBusinessDao();
		mVenueDao = daoSession.getVenueDao();
		
		// Card and venue come from the launching intent; the venue may be absent, and then the
		// request and cache key use no venue id.
		mFitnessCard = (FitnessCard) getIntent().getSerializableExtra("vo");
		mVenue = (VenueDTO) getIntent().getSerializableExtra("venue");

		// Must run before the page listener is created, because that listener computes its fixed
		// shift distances from offset and bmpW when it is constructed.
		initTabCursor();
		initFragment();
		mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),
				listFragments));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Holds the lower pager at one 45 dp strip until data arrives and init resizes it.
		mPager.getLayoutParams().height = Util.dip2px(mContext, 45);
		mPager.requestLayout();

		// Without a card there is nothing to request, and the screen keeps its empty layout.
		if (mFitnessCard != null) {
			FitnessTask task = new FitnessTask();
			task.execute("");
		}
	}

	/**
	 * Pushes mFitnessCardDetail into every section of the screen. It can run twice per load, once
	 * from the cache and once from the server, so each section is reset or rebuilt rather than
	 * appended to.
	 */
	private void init() {
		if (mFitnessCardDetail != null) {
			List<FitnessCardPicUrl> fcpuList = mFitnessCardDetail
					.getFcpuList();
			// The count shows every list entry, including entries whose URL is empty and therefore
			// get no page.
			if (fcpuList != null && fcpuList.size() > 0) {
				mNum.setText("" + fcpuList.size());
				views.clear();
				for (FitnessCardPicUrl pic : fcpuList) {
					String url = null;
					if (pic != null) {
						url = pic.getFcPicUrl();
					}
					if (!TextUtils.isEmpty(url)) {
						// Inserts the size tag before the last dot, so "x/pic.jpg" becomes
						// "x/pic_1242.jpg". A URL with no dot after its first character is left as
						// it is.
						int pos = url.lastIndexOf(".");
						if (pos > 0) {
							String base = url.substring(0, pos);
							String extension = url.substring(pos, url.length());
							url = base + mPicSuffix + extension;
						}
						ImageView page = new ImageView(FitnessDetailActivity.this);
						page.setTag(url);
						page.setScaleType(ImageView.ScaleType.FIT_XY);
						page.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						views.add(page);
						// Every page with a URL is added, but only URLs starting with "http" are
						// handed to the image loader.
						if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
							ImageLoader.getInstance().displayImage(url, page,
									options);
						}
					}
				}
				// Works with getItemPosition returning POSITION_NONE, so the pager drops the old
				// pages and asks for the new ones.
				mPicPagerAdapter.notifyDataSetChanged();
			} else {
				mNum.setVisibility(View.GONE);
			}
			FitnessCardDetails fd = mFitnessCardDetail.getFcd();
			if (fd != null) {
				mName.setText(fd.getFcName());
				mDesc.setText(fd.getIntroducetion());
				mSales.setText("已售" + fd.getSales());
				mPrice.setText("￥" + fd.getCurrentPrice());
				mOldPrice.setText("￥" + fd.getCostPrice());
				mOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
				if (TextUtils.isEmpty(fd.getDetailsMain())) {
					mMerchantDetail.setText("无");
				} else {
					mMerchantDetail.setText(fd.getDetailsMain());
				}
			}
			// A missing card-detail block still rebuilds the notice area, which then shows the
			// "nothing" header.
			initNoticeLay(fd != null ? fd.getNoticeList() : null);
			VenueDTO venue = mFitnessCardDetail.getVenue();
			if (venue != null) {
				mMerchantName.setText(venue.getVenueName());
				// The evaluate field is an integer halved into stars, so "7" gives 3.5. An empty
				// value gives 0.
				mStar.setRating(0);
				int evaluate = 0;
				if (!TextUtils.isEmpty(venue.getEvaluate())) {
					evaluate = Integer.parseInt(venue.getEvaluate());
				}
				float eva = evaluate * 1.0f / 2;
				try {
					mStar.setRating(eva);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Cleared first so text from the cached pass does not remain when the fresh data
				// finds no matching local record.
				mAddr.setText("");
				mType.setText("");
				mDistance.setText("");
				// Area and type come from local database rows keyed by the venue id, not from the
				// response itself.
				Venue vo = mVenueDao.load(venue.getVenueId());
				if (vo != null){
					List<VenueArea> areas = vo.getVenueAreaList();
					if (areas != null && areas.size() > 0){
						String id = "";
						String vaId = "";
						// Keeps the area whose id string is longest, the first one on ties, and
						// then looks up the business area with that id.
						for (VenueArea area : areas) {
							if (area.getVaId().length() > id.length()) {
								id = area.getVaId();
								vaId =area.getVaId();
							}
						}
						if (!TextUtils.isEmpty(vaId)) {
							List<AreaBusiness> businesses = mAreaBusinessDao.queryBuilder().where(
									AreaBusinessDao.Properties.AbId.eq(vaId))
									.list();
							if (businesses != null && businesses.size() > 0) {
								AreaBusiness business = businesses.get(0);
								if (business != null) {
									mAddr.setText(business.getBaName());
								}
							}
						}
					}
					// Only the first class of the venue names its type.
					List<VenueClass> classes = vo.getVenueClassList();
					if (classes != null && classes.size() > 0){
						VenueClass venueClass = classes.get(0);
						if (venueClass != null && !TextUtils.isEmpty(venueClass.getVcId())){
							List<VenueClassify> classifies = mVenueClassifyDao.queryBuilder().where(
									VenueClassifyDao.Properties.VcId.eq(venueClass.getVcId()))
									.list();
							if (classifies != null && classifies.size() > 0){
								mType.setText(classifies.get(0).getVcName());
							}
						}
					}
					
				}
				// A missing coordinate counts as 0 when the distance to the app's stored position
				// is computed.
				double latitude = 0;
				if (!TextUtils.isEmpty(venue.getLatitude())) {
					latitude = Double.parseDouble(venue.getLatitude());
				}
				double longitude = 0;
				if (!TextUtils.isEmpty(venue.getLongitude())) {
					longitude = Double.parseDouble(venue.getLongitude());
				}
				MyApplication app = (MyApplication) getApplication();
				double distance = MapUtil.getDistance(latitude, longitude,
						app.getLatitude(), app.getLongitude());
				// Above 1000 m the distance is shown in kilometres, so 2350 m is formatted from
				// 2.35 with "km". Otherwise it is shown in metres.
				if (distance > 1000) {
					mDistance.setText(Util.formatDouble(distance / 1000) + "km");
				} else {
					mDistance.setText(Util.formatDouble1(distance) + "m");
				}
			}
			// Each fragment gets its list plus the venue, which may be null here.
			mFitnesscardFragment.setList(mFitnessCardDetail.getFcList(), venue);
			mCourseFragment.setList(mFitnessCardDetail.getCourseList(), venue);
			mCoachFragment.setList(mFitnessCardDetail.getPtList(), venue);
			// After 200 ms the pager is sized to the card list, with 70 dp per row. One card or
			// none gives 70 dp, two give 140 dp, and three or more give 185 dp (two rows plus a 45
			// dp strip). This matches the tab-0 branch of onPageSelected.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					int rowHeight = Util.dip2px(mContext, 70);
					int moreHeight = Util.dip2px(mContext, 45);
					List<FitnessCard> list = mFitnessCardDetail.getFcList();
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
			}, 200);
		}

	}

	/**
	 * Rebuilds the notice area from scratch. An empty or null list yields a single "nothing"
	 * header; otherwise each notice gives a header followed by one bullet line per value.
	 */
	private void initNoticeLay(List<Notice> list) {
		mNoticeLay.removeAllViews();
		if (list == null || list.size() == 0) {
			View headView = LayoutInflater.from(mContext).inflate(
					R.layout.notice_head, null);
			TextView head = (TextView) headView.findViewById(R.id.head);
			head.setText(R.string.nothing);
			mNoticeLay.addView(headView);
			return;
		}
		for (Notice vo : list) {
			View headView = LayoutInflater.from(mContext).inflate(
					R.layout.notice_head, null);
			TextView head = (TextView) headView.findViewById(R.id.head);
			head.setText(vo.getNoticeName());
			mNoticeLay.addView(headView);
			for (String c : vo.getNoticeValue()) {
				View contentView = LayoutInflater.from(mContext).inflate(
						R.layout.notice_context, null);
				TextView content = (TextView) contentView
						.findViewById(R.id.content);
				content.setText(" · " + c);
				mNoticeLay.addView(contentView);
			}
		}
	}

	@Override
	protected void onResume() {
		// Page start and resume here are paired with page end and pause in onPause for the
		// analytics agent.
		MobclickAgent.onPageStart(FitnessDetailActivity.this.getLocalClassName());
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(FitnessDetailActivity.this.getLocalClassName());
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.favorite:
			// Any stored user counts as logged in; with none, the login screen opens instead of
			// the favorite request.
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
			UserDao dao = daoSession.getUserDao();
			List<User> list = dao.loadAll();
			if (list == null || list.size() == 0) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				FavoriteTask task = new FavoriteTask();
				task.execute("");
			}
			break;
		case R.id.image_lay:
			Intent intent = new Intent(this, VenueImageActivity.class);
			intent.putStringArrayListExtra("urls", VenueImageActivity.urls(views));
			startActivity(intent);
			break;
		case R.id.tel_big:
			if (mFitnessCardDetail != null
					&& mFitnessCardDetail.getVenue() != null) {
				String phoneStr = mFitnessCardDetail.getVenue().getVenuePhone();
				if (!TextUtils.isEmpty(phoneStr)) {
					// Several numbers are stored in one string separated by "、". One number dials
					// at once, and more than one opens a chooser.
					String[] phoneArr = phoneStr.split("、");
					if (phoneArr.length == 1) {
						intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + phoneArr[0]));
						startActivity(intent);
					} else {
						showTelDlg(phoneArr);
					}
				}
			}
			break;
		case R.id.buy:
			// Before the details load, the order screen opens without the "vo" extra.
			intent = new Intent(mContext, FitnessOrderActivity.class);
			if (mFitnessCardDetail != null){
				intent.putExtra("vo", mFitnessCardDetail.getFcd());
			}
			startActivity(intent);
			break;
		// Tab labels only select the page; onPageSelected does the styling and resizing.
		case R.id.fitness_card:
			mPager.setCurrentItem(0);
			break;
		case R.id.course:
			mPager.setCurrentItem(1);
			break;
		case R.id.coach:
			mPager.setCurrentItem(2);
			break;
		case R.id.merchant_lay: {
			intent = new Intent(this, MerchantActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.other_lay: {
			intent = new Intent(this, OtherActivity.class);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Lists the numbers with none preselected (-1); tapping one opens the dialer with that number.
	 */
	private void showTelDlg(final String[] phones) {
		if (phones != null) {
			Dialog alertDialog = new AlertDialog.Builder(this,
					AlertDialog.THEME_HOLO_LIGHT).setCancelable(true)
					.setSingleChoiceItems(phones, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which < phones.length) {
								Intent intent = new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:" + phones[which]));
								startActivity(intent);
							}
						}
					}).create();
			alertDialog.show();
		}
	}

	/**
	 * Toggles the favorite state of the current card for the first stored user and updates the
	 * heart icon from the server's reply.
	 */
	private class FavoriteTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... params) {
			ResultMessage<CollectResponse> msg = null;
			// Returns null when offline, when there is no card or no stored user, or when parsing
			// fails; onPostExecute tells these cases apart only by its own login check.
			if (NetUtil.isNetworkAvaiable(mContext) && mFitnessCard != null) {
				DaoSession daoSession = MyApplication.getDaoSession(mContext);
				UserDao dao = daoSession.getUserDao();
				List<User> list = dao.loadAll();
				if (list != null && list.size() != 0) {
					JsonObject json = new JsonObject();
					// The request body sends the card id, collect type "2" and the first stored
					// user's id.
					json.addProperty("collectId", mFitnessCard.getFcId());
					json.addProperty("collectType", "2");
					json.addProperty("userId", list.get(0).getUserId());
					String response = HttpUtil.getInstance().sendPost(mContext,
							"collect/doCollect", json, true);
					if (!TextUtils.isEmpty(response)) {
						try {
							msg = (ResultMessage<CollectResponse>) JsonBeanTrans
									.json2bean(
											response,
											new TypeToken<ResultMessage<CollectResponse>>() {
											}.getType());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			return msg;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			// Checks the login again so a missing user gets the login tip rather than a generic
			// submit error.
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
			UserDao dao = daoSession.getUserDao();
			List<User> list = dao.loadAll();
			if (list == null || list.size() == 0) {
				Util.showTips(mContext, "您还未登录，不能收藏");
				return;
			}
			try {
				ResultMessage<CollectResponse> res = (ResultMessage<CollectResponse>) result;
				if (res == null) {
					Util.showTips(mContext, R.string.submit_error);
				} else if ("100200".equals(res.getCode())
						&& res.getData() != null) {
					// Code "100200" with data counts as success; a collect flag of "1" shows the
					// filled icon, and any other value shows the empty one.
					if ("1".equals(res.getData().getCollectFlg())) {
						mFavorite.setImageResource(R.drawable.favorite1);
					} else {
						mFavorite.setImageResource(R.drawable.favorite);
					}
				} else {
					Util.showTips(mContext, res.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds the three lower pages in tab order (cards, courses, trainers); the fields let init
	 * hand each one its list.
	 */
	private void initFragment() {
		mFitnesscardFragment = (FitnesscardFragment) Util.restoredFragment(this, R.id.viewpager, 0, new FitnesscardFragment(2));
		listFragments.add(mFitnesscardFragment);
		mCourseFragment = (CourseFragment) Util.restoredFragment(this, R.id.viewpager, 1, new CourseFragment(2));
		listFragments.add(mCourseFragment);
		mCoachFragment = (CoachFragment) Util.restoredFragment(this, R.id.viewpager, 2, new CoachFragment(2));
		listFragments.add(mCoachFragment);
	}

	/**
	 * Sizes the cursor to one third of the screen and shifts its image by offset. At width 1080,
	 * offset is (360 - 0) / 2 = 180.
	 */
	private void initTabCursor() {
		mTabCursor = (ImageView) findViewById(R.id.cursor);
		bmpW = 0;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mTabCursor.setLayoutParams(new LinearLayout.LayoutParams(
				dm.widthPixels / 3, ViewGroup.LayoutParams.WRAP_CONTENT));
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mTabCursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int rowHeight = Util.dip2px(mContext, 70);
		int moreHeight = Util.dip2px(mContext, 45);
		/**
		 * With bmpW 0, one is a third of the screen and two is two thirds. At width 1080 these are
		 * 360 and 720.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Animation animation = null;
			// Each case picks the animation's start point from currIndex, highlights its own label
			// and icon, and resizes the pager to its own list.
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
				mFitnessCardTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.fitness_card1, 0, 0, 0);
				mCourseTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.coach2, 0, 0, 0);
				mCoachTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.coach2, 0, 0, 0);
				// Same sizing as init for cards: 70 dp, 140 dp, or 185 dp for three or more.
				if (mFitnessCardDetail != null) {
					List<FitnessCard> list = mFitnessCardDetail.getFcList();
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
				mFitnessCardTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.fitness_card2, 0, 0, 0);
				mCourseTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.coach1, 0, 0, 0);
				mCoachTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.coach2, 0, 0, 0);
				if (mFitnessCardDetail != null) {
					List<Course> list = mFitnessCardDetail.getCourseList();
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
				mFitnessCardTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.fitness_card2, 0, 0, 0);
				mCourseTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.coach2, 0, 0, 0);
				mCoachTv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.coach1, 0, 0, 0);
				if (mFitnessCardDetail != null) {
					List<PersonalTrainer> list = mFitnessCardDetail.getPtList();
					// The trainer page has its own sizing: 70 dp when the list is empty, 160 dp
					// for one to three trainers, and 160 dp plus 45 dp for more.
					if (list == null || list.size() == 0) {
						mPager.getLayoutParams().height = rowHeight;
					} else if (list.size() > 3) {
						mPager.getLayoutParams().height = Util.dip2px(mContext,
								160) + moreHeight;
					} else {
						mPager.getLayoutParams().height = Util.dip2px(mContext,
								160);
					}
					mPager.requestLayout();
				}
				break;
			default:
				break;
			}
			// currIndex changes only after the start point is chosen. FillAfter keeps the cursor
			// at the new tab after the 300 ms move.
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			mTabCursor.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Serves the given fragment list in order; with no list the count is 0 and there are no pages.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			fragments = list;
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
	 * Shows the ImageViews from views directly, with no page state saved or restored.
	 */
	public class PicPagerAdapter extends PagerAdapter {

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
			return views != null ? views.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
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
	 * Loads the card details. The cached copy is drawn at once in onPreExecute, the server copy is
	 * fetched in the background, and a successful fresh reply replaces the cache and redraws.
	 */
	private class FitnessTask extends AsyncTask {

		@SuppressWarnings("unchecked")
		@Override
		protected void onPreExecute() {
			// Keyed by card id and venue id, or 0 without a venue; card 12 with no venue gives
			// "fcDetails/fcDetails/12/0". doInBackground saves under the same key.
			String key = "fcDetails/fcDetails/" + mFitnessCard.getFcId()
					+ "/" + (mVenue != null ? mVenue.getVenueId() : 0);
			String cache = CacheUtil.getCache(mContext, key);
			if (cache != null) {
				try {
					ResultMessage<FitnessCardDetailsResponse> msg = (ResultMessage<FitnessCardDetailsResponse>) JsonBeanTrans
							.json2bean(
									cache,
									new TypeToken<ResultMessage<FitnessCardDetailsResponse>>() {
									}.getType());
					// The cached copy is drawn on the UI thread before the network call; a parse
					// failure just skips it.
					mFitnessCardDetail = msg.getData();
					init();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			isRunning = true;
			// The dialog is created once and cannot be cancelled by the user; it is dismissed only
			// in onPostExecute.
			if (mProgressDialog == null) {
				mProgressDialog = MyProgross.createLoadingDialog(mContext,
						mContext.getResources().getText(R.string.is_loading)
								.toString());
				mProgressDialog.setCancelable(false);
			}
			// Clears any pending show request, then schedules a new one 150 ms out.
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... params) {
			ResultMessage<FitnessCardDetailsResponse> msg = null;
			if (NetUtil.isNetworkAvaiable(mContext) && mFitnessCard != null) {
				JsonObject json = new JsonObject();
				json.addProperty("fcId", mFitnessCard.getFcId());
				if (mVenue != null) {
					json.addProperty("venueId", mVenue.getVenueId());
				}
				String response = HttpUtil.getInstance().sendPost(mContext,
						"fcDetails/fcDetails", json, true);
				if (!TextUtils.isEmpty(response)) {
					try {
						msg = (ResultMessage<FitnessCardDetailsResponse>) JsonBeanTrans.json2bean(response,
								new TypeToken<ResultMessage<FitnessCardDetailsResponse>>() {
								}.getType());
						// Only replies with code "100200" and data are written to the cache, so an
						// error reply never overwrites a good cached copy.
						if (msg != null && "100200".equals(msg.getCode()) && msg.getData() != null){
							String key = "fcDetails/fcDetails/" + mFitnessCard.getFcId()
									+ "/" + (mVenue != null ? mVenue.getVenueId() : 0);
							CacheUtil.saveCache(mContext, key, response);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A parse failure returns null, which onPostExecute reports as a submit
						// error.
						msg = null;
					}
				}
			}
			return msg;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			// Cancels a pending dialog show and hides the dialog if it is already up, before
			// handling the result.
			isRunning = false;
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			try {
				ResultMessage<FitnessCardDetailsResponse> res = (ResultMessage<FitnessCardDetailsResponse>) result;
				// A null result shows the error tip even when cached data is already on screen;
				// the cached data stays displayed.
				if (res == null) {
					Util.showTips(mContext, R.string.submit_error);
				} else if ("100200".equals(res.getCode())
						&& res.getData() != null) {
					mFitnessCardDetail = res.getData();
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
