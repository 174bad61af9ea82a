/*
 * Shows the signed-in user's saved venues, courses and coaches on three swipeable pages, with
 * clickable tab labels and a sliding cursor under them. onCreate sizes the cursor, builds the
 * three fragments and the pager, and starts FavoriteTask only when the local user table has at
 * least one row. FavoriteTask first fills all three fragments from a cached reply keyed by the
 * first user's id. It then posts to "collect/myCollect" in the background, caches a successful
 * reply, and refills the fragments or shows a tip when the result arrives. The page listener and
 * currIndex keep the cursor position and the label colours in step with the selected page.
 */
package com.zenbetra.member.my;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.msg.MyCollect;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.venue.CourseFragment;
import com.fenveto.util.CacheUtil;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * These fields let FavoriteTask push list data straight into each page; they hold the same
     * objects that listFragments holds.
     */
    private VenueFragment mVenueFragment;
    private CourseFragment mCourseFragment;
    private com.zenbetra.member.venue.CoachFragment mCoachFragment;
    private ViewPager mPager;
    /**
     * Pages in tab order: venues at 0, courses at 1, coaches at 2. The adapter reads this list
     * directly, so initFragment must fill it before the adapter is set.
     */
    private List<Fragment> listFragments = new ArrayList<Fragment>();
    private Context mContext;
    private ImageView mLeftBtn;
    private TextView mVenueTv, mCourseTv, mCoachTv, mTitle;
    private ImageView mTabCursor;

    private MyLogger mLog;
    /**
     * 切换时游标图片向右滑动的偏移
     */
    private int offset;
    /**
     * 图片宽度
     */
    private int bmpW;

    /**
     * Index of the page the cursor currently sits under; onPageSelected reads it to pick the
     * animation's start point and then overwrites it.
     */
    public int currIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfavorite);

        mContext = this;
        mLog = MyLogger.getLogger(getLocalClassName());
        mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
        mTitle = (TextView) findViewById(R.id.top_title);
        mTitle.setText(R.string.my_favorite);
        mLeftBtn.setOnClickListener(this);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mVenueTv = (TextView) findViewById(R.id.venue);
        mCourseTv = (TextView) findViewById(R.id.course);
        mCoachTv = (TextView) findViewById(R.id.coach);
        mVenueTv.setOnClickListener(this);
        mCourseTv.setOnClickListener(this);
        mCoachTv.setOnClickListener(this);

        // The cursor must be sized and offset before MyOnPageChangeListener is built, because that
        // listener copies offset and bmpW into its own fields when it is created.
        initTabCursor();

        initFragment();
        mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(),
                listFragments));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // The fetch starts only when a local user exists; otherwise the pages keep whatever the
        // fragments show on their own.
        DaoSession daoSession = MyApplication.getDaoSession(mContext);
        UserDao dao = daoSession.getUserDao();
        List<User> list = dao.loadAll();
        if (list != null && list.size() > 0) {
            FavoriteTask task = new FavoriteTask();
            task.execute("");

        }

    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(this.getLocalClassName()); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(this.getLocalClassName());
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tab labels map to pager indexes 0, 1 and 2. Changing the page fires
            // onPageSelected, which moves the cursor and recolours the labels.
            case R.id.top_btn_left:
                finish();
                break;
            case R.id.venue:
                mPager.setCurrentItem(0);
                break;
            case R.id.course:
                mPager.setCurrentItem(1);
                break;
            case R.id.coach:
                mPager.setCurrentItem(2);
                break;
        }

    }

    /**
     * 初始化
     */
    private void initFragment() {
        // The fragment returned by Util.restoredFragment, not necessarily the fresh instance
        // passed in, is the one stored in the field and later filled with data.
        mVenueFragment = (VenueFragment) Util.restoredFragment(this, R.id.viewpager, 0, new VenueFragment());
        listFragments.add(mVenueFragment);
        mCourseFragment = (CourseFragment) Util.restoredFragment(this, R.id.viewpager, 1, new CourseFragment(1));
        listFragments.add(mCourseFragment);
        mCoachFragment = (com.zenbetra.member.venue.CoachFragment) Util.restoredFragment(this, R.id.viewpager, 2, new com.zenbetra.member.venue.CoachFragment(1));
        listFragments.add(mCoachFragment);
    }

    private void initTabCursor() {
        mTabCursor = (ImageView) findViewById(R.id.cursor);
        // With bmpW at 0, offset is half of one tab's width. For example, on a 1080 px screen a
        // tab is 360 px and offset is (360 - 0) / 2 = 180.
        bmpW = 0;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The cursor view is one third of the screen wide, matching one of the three tabs.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                dm.widthPixels / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTabCursor.setLayoutParams(lp);
        int screenW = dm.widthPixels;
        offset = (screenW / 3 - bmpW) / 2;
        Matrix matrix = new Matrix();
        // The image matrix shifts the drawable inside the cursor view right by offset pixels.
        matrix.postTranslate(offset, 0);
        mTabCursor.setImageMatrix(matrix);
    }

    /**
     * Serves pages straight from the shared list. With the one-argument constructor the list stays
     * null and the pager gets zero pages.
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

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        int h = Util.dip2px(mContext, 70);
        int h1 = Util.dip2px(mContext, 45);
        /**
         * one is the distance between neighbouring tab positions, offset * 2 + bmpW, and two is
         * twice that. At 1080 px width with bmpW 0 these are 360 and 720. They are computed once,
         * when the listener is constructed.
         */
        int one = offset * 2 + bmpW;
        int two = one * 2;

        @Override
        public void onPageSelected(int position) {
            // Each case animates the cursor from the old tab's x (0, one or two, chosen by
            // currIndex) to the new tab's x, then colours the selected label blue and the others
            // grey. For example, going from page 2 to page 0 at 1080 px runs
            // TranslateAnimation(720, 0, 0, 0).
            Animation animation = null;
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else {
                        // Any currIndex other than 1 starts from two here.
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }
                    mVenueTv.setTextColor(Color.parseColor("#288ce6"));
                    mCourseTv.setTextColor(Color.parseColor("#777777"));
                    mCoachTv.setTextColor(Color.parseColor("#777777"));
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    }
                    mVenueTv.setTextColor(Color.parseColor("#777777"));
                    mCourseTv.setTextColor(Color.parseColor("#288ce6"));
                    mCoachTv.setTextColor(Color.parseColor("#777777"));
                    break;
                case 2:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    } else {
                        animation = new TranslateAnimation(0, two, 0, 0);
                    }
                    mVenueTv.setTextColor(Color.parseColor("#777777"));
                    mCourseTv.setTextColor(Color.parseColor("#777777"));
                    mCoachTv.setTextColor(Color.parseColor("#288ce6"));
                    break;
            }
            // Stored before the animation starts so the next selection begins from this page's
            // position.
            currIndex = position;
            animation.setFillAfter(true);// True:图片停在动画结束位置
            // The slide takes 300 ms.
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
     * Loads the user's favourites. onPreExecute shows cached data, doInBackground fetches and
     * caches fresh data, and onPostExecute hands the result to the three pages.
     */
    private class FavoriteTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            ResultMessage res = null;

            // Returns null when offline, which onPostExecute reports as a submit-error tip.
            if (!NetUtil.isNetworkAvaiable(mContext)) {
                return res;
            }
            DaoSession daoSession = MyApplication.getDaoSession(mContext);
            UserDao dao = daoSession.getUserDao();
            List<User> list = dao.loadAll();
            if (list == null || list.size() == 0) {
                return res;
            }
            JsonObject obj = new JsonObject();
            // Only the first stored user is used, and the same id also keys the cache entry.
            obj.addProperty("userId", list.get(0).getUserId());

            String ret = HttpUtil.getInstance().sendPost(mContext, "collect/myCollect", obj, true);

            if (!TextUtils.isEmpty(ret)) {
                try {

                    res = (ResultMessage) JsonBeanTrans.json2bean(ret, new TypeToken<ResultMessage<MyCollect>>() {
                    }.getType());

                    if (res != null) {

                        // Only code "100200" with non-null data counts as success and is cached.
                        // Other replies are still returned but not stored, so the cache keeps the
                        // last good result.
                        if ("100200".equals(res.getCode())
                                && res.getData() != null) {
                            CacheUtil.saveCache(mContext,
                                    "collect/myCollect/" + list.get(0).getUserId(), ret);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that fails to parse is treated the same as no reply.
                    res = null;
                }
            }

            return res;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The user table is checked again here: if no user remains when the request finishes,
            // nothing is shown.
            DaoSession daoSession = MyApplication.getDaoSession(mContext);
            UserDao dao = daoSession.getUserDao();
            List<User> list = dao.loadAll();
            if (list == null || list.size() == 0) {
                return;
            }
            try {
                ResultMessage<MyCollect> res = (ResultMessage<MyCollect>) result;

                // A null result covers being offline, getting no reply, and getting an unparsable
                // reply.
                if (res == null) {
                    Util.showTips(mContext, R.string.submit_error);
                } else if ("100200".equals(res.getCode()) && res.getData() != null) {
                    MyCollect vo = res.getData();
                    // The three lists go to the pages in tab order, each with a null second
                    // argument.
                    mVenueFragment.setList(vo.getVenueList(), null);
                    mCourseFragment.setList(vo.getCourseList(), null);
                    mCoachFragment.setList(vo.getPtList(), null);
                } else {
                    // A reply with any other code shows the server's own message.
                    Util.showTips(mContext, res.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {

            // onPreExecute runs on the UI thread before the request, so cached favourites appear
            // at once and are later replaced in onPostExecute.
            DaoSession daoSession = MyApplication.getDaoSession(mContext);
            UserDao userDao = daoSession.getUserDao();
            List<User> list = userDao.loadAll();
            if (list != null && list.size() > 0) {
                String ret = CacheUtil.getCache(mContext, "collect/myCollect/" + list.get(0).getUserId());
                if (ret != null) {
                    try {
                        // Any failure while parsing or reading the cached entry is caught and only
                        // printed, which leaves the fragments as they were.
                        ResultMessage<MyCollect> res = (ResultMessage<MyCollect>) JsonBeanTrans.json2bean(ret, new TypeToken<ResultMessage<MyCollect>>() {
                        }.getType());
                        MyCollect vo = res.getData();
                        mVenueFragment.setList(vo.getVenueList(), null);
                        mCourseFragment.setList(vo.getCourseList(), null);
                        mCoachFragment.setList(vo.getPtList(), null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }
}
