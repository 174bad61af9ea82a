/*
 * Shows a personal trainer's detail screen: a picture pager, a profile block, notices, a venue
 * summary and a course list, with actions for favorite, reserve, picture viewing and phone calls.
 * onCreate reads the trainer ("vo") and venue ("venue") extras and, when a trainer is present,
 * starts MyTask. MyTask first renders any cached response for the first stored user, then asks the
 * server and renders that result, so init may run twice and must rebuild every view it touches. A
 * delayed message to mHandler shows a progress dialog only if loading takes longer than 150 ms.
 * FavoriteTask posts a collect request and sets the favorite icon from the flag the server
 * returns.
 */
package com.zenbetra.member.venue;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.zenbetra.member.msg.Notice;
import com.zenbetra.member.msg.PersonalTrainer;
import com.zenbetra.member.msg.PersonalTrainerDetails;
import com.zenbetra.member.msg.PersonalTrainerDetailsResponse;
import com.zenbetra.member.msg.PersonalTrainerPicUrl;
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
import com.fenveto.view.CircleImageView;
import com.fenveto.view.MyProgross;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener: onClick dispatches on the view id for the header
 * buttons, pictures and phone icon, while onItemClick opens the tapped course.
 */
public class CoachDetailActivity extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * The message id for the delayed progress dialog: onPreExecute sends it with a 150 ms delay
     * and onPostExecute removes it, so a fast response never shows the dialog.
     */
    private final static int MSG_DLG_SHOW = 101;
    private ImageView mLeftBtn;
    private TextView mTitle;
    private ViewPager mPicPager;
    private View mImageLay;
    private PicPagerAdapter mPicPagerAdapter;
    /**
     * The pager pages, rebuilt by init from the picture list; PicPagerAdapter serves them
     * directly, and tapping the picture area hands this list to VenueImageActivity.urls.
     */
    private ArrayList<ImageView> views = new ArrayList<ImageView>();
    private TextView mNum;
    /**
     * Set true in MyTask.onPreExecute and false in onPostExecute; the handler shows the dialog
     * only while isPaused is false.
     */
    private boolean isRunning = false;
    private boolean isPaused = false;
    private Dialog mProgressDialog;
    private Context mContext;
    /**
     * The latest trainer details, from the cache first and then from the server; it stays null
     * until one of them parses, and the reserve and phone handlers check it before use.
     */
    private PersonalTrainerDetailsResponse mPtdDetailRes;
    private MyLogger mLog;
    private TextView mEmpty;
    private CircleImageView mCoachPortrait;
    private ImageView mCoachSex;
    private TextView mCoachName;
    private TextView mCoachTitle;
    private TextView mCoachSeniority;
    private TextView mCoachClassify;
    private LinearLayout mNoticeLay;
    private TextView mMerchantName;
    private RatingBar mStar;
    private TextView mAddr;
    private TextView mType;
    private TextView mDistance;
    private ListView mListView;
    private MyListAdapter mListAdapter;
    /**
     * Courses taken from the details response; they back MyListAdapter and onItemClick, and stay
     * null until data arrives.
     */
    private List<Course> mList;
    private DisplayMetrics dm;
    /**
     * The width suffix chosen in onCreate and inserted before the extension of each pager picture
     * URL.
     */
    private String mPicSuffix;
    public VenueDetailsResponse mVenueDetail;
    private PersonalTrainer mPersonalTrainer;
    private ImageFileCache mFileCache;
    private ImageView mFavorite;
    /**
     * The venue passed in the intent; reserve falls back to it when the response has no venue, and
     * course details always receive it.
     */
    private VenueDTO mVenue;
    private VenueClassifyDao mVenueClassifyDao;
    private AreaBusinessDao mAreaBusinessDao;
    private VenueDao mVenueDao;

    /**
     * Binds the views, picks the picture size suffix, opens the DAOs and starts loading; nothing
     * is fetched when the intent carries no trainer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coachdetail);
        mContext = this;
        mLog = MyLogger.getLogger(getLocalClassName());
        mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
        mTitle = (TextView) findViewById(R.id.top_title);
        mFavorite = (ImageView) findViewById(R.id.favorite);
        ImageView share = (ImageView) findViewById(R.id.share);
        TextView reserve = (TextView) findViewById(R.id.reserve);
        mTitle.setText(R.string.coach_detail);
        mLeftBtn.setOnClickListener(this);
        mFavorite.setOnClickListener(this);
        share.setOnClickListener(this);
        reserve.setOnClickListener(this);
        share.setVisibility(View.GONE);
        mPicPager = (ViewPager) findViewById(R.id.mypager);
        mImageLay = findViewById(R.id.image_lay);
        mImageLay.setOnClickListener(this);
        mNum = (TextView) findViewById(R.id.image_num);
        mCoachPortrait = (CircleImageView) findViewById(R.id.portrait);
        mCoachSex = (ImageView) findViewById(R.id.sex);
        mCoachName = (TextView) findViewById(R.id.name);
        mCoachTitle = (TextView) findViewById(R.id.title);
        mCoachSeniority = (TextView) findViewById(R.id.seniority);
        mCoachClassify = (TextView) findViewById(R.id.classify);
        // A placeholder count until init writes the real number of pictures.
        mNum.setText("0");
        mNoticeLay = (LinearLayout) findViewById(R.id.notice_lay);
        mMerchantName = (TextView) findViewById(R.id.merchant_name);
        mStar = (RatingBar) findViewById(R.id.star);
        mAddr = (TextView) findViewById(R.id.addr);
        mType = (TextView) findViewById(R.id.type);
        mDistance = (TextView) findViewById(R.id.distance);
        ImageView tel = (ImageView) findViewById(R.id.tel_big);
        tel.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.list);
        mEmpty = (TextView) findViewById(R.id.empty);
        // The empty view stays visible while MyListAdapter reports zero rows, which includes the
        // time before data arrives.
        mListView.setEmptyView(mEmpty);
        mListAdapter = new MyListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mFileCache = new ImageFileCache(mContext, false);
        dm = DeviceUtil.getDisplayMetrics(mContext);
        // Picks the suffix whose reference width is closest to the screen width. Because diff
        // starts at Integer.MAX_VALUE, the first test always passes, so mPicSuffix is never null.
        // The strict comparison keeps the earlier candidate on a tie. Example: width 720 gives
        // distances 30, 80 and 522, so the result is "_750"; width 1080 gives 330, 440 and 162, so
        // the result is "_1242".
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

        // These DAOs serve init's local lookups of the venue, its business area and its
        // classification.
        DaoSession daoSession = MyApplication.getDaoSession(mContext);
        mVenueClassifyDao = daoSession.getVenueClassifyDao();
        mAreaBusinessDao = daoSession.getAreaBusinessDao();
        mVenueDao = daoSession.getVenueDao();
        mPersonalTrainer = (PersonalTrainer) getIntent().getSerializableExtra("vo");
        mVenue = (VenueDTO) getIntent().getSerializableExtra("venue");
        // Without a trainer no request is made and the screen keeps its placeholder values.
        if (mPersonalTrainer != null) {
            MyTask ptDetailTask = new MyTask();
            ptDetailTask.execute("");
        }
    }

    /**
     * Renders mPtdDetailRes into the screen and does nothing while it is null. It runs once for
     * cached data and again for the server result, so it clears the picture pages, notices and
     * venue texts before refilling them.
     */
    @SuppressLint("NewApi")
    private void init() {
        if (mPtdDetailRes != null) {
            // A collect flag of "1" shows the filled icon; any other value, including null, shows
            // the empty one.
            if ("1".equals(mPtdDetailRes.getCollectFlg())) {
                mFavorite.setImageResource(R.drawable.favorite1);
            } else {
                mFavorite.setImageResource(R.drawable.favorite);
            }
            List<PersonalTrainerPicUrl> picList = mPtdDetailRes.getPtpuList();
            if (picList != null && picList.size() > 0) {
                mNum.setText(picList.size() + "");
                views.clear();
                // Builds one page for each entry that has a non-empty URL; null entries and empty
                // URLs are skipped.
                for (PersonalTrainerPicUrl trainerPic : picList) {
                    String src = null;
                    if (trainerPic != null) {
                        src = trainerPic.getPtPicUrl();
                    }
                    if (!TextUtils.isEmpty(src)) {
                        // Inserts the suffix before the last dot, so "pic.jpg" with "_750" becomes
                        // "pic_750.jpg". A URL with no dot, or with only a leading dot (pos 0), is
                        // left unchanged.
                        int pos = src.lastIndexOf(".");
                        if (pos > 0) {
                            String base = src.substring(0, pos);
                            String extension = src.substring(pos, src.length());
                            src = base + mPicSuffix + extension;
                        }
                        ImageView page = new ImageView(this);
                        // The page keeps its resolved URL as its tag.
                        page.setTag(src);
                        page.setScaleType(ImageView.ScaleType.FIT_XY);
                        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        views.add(page);
                        // Only URLs starting with "http" are loaded; any other page stays blank.
                        if (!TextUtils.isEmpty(src) && src.startsWith("http")) {
                            ImageLoader.getInstance().displayImage(src, page, options);
                        }
                    }
                }
                // The adapter returns POSITION_NONE, so this call replaces every old page with the
                // rebuilt list.
                mPicPagerAdapter.notifyDataSetChanged();
            } else {
                mNum.setVisibility(View.GONE);
            }
            PersonalTrainerDetails fd = mPtdDetailRes.getPtd();
            if (fd != null) {
                mCoachName.setText(fd.getPtName());
                mCoachTitle.setText(fd.getJobTitle());
                // The seniority value is shown after a fixed label.
                mCoachSeniority.setText("资历 " + fd.getSeniority());
                mCoachClassify.setText(fd.getPtClassify());
                // A gender of "1" shows the man icon; any other value, including null, shows the
                // woman icon.
                if ("1".equals(fd.getGender())) {
                    mCoachSex.setBackgroundResource(R.drawable.man_icon);
                } else {
                    mCoachSex.setBackgroundResource(R.drawable.woman_icon);
                }
                mCoachPortrait.setTag("p" + fd.getPtId());
                if (mPtdDetailRes.getPtpuList() != null) {
                    // the default picture is shown as the portrait
                    for (PersonalTrainerPicUrl p : mPtdDetailRes.getPtpuList()) {
                        if ("1".equals(p.getIsdefault())) {
                            if (!TextUtils.isEmpty(p.getPtPicUrl()) && p.getPtPicUrl().startsWith("http")) {
                                ImageLoader.getInstance().displayImage(p.getPtPicUrl(), mCoachPortrait, options);
                            }
                            break;
                        }
                    }
                }
            }
            // When the details or their notices are missing, initNoticeLay shows a single
            // "nothing" header.
            initNoticeLay(fd != null ? fd.getNoticeList() : null);
            VenueDTO venue = mPtdDetailRes.getVenue();
            if (venue != null) {
                mMerchantName.setText(venue.getVenueName());
                // The rating is reset first, so an unparsable evaluate leaves zero stars instead
                // of the previous value. The integer is halved: "7" gives 3.5 stars.
                mStar.setRating(0f);
                int evaluate = 0;
                try {
                    if (!TextUtils.isEmpty(venue.getEvaluate())) {
                        evaluate = Integer.parseInt(venue.getEvaluate());
                    }
                    float eva = evaluate * 1.0f / 2;
                    mStar.setRating(eva);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // These fields are cleared so that the second init call does not keep stale text
                // when a lookup below finds nothing.
                mAddr.setText("");
                mType.setText("");
                mDistance.setText("");
                // The venue is looked up in the local database by id; with no local record, the
                // address and type stay empty.
                Venue vo = mVenueDao.load(venue.getVenueId());
                if (vo != null) {
                    List<VenueArea> areas = vo.getVenueAreaList();
                    if (areas != null && areas.size() > 0) {
                        // use the longest area id
                        String id = "";
                        String vaId = "";
                        // The strict > keeps the first of several equally long ids. For example,
                        // ids "31" and "3101" give "3101". id and vaId always hold the same value.
                        for (VenueArea area : areas) {
                            if (area.getVaId().length() > id.length()) {
                                id = area.getVaId();
                                vaId = area.getVaId();
                            }
                        }
                        if (!TextUtils.isEmpty(vaId)) {
                            // The address shown is the name of the first AreaBusiness whose AbId
                            // equals the chosen area id.
                            List<AreaBusiness> businesses = mAreaBusinessDao.queryBuilder()
                                    .where(AreaBusinessDao.Properties.AbId.eq(vaId)).list();
                            if (businesses != null && businesses.size() > 0) {
                                AreaBusiness business = businesses.get(0);
                                if (business != null) {
                                    mAddr.setText(business.getBaName());
                                }
                            }
                        }
                    }
                    // Only the first venue class is used; its VcId selects the VenueClassify whose
                    // name fills the type text.
                    List<VenueClass> classes = vo.getVenueClassList();
                    if (classes != null && classes.size() > 0) {
                        VenueClass venueClass = classes.get(0);
                        if (venueClass != null && !TextUtils.isEmpty(venueClass.getVcId())) {
                            List<VenueClassify> classifies = mVenueClassifyDao.queryBuilder()
                                    .where(VenueClassifyDao.Properties.VcId.eq(venueClass.getVcId())).list();
                            if (classifies != null && classifies.size() > 0) {
                                VenueClassify classify = classifies.get(0);
                                mType.setText(classify.getVcName());
                            }
                        }

                    }
                }
                // Missing coordinates count as 0. Text that cannot be parsed throws out of init;
                // both callers catch the exception, so the course list below is then not
                // refreshed.
                double lat = 0;
                double lon = 0;
                if (!TextUtils.isEmpty(venue.getLatitude())) {
                    lat = Double.parseDouble(venue.getLatitude());
                }
                if (!TextUtils.isEmpty(venue.getLongitude())) {
                    lon = Double.parseDouble(venue.getLongitude());
                }
                MyApplication app = (MyApplication) getApplication();
                double distance = MapUtil.getDistance(lat, lon, app.getLatitude(), app.getLongitude());
                // The distance is compared against 1000 and shown in km above that, so it is
                // treated as metres; for example, 2500 is shown as the formatted 2.5 followed by
                // "km".
                if (distance > 1000) {
                    mDistance.setText(Util.formatDouble(distance / 1000) + "km");
                } else {
                    mDistance.setText(Util.formatDouble1(distance) + "m");
                }

            }

            mList = mPtdDetailRes.getCourseList();
            mListAdapter.notifyDataSetChanged();
            if (mList != null) {
                // The list height is fixed to the row count times 70 dp, so 3 courses give the
                // pixel value of 210 dp. When the list is null, the previous height remains.
                mListView.getLayoutParams().height = mList.size() * Util.dip2px(mContext, 70);
            }
        }
    }

    /**
     * Rebuilds the notice block from scratch, so repeated init calls never duplicate rows. Each
     * notice adds a header and then one line per value, prefixed with " · ". A null or empty list
     * adds a single header with the "nothing" string.
     */
    private void initNoticeLay(List<Notice> list) {
        mNoticeLay.removeAllViews();
        if (list != null && list.size() != 0) {
            for (Notice vo : list) {
                View headView = LayoutInflater.from(mContext).inflate(R.layout.notice_head, null);
                TextView head = (TextView) headView.findViewById(R.id.head);
                head.setText(vo.getNoticeName());
                mNoticeLay.addView(headView);
                for (String c : vo.getNoticeValue()) {
                    View contentView = LayoutInflater.from(mContext).inflate(R.layout.notice_context, null);
                    TextView content = (TextView) contentView.findViewById(R.id.content);
                    content.setText(" · " + c);
                    mNoticeLay.addView(contentView);
                }
            }
        } else {
            View headView = LayoutInflater.from(mContext).inflate(R.layout.notice_head, null);
            TextView head = (TextView) headView.findViewById(R.id.head);
            head.setText(R.string.nothing);
            mNoticeLay.addView(headView);
        }
    }

    @Override
    protected void onResume() {
        // Page tracking is paired by the local class name: onPageStart here, onPageEnd in onPause.
        MobclickAgent.onPageStart(this.getLocalClassName()); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(this.getLocalClassName()); // 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);

        super.onPause();
    }

    /**
     * Dispatches on the id of the clicked view; ids that are not handled do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_btn_left:
            finish();
            break;
        case R.id.favorite:
            // Any stored User counts as logged in. With none, the login screen opens and no
            // favorite request is sent.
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
        case R.id.reserve:
            Intent intent = new Intent(this, CoachReserveActivity.class);
            intent.putExtra("vo", mPersonalTrainer);
            // Prefers the venue from the loaded details and falls back to the intent's venue when
            // the details or their venue are missing.
            intent.putExtra("venue", mPtdDetailRes != null && mPtdDetailRes.getVenue() != null ? mPtdDetailRes.getVenue() : mVenue);
            startActivity(intent);
            break;
        case R.id.image_lay:
            intent = new Intent(this, VenueImageActivity.class);
            // The URLs come from the current pager pages, so before data loads the viewer receives
            // an empty list.
            intent.putStringArrayListExtra("urls", VenueImageActivity.urls(views));
            startActivity(intent);
            break;
        case R.id.tel_big:
            if (mPtdDetailRes != null && mPtdDetailRes.getVenue() != null) {
                final String phoneStr = mPtdDetailRes.getVenue().getVenuePhone();
                if (!TextUtils.isEmpty(phoneStr)) {
                    // Several numbers are joined by "、"; one number opens the dialer directly,
                    // while two or more, such as "a、b", open a chooser. ACTION_DIAL only fills in
                    // the dialer and places no call.
                    String[] phoneArr = phoneStr.split("、");
                    if (phoneArr.length == 1) {
                        intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneArr[0]));
                        startActivity(intent);
                    } else {
                        showTelDlg(phoneArr);
                    }
                }
            }

            break;
        default:
            break;
        }
    }

    /**
     * Shows the numbers as a single-choice list with nothing preselected (-1); tapping an entry
     * opens the dialer with that number.
     */
    private void showTelDlg(final String[] phones) {
        if (phones != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setCancelable(true)
                    .setSingleChoiceItems(phones, -1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The index is checked against the array before use.
                            if (which < phones.length) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phones[which]));
                                startActivity(intent);
                            }
                        }
                    }).create();
            alertDialog.show();
        }
    }

    /**
     * Loads the trainer details. onPreExecute runs on the UI thread, renders cached data and
     * schedules the dialog; doInBackground performs the network call; onPostExecute renders the
     * server result over the cached one.
     */
    private class MyTask extends AsyncTask<Object, Integer, Object> {
        protected Object doInBackground(Object... params) {
            ResultMessage result = null;
            // With no network or no trainer, the task returns null, which onPostExecute reports as
            // a submit error.
            if (NetUtil.isNetworkAvaiable(mContext) && mPersonalTrainer != null) {
                JsonObject json = new JsonObject();
                json.addProperty("ptId", mPersonalTrainer.getPtId());
                DaoSession daoSession = MyApplication.getDaoSession(mContext);
                UserDao userDao = daoSession.getUserDao();
                List<User> list = userDao.loadAll();
                // userId comes from the first stored user; without one, the request omits it and
                // the response is not cached.
                if (list != null && list.size() > 0) {
                    json.addProperty("userId", list.get(0).getUserId());
                }
                String response = HttpUtil.getInstance().sendPost(mContext, "ptDetails/ptDetails", json, false);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        Type type = new TypeToken<ResultMessage<PersonalTrainerDetailsResponse>>() {
                        }.getType();
                        result = (ResultMessage) JsonBeanTrans.json2bean(response, type);
                        if (result != null) {
                            // Only a result with code "100200" and non-null data is written to
                            // the cache, so a failed request never overwrites it.
                            if ("100200".equals(result.getCode()) && result.getData() != null && list != null && list.size() > 0) {
                                // The cache key is "ptDetails/ptDetails/<ptId>/<userId>", the same
                                // key onPreExecute reads.
                                CacheUtil.saveCache(mContext, "ptDetails/ptDetails/" + mPersonalTrainer.getPtId() + "/"
                                        + list.get(0).getUserId(), response);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure also yields null, so it shows the same submit error tip
                        // as a network failure.
                        result = null;
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            isRunning = false;
            if (mHandler.hasMessages(MSG_DLG_SHOW)) {
                mHandler.removeMessages(MSG_DLG_SHOW);
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            try {
                ResultMessage<PersonalTrainerDetailsResponse> res = (ResultMessage<PersonalTrainerDetailsResponse>) result;
                if (res == null) {
                    Util.showTips(mContext, R.string.submit_error);
                } else if ("100200".equals(res.getCode()) && res.getData() != null) {
                    // The server data replaces the cached copy, and init rebuilds the screen with
                    // it.
                    mPtdDetailRes = res.getData();
                    init();
                } else {
                    Util.showTips(mContext, res.getMessage());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            // The cache is read only when a user is stored, because its key includes the userId. A
            // cached entry is rendered immediately, before the network call; a cached result with
            // no ResultMessage throws inside the try block and is ignored.
            DaoSession daoSession = MyApplication.getDaoSession(mContext);
            UserDao userDao = daoSession.getUserDao();
            List<User> list = userDao.loadAll();
            if (list != null && list.size() > 0) {
                String cache = CacheUtil.getCache(mContext, "ptDetails/ptDetails/" + mPersonalTrainer.getPtId() + "/"
                        + list.get(0).getUserId());
                if (cache != null) {
                    try {
                        Type type = new TypeToken<ResultMessage<PersonalTrainerDetailsResponse>>() {
                        }.getType();
                        ResultMessage<PersonalTrainerDetailsResponse> res = (ResultMessage<PersonalTrainerDetailsResponse>) JsonBeanTrans
                                .json2bean(cache, type);
                        mPtdDetailRes = res.getData();
                        init();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            // The dialog is created once and reused. It appears only if loading still runs 150 ms
            // after this point; a response within 100 ms removes the message before it fires.
            isRunning = true;
            if (mProgressDialog == null) {
                mProgressDialog = MyProgross.createLoadingDialog(mContext, mContext.getResources()
                        .getText(R.string.is_loading).toString());
                mProgressDialog.setCancelable(false);
            }
            if (mHandler.hasMessages(MSG_DLG_SHOW)) {
                mHandler.removeMessages(MSG_DLG_SHOW);
            }
            mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
        }

    }

    /**
     * Sends a collect request for the trainer, and then sets the favorite icon from the collect
     * flag the server returns, not by toggling locally.
     */
    private class FavoriteTask extends AsyncTask<Object, Integer, Object> {
        protected Object doInBackground(Object... params) {
            ResultMessage result = null;
            if (NetUtil.isNetworkAvaiable(mContext) && mPersonalTrainer != null) {
                DaoSession daoSession = MyApplication.getDaoSession(mContext);
                UserDao dao = daoSession.getUserDao();
                List<User> list = dao.loadAll();
                // The request is sent only when a user is stored; otherwise the result stays null.
                if (list != null && list.size() != 0) {
                    JsonObject json = new JsonObject();
                    json.addProperty("collectId", mPersonalTrainer.getPtId());
                    json.addProperty("collectType", "4");
                    json.addProperty("userId", list.get(0).getUserId());
                    String response = HttpUtil.getInstance().sendPost(mContext, "collect/doCollect", json, false);
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            Type type = new TypeToken<ResultMessage<CollectResponse>>() {
                            }.getType();
                            result = (ResultMessage) JsonBeanTrans.json2bean(response, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Checks the stored user again on the UI thread. Without one, a not-logged-in tip
            // replaces the result handling.
            DaoSession daoSession = MyApplication.getDaoSession(mContext);
            UserDao dao = daoSession.getUserDao();
            List<User> list = dao.loadAll();
            if (list != null && list.size() != 0) {
                try {
                    ResultMessage<CollectResponse> res = (ResultMessage<CollectResponse>) result;
                    if (res == null) {
                        Util.showTips(mContext, R.string.submit_error);
                    } else if ("100200".equals(res.getCode()) && res.getData() != null) {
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
            } else {
                Util.showTips(mContext, "您还未登录，不能收藏");
            }

        }

        /**
         * No progress dialog is shown for a favorite request.
         */
        @Override
        protected void onPreExecute() {

        }

    }

    /**
     * Renders mList as course rows. The count is 0 while the list is null or empty, and getItem
     * returns the position rather than the Course.
     */
    public class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList != null && mList.size() != 0 ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles rows through the ViewHolder kept in the view's tag, so findViewById runs
            // only when a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.course_listitem, null);
                holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.oldPrice = (TextView) convertView.findViewById(R.id.old_price);
                holder.sold = (TextView) convertView.findViewById(R.id.sold);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Course vo = mList.get(position);
            holder.name.setText(vo.getCourseName());
            holder.price.setText("￥" + vo.getCurrentPrice());
            holder.oldPrice.setText("￥" + vo.getCostPrice());
            // The strike-through flag is set on every bind because recycled rows reuse the same
            // TextView.
            holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.sold.setText("已售" + vo.getSales());
            // Only URLs starting with "http" are loaded into the row picture.
            if (!TextUtils.isEmpty(vo.getCoursePicUrl()) && vo.getCoursePicUrl().startsWith("http")) {
                ImageLoader.getInstance().displayImage(vo.getCoursePicUrl(), holder.portrait, options);
            }
            return convertView;
        }
    }

    /**
     * Holds a row's child views; getView stores it as the row's tag.
     */
    public class ViewHolder {
        private ImageView portrait;
        private TextView name;
        private TextView price;
        private TextView oldPrice;
        private TextView sold;
    }

    /**
     * Serves the views list as pager pages. Each ImageView is both the page and its key object, so
     * isViewFromObject compares identity.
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
            // The page count follows views, which init clears and refills.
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

        /**
         * No state is saved; the pages are rebuilt from views by init.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * Handles the delayed dialog message: the dialog is shown only when the screen is not paused,
     * the dialog exists and is hidden, and the window has focus. The show call is posted through
     * runOnUiThread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
            case MSG_DLG_SHOW:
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
    /**
     * The image options are shared by the pager, portrait and course rows: they cache in memory
     * and on disk and apply EXIF orientation. Field initializers run before onCreate, so the
     * options exist before any image loads.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build(); // 创建DisplayImageOptions对象；

    /**
     * Opens the tapped course with the Course from mList and the intent's venue (mVenue), not the
     * venue from the loaded details.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mContext, CourseDetailActivity.class);
        intent.putExtra("vo", mList.get(position));
        intent.putExtra("venue", mVenue);
        mContext.startActivity(intent);
    }
}
