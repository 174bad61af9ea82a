/*
 * Builds the personal page: a header with the logged-in user's photo, name, sex, place and note,
 * three tabs for activities, wallet and goods, and a square wallet chart. Login is judged by
 * whether the local User table has any row, and the first row's user id keys every request and
 * every cache entry. Four AsyncTasks each show a cached JSON reply in onPreExecute, post the user
 * id to one endpoint in the background, cache the raw reply when its code is "100200" and it
 * carries data, and render the parsed result on the UI thread. What they load goes into
 * mPersonalInfo, mWalletList and mGoodVo. init() reads these fields to redraw the header and the
 * wallet and goods labels on each resume and whenever personal info arrives. Two back presses
 * within two seconds, tracked through a flag on the application object, finish this screen and
 * return to MainActivity.
 */
package com.zenbetra.member.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MainActivity;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.health.FriendActivity;
import com.zenbetra.member.health.HealthPlanDetailActivity;
import com.zenbetra.member.msg.GoodVo;
import com.zenbetra.member.msg.MyActivityVo;
import com.zenbetra.member.msg.MyWalletBean;
import com.zenbetra.member.msg.PersonalInfoResponse;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.msg.WalletVo;
import com.zenbetra.member.user.LoginActivity;
import com.zenbetra.member.user.UserInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.fenveto.util.CacheUtil;
import com.fenveto.util.DeviceUtil;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.view.CircleImageView;
import com.fenveto.view.FooterView;
import com.fenveto.view.MyView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Acts as its own click listener, so one onClick serves every header, tab and link view registered
 * in onCreate, told apart by view id.
 */
public class MyActivity extends Activity implements View.OnClickListener {
	private MyLogger mLog;
	/**
	 * Set by MyTask from the cache or the network and read by init(); also passed whole to
	 * UserInfoActivity when the photo is tapped.
	 */
	public PersonalInfoResponse mPersonalInfo;
	/**
	 * Detail entries from WalletTask's last reply, kept so that init() can refill the category
	 * labels on each redraw; null until a wallet reply or cache entry is read.
	 */
	public List<WalletVo> mWalletList;
	private DisplayMetrics dm ;
	
	private ImageView mLeftBtn;
	private ImageView mUserPhoto;
	private ImageView mUserPhoto1;
	private TextView mUsername;
	private ImageView mSex;
	private TextView mAddr;
	private TextView mSign;
	private ImageView mArrow1;
	private ImageView mArrow2;
	private ImageView mArrow3;
	private TextView mActivityTv;
	private TextView mWalletTv;
	private TextView mTreasureTv;
	private LinearLayout mActivityLay;
	private LinearLayout mWalletLay;
	private LinearLayout mTreasureLay;
	private TextView mAccountBalanceTv;
	private TextView mConfrontationBondTv;
	private TextView mPlanBondTv;
	private TextView mBetThinTv;
	private TextView mWalletTotalMoneyTv;
	private TextView mBankCardTv;
	private TextView mWalletMoneyTv;
	private TextView mTreasureSellTv;
	private TextView mTreasureBuyTv;
	private Context mContext;
	private FooterView mFooterView;
	private Dialog mProgressDialog;
	/**
	 * Goods counts from GoodTask's last reply; init() reuses it, and while it is null init()
	 * writes zero counts.
	 */
	private GoodVo mGoodVo;
	
	/**
	 * Handler message codes. MSG_EXIT clears the application's exit flag two seconds after the
	 * first back press; MSG_DLG_SHOW shows mProgressDialog under the checks made in mHandler.
	 */
	private static final int MSG_EXIT = 100;
	private static final int MSG_DLG_SHOW = 101;
	/**
	 * Wallet chart, fed four values that sum to 360 through setData; the pre-draw listener in
	 * onCreate keeps it square.
	 */
	private MyView mMyView;
	private View mMyViewLay;
	/**
	 * Row sizes for the activity panel, taken in pixels from the intrinsic sizes of two drawables,
	 * so each row's avatar and background match those images whatever sizes the row layout
	 * declares.
	 */
	private int mPhotoSize;
	private int mItemBgWidth;
	private int mItemBgHeight;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        mContext = this;
        dm = DeviceUtil.getDisplayMetrics(mContext);
        mLog = MyLogger.getLogger(this.getLocalClassName());
        mLeftBtn = (ImageView)findViewById(R.id.top_btn_left);
        TextView rightBtn = (TextView)findViewById(R.id.top_btn_right);
        rightBtn.setVisibility(View.VISIBLE);
        mLeftBtn.setBackgroundResource(R.drawable.friend);
        rightBtn.setBackgroundResource(R.drawable.setting);
        mLeftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        
        mFooterView = (FooterView) findViewById(R.id.footview);
        mFooterView.setActivity(this);
        // Tab index 4 marks this screen in the shared footer; onResume sets it again so that
        // returning here reselects it.
        mFooterView.setCurrentTab(4);
        
        mUserPhoto = (ImageView)findViewById(R.id.photo);
        mUserPhoto1 = (ImageView)findViewById(R.id.photo1);
        mUsername = (TextView)findViewById(R.id.user_name);
		mSex = (ImageView)findViewById(R.id.sex);
		mAddr = (TextView)findViewById(R.id.addr);
		mSign = (TextView)findViewById(R.id.sign);
		
		mArrow1 = (ImageView)findViewById(R.id.arrow1);
		mArrow2 = (ImageView)findViewById(R.id.arrow2);
		mArrow3 = (ImageView)findViewById(R.id.arrow3);
		// No tab is selected at start: all three arrow markers and all three detail panels stay
		// hidden until a tab header is clicked.
		mArrow1.setVisibility(View.GONE);
		mArrow2.setVisibility(View.GONE);
		mArrow3.setVisibility(View.GONE);
		
		View rankLay = findViewById(R.id.my_rank_lay);
		View favoriteLay = findViewById(R.id.my_favorite_lay);
		mUserPhoto.setOnClickListener(this);
		rankLay.setOnClickListener(this);
		favoriteLay.setOnClickListener(this);
		
		View activity_lay = findViewById(R.id.my_activity_lay);
		mActivityTv = (TextView)findViewById(R.id.my_activity);
		View wallet_lay = findViewById(R.id.my_wallet_lay);
		mWalletTv = (TextView)findViewById(R.id.my_wallet);
		View treasure_lay = findViewById(R.id.my_treasure_lay);
		mTreasureTv = (TextView)findViewById(R.id.my_treasure);
		mActivityLay = (LinearLayout) findViewById(R.id.myactivity_lay);
		mWalletLay = (LinearLayout) findViewById(R.id.mywallet_lay);
		mTreasureLay = (LinearLayout) findViewById(R.id.mytreasure_lay);
		activity_lay.setOnClickListener(this);
		wallet_lay.setOnClickListener(this);
		treasure_lay.setOnClickListener(this);
		
		mActivityLay.setVisibility(View.GONE);
		mWalletLay.setVisibility(View.GONE);
		mTreasureLay.setVisibility(View.GONE);
		
		mAccountBalanceTv = (TextView) findViewById(R.id.account_balance);
		mConfrontationBondTv = (TextView) findViewById(R.id.confrontation_bond);
		mPlanBondTv = (TextView) findViewById(R.id.plan_bond);
		mBetThinTv = (TextView) findViewById(R.id.bet_thin);
		mWalletTotalMoneyTv = (TextView) findViewById(R.id.wallet_total_money);
		TextView statementAccountTv = (TextView) findViewById(R.id.statement_account);
		mBankCardTv = (TextView) findViewById(R.id.bank_card);
		mWalletMoneyTv = (TextView) findViewById(R.id.wallet_money);
		statementAccountTv.setOnClickListener(this);
		
		View buyLay = findViewById(R.id.mytreasure_buy_lay);
		mTreasureSellTv = (TextView) findViewById(R.id.mytreasure_sell);
		mTreasureBuyTv = (TextView) findViewById(R.id.mytreasure_buy);
		buyLay.setOnClickListener(this);
		
		mMyViewLay = findViewById(R.id.myview_lay);
		mMyView = (MyView)findViewById(R.id.myview);
		mPhotoSize = getResources().getDrawable(R.drawable.friend_def).getIntrinsicWidth();
		mItemBgWidth = getResources().getDrawable(R.drawable.main_item_bg).getIntrinsicWidth();
		mItemBgHeight = getResources().getDrawable(R.drawable.main_item_bg).getMinimumHeight();

		ViewTreeObserver vto = mMyView.getViewTreeObserver();
		// Makes MyView a square the size of its shorter measured side and centres it inside
		// mMyViewLay. Example: view 400x300 in a 500x300 container gives side = 300, topMargin 0,
		// leftMargin 100. The listener is never removed and returns true, so this is reapplied on
		// every draw pass; a new layout is asked for only when the square changes, else each pass
		// would ask for the next one without end.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				int height = mMyView.getMeasuredHeight();
				int width = mMyView.getMeasuredWidth();
				int layHeight = mMyViewLay.getMeasuredHeight();
				int layWidth = mMyViewLay.getMeasuredWidth();
				
				if((width > 0) && (layHeight > 0)) {
					int side = width;
					if(width > height) {
						side = height;
					}
					
					int top = 0;
					int left = 0;
					if(layHeight > side) {
						top = (layHeight - side)/2;
					}
					if(layWidth > side) {
						left = (layWidth - side)/2;
					}
					
					FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)mMyView.getLayoutParams();
					boolean changed = param.width != side || param.height != side || param.topMargin != top || param.leftMargin != left;
					param.width = side;
					param.height = side;
					param.topMargin = top;
					param.leftMargin = left;
					if(changed) mMyView.setLayoutParams(param);
				}
				return true;
			}
		});
		
		// execute() runs each task's onPreExecute synchronously on the UI thread, so cached
		// activities, wallet and goods are drawn before onCreate returns, and the network replies
		// arrive later in onPostExecute. Personal info is loaded from onResume instead.
		MyActivityTask atask = new MyActivityTask();
		atask.execute("");
		WalletTask wtask = new WalletTask();
		wtask.execute("");
		new GoodTask().execute("");
    }
    
    /**
     * Resets the name, address, note, tab, wallet and goods labels to logged-out placeholders,
     * sets the default photo, draws the chart as four equal 90 degree slices and replaces the
     * activity panel with the empty view. The sex icon and the three data fields are left
     * untouched.
     */
    private void initNoLogin(){
    	mUsername.setText(R.string.no_login1);
    	mAddr.setText("");
    	mSign.setText(R.string.my_sign_empty);
    	mActivityTv.setText("0");
    	mWalletTv.setText("0");
    	mTreasureTv.setText("0");
    	mAccountBalanceTv.setText("￥0");
		mConfrontationBondTv.setText("￥0");
		mPlanBondTv.setText("￥0");
		mBetThinTv.setText("￥0");
		mMyView.setData(90, 90, 90, 90);
		mWalletTotalMoneyTv.setText("￥0");
		mBankCardTv.setText("共0张");
		mWalletMoneyTv.setText("￥0");
		mTreasureSellTv.setText("共0件");
		mTreasureBuyTv.setText("共0件");
		mUserPhoto.setImageResource(R.drawable.my_user_def);
		initMyActivityLay(null);
    }
    
    /**
     * Redraws the header and the wallet and goods labels from the fields the tasks fill. It takes
     * the logged-out path when the User table is empty and also when no personal info has loaded
     * yet, so in that state the zero placeholders overwrite any wallet, goods and activity values
     * the other tasks have already drawn.
     */
    private void init(){
    	//判断是否已登录
    	DaoSession daoSession = MyApplication.getDaoSession(mContext);
		UserDao dao = daoSession.getUserDao();
		List<User> list = dao.loadAll();
		if(list == null || list.size() == 0) {
			initNoLogin();
		} else {
	    	if(mPersonalInfo == null) {
	    		initNoLogin();
	    	} else {
	    		// The display name falls back from the nickname, to a masked phone number, to a
	    		// placeholder string.
	    		if(!TextUtils.isEmpty(mPersonalInfo.getNickName())){
	    			mUsername.setText(mPersonalInfo.getNickName());
	    		} else if(!TextUtils.isEmpty(mPersonalInfo.getPhoneNum())) {
	    			String phone = mPersonalInfo.getPhoneNum();
	    			int len = phone.length();
	    			// A number of 11 or more characters keeps its first len-8 and last 3
	    			// characters with five stars between them, so "12345678901" becomes
	    			// "123*****901" and a 12-character number keeps its first 4. Shorter numbers
	    			// are shown whole.
	    			if(len >= 11) {
	    				phone = phone.substring(0, len-8)+"*****"+phone.substring(len-3, len);
	    			}
	    			mUsername.setText(phone);
	    		} else {
	    			mUsername.setText(R.string.user_empty);
	    		}
	    		
	    		// Only URLs starting with "http", which includes "https", are loaded; otherwise
	    		// the photo keeps whatever image it already shows.
	    		if((!TextUtils.isEmpty(mPersonalInfo.getHeadImgUrl())) && (mPersonalInfo.getHeadImgUrl().startsWith("http"))) {
	    			ImageLoader.getInstance().displayImage(mPersonalInfo.getHeadImgUrl(), mUserPhoto, options);
	    		} 
	    		
	    		// The sex field is matched against the two exact strings 男 and 女; any other value,
	    		// null included, gets a transparent icon.
	    		if("男".equals(mPersonalInfo.getSex())){
	    			mSex.setBackgroundResource(R.drawable.man_icon);
	    		} else if("女".equals(mPersonalInfo.getSex())){
	    			mSex.setBackgroundResource(R.drawable.woman_icon);
	    		} else {
	    			mSex.setBackgroundResource(R.drawable.transparent);
	    		}
	    		
	    		// City and district are joined with a space, or whichever one is present is shown
	    		// alone; city A and district B give "A B". When both are empty the label keeps its
	    		// previous text and is not cleared.
	    		String addr = null;
	    		if(!TextUtils.isEmpty(mPersonalInfo.getCity())){
	    			addr = mPersonalInfo.getCity();
	    		}
	    		if(!TextUtils.isEmpty(mPersonalInfo.getDistrict())){
	    			addr = (addr == null) ? mPersonalInfo.getDistrict() : addr + " "+mPersonalInfo.getDistrict();
	    		}
	    		if(!TextUtils.isEmpty(addr)){
	    			mAddr.setText(addr);
	    		}
	    		
	    		if(!TextUtils.isEmpty(mPersonalInfo.getPersonalNote())){
	    			mSign.setText(mPersonalInfo.getPersonalNote());
	    		} else {
	    			mSign.setText(R.string.my_sign_empty);
	    		}
	    		
	    		// These three values are written only when non-empty, so an empty field leaves the
	    		// earlier text in place, such as the "0" from initNoLogin. The wallet total goes
	    		// to both the tab header and the wallet panel.
	    		if(!TextUtils.isEmpty(mPersonalInfo.getMyActivities())){
	    			mActivityTv.setText(mPersonalInfo.getMyActivities());
	    		} 
	    		if(!TextUtils.isEmpty(mPersonalInfo.getMyWallet())){
	    			mWalletTv.setText("￥"+mPersonalInfo.getMyWallet());
	    			mWalletTotalMoneyTv.setText("￥"+mPersonalInfo.getMyWallet());
	    		} 
	    		if(!TextUtils.isEmpty(mPersonalInfo.getMyGoods())){
	    			mTreasureTv.setText(mPersonalInfo.getMyGoods());
	    		} 
	    		
	    		// Refills the category labels from the stored details so a redraw keeps them.
	    		// Names are matched exactly, and unmatched entries are ignored. The "钱包总额(元)"
	    		// entry, or the zero default when no list exists, overwrites the total written
	    		// from personal info just above.
	    		if(mWalletList != null) {
	    			for(WalletVo vo : mWalletList) {
	    				if("账户余额".equals(vo.getProjectName())) {
	    					mAccountBalanceTv.setText("￥"+vo.getProjectValue());
	    				} else if("对抗保证金".equals(vo.getProjectName())) {
	    					mConfrontationBondTv.setText("￥"+vo.getProjectValue());
	    				} else if("计划保证金".equals(vo.getProjectName())) {
	    					mPlanBondTv.setText("￥"+vo.getProjectValue());
	    				} else if("我赌我会瘦".equals(vo.getProjectName())) {
	    					mBetThinTv.setText("￥"+vo.getProjectValue());
	    				} else if("账户余额".equals(vo.getProjectName())) {
	    					mAccountBalanceTv.setText("￥"+vo.getProjectValue());
	    				} else if("银行卡".equals(vo.getProjectName())) {
	    					mBankCardTv.setText("共"+vo.getProjectValue()+"张");
	    				} else if("余额".equals(vo.getProjectName())) {
	    					mWalletMoneyTv.setText("￥"+vo.getProjectValue());
	    				} else if("钱包总额(元)".equals(vo.getProjectName())) {
	    					mWalletTotalMoneyTv.setText("￥"+vo.getProjectValue());
	    				}
	    			}
	    		} else {
	    			mAccountBalanceTv.setText("￥0");
	    			mConfrontationBondTv.setText("￥0");
	    			mPlanBondTv.setText("￥0");
	    			mBetThinTv.setText("￥0");
	    			mBankCardTv.setText("共0张");
	    			mWalletMoneyTv.setText("￥0");
	    			mWalletTotalMoneyTv.setText("￥0");
	    		}
	    		
	    		// The goods counts come from GoodTask's last result; without one, both show 共0件.
	    		if(mGoodVo != null) {
	    			mTreasureSellTv.setText("共"+mGoodVo.getSellGoodsNum()+"件");
	    			mTreasureBuyTv.setText("共"+mGoodVo.getBuyGoodsNum()+"件");
	    		} else {
	    			mTreasureSellTv.setText("共0件");
	    			mTreasureBuyTv.setText("共0件");
	    		}
	    	}
		}
    }
    
    /**
     * Leaving takes two back presses. The first sets the application's exiting flag to 1, shows a
     * toast and queues MSG_EXIT, which resets the flag to 0 after 2000 ms. A second press while
     * the flag is still 1 sets it to 2, finishes this activity and starts MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP and no transition animation. Other keys get the default handling.
     */
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			if (((MyApplication) mContext.getApplicationContext()).getExiting() == 1) {
				((MyApplication) mContext.getApplicationContext()).setExiting(2);
				finish();
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.nofade, R.anim.nofade);
			} else {
				((MyApplication) mContext.getApplicationContext()).setExiting(1);
				mHandler.sendEmptyMessageDelayed(MSG_EXIT, 2000L);
				Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
			}
			ret = true;
		} else {
			ret = super.onKeyUp(keyCode, event);
		}

		return ret;
	}
    
    /**
     * Redraws from the stored fields first, then starts MyTask unless isRunning is set. That
     * task's onPreExecute loads cached personal info and calls init() again before the network
     * reply does the same. Page start and resume are reported to the analytics agent, and onPause
     * reports the matching end and pause.
     */
    @Override
	protected void onResume() {
    	mFooterView.setCurrentTab(4);
    	
    	init();
    	if (!isRunning) {
			MyTask task = new MyTask();
			task.execute("");
		}
    	
    	MobclickAgent.onPageStart(this.getLocalClassName());
		MobclickAgent.onResume(this);
		super.onResume();
	}
    
    @Override
	protected void onPause() {
    	MobclickAgent.onPageEnd(this.getLocalClassName());
		MobclickAgent.onPause(this);
		super.onPause();
	}
    
	/**
	 * A Handler built with no Looper argument binds to the looper of the thread that constructs
	 * it, the main thread for an activity, so both cases below run on the main thread.
	 * super.dispatchMessage runs before the switch.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what){
			case MSG_EXIT:
				((MyApplication) mContext.getApplicationContext()).setExiting(0);
				break;
			case MSG_DLG_SHOW:
				// The dialog is shown only when the screen isn't marked paused, the dialog exists
				// and isn't already up, and the window has focus, so repeated MSG_DLG_SHOW
				// messages never show it twice.
				if ((!isPaused) && (mProgressDialog != null)
						&& !mProgressDialog.isShowing()) {
					if (hasWindowFocus()) {
						((Activity) mContext)
								.runOnUiThread(new Runnable() {
									public void run() {
										mProgressDialog.show();
									}
								});
					}
				}
				break;
			}
		}
	};
	
	/**
	 * isRunning guards the start of MyTask in onResume; isPaused is checked before the progress
	 * dialog is shown.
	 */
	private boolean isRunning = false;
	private boolean isPaused = false;

	/**
	 * Shared by the header photo and by each activity row's avatar and background. Images are
	 * cached in memory and on disk so revisits reuse them, and decoded as RGB_565, which takes two
	 * bytes per pixel instead of four and has no alpha channel.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)
			// 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true)
			// 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.displayer(new SimpleBitmapDisplayer())
			// 设置图片显示方式
			.bitmapConfig(Bitmap.Config.RGB_565)
			// 设置最低质量
			.build();// 创建配置过得DisplayImageOption对象
	
    @Override
	public void onClick(View v) {
		Intent intent = null;
		
		switch(v.getId()){
		case R.id.top_btn_left:
			intent = new Intent(mContext, FriendActivity.class);
			startActivity(intent);
			break;
		case R.id.top_btn_right:
			intent = new Intent(mContext, SettingActivity.class);
			startActivity(intent);
			break;
		// With an empty User table this opens login. When logged in it opens UserInfoActivity with
		// the loaded personal info as the "vo" extra, and it does nothing if that info hasn't
		// loaded yet.
		case R.id.photo:
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
	    	UserDao dao = daoSession.getUserDao();
	    	List<User>list = dao.loadAll();
			if(list == null || list.size() == 0) {//没登录
				intent = new Intent(MyActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {//已经登录
				if(mPersonalInfo != null) {
					intent = new Intent(mContext, UserInfoActivity.class);
					intent.putExtra("vo", mPersonalInfo);
				    startActivity(intent);
				}
			}
			break;
		// The tab headers act like radio buttons: showing one panel and its arrow hides the other
		// two of each.
		case R.id.my_activity_lay:
			mActivityLay.setVisibility(View.VISIBLE);
			mWalletLay.setVisibility(View.GONE);
			mTreasureLay.setVisibility(View.GONE);
			mArrow1.setVisibility(View.VISIBLE);
			mArrow2.setVisibility(View.GONE);
			mArrow3.setVisibility(View.GONE);
			break;
		case R.id.my_wallet_lay:
			mActivityLay.setVisibility(View.GONE);
			mWalletLay.setVisibility(View.VISIBLE);
			mTreasureLay.setVisibility(View.GONE);
			mArrow1.setVisibility(View.GONE);
			mArrow2.setVisibility(View.VISIBLE);
			mArrow3.setVisibility(View.GONE);
			break;
		// The goods tab doesn't reveal its own panel. It hides the activity and wallet panels and
		// their arrows, then opens MyOrderActivity, leaving mTreasureLay and mArrow3 as they were.
		case R.id.my_treasure_lay:
			mActivityLay.setVisibility(View.GONE);
			mWalletLay.setVisibility(View.GONE);
			mArrow1.setVisibility(View.GONE);
			mArrow2.setVisibility(View.GONE);
			intent = new Intent(mContext, MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.statement_account:
			intent = new Intent(mContext, WalletActivity.class);
			startActivity(intent);
			break;
		case R.id.mytreasure_buy_lay://我买的珍品
			intent = new Intent(mContext, MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.my_rank_lay:
			intent = new Intent(mContext, RankActivity.class);
			startActivity(intent);
			break;
		case R.id.my_favorite_lay:
			intent = new Intent(mContext, FavoriteActivity.class);
			startActivity(intent);
			break;
		}
	}
    
    /**
     * Rebuilds the activity panel from scratch. Old rows are removed first; a null or empty list
     * then gets the single placeholder view, and any other list gets one inflated row per entry,
     * in list order. Rows are inflated with a null parent, so they take the panel's default layout
     * params when added.
     */
    private void initMyActivityLay(List<MyActivityVo> list) {
    	mActivityLay.removeAllViews();
    	if(list == null || list.size() == 0) {
    		View view = LayoutInflater.from(mContext).inflate(R.layout.myactivity_none, null);
    		mActivityLay.addView(view);
    	} else {
    		for(final MyActivityVo vo:list) {
    			View view = LayoutInflater.from(mContext).inflate(R.layout.myactivity_item, null);
        		mActivityLay.addView(view);
        		ImageView bg = (ImageView)view.findViewById(R.id.main);
        		TextView name = (TextView)view.findViewById(R.id.name);
        		TextView planreward = (TextView)view.findViewById(R.id.planreward);
        		CircleImageView photo = (CircleImageView)view.findViewById(R.id.photo);
        		final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress);
        		final TextView progress_hint = (TextView)view.findViewById(R.id.progress_hint);
        		TextView planstatus = (TextView)view.findViewById(R.id.planstatus);
        		TextView remaindDays = (TextView)view.findViewById(R.id.remaindDays);
        		// When the entry has no nickname, the name falls back to the first stored user's
        		// nickname; with no stored user, the row keeps the layout's text.
        		if(!TextUtils.isEmpty(vo.getClientNickName())) {
        			name.setText(vo.getClientNickName());
        		} else {
        			List<User> userlist = MyApplication.getDaoSession(mContext).getUserDao().loadAll();
        			if(userlist != null && userlist.size() > 0) {
        				name.setText(userlist.get(0).getNickName());
        			}
        		}
        		planreward.setText(vo.getPlanreward());
        		// The percentage is parsed as an int and shown as, for example, "40%"; an empty
        		// value gives 0. A non-numeric value throws NumberFormatException out of this
        		// method and leaves the rows added so far in place; both task callers catch it.
        		int prog = 0;
        		if(!TextUtils.isEmpty(vo.getPlanstatuspercent())) {
        			prog = Integer.parseInt(vo.getPlanstatuspercent());
        		}
        		// A final copy is needed because the pre-draw listener below captures it.
        		final int progress = prog;
        		progressBar.setProgress(progress);
        		progress_hint.setText(progress+"%");
        		planstatus.setText(vo.getPlanstatus());
        		remaindDays.setText(vo.getRemaindDays());
        		// The avatar and background take the drawable sizes measured in onCreate. The
        		// LinearLayout and FrameLayout params used here must match the layout types of
        		// those views' parents in the row layout.
        		photo.setLayoutParams(new LinearLayout.LayoutParams(mPhotoSize, mPhotoSize));
        		bg.setLayoutParams(new FrameLayout.LayoutParams(mItemBgWidth, mItemBgHeight));
        		
        		ViewTreeObserver progressVto = progressBar.getViewTreeObserver();
        		progressVto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

        			@Override
        			public boolean onPreDraw() {
        				// A row that the panel's rebuild removed takes its listener off the window's
        				// observer, so listeners don't pile up and keep removed rows reachable.
        				if(progressBar.getWindowToken() == null) {
        					mActivityLay.getViewTreeObserver().removeOnPreDrawListener(this);
        					return true;
        				}
        				// Places the percentage label so its right edge sits at the end of the
        				// filled bar: filled = progress*width/100, margin = filled - labelWidth, clamped at
        				// 0. Example: progress 40 on a 500 px bar gives filled = 200; a 60 px label
        				// gets leftMargin 140. Before the label is laid out its width reads 0, so
        				// the first pass uses filled alone.
        				int width = progressBar.getMeasuredWidth();
        				if(width > 0) {
        					FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)progress_hint.getLayoutParams();
        					int filled = progress*width/100;
        					int labelWidth = progress_hint.getWidth();
        					int old = param.leftMargin;
        					param.leftMargin = filled-labelWidth;
        					if(param.leftMargin<0) {
        						param.leftMargin = 0;
        					}
        					if(param.leftMargin != old) progress_hint.setLayoutParams(param);
        				}
        				return true;
        			}
        		});
        		
        		// Avatar and background load only from "http" URLs; otherwise they keep the row
        		// layout's images.
        		if((!TextUtils.isEmpty(vo.getClientHeaderImgUrl()))
        				&& (vo.getClientHeaderImgUrl().startsWith("http"))) {
        			ImageLoader.getInstance().displayImage(vo.getClientHeaderImgUrl(), photo, options);
        		}
        		if((!TextUtils.isEmpty(vo.getBackUrl()))
        				&& (vo.getBackUrl().startsWith("http"))) {
        			ImageLoader.getInstance().displayImage(vo.getBackUrl(), bg, options);
        		}
        		
        		// Tapping a row opens HealthPlanDetailActivity with "self" set to 0 when the
        		// entry's type is "healthplanOwn" and to 1 for any other type, null included, plus
        		// the entry's "hp_id".
        		view.setOnClickListener(new View.OnClickListener(){
        			@Override
        			public void onClick(View v) {
        				Intent intent = new Intent(mContext, HealthPlanDetailActivity.class);
        				if("healthplanOwn".equals(vo.getType())) {
        					intent.putExtra("self", 0);
        				} else {
        					intent.putExtra("self", 1);
        				}
        				intent.putExtra("hp_id", vo.getHpid());
        				startActivity(intent);
        			}
        		});
    		}
    	}
    }
    
    /**
     * Loads the activity list. onPreExecute draws the reply cached under "owner/getOwnerActive/"
     * plus the user id, doInBackground posts the user id and caches a qualifying reply, and
     * onPostExecute draws the result. As a raw AsyncTask, results travel as Object and are cast
     * back.
     */
    private class MyActivityTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			// Returns null when there is no network or no stored user, and also when the reply is
			// empty or fails to parse; a parsed reply with any other code is still returned.
			ResultMessage<List<MyActivityVo>> res = null;
			if(!NetUtil.isNetworkAvaiable(mContext)) {
				return res;
			}
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
	    	UserDao userDao = daoSession.getUserDao();
	    	List<User>list = userDao.loadAll();
	    	if(list == null || list.size() == 0) {
	    		return res;
	    	}
	    	User user = list.get(0);
			JsonObject obj = new JsonObject();
			obj.addProperty("userId", user.getUserId());
			String url = "owner/getOwnerActive";
			
			String msg = HttpUtil.getInstance().sendPost(mContext, url, obj,false);
        	if(!TextUtils.isEmpty(msg)) {//成功
        		try {
	        		// The anonymous TypeToken subclass carries the full generic type, the inner
	        		// List<MyActivityVo> included, which a plain class literal would lose to
	        		// erasure.
	        		res = (ResultMessage<List<MyActivityVo>>)JsonBeanTrans.json2bean(msg, new TypeToken<ResultMessage<List<MyActivityVo>>>(){}.getType());
	        		//缓存后面使用
	        		if(res!= null && "100200".equals(res.getCode())) {
	        			if(res.getData() != null) {
	        				CacheUtil.saveCache(mContext, "owner/getOwnerActive"+"/"+list.get(0).getUserId(), msg);
	        			}
	        		}
        		} catch(Exception e) {
        			e.printStackTrace();
        			res = null;
        		}
        	}
			
			return res;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				ResultMessage<List<MyActivityVo>> res = (ResultMessage<List<MyActivityVo>>)result;
				
				// A null result, any other code or missing data all draw the placeholder, so an
				// offline run replaces the list shown from cache in onPreExecute with the empty
				// view.
				if(res == null) {//请求失败
					initMyActivityLay(null);
				} else {//请求成功
					if("100200".equals(res.getCode())){
						if(res.getData() != null) {
							List<MyActivityVo> list = res.getData();
							initMyActivityLay(list);
						} else {
							initMyActivityLay(null);
						}
					} else {
						initMyActivityLay(null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			//读取缓存显示
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
			UserDao userDao = daoSession.getUserDao();
			List<User>list = userDao.loadAll();
	    	if(list != null && list.size() > 0) {
	    		// The key is the endpoint path, a slash and the user id, the same key
	    		// doInBackground writes, so entries of different users don't mix.
	    		String cache = CacheUtil.getCache(mContext, "owner/getOwnerActive"+"/"+list.get(0).getUserId());
	    		if(cache != null) {
	    			try {
				    	ResultMessage<List<MyActivityVo>> res = (ResultMessage<List<MyActivityVo>>)JsonBeanTrans.json2bean(cache, new TypeToken<ResultMessage<List<MyActivityVo>>>(){}.getType());
				    	// A cached reply with null data passes null on, which draws the
				    	// placeholder.
				    	List<MyActivityVo> activities = res.getData();
				    	initMyActivityLay(activities);
			    	} catch(Exception e) {
			    		e.printStackTrace();
			    	}
	    		}
	    	}
		}
    }
    
    /**
     * Loads personal info in the same way under "personal/aboutMe". Each cached or qualifying
     * reply sets mPersonalInfo and calls init() to redraw the header.
     */
    private class MyTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			ResultMessage<PersonalInfoResponse> res = null;
			if(!NetUtil.isNetworkAvaiable(mContext)) {
				return res;
			}
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
	    	UserDao userDao = daoSession.getUserDao();
	    	List<User>list = userDao.loadAll();
	    	if(list == null || list.size() == 0) {
	    		return res;
	    	}
	    	User user = list.get(0);
			JsonObject obj = new JsonObject();
			obj.addProperty("userId", user.getUserId());
			String url = "personal/aboutMe";
			
			String msg = HttpUtil.getInstance().sendPost(mContext, url, obj,false);
        	if(!TextUtils.isEmpty(msg)) {//成功
        		try {
	        		res = (ResultMessage<PersonalInfoResponse>)JsonBeanTrans.json2bean(msg, new TypeToken<ResultMessage<PersonalInfoResponse>>(){}.getType());
	        		//缓存后面使用
	        		if(res!= null && "100200".equals(res.getCode())) {
	        			if(res.getData() != null) {
	        				CacheUtil.saveCache(mContext, "personal/aboutMe"+"/"+list.get(0).getUserId(), msg);
	        			}
	        		}
        		} catch(Exception e) {
        			e.printStackTrace();
        			res = null;
        		}
        	}
			
			return res;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				ResultMessage<PersonalInfoResponse> res = (ResultMessage<PersonalInfoResponse>)result;
				
				// Unlike the activity task, a failed or non-matching reply changes nothing here,
				// so any info shown from cache stays on screen.
				if((res != null) && ("100200".equals(res.getCode()))){
					if(res.getData() != null) {
						mPersonalInfo = res.getData();
						init();
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			//读取缓存显示
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
			UserDao userDao = daoSession.getUserDao();
			List<User>list = userDao.loadAll();
	    	if(list != null && list.size() > 0) {
	    		String cache = CacheUtil.getCache(mContext, "personal/aboutMe"+"/"+list.get(0).getUserId());
	    		if(cache != null) {
	    			try {
				    	ResultMessage<PersonalInfoResponse> res = (ResultMessage<PersonalInfoResponse>)JsonBeanTrans.json2bean(cache, new TypeToken<ResultMessage<PersonalInfoResponse>>(){}.getType());
				    	// If the cached reply's data is null, mPersonalInfo becomes null and
				    	// init() falls back to the logged-out view.
				    	mPersonalInfo = res.getData();
				    	init();
			    	} catch(Exception e) {
			    		e.printStackTrace();
			    	}
	    		} 
	    	}
		}
    }
    
    /**
     * Loads the wallet under "personal/myWallet": bank card count, balance, total, and a detail
     * list whose named categories fill the wallet panel and size the chart.
     */
    private class WalletTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			ResultMessage<MyWalletBean> res = null;
			if(!NetUtil.isNetworkAvaiable(mContext)) {
				return res;
			}
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
	    	UserDao userDao = daoSession.getUserDao();
	    	List<User>list = userDao.loadAll();
	    	if(list == null || list.size() == 0) {
	    		return res;
	    	}
	    	User user = list.get(0);
			JsonObject obj = new JsonObject();
			obj.addProperty("userId", user.getUserId());
			String url = "personal/myWallet";
			
			String msg = HttpUtil.getInstance().sendPost(mContext, url, obj,false);
        	if(!TextUtils.isEmpty(msg)) {//成功
        		try {
	        		res = (ResultMessage<MyWalletBean>)JsonBeanTrans.json2bean(msg, new TypeToken<ResultMessage<MyWalletBean>>(){}.getType());
	        		//缓存后面使用
	        		if(res!= null && "100200".equals(res.getCode())) {
	        			if(res.getData() != null) {
	        				CacheUtil.saveCache(mContext, "personal/myWallet"+"/"+list.get(0).getUserId(), msg);
	        			}
	        		}
        		} catch(Exception e) {
        			e.printStackTrace();
        			res = null;
        		}
        	}
			
			return res;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				ResultMessage<MyWalletBean> res = (ResultMessage<MyWalletBean>)result;
				
				if((res != null) && ("100200".equals(res.getCode()))) {
					if(res.getData() != null) {
						MyWalletBean wallet = res.getData();
						mBankCardTv.setText("共"+wallet.getBankCardNum()+"张");
		    			mWalletMoneyTv.setText("￥"+wallet.getBalance());
		    			mWalletTotalMoneyTv.setText("￥"+wallet.getTotal());
		    		
		    			// The details are kept for init()'s later redraws. A null list makes the
		    			// loop below throw, and the catch below handles it after the three totals
		    			// are already set.
		    			mWalletList = wallet.getDetails();
		    			
		    			// These hold the values of the four chart categories; a later entry with
		    			// the same name replaces an earlier one. A non-numeric value throws
		    			// NumberFormatException into the catch below, and the chart is then left
		    			// unchanged.
		    			float money1 = 0;
		    			float money2 = 0;
		    			float money3 = 0;
		    			float money4 = 0;
		    			for(WalletVo vo : mWalletList) {
		    				if("账户余额".equals(vo.getProjectName())) {
		    					mAccountBalanceTv.setText("￥"+vo.getProjectValue());
		    					if(!TextUtils.isEmpty(vo.getProjectValue())) {
		    						money1 = Float.parseFloat(vo.getProjectValue());
		    					}
		    				} else if("对抗保证金".equals(vo.getProjectName())) {
		    					mConfrontationBondTv.setText("￥"+vo.getProjectValue());
		    					if(!TextUtils.isEmpty(vo.getProjectValue())) {
		    						money2 = Float.parseFloat(vo.getProjectValue());
		    					}
		    				} else if("计划保证金".equals(vo.getProjectName())) {
		    					mPlanBondTv.setText("￥"+vo.getProjectValue());
		    					if(!TextUtils.isEmpty(vo.getProjectValue())) {
		    						money3 = Float.parseFloat(vo.getProjectValue());
		    					}
		    				} else if("我赌我会瘦".equals(vo.getProjectName())) {
		    					mBetThinTv.setText("￥"+vo.getProjectValue());
		    					if(!TextUtils.isEmpty(vo.getProjectValue())) {
		    						money4 = Float.parseFloat(vo.getProjectValue());
		    					}
		    				} else if("账户余额".equals(vo.getProjectName())) {
		    					mAccountBalanceTv.setText("￥"+vo.getProjectValue());
		    				} 
		    			}
		    			// Each chart angle is that category's share of 360: values 50, 30, 20 and
		    			// 0 give a total of 100 and angles 180, 108, 72 and 0. A zero total draws
		    			// four equal 90 degree slices, as in initNoLogin.
		    			float total = money1+money2+money3+money4;
		    			if(total == 0f) {
		    				mMyView.setData(90, 90, 90, 90);
		    			} else {
		    				mMyView.setData(360f*money1/total, 360f*money2/total, 360f*money3/total, 360f*money4/total);
		    			}
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			//读取缓存显示
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
			UserDao userDao = daoSession.getUserDao();
			List<User>list = userDao.loadAll();
	    	if(list != null && list.size() > 0) {
	    		String cache = CacheUtil.getCache(mContext, "personal/myWallet"+"/"+list.get(0).getUserId());
	    		if(cache != null) {
	    			// The cached wallet refills the labels and mWalletList but not the chart,
	    			// which keeps its current state until onPostExecute.
	    			try {
				    	ResultMessage<MyWalletBean> res = (ResultMessage<MyWalletBean>)JsonBeanTrans.json2bean(cache, new TypeToken<ResultMessage<MyWalletBean>>(){}.getType());
				    	MyWalletBean wallet = res.getData();
				    	mBankCardTv.setText("共"+wallet.getBankCardNum()+"张");
		    			mWalletMoneyTv.setText("￥"+wallet.getBalance());
		    			mWalletTotalMoneyTv.setText("￥"+wallet.getTotal());
		    		
		    			mWalletList = wallet.getDetails();
		    			for(WalletVo vo : mWalletList) {
		    				if("账户余额".equals(vo.getProjectName())) {
		    					mAccountBalanceTv.setText("￥"+vo.getProjectValue());
		    				} else if("对抗保证金".equals(vo.getProjectName())) {
		    					mConfrontationBondTv.setText("￥"+vo.getProjectValue());
		    				} else if("计划保证金".equals(vo.getProjectName())) {
		    					mPlanBondTv.setText("￥"+vo.getProjectValue());
		    				} else if("我赌我会瘦".equals(vo.getProjectName())) {
		    					mBetThinTv.setText("￥"+vo.getProjectValue());
		    				} else if("账户余额".equals(vo.getProjectName())) {
		    					mAccountBalanceTv.setText("￥"+vo.getProjectValue());
		    				} 
		    			}
			    	} catch(Exception e) {
			    		e.printStackTrace();
			    	}
	    		} 
	    	}
		}
    }
    
    /**
     * Loads the sold and bought goods counts under "personal/myGoods". Each cached or qualifying
     * reply sets mGoodVo, which init() reuses, and writes both counts as 共N件.
     */
    private class GoodTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			ResultMessage<GoodVo> res = null;
			if(!NetUtil.isNetworkAvaiable(mContext)) {
				return res;
			}
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
	    	UserDao userDao = daoSession.getUserDao();
	    	List<User>list = userDao.loadAll();
	    	if(list == null || list.size() == 0) {
	    		return res;
	    	}
	    	User user = list.get(0);
			JsonObject obj = new JsonObject();
			obj.addProperty("userId", user.getUserId());
			String url = "personal/myGoods";
			
			String msg = HttpUtil.getInstance().sendPost(mContext, url, obj,false);
        	if(!TextUtils.isEmpty(msg)) {//成功
        		try {
	        		res = (ResultMessage<GoodVo>)JsonBeanTrans.json2bean(msg, new TypeToken<ResultMessage<GoodVo>>(){}.getType());
	        		//缓存后面使用
	        		if(res!= null && "100200".equals(res.getCode())) {
	        			if(res.getData() != null) {
	        				CacheUtil.saveCache(mContext, "personal/myGoods"+"/"+list.get(0).getUserId(), msg);
	        			}
	        		}
        		} catch(Exception e) {
        			e.printStackTrace();
        			res = null;
        		}
        	}
			
			return res;
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				ResultMessage<GoodVo> res = (ResultMessage<GoodVo>)result;
				
				// A failed or non-matching reply leaves mGoodVo and the counts from cache as they
				// are.
				if((res != null) && ("100200".equals(res.getCode()))) {
					if(res.getData() != null) {
						mGoodVo = res.getData();
		    			mTreasureSellTv.setText("共"+mGoodVo.getSellGoodsNum()+"件");
		    			mTreasureBuyTv.setText("共"+mGoodVo.getBuyGoodsNum()+"件");
		    		}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			//读取缓存显示
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
			UserDao userDao = daoSession.getUserDao();
			List<User>list = userDao.loadAll();
	    	if(list != null && list.size() > 0) {
	    		String cache = CacheUtil.getCache(mContext, "personal/myGoods"+"/"+list.get(0).getUserId());
	    		if(cache != null) {
	    			try {
	    				ResultMessage<GoodVo> res = (ResultMessage<GoodVo>)JsonBeanTrans.json2bean(cache, new TypeToken<ResultMessage<GoodVo>>(){}.getType());
			    		// Null data in the cache makes the next line throw; the catch then leaves
			    		// the labels unchanged, but mGoodVo stays null.
			    		mGoodVo = res.getData();
		    			mTreasureSellTv.setText("共"+mGoodVo.getSellGoodsNum()+"件");
		    			mTreasureBuyTv.setText("共"+mGoodVo.getBuyGoodsNum()+"件");
			    	} catch(Exception e) {
			    		e.printStackTrace();
			    	}
	    		} 
	    	}
		}
    }
}
