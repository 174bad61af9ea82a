/*
 * Shows the signed-in user's orders on two swipeable pages, unpaid orders first and paid orders
 * second, with tab labels and a sliding cursor. onCreate builds the tabs and pager and starts
 * MyTask straight away. onResume sends the user to LoginActivity while the local user table is
 * empty, and onActivityResult then either closes the screen or fetches again. MyTask shows cached
 * orders and schedules a loading dialog, then posts to "personal/myOrders" in the background and
 * caches a successful reply. On completion it cancels or dismisses the dialog and fills both
 * pages. The handler and the delayed MSG_DLG_SHOW message make the dialog appear only for requests
 * that run longer than 150 ms.
 */
package com.zenbetra.member.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.msg.OrderDetail;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.user.LoginActivity;
import com.fenveto.util.CacheUtil;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.Util;
import com.fenveto.view.MyProgross;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Both pages are MyOrderFragment instances, built with 0 and 1; MyTask fills them with the
     * unpaid and paid lists.
     */
    private MyOrderFragment mMyOrderWaitFragment, mMyOrderAllFragment;

    private ViewPager mPager;// 页卡内容
    /**
     * Index 0 is the wait tab and index 1 the all tab. The adapter reads this list directly, so
     * initFragment must fill it first.
     */
    private List<Fragment> listFragments = new ArrayList<Fragment>();// Tab页面列表

    private Context mContext;
    private ImageView mLeftBtn;
    private TextView mMyOrderWaitTv, mMyOrderAllTv, mTitle;
    private ImageView mTabCursor;

    private MyLogger mLog;
    private int offset;// 切换时游标图片向右滑动的偏移
    private int bmpW;// 图片宽度

    /**
     * Page the cursor currently sits under; onPageSelected reads it to choose the animation's
     * start point.
     */
    public int currIndex = 0;

    /**
     * Request code used both to start LoginActivity and to recognise its result in
     * onActivityResult.
     */
    private static final int REQ_LOGIN = 103;

    private Dialog mProgressDialog;
    /**
     * Set true in onPreExecute and false in onPostExecute of MyTask.
     */
    private boolean isRunning = false;
    /**
     * Sent with a 150 ms delay by onPreExecute and removed by onPostExecute, so the dialog appears
     * only if the request is still running after that delay.
     */
    private static final int MSG_DLG_SHOW = 101;
    /**
     * Read before the dialog is shown; while it is true the dialog stays hidden.
     */
    private boolean isPaused = false;


    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first, then the switch handles MSG_DLG_SHOW. The dialog is
            // shown only when the screen is not paused, a dialog exists and is hidden, and the
            // window has focus.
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

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myorder);

        mContext = this;
        mLog = MyLogger.getLogger(getLocalClassName());
        mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
        mTitle = (TextView) findViewById(R.id.top_title);
        mTitle.setText(R.string.myorder);
        mLeftBtn.setOnClickListener(this);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mMyOrderWaitTv = (TextView) findViewById(R.id.myorder_wait);
        mMyOrderAllTv = (TextView) findViewById(R.id.myorder_all);
        mMyOrderWaitTv.setOnClickListener(this);
        mMyOrderAllTv.setOnClickListener(this);
        initTabCursor();

        initFragment();
        mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), listFragments));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // This task starts before any user check. With no stored user it returns null and leaves
        // the pages as they are, and onResume then opens the login screen.
        MyTask task = new MyTask();
        task.execute("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // resultCode is not checked; only the user table decides whether to close the screen or
        // fetch again.
        if (REQ_LOGIN == requestCode) {
            DaoSession daoSession = MyApplication.getDaoSession(mContext);
            UserDao dao = daoSession.getUserDao();
            List<User> userlist = dao.loadAll();
            // Login was left without creating a user, so this screen has nothing to show; after a
            // login the orders are fetched, as onCreate found no user to fetch them for.
            if (userlist == null || userlist.size() == 0) {
                finish();
            } else {
                new MyTask().execute("");
            }
        }
    }

    @Override
    protected void onResume() {
        // This runs on every resume, including the return from LoginActivity (unless
        // onActivityResult has just closed this screen).
        DaoSession daoSession = MyApplication.getDaoSession(mContext);
        UserDao dao = daoSession.getUserDao();
        List<User> userlist = dao.loadAll();
        if ((userlist == null || userlist.size() == 0) && !isFinishing()) {
            Intent intent = new Intent(MyOrderActivity.this, LoginActivity.class);
            startActivityForResult(intent, REQ_LOGIN);
        }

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
            case R.id.top_btn_left:
                finish();
                break;
            // The tab labels map to pages 0 and 1; changing the page fires onPageSelected.
            case R.id.myorder_wait:
                mPager.setCurrentItem(0);
                break;
            case R.id.myorder_all:
                mPager.setCurrentItem(1);
                break;
        }

    }

    /**
     * 初始化
     */
    private void initFragment() {
        // The fragment returned by Util.restoredFragment is the one stored and later filled by
        // MyTask.
        mMyOrderWaitFragment = (MyOrderFragment) Util.restoredFragment(this, R.id.viewpager, 0, new MyOrderFragment(0));
        listFragments.add(mMyOrderWaitFragment);
        mMyOrderAllFragment = (MyOrderFragment) Util.restoredFragment(this, R.id.viewpager, 1, new MyOrderFragment(1));
        listFragments.add(mMyOrderAllFragment);
    }

    private void initTabCursor() {
        mTabCursor = (ImageView) findViewById(R.id.cursor);
        bmpW = 0;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The cursor view is half the screen wide, matching one of the two tabs.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                dm.widthPixels / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTabCursor.setLayoutParams(lp);
        int screenW = dm.widthPixels;
        // For example, at 1080 px width a tab is 540 px, so offset is (540 - 0) / 2 = 270 and one
        // becomes 540.
        offset = (screenW / 2 - bmpW) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        mTabCursor.setImageMatrix(matrix);
    }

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
         * Distance between the two tab positions, offset * 2 + bmpW, fixed when the listener is
         * constructed.
         */
        int one = offset * 2 + bmpW;

        @Override
        public void onPageSelected(int position) {
            // The animation moves the cursor between x 0 and x one, depending on which page was
            // current before. For example, going from page 0 to page 1 at 1080 px runs
            // TranslateAnimation(0, 540, 0, 0). The labels are also recoloured blue for selected
            // and grey for the other.
            Animation animation = null;
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    }
                    mMyOrderWaitTv.setTextColor(Color.parseColor("#288ce6"));
                    mMyOrderAllTv.setTextColor(Color.parseColor("#777777"));
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, one, 0, 0);
                    }
                    mMyOrderWaitTv.setTextColor(Color.parseColor("#777777"));
                    mMyOrderAllTv.setTextColor(Color.parseColor("#288ce6"));
                    break;

            }
            // Stored before the animation starts so the next change begins from this page.
            currIndex = position;
            animation.setFillAfter(true);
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
     * Loads the user's orders. onPreExecute shows the cached orders and schedules the loading
     * dialog, doInBackground fetches and caches, and onPostExecute clears the dialog and fills
     * both pages.
     */
    private class MyTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            ResultMessage res = null;

            // Offline or with no user, null is returned. onPostExecute then only clears the dialog
            // and shows no message.
            if (!NetUtil.isNetworkAvaiable(mContext)) {
                return res;
            }

            DaoSession daoSession = MyApplication.getDaoSession(mContext);
            UserDao dao = daoSession.getUserDao();
            List<User> list = dao.loadAll();
            if (list == null || list.size() == 0) {
                return res;
            }
            User user = list.get(0);
            JsonObject obj = new JsonObject();
            obj.addProperty("userId", user.getUserId());

            String ret = HttpUtil.getInstance().sendPost(mContext, "personal/myOrders", obj, false);

            if (!TextUtils.isEmpty(ret)) {
                try {

                    res = (ResultMessage) JsonBeanTrans.json2bean(ret, new TypeToken<ResultMessage<OrderDetail>>() {
                    }.getType());

                    if (res != null) {

                        // Only code "100200" with non-null data is cached, under
                        // "personal/myOrders/" plus the first user's id.
                        if ("100200".equals(res.getCode())
                                && res.getData() != null) {
                            CacheUtil.saveCache(mContext, "personal/myOrders/" + list.get(0).getUserId(), ret);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    res = null;
                }
            }


            return res;
        }

        @Override
        protected void onPostExecute(Object result) {

            // Removing the pending show message covers replies faster than 150 ms, so the dialog
            // never appears. Dismissing covers slower replies where the dialog is already showing.
            isRunning = false;
            if (mHandler.hasMessages(MSG_DLG_SHOW)) {
                mHandler.removeMessages(MSG_DLG_SHOW);
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            try {
                ResultMessage<OrderDetail> res = (ResultMessage<OrderDetail>) result;

                // A null result, or any code other than "100200", leaves the pages unchanged and
                // shows no message.
                if (res != null) {

                    if ("100200".equals(res.getCode())) {
                        if (res.getData() != null) {
                            OrderDetail order = res.getData();
                            // Fragment 0 gets the no-pay list and fragment 1 gets the pay list,
                            // matching the tab order from initFragment.
                            mMyOrderWaitFragment.setList(order.getNoPayorderList());
                            mMyOrderAllFragment.setList(order.getPayorderList());
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, so cached orders appear immediately and
            // are replaced when fresh data arrives.
            DaoSession daoSession = MyApplication.getDaoSession(mContext);
            UserDao userDao = daoSession.getUserDao();
            List<User> list = userDao.loadAll();
            if (list != null && list.size() > 0) {
                String ret = CacheUtil.getCache(mContext, "personal/myOrders/" + list.get(0).getUserId());
                if (ret != null) {
                    try {
                        ResultMessage<OrderDetail> res = (ResultMessage<OrderDetail>) JsonBeanTrans.json2bean(ret, new TypeToken<ResultMessage<OrderDetail>>() {
                        }.getType());
                        OrderDetail order = res.getData();
                        mMyOrderWaitFragment.setList(order.getNoPayorderList());
                        mMyOrderAllFragment.setList(order.getPayorderList());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            isRunning = true;
            // The dialog is built once and reused by later tasks, such as the fetch after login.
            // It cannot be cancelled with the back key.
            if (mProgressDialog == null) {
                mProgressDialog = MyProgross.createLoadingDialog(mContext,
                        mContext.getResources().getText(R.string.is_loading).toString());
                mProgressDialog.setCancelable(false);
            }
            // Clearing an earlier pending message first keeps at most one show request queued, for
            // example when the fetch after login starts while an earlier message is still waiting.
            if (mHandler.hasMessages(MSG_DLG_SHOW)) {
                mHandler.removeMessages(MSG_DLG_SHOW);
            }

            // The 150 ms delay keeps the dialog from flashing up for quick or cache-backed loads.
            mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
        }

    }
}
