/*
 * Shows a weekly ranking screen with three swipeable tabs, each a fragment fed from one server
 * request. onCreate builds the tab cursor, the three fragments and the pager, then starts
 * WeekRankTask. The task first fills the fragments from a cached copy of the last successful reply
 * for the same seven-day window and schedules a loading dialog after a short delay. It then posts
 * the date range in the background, caches a successful reply and hands each typed ranking list to
 * its fragment. Tab labels and page swipes both drive the pager, whose listener slides the cursor
 * and recolours the labels.
 */
package com.zenbetra.member;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.msg.CarielloRank;
import com.zenbetra.member.msg.NumberRank;
import com.zenbetra.member.msg.RankingVo;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.msg.StepsRank;
import com.zenbetra.member.msg.WeekRankingResponse;
import com.zenbetra.member.my.CarielloRankFragment;
import com.zenbetra.member.my.NumberRankFragment;
import com.zenbetra.member.my.StepsRankFragment;
import com.fenveto.util.CacheUtil;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.Util;
import com.fenveto.view.MyProgross;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements OnClickListener itself so the back button and the three tab labels share one onClick
 * dispatch.
 */
public class WeekRankActivity extends FragmentActivity implements View.OnClickListener{

	private ImageView mLeftBtn;
	private TextView mTitle;
	private Context mContext;
	private ViewPager mPager;//页卡内容
	private TextView mStepTv , mFitnessTv , mCarielloTv;
	private ImageView mTabCursor;// 动画图片
	/**
	 * Left margin in pixels that centres a cursor of width bmpW inside one third of the screen;
	 * set by initTabCursor and read when MyOnPageChangeListener is constructed, so that order
	 * matters.
	 */
	private int offset = 0;
	/**
	 * Page whose cursor position is current; onPageSelected reads it to pick the animation start
	 * and then overwrites it.
	 */
	public int currIndex = 0;
	/**
	 * Cursor bitmap width, fixed at 0 in initTabCursor, so the cursor step reduces to twice
	 * offset.
	 */
	private int bmpW;


	/**
	 * Backing list for MyPagerAdapter; the order initFragment adds to it fixes page indexes 0, 1
	 * and 2 as used by onClick and onPageSelected.
	 */
	private List<Fragment> listFragments = new ArrayList<Fragment>();
	public List<WeekRankingResponse> mList;

	private StepsRankFragment mStepFragment;
	private NumberRankFragment mFitnessFragment;
	private CarielloRankFragment mCarielloFragment;

	private MyLogger mLog;

	private Dialog mProgressDialog;

	/**
	 * Set true when a load begins in onPreExecute and false when onPostExecute runs.
	 */
	private boolean isRunning = false;

	/**
	 * what code of the delayed message that shows the loading dialog.
	 */
	private static final int MSG_DLG_SHOW = 101;

	/**
	 * While true the handler drops the show-dialog message.
	 */
	private boolean isPaused = false;

	/**
	 * Shows the loading dialog only if it exists, is not already visible and the window has focus,
	 * so a message arriving after the screen lost focus does nothing.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_DLG_SHOW:
				if(isPaused) break;
				if (mProgressDialog != null && !mProgressDialog.isShowing() && hasWindowFocus()) {
					runOnUiThread(new Runnable() {

						public void run() {
							mProgressDialog.show();
						}
					});
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrank);
		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());
		mLeftBtn = (ImageView)findViewById(R.id.top_btn_left);
		mTitle = (TextView)findViewById(R.id.top_title);
		mTitle.setText(R.string.week_rank);
		mLeftBtn.setOnClickListener(this);

		mPager = (ViewPager)findViewById(R.id.viewpager);
		mStepTv = (TextView) findViewById(R.id.step);
		mFitnessTv = (TextView) findViewById(R.id.fitness);
		mCarielloTv = (TextView) findViewById(R.id.cariello);
		mStepTv.setOnClickListener(this);
		mFitnessTv.setOnClickListener(this);
		mCarielloTv.setOnClickListener(this);

		// initTabCursor must run before the page-change listener is created below, because that
		// listener copies offset into its step sizes when constructed.
		initTabCursor();
		initFragment();
		// The adapter receives the same list object, so the fragments added to listFragments are
		// exactly the pages.
		mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), listFragments));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// Loads the week ranking once per creation; an AsyncTask instance runs only once, so a
		// reload needs a new WeekRankTask.
		WeekRankTask task = new WeekRankTask();
		task.execute("");
	}

	@Override
	protected void onResume() {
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

	/**
	 * Tab labels only move the pager; the cursor and colours follow through onPageSelected, so
	 * tapping and swiping share one update path.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.step:
			mPager.setCurrentItem(0);
			break;
		case R.id.fitness:
			mPager.setCurrentItem(1);
			break;
		case R.id.cariello:
			mPager.setCurrentItem(2);
			break;

		}
	}

	private void initFragment() {
		mStepFragment = new StepsRankFragment();
		listFragments.add(mStepFragment);
		mFitnessFragment = new NumberRankFragment();
		listFragments.add(mFitnessFragment);
		mCarielloFragment = new CarielloRankFragment();
		listFragments.add(mCarielloFragment);
	}

	/**
	 * Sizes the cursor to one third of the screen width and shifts its image by offset; on a
	 * 1080-pixel-wide screen the cursor is 360 pixels wide and offset = (360 - 0) / 2 = 180.
	 */
	private void initTabCursor() {
		mTabCursor = (ImageView) findViewById(R.id.cursor);
		bmpW = 0;
		DisplayMetrics dm = new DisplayMetrics();// 获取分辨率
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mTabCursor.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 3,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = ((screenW / 3) - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		mTabCursor.setImageMatrix(matrix);
	}

	/**
	 * Serves pages straight from the supplied list; with the one-argument constructor the list
	 * stays null and the adapter reports zero pages.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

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
	 * Step sizes are fixed when the listener is built: with offset 180 and bmpW 0, one = 360 and
	 * two = 720 pixels, the cursor distance to the second and third tab.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		int h = Util.dip2px(mContext, 70);
		int h1 = Util.dip2px(mContext, 45);
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageSelected(int position) {
			// Each animation runs from the old tab's x-offset to the new one's, using currIndex
			// before it is updated; for pages 0 and 2 any other previous index is treated as the
			// far tab.
			Animation animation = null;
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				// The selected label gets the highlight colour and the other two the grey one.
				mStepTv.setTextColor(Color.parseColor("#288ce6"));
				mFitnessTv.setTextColor(Color.parseColor("#777777"));
				mCarielloTv.setTextColor(Color.parseColor("#777777"));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				mStepTv.setTextColor(Color.parseColor("#777777"));
				mFitnessTv.setTextColor(Color.parseColor("#288ce6"));
				mCarielloTv.setTextColor(Color.parseColor("#777777"));
				break;
			case 2:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				} else {
					animation = new TranslateAnimation(0, two, 0, 0);
				}
				mStepTv.setTextColor(Color.parseColor("#777777"));
				mFitnessTv.setTextColor(Color.parseColor("#777777"));
				mCarielloTv.setTextColor(Color.parseColor("#288ce6"));
				break;
			}
			// currIndex changes only after the animation start was chosen above.
			currIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			mTabCursor.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}



	/**
	 * Untyped AsyncTask: onPreExecute on the UI thread shows cached data and arms the dialog,
	 * doInBackground fetches, and onPostExecute applies the fresh result.
	 */
	private class WeekRankTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			// Returning null with no network sends onPostExecute down the error path that clears
			// all three lists.
			if(!NetUtil.isNetworkAvaiable(mContext)) return null;

			// The request window runs from six days before today as startTime to today as endTime,
			// seven days inclusive, both formatted as yyyy-MM-dd.
			Calendar cal = Calendar.getInstance();
			Date now = new Date();
			cal.setTime(now);
			final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			JsonObject obj = new JsonObject();
			String date = df.format(cal.getTime());
			obj.addProperty("endTime", date);
			cal.add(Calendar.DATE, -6);
			date = df.format(cal.getTime());
			obj.addProperty("startTime", date);
			// Posts the date object; an empty or null reply falls through to return null.
			String res = HttpUtil.getInstance().sendPost(mContext, 
					"homePage/weekRanking", obj, false);
			if(!TextUtils.isEmpty(res)){
				try {
					ResultMessage<List<WeekRankingResponse>> resultMessage = 
							(ResultMessage<List<WeekRankingResponse>>) JsonBeanTrans.json2bean(res, 
									new TypeToken<ResultMessage<List<WeekRankingResponse>>>(){}.getType());
					// Only a reply whose code equals "100200" and that carries data is cached,
					// under a key built from both dates exactly as onPreExecute builds it, so a
					// later launch in the same window finds it.
					if(resultMessage != null && "100200".equals(resultMessage.getCode()) && resultMessage.getData() != null){
						CacheUtil.saveCache(mContext, "homePage/weekRanking/"+obj.get("endTime")+"/"+obj.get("startTime") , res);
					}
					// Returns the parsed message even for other codes so onPostExecute can show
					// the reply's message; a parse exception yields null instead.
					return resultMessage;
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Cancels a dialog message still pending, so a reply within 150 ms never shows the
			// dialog, then dismisses the dialog if it is up.
			isRunning = false;
			if(mHandler.hasMessages(MSG_DLG_SHOW)){
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			try{
				ResultMessage<List<WeekRankingResponse>> res = (ResultMessage<List<WeekRankingResponse>>) result;
				// Null means no network, an empty reply or a parse failure; all fragments are
				// cleared and a generic error tip is shown.
				if(res == null){
					mStepFragment.setList(null);
					mCarielloFragment.setList(null);
					mFitnessFragment.setList(null);
					Util.showTips(mContext, R.string.submit_error);
				}else{
					if("100200".equals(res.getCode()) && res.getData() != null){
						// Each entry is routed by its type name to the fragment for that ranking;
						// an entry whose name matches none of the three literals is ignored.
						for(WeekRankingResponse vo :res.getData()){

							if("\u6b65\u6570".equals(vo.getTypeName())){
								// An entry with no detail is skipped, leaving that fragment with
								// whatever the cache step gave it.
								if(vo.getDetail() == null || vo.getDetail().size() == 0) continue;
								Gson gson = new Gson();
								// detail is serialised back to JSON and parsed with a TypeToken
								// into the concrete rank class, so each fragment gets a list of
								// its own element type.
								String json = gson.toJson(vo.getDetail());
								List<StepsRank> list = (List<StepsRank>) JsonBeanTrans.json2bean(json, 
										new TypeToken<List<StepsRank>>(){}.getType());
								RankingVo<StepsRank> rankingVo = new RankingVo<StepsRank>();
								rankingVo.setOther(list);
								rankingVo.setTypeName(vo.getTypeName());
								mStepFragment.setList(rankingVo);
							}else if("\u5361\u8def\u91cc".equals(vo.getTypeName())){
								if(vo.getDetail() == null || vo.getDetail().size() == 0) continue;
								Gson gson = new Gson();
								String json = gson.toJson(vo.getDetail());
								List<CarielloRank> list = (List<CarielloRank>) JsonBeanTrans.json2bean(json, 
										new TypeToken<List<CarielloRank>>(){}.getType());
								RankingVo<CarielloRank> rankingVo = new RankingVo<CarielloRank>();
								rankingVo.setOther(list);
								rankingVo.setTypeName(vo.getTypeName());
								mCarielloFragment.setList(rankingVo);
							}else if("\u5065\u8eab".equals(vo.getTypeName())){
								if(vo.getDetail() == null || vo.getDetail().size() == 0) continue;
								Gson gson = new Gson();
								String json = gson.toJson(vo.getDetail());
								List<NumberRank> list = (List<NumberRank>) JsonBeanTrans.json2bean(json, 
										new TypeToken<List<NumberRank>>(){}.getType());
								RankingVo<NumberRank> rankingVo = new RankingVo<NumberRank>();
								rankingVo.setOther(list);
								rankingVo.setTypeName(vo.getTypeName());
								mFitnessFragment.setList(rankingVo);
							}
						}
					}else{
						// Any other code, or a missing data list, clears the fragments and shows
						// the message text from the reply.
						mStepFragment.setList(null);
						mCarielloFragment.setList(null);
						mFitnessFragment.setList(null);
						Util.showTips(mContext, res.getMessage());
					}
				}
			}catch(Exception e){
				// Exceptions here, such as a failed cast, are printed and the screen keeps its
				// current state.
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			//读取缓存数据
			Calendar cal = Calendar.getInstance();
			// The date window and cache key are rebuilt the same way as in doInBackground, so a
			// cache written under an earlier day's window no longer matches.
			Date now = new Date();
			cal.setTime(now);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			JsonObject obj = new JsonObject();
			String date = df.format(cal.getTime());
			obj.addProperty("endTime", date);
			cal.add(Calendar.DATE, -6);
			date = df.format(cal.getTime());
			obj.addProperty("startTime", date);
			String cache = CacheUtil.getCache(mContext, "homePage/weekRanking/"+obj.get("endTime")+"/"+obj.get("startTime"));
			// Only successful replies are ever cached, so the code is not checked again here; any
			// parse failure or null data throws and is caught, and the cache is then ignored.
			if(cache != null){
				try {
					ResultMessage<List<WeekRankingResponse>> resultMessage = 
							(ResultMessage<List<WeekRankingResponse>>) JsonBeanTrans.json2bean(cache, 
									new TypeToken<ResultMessage<List<WeekRankingResponse>>>(){}.getType());
					// Filling the fragments before the request starts lets the last saved rankings
					// appear at once; onPostExecute later overwrites them with fresh lists.
					for(WeekRankingResponse vo :resultMessage.getData()){

						if("\u6b65\u6570".equals(vo.getTypeName())){
							if(vo.getDetail() == null || vo.getDetail().size() == 0) continue;
							Gson gson = new Gson();
							String json = gson.toJson(vo.getDetail());
							List<StepsRank> list = (List<StepsRank>) JsonBeanTrans.json2bean(json, 
									new TypeToken<List<StepsRank>>(){}.getType());
							RankingVo<StepsRank> rankingVo = new RankingVo<StepsRank>();
							rankingVo.setOther(list);
							rankingVo.setTypeName(vo.getTypeName());
							mStepFragment.setList(rankingVo);
						}else if("\u5361\u8def\u91cc".equals(vo.getTypeName())){
							if(vo.getDetail() == null || vo.getDetail().size() == 0) continue;
							Gson gson = new Gson();
							String json = gson.toJson(vo.getDetail());
							List<CarielloRank> list = (List<CarielloRank>) JsonBeanTrans.json2bean(json, 
									new TypeToken<List<CarielloRank>>(){}.getType());
							RankingVo<CarielloRank> rankingVo = new RankingVo<CarielloRank>();
							rankingVo.setOther(list);
							rankingVo.setTypeName(vo.getTypeName());
							mCarielloFragment.setList(rankingVo);
						}else if("\u5065\u8eab".equals(vo.getTypeName())){
							if(vo.getDetail() == null || vo.getDetail().size() == 0) continue;
							Gson gson = new Gson();
							String json = gson.toJson(vo.getDetail());
							List<NumberRank> list = (List<NumberRank>) JsonBeanTrans.json2bean(json, 
									new TypeToken<List<NumberRank>>(){}.getType());
							RankingVo<NumberRank> rankingVo = new RankingVo<NumberRank>();
							rankingVo.setOther(list);
							rankingVo.setTypeName(vo.getTypeName());
							mFitnessFragment.setList(rankingVo);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}

			}
			isRunning = true;
			// The dialog is built once and reused across loads, and the user cannot cancel it.
			if (mProgressDialog == null) {
				mProgressDialog = MyProgross
						.createLoadingDialog(
								mContext, mContext
								.getResources()
								.getText(R.string.is_loading)
								.toString());
				mProgressDialog.setCancelable(false);
			}
			// Removing any pending message first keeps only one show request queued.
			if(mHandler.hasMessages(MSG_DLG_SHOW)){
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			// The dialog appears only if loading still runs after 150 ms.
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
		}
	}
}
