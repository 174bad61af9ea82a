/*
 * Shows a list of other venues for the venue id passed in the launching intent as "vpid", and
 * opens a venue's detail screen when a row is tapped. onCreate sets up the list and the local
 * lookup tables, then starts VenueTask. Its onPreExecute shows any cached response for that id at
 * once and schedules a loading dialog through mHandler. doInBackground posts the id to the server
 * and caches a successful reply, and onPostExecute cancels or dismisses the dialog and swaps in
 * the new list. The adapter renders mList and resolves area and category names from the local
 * tables.
 */
package com.zenbetra.member.venue;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.AreaBusiness;
import com.zenbetra.member.dao.AreaBusinessDao;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.Venue;
import com.zenbetra.member.dao.VenueClassify;
import com.zenbetra.member.dao.VenueClassifyDao;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.msg.VenueDTO;
import com.zenbetra.member.msg.VenueResponse;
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

import me.maxwin.view.XListView;

/**
 *
 * 其他门店
 */
public class OtherActivity extends FragmentActivity implements
        View.OnClickListener ,AdapterView.OnItemClickListener,XListView.IXListViewListener {
    private Context mContext;
    private ImageView mLeftBtn;
    private TextView mTitle;
    private XListView mListView;
    private MyListAdapter mListAdapter;
    private TextView mEmptyTv;
    private MyLogger mLog;
    private ImageFileCache mFileCache;
    private AreaBusinessDao mAreaBusinessDao;
    private VenueClassifyDao mVenueClassifyDao;
    private DisplayMetrics dm;
    private MyApplication app;

    /**
     * Read by the adapter and onItemClick and replaced as a whole by VenueTask callbacks on the UI
     * thread, so it can become null when a reply carries no venue list; getCount treats null as
     * empty.
     */
    private List<VenueDTO> mList=new ArrayList<VenueDTO>();
    private boolean isRunning = false;
    private boolean isPaused = false;
    private Dialog mProgressDialog;
    private String mVpId;
    /**
     * Posted 150 ms after the task starts, so the loading dialog appears only when the request is
     * still pending by then.
     */
    private static final int MSG_DLG_SHOW = 101;
    private Handler mHandler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_DLG_SHOW:
                    // The dialog is shown only when it exists, is not already visible and the
                    // window has focus, so a message that arrives while the screen is covered does
                    // nothing.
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
    /**
     * Shared by every row: images are cached in memory and on disk, and EXIF orientation is
     * applied when they are decoded.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new SimpleBitmapDisplayer())
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_other);
        mContext = this;
        app = (MyApplication) this.getApplication();
        mLog = MyLogger.getLogger(getLocalClassName());

        mFileCache = new ImageFileCache(mContext, false);
        dm = DeviceUtil.getDisplayMetrics(mContext);

        mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
        mTitle = (TextView) findViewById(R.id.top_title);
        mTitle.setText(R.string.other_merchant);
        mLeftBtn.setOnClickListener(this);

        mListView = (XListView) findViewById(R.id.list);
        mEmptyTv = (TextView) findViewById(R.id.empty);
        mListAdapter=new MyListAdapter();
        mListView.setAdapter(mListAdapter);
        // Pull-to-refresh and load-more are both off, so the list shows the single server result
        // with no paging.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
        mListView.setEmptyView(mEmptyTv);
        // Left blank while loading; onPostExecute sets the "no other venues" text only once a
        // result is in, so it does not flash during the request.
        mEmptyTv.setText("");

        DaoSession daoSession = MyApplication.getDaoSession(mContext);
        mVenueClassifyDao=daoSession.getVenueClassifyDao();
        mAreaBusinessDao=daoSession.getAreaBusinessDao();

        // The id is both the request parameter and part of the cache key, so each venue has its
        // own cached list.
        mVpId=getIntent().getStringExtra("vpid");
        VenueTask task=new VenueTask();
        task.execute("");
    }

    @Override
    protected void onResume() {
        // Analytics page tracking is started here and ended in onPause, so the two calls must stay
        // paired.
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
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 门店列表
     *
     */
    public class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, which lets the empty view show instead of
            // throwing.
            return (mList != null && mList.size() != 0) ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the VenueDTO; callers needing the data read mList
            // directly.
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
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.venue_listitem, null);
                holder.portrait = (ImageView) convertView
                        .findViewById(R.id.portrait);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.star = (RatingBar) convertView.findViewById(R.id.star);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.addr = (TextView) convertView.findViewById(R.id.addr);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                holder.distance = (TextView) convertView.findViewById(R.id.distance);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VenueDTO vo = mList.get(position);
            holder.name.setText(vo.getVenueName());
            // Reset first so a recycled row shows zero stars, not the previous venue's rating,
            // when the score fails to parse.
            holder.star.setRating(0f);
            try {
                int evaluate = Integer.parseInt(vo.getEvaluate());
                // The score is halved for the bar, e.g. an evaluate of "7" gives 3.5 stars.
                float eva = evaluate * 1.0f / 2.0f;
                holder.star.setRating(eva);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // /////价格
            holder.price.setText("￥" + vo.getAveragePrice() + "/人");
            // Cleared before the lookups so a recycled row never keeps an old area or category
            // when a lookup finds nothing.
            holder.addr.setText("");
            holder.type.setText("");
            // /////地址
            List<String> vaIds = vo.getVaList();
            if (vaIds != null && vaIds.size() > 0) {
                // Picks the longest id in vaList, keeping the first one on a tie; e.g. ["12",
                // "1203"] selects "1203", which is then matched against AbId and the first match's
                // name is shown.
                String vaId = "";
                for (String id : vaIds) {
                    if (id.length() > vaId.length()) {
                        vaId = id;
                    }
                }
                if (!TextUtils.isEmpty(vaId)) {
                    List<AreaBusiness> businesses = mAreaBusinessDao.queryBuilder()
                            .where(AreaBusinessDao.Properties.AbId.eq(vaId))
                            .list();
                    if (businesses != null && businesses.size() > 0) {
                        AreaBusiness business = businesses.get(0);
                        if (business != null) {
                            holder.addr.setText(business.getBaName());
                        }
                    }
                }
            }
            // ///种类
            List<String> vcIds = vo.getVcList();
            if (vcIds != null && vcIds.size() > 0) {
                // Only the first category id is looked up, so a venue in several categories shows
                // one name.
                String vcId = vcIds.get(0);
                if (!TextUtils.isEmpty(vcId)) {
                    List<VenueClassify> classifies = mVenueClassifyDao.queryBuilder()
                            .where(VenueClassifyDao.Properties.VcId.eq(vcId))
                            .list();
                    if (classifies != null && classifies.size() > 0)
                        holder.type.setText(classifies.get(0).getVcName());
                }
            }
            if (!TextUtils.isEmpty(vo.getLatitude()) && !TextUtils.isEmpty(vo.getLongitude())) {
                double d = MapUtil.getDistance(Double.parseDouble(vo.getLatitude()), Double.parseDouble(vo.getLongitude()), app.getLatitude(), app.getLongitude());
                // The distance is treated as metres: 2500 shows formatDouble(2.5) + "km", while
                // 800, or exactly 1000, stays in metres via formatDouble1.
                if(d > 1000){
                    holder.distance.setText(Util.formatDouble(d / 1000)+"km");
                }else{
                    holder.distance.setText(Util.formatDouble1(d)+"m");
                }
            }
            else{
                holder.distance.setText("");
            }

            // /////门店照片
            if (!TextUtils.isEmpty(vo.getVenuePicUrl())
                    && vo.getVenuePicUrl().startsWith("http")) {
                //// 设置门店图片
                ImageLoader.getInstance().displayImage(vo.getVenuePicUrl(),
                        holder.portrait, options);
            } else {
                // Cancelling any pending load keeps an earlier row's image from landing on this
                // recycled view after the default picture is set.
                ImageLoader.getInstance().cancelDisplayTask(holder.portrait);
                holder.portrait.setImageResource(R.drawable.venue_def);
            }
            return convertView;
        }

    }
    /**
     * 避免ListView卡顿
     */
    public class ViewHolder {
        /**
         * Holds a row's child views so findViewById runs only when a row is first inflated, not on
         * every scroll.
         */
        private TextView name;
        private RatingBar star;
        private TextView price;
        private TextView addr;
        private TextView type;
        private ImageView portrait;
        private TextView distance;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position is shifted by one because the XListView's header row takes position 0.
        VenueDTO dto = mList.get(position - 1);
        Venue vo = new Venue();
        vo.setVenueId(dto.getVenueId());
        vo.setVenueName(dto.getVenueName());
        vo.setVenueAddress(dto.getVenueAddress());
        // The detail's map needs the venue's place.
        if (!TextUtils.isEmpty(dto.getLatitude()) && !TextUtils.isEmpty(dto.getLongitude())) {
            vo.setLatitude(Double.parseDouble(dto.getLatitude()));
            vo.setLongitude(Double.parseDouble(dto.getLongitude()));
        }

        // Only id, name, address and coordinates are copied into the Venue; the detail screen gets
        // nothing else from this list.
        Intent intent = new Intent(OtherActivity.this, VenueDetailActivity.class);
        intent.putExtra("vo", vo);
        startActivity(intent);
    }
    /**
     *
     * @Title: refreshHeadView(刷新列表头设置)
     */
    private void refreshHeadView(){
        // Stops both indicators and labels the last refresh time as "just now".
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }
    /**
     *
     * @Title: onLoad(加载列表头)
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }
    @Override
    public void onRefresh() {
        // Refresh does not reload data; it only closes the pull indicator after a one-second
        // delay.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshHeadView();
            }
        }, 1000);
    }
    @Override
    public void onLoadMore() {
        // Like onRefresh, this only stops the footer indicator after one second and fetches
        // nothing.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }
    /**
     *
     * 网络数据请求
     *
     */
    private class VenueTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            // Stays null when there is no network, the reply is empty or parsing throws;
            // onPostExecute reports all three as a submit error.
            ResultMessage result = null;
            if (NetUtil.isNetworkAvaiable(mContext)) {
                JsonObject json = new JsonObject();
                json.addProperty("vpId", mVpId);
                String response = HttpUtil.getInstance().sendPost(mContext,"venueDetails/otherVenue", json, false);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        result = (ResultMessage) JsonBeanTrans.json2bean(response, new TypeToken<ResultMessage<VenueResponse>>() {
                        }.getType());
                        if (result != null) {
                            // Only a reply with code "100200" and data is cached, under the same
                            // key onPreExecute reads, so a failed reply never overwrites a good
                            // cache.
                            if ("100200".equals(result.getCode())
                                    && result.getData() != null) {
                                CacheUtil.saveCache(mContext,"venueDetails/otherVenue/" + mVpId, response);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = null;
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread; removing the pending show message means that a reply arriving
            // within 150 ms never shows the dialog.
            isRunning = false;
            if (mHandler.hasMessages(MSG_DLG_SHOW))
                mHandler.removeMessages(MSG_DLG_SHOW);
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            mEmptyTv.setText("无其他门店");
            try {
                ResultMessage<VenueResponse> res = (ResultMessage<VenueResponse>) result;
                // On a null result, the list keeps whatever the cache already put there, and only
                // a tip is shown.
                if (res == null) {
                    Util.showTips(mContext, R.string.submit_error);
                    mListAdapter.notifyDataSetChanged();
                } else {
                    if ("100200".equals(res.getCode())
                            && res.getData() != null) {
                        // The server list replaces the cached one outright, even when it is null
                        // or shorter.
                        mList =res.getData().getVenueList();
                        mListAdapter.notifyDataSetChanged();
                    } else {
                        // On a non-success code, the server's message is shown and any cached rows
                        // stay visible.
                        Util.showTips(mContext, res.getMessage());
                        mListAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // 缓存读取
            String cache = CacheUtil.getCache(mContext, "venueDetails/otherVenue/" + mVpId);
            // Cached rows are shown before the request starts so the screen is not empty while
            // waiting; a corrupt cache entry is logged and skipped.
            if (cache != null) {
                try {
                    ResultMessage<VenueResponse> res = (ResultMessage<VenueResponse>)JsonBeanTrans.json2bean(cache, new TypeToken<ResultMessage<VenueResponse>>(){}.getType());
                    mList = res.getData().getVenueList();
                    mListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 加载对话框
            isRunning = true;
            // Created once and reused across runs; it cannot be cancelled by the back key, so it
            // closes only when the task finishes.
            if (mProgressDialog == null) {
                mProgressDialog = MyProgross.createLoadingDialog(mContext,
                        mContext.getResources().getText(R.string.is_loading).toString());
                mProgressDialog.setCancelable(false);
            }
            // Any earlier pending show is removed first so only one delayed message is ever
            // queued.
            if (mHandler.hasMessages(MSG_DLG_SHOW))
                mHandler.removeMessages(MSG_DLG_SHOW);
            mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
        }
    }
}
