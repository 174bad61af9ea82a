/*
 * Shows the user's rankings for the last seven days on three swipeable pages, one per ranking
 * kind, with a tab row and a sliding cursor under it. onCreate wires the tabs, builds the three
 * fragments in page order and starts MyTask. MyTask first fills the pages from a cached reply
 * keyed by the date range and the first stored user, and schedules a delayed loading dialog. It
 * then posts to the ranking endpoint off the UI thread and, on return, closes the dialog and hands
 * each parsed ranking to its fragment. Tab clicks and swipes both go through the ViewPager, whose
 * listener moves the cursor and recolors the tabs.
 */
package com.zenbetra.member.my;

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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.msg.CarielloRank;
import com.zenbetra.member.msg.CurrenRankingResponse;
import com.zenbetra.member.msg.NumberRank;
import com.zenbetra.member.msg.RankingVo;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.msg.StepsRank;
import com.fenveto.util.CacheUtil;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.Util;
import com.fenveto.view.MyProgross;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RankActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * Message id for the delayed loading dialog; onPreExecute sends it, while onPostExecute and
     * onDestroy remove it so a late message cannot show the dialog after the data has arrived.
     */
    private static final int MSG_DLG_SHOW = 101;
    private Context mContext;
    private TextView mTitle;
    private ImageView mLeftBtn;
    private ViewPager mPager;// 页卡内容
    private List<Fragment> listFragments = new ArrayList<Fragment>();
    private StepsRankFragment mStepFragment;
    private NumberRankFragment mFitnessFragment;
    private CarielloRankFragment mCarielloFragment;
    private ImageView mTabCursor;// 动画图片
    private TextView mStepTv, mFitnessTv, mCarielloTv;
    /**
     * Page the cursor currently rests on, 0 to 2; onPageSelected reads it to pick the animation's
     * start point before overwriting it.
     */
    public int currIndex;// 当前页卡编号
    /**
     * Never set to anything but 0, so the offset math below treats the cursor image as having no
     * width.
     */
    private int bmpW;// 动画图片宽度
    private int offset;// 动画图片偏移量
    private Dialog mProgressDialog;
    private MyLogger mLog;
    private boolean isRunning = false, isPaused = false;
    public List<CurrenRankingResponse> mList;
    
    /**
     * Shows the dialog only if it is not already showing, the window has focus and isPaused is
     * false, so a request that arrives while the screen lacks focus is dropped rather than queued.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch(msg.what){
            case MSG_DLG_SHOW:
                if(!isPaused && mProgressDialog != null && !mProgressDialog.isShowing()
                        && hasWindowFocus()){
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
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myrank);
        mContext = this;
        mLog = MyLogger.getLogger(getLocalClassName());
        mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
        mTitle = (TextView) findViewById(R.id.top_title);
        mTitle.setText(R.string.my_rank);
        mLeftBtn.setOnClickListener(this);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mStepTv  = (TextView) findViewById(R.id.step);
        mFitnessTv  = (TextView) findViewById(R.id.fitness);
        mCarielloTv = (TextView) findViewById(R.id.cariello);
        mStepTv.setOnClickListener(this);
        mFitnessTv.setOnClickListener(this);
        mCarielloTv.setOnClickListener(this);
        initTabCursor();
        initFragment();
        // The adapter shares the list that initFragment filled, so positions 0, 1 and 2 are the
        // step, fitness and cariello fragments that onClick and onPageSelected refer to.
        mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), listFragments));
        mPager.setCurrentItem(0);
        // No listener exists yet when page 0 is set, so the starting tab colors and cursor
        // position come from the layout and initTabCursor, not from onPageSelected.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        // Started after initFragment because onPreExecute may push cached rankings into the
        // fragment fields at once.
        MyTask task = new MyTask();
        task.execute("");
    }
    
    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(getLocalClassName()); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(getLocalClassName());
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /** The loading dialog goes with the screen, also while the task still runs. */
    @Override
    protected void onDestroy() {
        // The pending message is removed first so the handler cannot show the dialog on a window
        // that is going away.
        mHandler.removeMessages(MSG_DLG_SHOW);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Tabs only change the pager page; colors and cursor follow from onPageSelected.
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
    
    /**
     * Raw AsyncTask: doInBackground returns the parsed reply or null as an Object, and
     * onPostExecute casts it back to the same generic type.
     */
    private class MyTask extends AsyncTask{
        @SuppressWarnings("unchecked")
        @Override
        protected Object doInBackground(Object... params) {
            // Stays null when offline, with no stored user, on an empty reply or on a parse
            // failure; onPostExecute treats all of these the same way.
            ResultMessage<List<CurrenRankingResponse>> res = null;
            if(NetUtil.isNetworkAvaiable(mContext)){
                DaoSession daoSession = MyApplication.getDaoSession(mContext);
                UserDao userDao = daoSession.getUserDao();
                // Only the first stored user is used, as in onPreExecute, so both build the same
                // cache key.
                List<User> list = userDao.loadAll();
                if(list != null && list.size() != 0){
                    User user = list.get(0);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());  
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    JsonObject obj = new JsonObject();
                    obj.addProperty("endTime", df.format(cal.getTime()));
                    // Stepping back six days from today gives a seven-day range that includes
                    // today as endTime.
                    cal.add(Calendar.DATE, -6);
                    obj.addProperty("startTime", df.format(cal.getTime()));
                    obj.addProperty("userId", user.getUserId());
                    String url = "personal/currentRanking";
                    HttpUtil httpUtil = HttpUtil.getInstance();
                    String result = httpUtil.sendPost(mContext, url, obj, false);
                    if(!TextUtils.isEmpty(result)){
                        try{
                            Type type = new TypeToken<ResultMessage<List<CurrenRankingResponse>>>(){}.getType();
                            res = (ResultMessage<List<CurrenRankingResponse>>)JsonBeanTrans.json2bean(result, type);
                            if(res != null && "100200".equals(res.getCode())
                                    && res.getData() != null){
                                // obj.get returns a JsonElement, so each date enters the key in
                                // its JSON text form, quotes included; onPreExecute builds the key
                                // the same way, which is what lets it find this entry.
                                String key = url + "/"+obj.get("endTime") + "/"+obj.get("startTime") + "/"+
                                        list.get(0).getUserId();
                                // Only a reply with code 100200 and non-null data is cached, so
                                // the cache holds the last such reply for this user and range.
                                CacheUtil.saveCache(mContext, key, result);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                            // A parse failure reaches onPostExecute exactly like having no reply.
                            res = null;
                        }
                    }
                }
            }
            return res;
        }
        
        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object result) {
            // The dialog is cleaned up before any parsing, so an exception further down still
            // leaves it closed.
            isRunning = false;
            if(mHandler.hasMessages(MSG_DLG_SHOW)){
                mHandler.removeMessages(MSG_DLG_SHOW);
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Any exception while filling the pages is printed and swallowed; pages keep whatever
            // they already held.
            try{
                ResultMessage<List<CurrenRankingResponse>> res = (ResultMessage<List<CurrenRankingResponse>>)result;
                if(res == null){
                    // With no reply, every page gets null and a generic error tip is shown.
                    mStepFragment.setList(null);
                    mCarielloFragment.setList(null);
                    mFitnessFragment.setList(null);
                    Util.showTips(mContext, R.string.submit_error);
                }else{
                    if("100200".equals(res.getCode())
                            && res.getData() != null){
                        // Each entry's typeName picks its page and unmatched names are skipped; a
                        // page with no matching entry keeps what onPreExecute put in it from the
                        // cache.
                        for(CurrenRankingResponse vo : res.getData()){
                            if("步数".equals(vo.getTypeName())){
                                Gson gson = new Gson();
                                // The entry is turned back into JSON and parsed again with a typed
                                // token so its items become the page's own rank class instead of
                                // the generic response type.
                                String json = gson.toJson(vo);
                                Type type = new TypeToken<RankingVo<StepsRank>>(){}.getType();
                                RankingVo<StepsRank> ranking = (RankingVo<StepsRank>)JsonBeanTrans.json2bean(json, type);
                                mStepFragment.setList(ranking);
                            }else if("卡路里".equals(vo.getTypeName())){
                                Gson gson = new Gson();
                                String json = gson.toJson(vo);
                                Type type = new TypeToken<RankingVo<CarielloRank>>(){}.getType();
                                RankingVo<CarielloRank> ranking = (RankingVo<CarielloRank>)JsonBeanTrans.json2bean(json, type);
                                mCarielloFragment.setList(ranking);
                            }else if("健身".equals(vo.getTypeName())){
                                Gson gson = new Gson();
                                String json = gson.toJson(vo);
                                Type type = new TypeToken<RankingVo<NumberRank>>(){}.getType();
                                RankingVo<NumberRank> ranking = (RankingVo<NumberRank>)JsonBeanTrans.json2bean(json, type);                                
                                mFitnessFragment.setList(ranking);
                            }
                        }
                    }else{
                        // A reply with another code or no data also clears every page, but the tip
                        // is the server's own message.
                        mStepFragment.setList(null);
                        mCarielloFragment.setList(null);
                        mFitnessFragment.setList(null);
                        Util.showTips(mContext, res.getMessage());
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        
        @SuppressWarnings("unchecked")
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so cached rankings appear at once and
            // are then replaced by the fresh reply.
            DaoSession daoSession = MyApplication.getDaoSession(mContext);
            UserDao userDao = daoSession.getUserDao();
            List<User> list = userDao.loadAll();
            if(list != null && list.size() > 0){
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());  
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                JsonObject obj = new JsonObject();
                obj.addProperty("endTime", df.format(cal.getTime()));
                cal.add(Calendar.DATE, -6);
                obj.addProperty("startTime", df.format(cal.getTime()));
                String key = "personal/currentRanking"+"/"+obj.get("endTime") + "/"+obj.get("startTime") + "/"+
                        list.get(0).getUserId();
                // Null when nothing was cached for this user and seven-day range.
                String resData = CacheUtil.getCache(mContext, key);
                if(resData != null){
                    try{
                        Type type = new TypeToken<ResultMessage<List<CurrenRankingResponse>>>(){}.getType();
                        ResultMessage<List<CurrenRankingResponse>> res = (ResultMessage<List<CurrenRankingResponse>>)JsonBeanTrans.json2bean(resData, type);
                        // No code check here, since doInBackground caches only replies that passed
                        // it; a null data list throws and is caught below.
                        for(CurrenRankingResponse vo : res.getData()){
                            if("步数".equals(vo.getTypeName())){
                                Gson gson = new Gson();
                                String json = gson.toJson(vo);
                                type = new TypeToken<RankingVo<StepsRank>>(){}.getType();
                                RankingVo<StepsRank> ranking = (RankingVo<StepsRank>)JsonBeanTrans.json2bean(json, type);
                                mStepFragment.setList(ranking);
                            }else if("卡路里".equals(vo.getTypeName())){
                                Gson gson = new Gson();
                                String json = gson.toJson(vo);
                                type = new TypeToken<RankingVo<CarielloRank>>(){}.getType();
                                RankingVo<CarielloRank> ranking = (RankingVo<CarielloRank>)JsonBeanTrans.json2bean(json, type);
                                mCarielloFragment.setList(ranking);
                            }else if("健身".equals(vo.getTypeName())){
                                Gson gson = new Gson();
                                String json = gson.toJson(vo);
                                type = new TypeToken<RankingVo<NumberRank>>(){}.getType();
                                RankingVo<NumberRank> ranking = (RankingVo<NumberRank>)JsonBeanTrans.json2bean(json, type);
                                mFitnessFragment.setList(ranking);
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
            isRunning = true;
            
            // Created once and reused by later runs; not cancelable, so it stays until
            // onPostExecute or onDestroy closes it.
            if (mProgressDialog == null) {
                mProgressDialog = MyProgross.createLoadingDialog(mContext, mContext.getResources()
                        .getText(R.string.is_loading).toString());
                mProgressDialog.setCancelable(false);
            }
            // Keeps at most one pending show request.
            if(mHandler.hasMessages(MSG_DLG_SHOW)){
                mHandler.removeMessages(MSG_DLG_SHOW);
            }
            // A reply that arrives within 150 ms makes onPostExecute remove this message, so the
            // dialog never flashes for fast loads.
            mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
        }
        
    }
    
    /**
     * The order of the add calls defines the page positions 0, 1 and 2.
     */
    private void initFragment(){
        mStepFragment = (StepsRankFragment) Util.restoredFragment(this, R.id.viewpager, 0, new StepsRankFragment());
        listFragments.add(mStepFragment);
        mFitnessFragment = (NumberRankFragment) Util.restoredFragment(this, R.id.viewpager, 1, new NumberRankFragment());
        listFragments.add(mFitnessFragment);
        mCarielloFragment  = (CarielloRankFragment) Util.restoredFragment(this, R.id.viewpager, 2, new CarielloRankFragment());
        listFragments.add(mCarielloFragment);
    }

    /**
     * Sizes the cursor to a third of the screen width and shifts its image to the first tab's
     * position.
     */
    private void initTabCursor() {
        mTabCursor = (ImageView) findViewById(R.id.cursor);
        bmpW = 0;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dm.widthPixels / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTabCursor.setLayoutParams(param);

        int screenW = dm.widthPixels;// 获取分辨率宽度
        // With bmpW at 0, offset is half a tab's width; e.g. a width of 1080 gives 1080 / 3 = 360
        // and offset = 180.
        offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        mTabCursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * The fields are computed when the listener is built in onCreate, after initTabCursor set
     * offset; with offset 180, one = 360 and two = 720, the cursor's x shift for pages 1 and 2.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        int h = Util.dip2px(mContext, 70f);
        int h1 = Util.dip2px(mContext, 45f);
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Each animation runs from the old page's shift to the new one; the view itself never
            // moves, so fillAfter is what keeps the cursor at the end shift.
            Animation animation = null;
            switch (position) {
            case 0:
                // For page 0, any start other than page 1 is treated as page 2.
                if (currIndex == 1) {
                    animation = new TranslateAnimation(one, 0, 0, 0);
                } else {
                    animation = new TranslateAnimation(two, 0, 0, 0);
                }
                mStepTv.setTextColor(Color.parseColor("#288ce6"));
                mFitnessTv.setTextColor(Color.parseColor("#777777"));
                mCarielloTv.setTextColor(Color.parseColor("#777777"));
                break;
            case 1:
                // Coming from page 0 slides right by one tab; coming from page 2 slides left from
                // two tabs to one.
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
                // For page 2, any start other than page 1 is treated as page 0.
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
            // Updated only after the animation is chosen, since the choice needs the old page.
            currIndex = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            mTabCursor.startAnimation(animation);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    /**
     * Serves fragments from a caller-supplied list; with the single-argument constructor the list
     * stays null and the pager shows no pages.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int index) {
            // Index must lie in 0 to getCount() - 1; the pager only asks within that range.
            return fragments == null ? null : fragments.get(index);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }
}
