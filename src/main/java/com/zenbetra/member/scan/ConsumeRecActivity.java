/*
 * Shows the signed-in user's consumption records as a list loaded from the server. onCreate checks
 * the local user table and runs MyTask when a user is stored. onActivityResult does the same after
 * the login page returns. MyTask posts the first stored user's id to "venueScan/consumeRecord" off
 * the main thread and parses the reply. onPostExecute replaces mList and refreshes MyListAdapter,
 * which reads mList directly, and tapping a row opens ConsumeInfoActivity with that record. A
 * loading dialog is scheduled through mHandler 150 ms after a fetch starts and cancelled or
 * dismissed when it ends, so a fast reply never shows it.
 */
package com.zenbetra.member.scan;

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
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.msg.ConsumeRecVo;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.user.LoginActivity;
import com.zenbetra.member.venue.VenueActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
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
 * @name ConsumeRecActivity
 * @describe  消费记录列表页对象
 * 
 */
public class ConsumeRecActivity extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener{
    
    
    /**
     * What code of the delayed message that shows the loading dialog; onPreExecute queues it and
     * onPostExecute removes it.
     */
    private static final int MSG_DLG_SHOW = 101;
    private Context mContext;
    private MyApplication app;
    private MyLogger  mLog;
    private DisplayMetrics dm;
    private MyListAdapter mListAdapter;
    /**
     * Rows shown by the adapter and indexed by onItemClick; starts empty and is replaced as a
     * whole by a successful reply.
     */
    private List<ConsumeRecVo> mList = new ArrayList<ConsumeRecVo>();
    /**
     * Request code for the login page started from onResume; onActivityResult acts only on this
     * code.
     */
    private static final int REQ_LOGIN = 103;

    private ListView mListView;
    private TextView mEmptyTv;
    

    private Dialog mProgressDialog;

    private ImageFileCache mFileCache; 

    private ImageView mLeftBtn;
    private TextView mTitle;
    
    /**
     * Set true in onPreExecute and false in onPostExecute.
     */
    private boolean isRunning = false;
    /**
     * The handler shows the dialog only while this is false.
     */
    private boolean isPaused = false;
    
    /**
     * Built while the activity is constructed on the UI thread, so it is bound to the main looper
     * and its messages run there.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            
            switch (msg.what)
            {
              case MSG_DLG_SHOW:
                  // Skips the show if the page is paused, the dialog does not exist yet, it is
                  // already visible, or this window lacks focus.
                  if (!isPaused && mProgressDialog != null
                      && !mProgressDialog.isShowing()  && hasWindowFocus())
                  {
                      runOnUiThread(new Runnable() {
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

    /**
     * Memory and disk caching let recycled rows show a venue picture again without a new download;
     * EXIF data is used to orient photos.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new SimpleBitmapDisplayer()).build();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumerec);
        
        mContext = this;
        app = (MyApplication) getApplication();        
        mLog = MyLogger.getLogger(getLocalClassName());
        mFileCache = new ImageFileCache(mContext, false);
        dm = DeviceUtil.getDisplayMetrics(mContext);

        mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
        mTitle = (TextView) findViewById(R.id.top_title);
        mTitle.setText(R.string.consume_rec);
        mLeftBtn.setOnClickListener(this);
        
        mListView = (ListView) findViewById(R.id.list);
        mEmptyTv = (TextView) findViewById(R.id.empty1);
        View emptyView = findViewById(R.id.empty_lay);
        ImageView stroll = (ImageView) findViewById(R.id.stroll);
        stroll.setOnClickListener(this);
        
        mListAdapter = new MyListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setEmptyView(emptyView);

        DaoSession daoSession = MyApplication.getDaoSession(mContext);
        final UserDao dao = daoSession.getUserDao();
        // A non-empty user table counts as signed in; with an empty table nothing is fetched here
        // and onResume opens the login page instead.
        List<User> list = dao.loadAll();
        if (list != null && list.size() > 0)
        {
            // The "" argument is ignored; doInBackground reads the user from the table itself.
            MyTask task = new MyTask();
            task.execute("");
        }        
        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result code is not checked; only the user table decides, so backing out of login
        // finishes the page and a stored user triggers a fetch.
        if (REQ_LOGIN == requestCode)
        {
            DaoSession daoSession = MyApplication.getDaoSession(mContext);
            UserDao dao = daoSession.getUserDao();
            List<User> userlist = dao.loadAll();
            if (userlist == null || userlist.size() == 0) {
                finish();
            } else  {
                MyTask task = new MyTask();
                task.execute("");
            }

        }
    }
    
    @Override
    protected void onResume() {

        /** 弹出登录页面 */
        DaoSession daoSession = MyApplication.getDaoSession(mContext);
        UserDao dao = daoSession.getUserDao();
        List<User> userlist = dao.loadAll();
        // This check runs on every resume, so a user removed while the page was hidden brings the
        // login page back; not when onActivityResult has just closed the page.
        if ((userlist == null || userlist.size() == 0) && !isFinishing()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, REQ_LOGIN);
        }
        // Analytics page tracking, paired with the onPageEnd and onPause calls in onPause.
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
        switch (v.getId())
        {
            case R.id.top_btn_left:
                finish();
                break;
            case R.id.stroll:
                Intent intent = new Intent(this, VenueActivity.class);
                startActivity(intent);
                break;
             default:
                 break;
        }
        
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list has no header rows, so the adapter position is the index into mList; putExtra
        // compiles here only because ConsumeRecVo is Serializable or Parcelable.
        ConsumeRecVo vo = mList.get(position);
        Intent intent = new Intent(this, ConsumeInfoActivity.class);
        intent.putExtra("vo", vo);
        startActivity(intent);
    }
    /**
     *  @name MyListAdapter
     *  @describe  消费记录列表适配器对象
     *  
     */
    public class MyListAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            // A null or empty list gives 0, which makes the ListView show empty_lay in place of
            // rows.
            return (mList != null && mList.size() != 0) ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the record; the click handler and getView read mList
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
            // Inflates and looks up the row's views once, caching them in the tag so recycled rows
            // skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.consume_listitem, null);
                holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.orderno = (TextView) convertView.findViewById(R.id.orderno);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ConsumeRecVo vo = mList.get(position);
            // All three texts are set on every call because a recycled row still holds the
            // previous record's values.
            holder.name.setText(vo.getVenueName());
            holder.orderno.setText(vo.getConsumeOrder());
            holder.date.setText(vo.getConsumeTime());
            
            // Only URLs starting with "http" are passed to the image loader; other rows drop the
            // picture (and load) of the record that the recycled row showed, for the placeholder.
            if (!TextUtils.isEmpty(vo.getVenuePicUrl()) && vo.getVenuePicUrl().startsWith("http"))
            {
                ImageLoader.getInstance().displayImage(vo.getVenuePicUrl(), holder.portrait, options);                 
            }
            else
            {
                ImageLoader.getInstance().cancelDisplayTask(holder.portrait);
                holder.portrait.setImageResource(R.drawable.venue_def);
            }
            return convertView;
        }
        
    }
    
    
    /**
     * 获取消费记录的后台任务
     *
     */
    private class MyTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object... params) {
            ResultMessage<List<ConsumeRecVo>> message = null;
            // Offline returns null, which onPostExecute reports with the submit_error tip.
            if (!NetUtil.isNetworkAvaiable(mContext)) {
                return message;
            }
            DaoSession daoSession = MyApplication.getDaoSession(mContext);
            UserDao dao = daoSession.getUserDao();
            List<User> list = dao.loadAll();
            // The empty branch covers a user table cleared after the task was started; it returns
            // null, like the offline case.
            if (list != null && list.size() != 0) {
            } else {
                return message;
            }

            // Only the first stored user is used.
            User user = list.get(0);
            JsonObject obj = new JsonObject();
            obj.addProperty("userId", user.getUserId());
            String response = HttpUtil.getInstance().sendPost(mContext, "venueScan/consumeRecord", obj, false);
            // An empty response leaves message null, so the error tip is shown.
            if (!TextUtils.isEmpty(response))
            {
                try {
                    // A parse failure is caught and printed, also leaving message null.
                    message = (ResultMessage<List<ConsumeRecVo>>) JsonBeanTrans.json2bean(response, 
                            new TypeToken<ResultMessage<List<ConsumeRecVo>>>(){}.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }            
            return message;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the UI thread; removing the pending show message means a reply within 150 ms
            // never shows the dialog.
            isRunning = false;
            if (mHandler.hasMessages(MSG_DLG_SHOW))
            {
                mHandler.removeMessages(MSG_DLG_SHOW);
            }
            if (mProgressDialog != null && mProgressDialog.isShowing())
            {
                mProgressDialog.dismiss();
            }

            try {
                // Unchecked cast, needed because MyTask extends the raw AsyncTask.
                ResultMessage<List<ConsumeRecVo>> res = (ResultMessage<List<ConsumeRecVo>>) result;
                if (res == null)
                {
                    Util.showTips(mContext, R.string.submit_error);
                }
                else if ("100200".equals(res.getCode()) && res.getData() != null)
                {
                    mList = res.getData();
                    mListAdapter.notifyDataSetChanged();
                }
                else
                {
                    Util.showTips(mContext, res.getMessage());
                    // Redraws the list with the previous contents of mList.
                    mListAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            isRunning = true;
            // Created once and reused for later fetches; it cannot be cancelled, so the back key
            // does not close it while a fetch runs.
            if (mProgressDialog == null)
            {
                mProgressDialog = MyProgross.createLoadingDialog(mContext,
                        mContext.getResources().getText(R.string.is_loading).toString());
                mProgressDialog.setCancelable(false);
            }
            if (mHandler.hasMessages(MSG_DLG_SHOW))
            {
                mHandler.removeMessages(MSG_DLG_SHOW);
            }
            // A fetch that takes longer than 150 ms shows the dialog; dropping any earlier pending
            // message first keeps at most one show request queued.
            mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);   
        }
        
    }
    
    /**
     * Row view cache kept in each row's tag by getView.
     */
    public class ViewHolder{
        private ImageView portrait;
        private TextView name;
        private TextView orderno;
        private TextView date;
    }
    
    
    
    

}
