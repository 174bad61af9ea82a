/*
 * Runs the home screen: a list of activities from the server under a header showing today's steps,
 * calories and user figures. A handler loop polls StepDetector.CURRENT_STEP every 500 ms and adds
 * it to a same-day baseline read from the Sport table. onResume starts that loop, and onPause and
 * onStop remove it. onStop uploads the combined count, and onDestroy adds the sensor count into
 * the Sport row before stopping StepService. Each AsyncTask first shows cached JSON in
 * onPreExecute, then fetches over HTTP and caches the raw reply when it parses with code "100200".
 * The back key uses an exiting flag on the application object, so a second press within two
 * seconds closes the screen.
 */
package com.zenbetra.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.Sport;
import com.zenbetra.member.dao.SportDao;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.health.HealthMainActivity;
import com.zenbetra.member.msg.ActivityDataInfo;
import com.zenbetra.member.msg.MotionInformationDataInfo;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.my.MyActivity;
import com.zenbetra.member.plus.PlusActivity;
import com.zenbetra.member.scan.CaptureActivity;
import com.zenbetra.member.service.StepDetector;
import com.zenbetra.member.service.StepService;
import com.zenbetra.member.user.LoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.fenveto.util.CacheUtil;
import com.fenveto.util.DateUtil;
import com.fenveto.util.DeviceUtil;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.ImageFileCache;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.UpgradeDlg;
import com.fenveto.util.Util;
import com.fenveto.view.FooterView;
import com.fenveto.view.MyProgross;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * 首页
 */
public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private DisplayMetrics dm;
	/**
	 * Used by countDistance as step_length * 0.01, so each distance unit counts 0.7.
	 */
	public static final int step_length = 70;// 步长
	public static final int weight = 50;// 体重
	/**
	 * Clears the application's exiting flag two seconds after the first back press, ending the
	 * double-press window.
	 */
	private static final int MSG_EXIT = 100;
	/**
	 * Self-reposting tick that refreshes the step and calorie header.
	 */
	private static final int MSG_STEP = 101;
	/**
	 * Sent with a 150 ms delay so a quick load finishes before the loading dialog appears.
	 */
	private static final int MSG_DLG_SHOW = 102;
	private Context mContext;
	private TextView mTitle;
	private ImageView mUser;// 我的
	private ImageView mMsgBtn;
	private TextView mCityBtn;
	private MyListAdapter mListAdapter;
	public List<ActivityDataInfo> mList;
	private ListView mListView;
	private FooterView mFooterView;
	private TextView mCarielloTv;
	private TextView mUserInfo;
	private TextView mTodayStepTv;
	private TextView mFitnessNum;
	private Dialog mProgressDialog;
	private MyLogger mLog;
	private TextView mWeight;
	private TextView mSeek;
	private ImageFileCache mFileCache;
	private TextView mProgress;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Intent service = null;
	/**
	 * Recomputed each tick from the combined step count; only tested against zero.
	 */
	private Double distance = 0.0;
	private Double calories = 0.0;
	/**
	 * Latest copy of StepDetector.CURRENT_STEP, taken by countStep.
	 */
	private int total_step = 0;
	/**
	 * Stored step baseline for today; -1 tells the next MSG_STEP tick to reload it from the Sport
	 * table.
	 */
	private int mLastTotalStep = 0;
	/**
	 * Created on the UI thread as a field, so every message here runs on the main thread and may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_EXIT:
				((MyApplication) mContext.getApplicationContext()).setExiting(0);
				break;
			case MSG_STEP:
				// onResume sets the -1 sentinel, so the baseline is reloaded once per resume and
				// not on every tick.
				if(-1 == mLastTotalStep){
					mLastTotalStep = 0;
					DaoSession daoSession = MyApplication.getDaoSession(mContext);
					SportDao sportDao = daoSession.getSportDao();
					List<Sport> list = sportDao.loadAll();
					if(list != null && list.size()>0){
						Sport sport = list.get(0);
						// A Sport row from an earlier day leaves the baseline at 0, so yesterday's
						// steps never appear as today's.
						if(Util.isSameDate(sport.getCreateDate(),new Date())){
							mLastTotalStep = sport.getTotalStep();
						}
					}
				}
				// Distance is worked out from this tick's sensor count. It is only used here as a
				// zero test.
				countStep();
				countDistance();
				// With a nonnegative count, distance is zero only when the combined count is zero:
				// for example, a count of 1 gives (0*3+1)*0.7 = 0.7.
				if (distance!=0) {
					// Calories are 0.04 per step, so 1000 combined steps show 40.0.
					calories = (mLastTotalStep+total_step) * 0.04;
				} else {
					calories = 0.0;
					total_step = 0;
				}
				mTodayStepTv.setText("" + (mLastTotalStep+total_step));
				mCarielloTv.setText(Util.formatDouble(calories));
				// Reposts itself every 500 ms until onPause or onStop removes pending MSG_STEP
				// messages.
				mHandler.sendEmptyMessageDelayed(MSG_STEP, 500);
				break;
			case MSG_DLG_SHOW:
				// Showing the dialog after the screen has paused or lost focus is skipped, and a
				// dialog that is already up is not shown twice.
				if (!isPaused && mProgressDialog != null && !mProgressDialog.isShowing() && hasWindowFocus()) {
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

	public MotionInformationDataInfo mPersonInfo;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = MainActivity.this;
		mLog = MyLogger.getLogger(getLocalClassName());
		// Passing false selects one of ImageFileCache's modes; only the instance is kept here.
		mFileCache = new ImageFileCache(mContext, false);
		dm = DeviceUtil.getDisplayMetrics(mContext);

		mCityBtn = (TextView) findViewById(R.id.city);
		mMsgBtn = (ImageView) findViewById(R.id.msg);
		mCityBtn.setOnClickListener(this);
		mMsgBtn.setOnClickListener(this);
		mMsgBtn.setVisibility(View.GONE);

		mFooterView = (FooterView) findViewById(R.id.footview);
		mFooterView.setActivity(this);
		mFooterView.setCurrentTab(0);

		MyApplication app = (MyApplication) getApplication();
		// The upgrade prompt appears only on the application's first start, and only when a stored
		// "ver_url" is non-empty; "ver_force" defaults to "0".
		if (app.isFirstStart()) {
			SharedPreferences sp = getSharedPreferences("zenbetra", MODE_PRIVATE);
			String ver_url = sp.getString("ver_url", "");
			if (!"".equals(ver_url)) {
				UpgradeDlg dlg = new UpgradeDlg(this, sp.getString("ver_force", "0"));
				dlg.showUpgradeTS(ver_url);
			}
		}

		mListView = (ListView) findViewById(R.id.list);
		View view = initView();
		// The header is added before setAdapter, as older platform versions require, and it takes
		// list position 0.
		mListView.addHeaderView(view);
		mListAdapter = new MyListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);

		service = new Intent(this, StepService.class);
		// The service is started here and stopped in onDestroy after the sensor count has been
		// saved.
		startService(service);
		// onResume runs right after this and replaces the 0 with the -1 reload sentinel.
		mLastTotalStep = 0;
		ActivityListTask task = new ActivityListTask();
		// The list task shows cached entries at once, then replaces them with the server reply.
		task.execute("");
	}

	/**
	 * 初始化列表头部视图
	 */
	private View initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.main_view, null);
		mTodayStepTv = (TextView) view.findViewById(R.id.today_steps);
		mCarielloTv = (TextView) view.findViewById(R.id.cariello);
		mSeek = (TextView) view.findViewById(R.id.seek);
		mProgress = (TextView) view.findViewById(R.id.progress_hint);
		mFitnessNum = (TextView) view.findViewById(R.id.fitness_num);
		mUser = (ImageView) view.findViewById(R.id.user);
		mUserInfo = (TextView) view.findViewById(R.id.user_info);
		TextView ranking = (TextView) view.findViewById(R.id.week_ranking);
		mWeight = (TextView) view.findViewById(R.id.weight);
		mUserInfo.setOnClickListener(this);
		mUser.setOnClickListener(this);
		ranking.setOnClickListener(this);
		// Placeholders until PersonInfoTask fills in the real figures.
		mFitnessNum.setText("0");
		mWeight.setText("0");
		
		final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
		ViewTreeObserver progressObserver = progress.getViewTreeObserver();
		// The listener stays registered, so the label is placed again before every draw once the
		// bar has a width.
		progressObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				int width = progress.getMeasuredWidth();
				if (width > 0) {
					FrameLayout.LayoutParams  param = (FrameLayout.LayoutParams) mProgress.getLayoutParams();
					// Centres the hint label on the 72% point of the bar: a 400 px bar with a 60
					// px label gives 288 - 30 = 258.
					param.leftMargin = (int) (width * 0.72) - mProgress.getWidth() / 2;
				}
				// Returning true lets the current draw go ahead.
				return true;
			}
		});
		
		final ProgressBar progBar = (ProgressBar) view.findViewById(R.id.progressbar);
		ViewTreeObserver progressBarObserver = progBar.getViewTreeObserver();
		progressBarObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				int width = progBar.getMeasuredWidth();
				if (width > 0) {
					FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mSeek.getLayoutParams();
					// Same placement at 60% of the second bar: a 500 px bar with an 80 px label
					// gives 300 - 40 = 260.
					param.leftMargin = (int) (width * 0.6) - mSeek.getWidth() / 2;
				}
				return true;
			}
		});
		return view;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 2 means the back key was pressed in the last two seconds, so this second press
			// closes the screen.
			if (((MyApplication) mContext.getApplicationContext()).getExiting() == 2) {
				finish();
			} else {
				((MyApplication) mContext.getApplicationContext()).setExiting(2);
				// If no second press comes, MSG_EXIT resets the flag to 0 after 2000 ms.
				mHandler.sendEmptyMessageDelayed(MSG_EXIT, 2000);
				Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
			}
		} else {
			// Only the back key is consumed here; other keys keep their default handling.
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city: {
			Intent intent = new Intent(mContext, CaptureActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.user_info:
		case R.id.user: {
			// Any stored User row counts as signed in: such users open MyActivity and everyone
			// else gets LoginActivity.
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
			UserDao dao = daoSession.getUserDao();
			List<User> list = dao.loadAll();
			if (list != null && list.size() > 0) {
				Intent intent = new Intent(this, MyActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		}
			break;
		case R.id.week_ranking: {
			Intent intent = new Intent(this, WeekRankActivity.class);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Shifts by one because the header view occupies list position 0; a tap on the header
		// gives -1 and is ignored.
		position = position - 1;
		if (position >= 0 && position < mList.size()) {
			ActivityDataInfo vo = mList.get(position);
			// Only the types "healthplan" and "activity" navigate; any other type does nothing.
			if ("healthplan".equals(vo.getType())) {
				Intent intent = new Intent(this, HealthMainActivity.class);
				// Only the health plan screen receives the tapped entry; PlusActivity is opened
				// without it.
				intent.putExtra("vo", vo);
				startActivity(intent);
			} else if ("activity".equals(vo.getType())) {
				Intent intent = new Intent(this, PlusActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFooterView.setCurrentTab(0);
		isPaused = false;
		// Forces the first tick after resuming to reload today's stored baseline.
		mLastTotalStep = -1;
		if(mHandler.hasMessages(MSG_STEP)){
			mHandler.removeMessages(MSG_STEP);
		}
		// The removal just above keeps a single tick chain running when the screen resumes more
		// than once.
		mHandler.sendEmptyMessageDelayed(MSG_STEP, 10);
		
		DaoSession daoSession = MyApplication.getDaoSession(mContext);
		UserDao dao = daoSession.getUserDao();
		List<User> list = dao.loadAll();
		
		// Set first so the header reads as signed out when no User row exists.
		mUserInfo.setText(R.string.no_login);
		if (list != null && list.size() > 0) {
			User user = list.get(0);
			if(user != null){
				String name = user.getNickName();
				if(!TextUtils.isEmpty(name)){
					mUserInfo.setText(name+" "+getResources().getString(R.string.welecom_zenbetra));
				}else{
					mUserInfo.setText(R.string.welecom_zenbetra);
				}
				// Personal figures are fetched once per activity instance; later resumes reuse
				// mPersonInfo.
				if (mPersonInfo == null) {
					PersonInfoTask task = new PersonInfoTask(user.getUserId(),user.getPhoneNumber());
					task.execute("");
				}
				if(!TextUtils.isEmpty(user.getHeadimgurl())){
					// Only http or https URLs are passed to the image loader; other avatar values
					// leave the default image.
					if (user.getHeadimgurl().startsWith("http")) {
						imageLoader.displayImage(user.getHeadimgurl(), mUser, options);
					}
				}
			}
		}
		MobclickAgent.onPageStart(this.getLocalClassName());
		MobclickAgent.onResume(this);
		mLog.d("onResume");
		// A back press that left the flag at 2 while another screen was in front also closes this
		// screen on return.
		if (((MyApplication) mContext.getApplicationContext()).getExiting() == 2) {
			((MyApplication) mContext.getApplicationContext()).setExiting(0);
			finish();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the tick loop so no view updates run while the screen is not visible.
		if(mHandler.hasMessages(MSG_STEP)){
			mHandler.removeMessages(MSG_STEP);
		}
		// Nothing is uploaded unless the sensor reported steps since the service started.
		if(total_step > 0){
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
			UserDao dao = daoSession.getUserDao();
			List<User> list = dao.loadAll();
			if (list != null && list.size() > 0) {
				User user = list.get(0);
				if(user != null){
					StepTask task = new StepTask();
					// Parameter order must match StepTask: user id, phone, combined steps,
					// calories.
					task.execute(user.getUserId(),user.getPhoneNumber(),""+(mLastTotalStep+total_step),""+calories);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The count includes the steps taken since the last tick, while the screen was away.
		countStep();
		DaoSession session = MyApplication.getDaoSession(mContext);
		SportDao sportDao = session.getSportDao();
		// Daily steps are kept in a single Sport row, fetched by row id 1.
		Sport sport = sportDao.loadByRowId(1);
		if(sport == null){
			sport = new Sport();
			// First save: the row starts with today's date and the current sensor count.
			sport.setCreateDate(new Date());
			sport.setTotalStep(total_step);
			sportDao.insert(sport);
		}else{
			if(sport.getCreateDate() != null){
				try {
					boolean isSame = DateUtil.isSameDay(sport.getCreateDate(), new Date());
					// A row from an earlier day is reset to today with 0 steps before the count is
					// added.
					if(!isSame){
						sport.setCreateDate(new Date());
						sport.setTotalStep(0);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Adds the sensor count to the stored total; with 1200 stored today and 300 counted,
			// the row becomes 1500.
			sport.setTotalStep(sport.getTotalStep()+total_step);
			sportDao.update(sport);
		}
		// The step service is stopped only after its count has been saved here, and it adds the
		// count it still holds, so that count is cleared first.
		StepDetector.CURRENT_STEP = 0;
		if (service != null) {
			stopService(service);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Read by MSG_DLG_SHOW so a delayed loading dialog is not shown while paused.
		isPaused = true;
		if(mHandler.hasMessages(MSG_STEP)){
			mHandler.removeMessages(MSG_STEP);
		}
		MobclickAgent.onPageEnd(this.getLocalClassName());
		MobclickAgent.onPause(this);
	}

	// 计算距离
	private void countDistance() {
		// Uses the combined count; odd and even counts differ only by one extra unit, for example
		// 4 steps give 6*0.7 = 4.2 and 5 steps give 7*0.7 = 4.9.
		int step = mLastTotalStep+total_step;
		if (step % 2 == 0) {
			distance = ((step / 2) * 3) * step_length * 0.01;
		} else {
			distance = ((step / 2) * 3 + 1) * step_length * 0.01;
		}
	}

	// 统计步数
	private void countStep() {
		// Copies the service's count; the step service updates StepDetector.CURRENT_STEP.
		total_step = StepDetector.CURRENT_STEP;
	}

	private class ActivityListTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			if (!NetUtil.isNetworkAvaiable(mContext)){
				// Offline returns null, which onPostExecute treats as a failure and shows the
				// error tip.
				return null;
			}
			String res = HttpUtil.getInstance().sendPost(mContext, "homePage/getActivityList", null, true);
			ResultMessage<List<ActivityDataInfo>> msg = null;
			
			if (!TextUtils.isEmpty(res)) {
				try {
					msg = (ResultMessage) JsonBeanTrans.json2bean(res, new TypeToken<ResultMessage<List<ActivityDataInfo>>>() {
					}.getType());
					if (msg != null && "100200".equals(msg.getCode())) {
						if (msg.getData() != null) {
							// Raw JSON is cached only when the code is "100200" with data, so a
							// failed reply never overwrites a good cache.
							CacheUtil.saveCache(mContext, "homePage/getActivityList", res);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An unparsable reply is handled like a missing one.
					msg = null;
				}
			}
			return msg;
		}

		@Override
		protected void onPostExecute(Object result) {
			isRunning = false;
			// Removing the pending show message means a load under 150 ms never shows the dialog.
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			try {
				ResultMessage<List<ActivityDataInfo>> res = (ResultMessage<List<ActivityDataInfo>>) result;
				if (res != null && "100200".equals(res.getCode()) && res.getData() != null) {
					// The adapter reads mList directly, so replacing it and notifying is enough to
					// redraw.
					mList = res.getData();
					mListAdapter.notifyDataSetChanged();
				} else {
					// On failure, entries already shown from the cache stay on screen.
					Util.showTips(mContext, R.string.submit_error);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the fetch, so cached entries appear without waiting for
			// the network.
			String cache = CacheUtil.getCache(mContext, "homePage/getActivityList");
			if (cache != null) {
				try {
					ResultMessage<List<ActivityDataInfo>> msg = (ResultMessage) JsonBeanTrans.json2bean(cache,
							new TypeToken<ResultMessage<List<ActivityDataInfo>>>() {
							}.getType());
					mList = msg.getData();
					mListAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			isRunning = true;
			// The dialog is created once and reused by later loads.
			if (mProgressDialog == null) {
				mProgressDialog = MyProgross.createLoadingDialog(mContext, mContext.getResources().getText(R.string.is_loading).toString());
				mProgressDialog.setCancelable(false);
			}
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
		}

	}
	
	public class MyListAdapter extends BaseAdapter {

		public MyListAdapter() {
			super();
		}

		@Override
		public int getCount() {
			// A null list means nothing has loaded yet, so the list shows only the header.
			return (mList == null) ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; clicks look entries up in mList instead.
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
			// Recycles row views: the holder saved in the tag spares a findViewById on each bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.main_listitem, null);
				holder.main = (ImageView) convertView.findViewById(R.id.main);
				holder.type = (ImageView) convertView.findViewById(R.id.type);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ActivityDataInfo vo = mList.get(position);
			holder.title.setText(vo.getTitle());
			holder.subtitle.setText(vo.getSubtitle());
			// Every branch sets a background, so a recycled row never keeps the previous entry's
			// badge.
			if ("1".equals(vo.getStatus())) {
				holder.type.setBackgroundResource(R.drawable.hot_icon);
			} else if ("2".equals(vo.getStatus())) {
				holder.type.setBackgroundResource(R.drawable.new_icon);
			} else {
				holder.type.setBackgroundResource(R.drawable.transparent);
			}
			// Empty people counts clear the text for the same reuse reason.
			if (TextUtils.isEmpty(vo.getPeople())) {
				holder.number.setText("");
			} else {
				holder.number.setText(vo.getPeople() + "人已参加");
			}
			if(!TextUtils.isEmpty(vo.getImg())){
				// Only http or https image URLs are loaded.
				if (vo.getImg().startsWith("http")) {
					imageLoader.displayImage(vo.getImg(), holder.main, options);
				} 
			}
			return convertView;
		}
	}

	public class ViewHolder {
		private ImageView main;
		private ImageView type;
		private TextView title;
		private TextView subtitle;
		private TextView number;
	}

	private class PersonInfoTask extends AsyncTask {
		String phone;
		String userId;
		
		/**
		 * Both values also form the per-user cache key, so each account reads its own cached
		 * figures.
		 */
		public PersonInfoTask(String userId,String phone){
			this.phone = phone;
			this.userId = userId;
		}
		@Override
		protected Object doInBackground(Object... params) {
			JsonObject obj = new JsonObject();
			obj.addProperty("phoneNumber",phone);
			obj.addProperty("userId",userId);
			String res = HttpUtil.getInstance().sendPost(mContext, "homePage/getMotionInformation", obj,  true);
			ResultMessage<MotionInformationDataInfo> msg = null;
			
			if (!TextUtils.isEmpty(res)) {
				try {
					msg = (ResultMessage) JsonBeanTrans.json2bean(res, new TypeToken<ResultMessage<MotionInformationDataInfo>>() {
					}.getType());
					if (msg != null && "100200".equals(msg.getCode())) {
						if (msg.getData() != null) {
							// The key ends with phone and user id, so switching accounts does not
							// show another user's cached figures.
							CacheUtil.saveCache(mContext, "homePage/getMotionInformation/"+phone+"/"+userId, res);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg = null;
				}
			}
			return msg;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			ResultMessage<MotionInformationDataInfo> res = (ResultMessage<MotionInformationDataInfo>) result;
			// On failure or null data the placeholders or cached figures stay as they are.
			if (res != null && "100200".equals(res.getCode())) {
				if(res.getData() != null){
					mPersonInfo = res.getData();
					
					// Empty values show "0" instead of a blank field.
					if (!TextUtils.isEmpty(mPersonInfo.getNumber())) {
						mFitnessNum.setText(mPersonInfo.getNumber());
					} else {
						mFitnessNum.setText("0");
					}
					if (!TextUtils.isEmpty(mPersonInfo.getWeight())) {
						mWeight.setText(mPersonInfo.getWeight());
					} else {
						mWeight.setText("0");
					}
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			// Cached figures fill only the fitness number before the fetch; weight waits for the
			// server reply.
			String cache = CacheUtil.getCache(mContext, "homePage/getMotionInformation/"+phone+"/"+userId);
			if(cache != null){
				try {
					ResultMessage<MotionInformationDataInfo> msg = (ResultMessage) JsonBeanTrans.json2bean(cache,
							new TypeToken<ResultMessage<MotionInformationDataInfo>>() {
							}.getType());
					mPersonInfo = msg.getData();
					if (!TextUtils.isEmpty(mPersonInfo.getNumber())) {
						mFitnessNum.setText(mPersonInfo.getNumber());
					} else {
						mFitnessNum.setText("0");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	private boolean isRunning = false;
	private boolean isPaused = false;
	/**
	 * Has no onPostExecute: the reply is only logged, and the screen does not change.
	 */
	private class StepTask extends AsyncTask {
		
		@Override
		protected Object doInBackground(Object... params) {
			// Offline, the upload is skipped and those steps are not sent again later by this
			// task.
			if (!NetUtil.isNetworkAvaiable(mContext)){
				return null;
			}
			// Casts rely on onStop passing four Strings in this order.
			String userId = (String) params[0];
			String phone = (String) params[1];
			String step = (String) params[2];
			String cariello = (String) params[3];
			JsonObject obj = new JsonObject();
			obj.addProperty("userId", userId);
			obj.addProperty("steps", step);
			obj.addProperty("cariello", cariello);
			
			String res = HttpUtil.getInstance().sendPost(mContext, "homePage/stepsAndCarielloUpdating", obj, false);
			ResultMessage msg = null;
			
			if (!TextUtils.isEmpty(res)) {
				try {
					msg = (ResultMessage) JsonBeanTrans.json2bean(res, new TypeToken<ResultMessage>() {
					}.getType());
					if (msg != null && "100200".equals(msg.getCode())) {
						mLog.w("zz stepsAndCarielloUpdating ok.");
						// Both branches return the parsed reply and differ only in the log line.
						return msg;
					}else{
						mLog.w("zz stepsAndCarielloUpdating failed."+(msg!=null?msg.getMessage():""));
						return msg;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg = null;
				}
			}
			return msg;
		}
	}
}
