/*
 * Lets a member pick how many times to use each item at one venue, then submits those picks.
 * onCreate fills a header with the venue's name and picture from the local database and starts
 * VenueTask. VenueTask posts the user and venue ids to venueScan/usableInfo and loads the returned
 * groups of items into a list that stays expanded. Each child row's OrderView writes its count
 * into mChosenTimes under a "group-child" key. The confirm button maps the positive counts back
 * through mList into ConsumeUsing entries for SubmitTask, which posts them to
 * venueScan/consumeInfo and opens ConsumeInfoActivity on success. Both tasks share isRunning, one
 * progress dialog and a handler that shows the dialog only if a request is still pending after 150
 * ms.
 */
package com.zenbetra.member.scan;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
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
import com.zenbetra.member.dao.Venue;
import com.zenbetra.member.dao.VenueDao;
import com.zenbetra.member.msg.ConsumeRecVo;
import com.zenbetra.member.msg.ConsumeUsing;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.msg.VenueItem;
import com.zenbetra.member.msg.VenueItemDet;
import com.zenbetra.member.msg.VenueSel;
import com.zenbetra.member.venue.VenueDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenveto.util.DeviceUtil;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.ImageFileCache;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.Util;
import com.fenveto.view.MyProgross;
import com.fenveto.view.OrderView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消耗选择
 */
public class ConsumeSelActivity  extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener  {

	/**
	 * Message the handler receives 150 ms after a task starts; each task's onPostExecute removes
	 * it, so a fast reply never shows the dialog.
	 */
	private static final int MSG_DLG_SHOW = 101;
	private DisplayMetrics dm;
	private ImageFileCache mFileCache;
	private MyApplication app;
	private MyLogger mLog;
	private TextView mTitle;
	private ImageView mLeftBtn;
	private TextView mRightBtn;
	private ExpandableListView mListView;
	private MyListAdapter mListAdapter;
	private Context mContext;
	private View mHeadView;
	private View mImageLay;
	private TextView mVenueName;
	private LinearLayout mLay;	// 列表外面的框架
	private View mEmptyView;	// 空数据，显示提示
	private TextView mEmptyTv;
	private Dialog mProgressDialog;		// 等待网络返回的对话框
	/**
	 * Groups of items from the last successful VenueTask; it stays null otherwise, so the list is
	 * empty and no count can be chosen.
	 */
	private List<VenueItem> mList;
	public VenueSel mVenueSel;
	private String mVenueId;
	/**
	 * Chosen count per child row, keyed "groupPos-childPos" (for example "1-2" is the third child
	 * of the second group). Each row's OrderView listener writes it; rows being rebound and the
	 * confirm button read it.
	 */
	private Map<String,Integer> mChosenTimes = new HashMap<String,Integer>();
	/**
	 * Set from a task's onPreExecute until its onPostExecute.
	 */
	private boolean isRunning = false;
	/**
	 * 有耐心的用户  150毫秒未操作，弹出进度对话框
	 */
	private boolean isPaused = false;
	/**
	 * Created as an activity field on the main thread, so its messages are handled on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what) {
			case MSG_DLG_SHOW:			// 不在暂停状态下才去显示
				// Shows the dialog only if it exists, is not already up and the window has focus,
				// so a request that ends within the 150 ms, or a screen that has lost focus, shows
				// nothing.
				if(!isPaused && mProgressDialog != null && !mProgressDialog.isShowing() && hasWindowFocus()) {
					runOnUiThread(new Runnable() {
						public void run() {
							mProgressDialog.show();
						}
					});
				}
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_sel);
		mContext = this;
		app = (MyApplication)this.getApplication();
		mLog = MyLogger.getLogger(getLocalClassName());
		mFileCache = new ImageFileCache(mContext,false);
		dm = DeviceUtil.getDisplayMetrics(mContext);
		mLeftBtn = (ImageView)findViewById(R.id.top_btn_left);
		mRightBtn = (TextView)findViewById(R.id.top_btn_right);
		mTitle = (TextView)findViewById(R.id.top_title);
		mTitle.setText(R.string.venue_using_sel);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setText(R.string.ok);
		mLay = (LinearLayout)findViewById(R.id.lay);
		mListView = (ExpandableListView)findViewById(R.id.list);
		mEmptyView = findViewById(R.id.empty_lay);
		
		ImageView select = (ImageView)findViewById(R.id.select);
		// initView must run before the database lookup below and before VenueTask finishes,
		// because both write into the header views it inflates.
		initView();
		mListAdapter  = new MyListAdapter();
		select.setOnClickListener(this);
		// Returning true consumes the tap, so a group never collapses; every group is expanded
		// again instead.
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,long id) {
				int count = mListAdapter.getGroupCount();
				for(int i=0;i<count;i++) {
					mListView.expandGroup(i);
				}
				return true;
			}
		});
		mVenueId = getIntent().getStringExtra("venueId");
		// The task's result reaches the UI thread only after onCreate returns, so the database
		// values below show first and are replaced by the server's name and picture on success.
		VenueTask task = new VenueTask();
		task.execute("");
		
		/*==============================   从数据库获取场馆信息    ==============================*/
		DaoSession daoSession = MyApplication.getDaoSession(mContext);
		VenueDao dao = daoSession.getVenueDao();
		// Looks up the cached venue by the id passed in the intent; with no row, the header keeps
		// its layout defaults until the server answers.
		List<Venue> list = dao.queryBuilder().where(VenueDao.Properties.VenueId.eq(mVenueId)).list();
		if(list != null && list.size() != 0) {
			Venue vo = list.get(0);
			mVenueName.setText(vo.getVenueName());
			// Only URLs starting with "http" are loaded, and the picture becomes the header's
			// background rather than an ImageView's content.
			if(!TextUtils.isEmpty(vo.getVenuePicUrl()) && vo.getVenuePicUrl().startsWith("http")) {
				ImageLoader.getInstance().loadImage(vo.getVenuePicUrl(), options, new ImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,Bitmap bm) {
						Drawable drawable = new BitmapDrawable(bm);
						mImageLay.setBackgroundDrawable(drawable);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
				});
			}
		}
	}
	/**
	 * Inflates the header only; VenueTask's result decides whether it goes into the list or the
	 * outer layout.
	 */
	private void initView() {
		mHeadView = LayoutInflater.from(mContext).inflate(R.layout.consume_headview, null);
		mImageLay = mHeadView.findViewById(R.id.image_lay);
		mVenueName = (TextView)mHeadView.findViewById(R.id.venue_name);
	}
	@Override
	protected void onResume() { 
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
	// 选择或者确认
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.top_btn_left:
			this.finish();
			break;
		case R.id.select:		 // 跳转场馆详情
			// Opens the detail screen with the locally stored venue; nothing happens when the id
			// is empty or the venue is not in the database.
			if(!TextUtils.isEmpty(mVenueId)) {
				DaoSession daoSession = MyApplication.getDaoSession(mContext);
				VenueDao dao = daoSession.getVenueDao();
				List<Venue> list = dao.queryBuilder().where(VenueDao.Properties.VenueId.eq(mVenueId)).list();
				if(list != null && list.size() != 0) {
					Intent intent = new Intent(this ,VenueDetailActivity.class);
					intent.putExtra("vo", list.get(0));
					startActivity(intent);
				}
			}
			break;
		case R.id.top_btn_right:	// 确认
			// Builds one ConsumeUsing per entry with a count above zero. Example: key "0-3" with
			// value 2 splits into group 0 and child 3, reads that VenueItemDet from mList and
			// sends its item id and product type with times "2". Rows set back to 0 keep their
			// entry but are skipped.
			List<ConsumeUsing> list = new ArrayList<ConsumeUsing>();
			Set<Map.Entry<String, Integer>> entries = mChosenTimes.entrySet();
			Iterator<Map.Entry<String, Integer>> iter = entries.iterator();
			
			while(iter.hasNext()) {
				Map.Entry<String, Integer> entry = iter.next();
				String key = entry.getKey();
				Integer value = entry.getValue();
				if(value != null && value > 0) {
					ConsumeUsing vo = new ConsumeUsing();
					String[] keys = key.split("-");
					int groupPos = Integer.parseInt(keys[0]);
					int childPos = Integer.parseInt(keys[1]);
					VenueItemDet item = mList.get(groupPos).getVidList().get(childPos);
					vo.setItemId(item.getItemId());
					vo.setProductType(item.getProductType());
					vo.setTimes(value + "");
					list.add(vo);
				}
			}
			// While a submit runs, another tap sends nothing, so the consumption is sent once.
			if(list.size() > 0 && !isRunning) {
				SubmitTask task = new SubmitTask();
				task.execute(list);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	/**
	 * Shared by the header loads and every child picture: images are cached in memory and on disk,
	 * and EXIF orientation is applied.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
	.displayer(new SimpleBitmapDisplayer()).build();

	
	/*==================================           内部类      ========================================*/
	
	public class MyListAdapter extends BaseExpandableListAdapter {
		
		/**
		 * Expands groups after every data change so child rows show without a tap; the loop bound
		 * is the list view's item count minus one.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			int count = mListView.getCount() - 1;
			for(int i=0;i<count;i++) {
				mListView.expandGroup(i);
			}
		}
		@Override
		public int getGroupCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if(mList != null) {
				VenueItem vo = mList.get(groupPosition);
				if(vo != null && vo.getVidList() != null) {
					return vo.getVidList().size();
				}
			}
			return 0;
		}

		/**
		 * Group and child objects and ids are just their positions; the row views read mList
		 * directly.
		 */
		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Reuses convertView and its tagged holder when one is given; the text is rebound on every
		 * call.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup viewParent) {
			ViewGroupHolder holder ;
			if(convertView == null){
				holder = new ViewGroupHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.consume_group_listitem, null);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.cur_using = (TextView)convertView.findViewById(R.id.cur_using);
				convertView.setTag(holder);
			}else {
				holder = (ViewGroupHolder)convertView.getTag();
			}
			VenueItem vo = mList.get(groupPosition);
			holder.name.setText(vo.getItemName());
			holder.cur_using.setText(R.string.cur_using);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,View convertView, ViewGroup viewParent) {
			ViewHolder holder ;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.consume_sel_child_listitem, null);
				holder.portrait = (ImageView)convertView.findViewById(R.id.portrait);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.remainer = (TextView)convertView.findViewById(R.id.remainer);
				holder.orderView = (OrderView)convertView.findViewById(R.id.orderView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			VenueItemDet vo = mList.get(groupPosition).getVidList().get(childPosition);
			holder.name.setText(vo.getItemDetName());
			holder.remainer.setText("剩余"+vo.getCount() + "次");
			// The listener still bound to the row this view showed before is detached before
			// initValue, so no value set while rebinding can be stored under that row's key.
			holder.orderView.setListener(null);
			// The upper bound is the remaining count, or 999 when it does not parse as an integer.
			// Example: "5" allows 0 to 5, while a non-numeric count allows 0 to 999.
			int max = 999;
			try {
				max = Integer.parseInt(vo.getCount());
			}catch(NumberFormatException e) {}
			int num = 0;
			// The count already chosen is read back from mChosenTimes, so a row scrolled off and back
			// keeps its value. Rows never touched have no entry and start at 0.
			Integer value =  mChosenTimes.get(groupPosition + "-" +childPosition);
			if(value != null) {
				num = value;
			}
			mLog.w("ZZ " + groupPosition + "-" +childPosition + "----" + num);
			holder.orderView.initValue(0, max, num);
			// The listener captures this call's positions, so each change is stored under the key
			// of the row now shown.
			holder.orderView.setListener(new OrderView.MyListener() {
				@Override
				public void onValueChanged(int value) {
					mLog.w("ZZ onValueChanged" + groupPosition + "-" +childPosition + "----" + value);
					mChosenTimes.put(groupPosition + "-" +childPosition ,value) ;
				}
			});
			if(!TextUtils.isEmpty(vo.getItemDetPicUrl()) && vo.getItemDetPicUrl().startsWith("http")) {
				// With a valid URL the loader binds the picture to this ImageView, taking over any
				// load still pending for it from a previous row.
				ImageLoader.getInstance().displayImage(vo.getItemDetPicUrl(), holder.portrait, options);
			}else {
				// A recycled row drops the previous item's picture (and its load) for the placeholder.
				ImageLoader.getInstance().cancelDisplayTask(holder.portrait);
				holder.portrait.setImageResource(R.drawable.course_img_def);
			}
			return convertView;
		}
	}

	// 刷新视图辅助类
	public class ViewHolder {
		private TextView name;
		private TextView remainer;	// 还剩下多少次
		private OrderView orderView;	// 次数调整
		private ImageView portrait;
	}
	public class ViewGroupHolder {
		private TextView name;
		private TextView cur_using;
	}

	/**
	 * Loads the items usable at the venue. Returns null for no network, no stored user, an empty
	 * response or a response that fails to parse, and onPostExecute shows submit_error for all of
	 * these alike.
	 */
	private class VenueTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... objects) {
			ResultMessage result = null;
			if(!NetUtil.isNetworkAvaiable(mContext)){ // 先判断有无网络
				return null;
			}
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
			UserDao dao = daoSession.getUserDao();
			List<User> users = dao.loadAll();
			if(users == null || users.size() == 0) {
				return null;
			}
			// The first stored user is taken as the member making the request.
			User user = users.get(0);
			JsonObject obj = new JsonObject();
			obj.addProperty("userId", user.getUserId());
			obj.addProperty("venueId",mVenueId);
			String response = HttpUtil.getInstance().sendPost(mContext,"venueScan/usableInfo", obj,false);
			if(!TextUtils.isEmpty(response)) {
				//  判断解析项目是否正确
				try{
					result = (ResultMessage<VenueSel>)JsonBeanTrans.json2bean(response, new TypeToken<ResultMessage<VenueSel>>(){}.getType());
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(Object result) {
			isRunning = false;	// 运行结束
			// Removing the pending show message first means a request that ended within 150 ms
			// never shows the dialog.
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// The empty view takes over whenever the adapter reports no groups, which covers every
			// path below except a non-empty item list.
			mListView.setEmptyView(mEmptyView);
			try{
				ResultMessage<VenueSel> res = (ResultMessage<VenueSel>)result;
				if (res == null) {
					// Without data the header goes into the outer layout rather than the list, so
					// it stays visible above the empty view.
					mLay.addView(mHeadView);
					mListView.setAdapter(mListAdapter);
					Util.showTips(mContext,R.string.submit_error);
					mListAdapter.notifyDataSetChanged();
					return;
				}
				if("100200".equals(res.getCode()) && res.getData() != null) {	// 成功
					mVenueSel = res.getData();
					// The server's venue name replaces the one read from the database in onCreate.
					mVenueName.setText(mVenueSel.getVenueName());
					mList  = mVenueSel.getViList();
					if(mList  != null && mList.size() > 0) {
						// With items, the header scrolls with the list. addHeaderView comes before
						// setAdapter because older Android versions reject a header added after
						// the adapter is set.
						mListView.addHeaderView(mHeadView);
					}else {
						mLay.addView(mHeadView);
					}
					mListView.setAdapter(mListAdapter);
					mListAdapter.notifyDataSetChanged();
					// 当前场馆图片设置
					if(!TextUtils.isEmpty(mVenueSel.getVenuePicUrl()) && mVenueSel.getVenuePicUrl().startsWith("http")) {
						ImageLoader.getInstance().loadImage(mVenueSel.getVenuePicUrl(), options, new ImageLoadingListener() {
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view,Bitmap bm) {
								Drawable drawable = new BitmapDrawable(bm);
								mImageLay.setBackgroundDrawable(drawable);
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
							}
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
						});
					}
				}else {			// 失败
					mLay.addView(mHeadView);
					mListView.setAdapter(mListAdapter);
					Util.showTips(mContext,res.getMessage());
					mListAdapter.notifyDataSetChanged();
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPreExecute() {
			isRunning = true;
			// The dialog is created once and reused by both tasks; it cannot be cancelled, so the
			// user waits for the reply.
			if(mProgressDialog == null) {
				mProgressDialog = MyProgross.createLoadingDialog(mContext, mContext.getResources().getText(R.string.is_loading).toString());
				mProgressDialog.setCancelable(false);
			}
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			// The dialog is only queued here; the handler shows it if the request is still running
			// 150 ms later.
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
		}
	}
	
	/**
	 * Sends the chosen counts from onClick as objects[0] and opens the result screen on success; a
	 * null result means no network, no stored user, an empty response or a parse failure.
	 */
	private class SubmitTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... objects) {
			ResultMessage result = null;
			if(!NetUtil.isNetworkAvaiable(mContext)){ // 先判断有无网络
				return null;
			}
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
			UserDao dao = daoSession.getUserDao();
			List<User> users = dao.loadAll();
			if(users == null || users.size() == 0) {
				return null;
			}
			User user = users.get(0);
			List<ConsumeUsing> consumeInfoList = (List<ConsumeUsing>)objects[0];
			JsonObject obj = new JsonObject();
			obj.addProperty("userId", user.getUserId());
			obj.addProperty("venueId", mVenueId);
			// The list is serialized with JsonBeanTrans.bean2json and attached as the
			// consumeInfoList property next to the two ids.
			obj.addProperty("consumeInfoList", JsonBeanTrans.bean2json(consumeInfoList,new TypeToken<List<ConsumeUsing>>(){}.getType()));
			String response = HttpUtil.getInstance().sendPost(mContext,"venueScan/consumeInfo", obj,false);
			mLog.w("zz CONSUME_USE_INFO=" + response);
			if(!TextUtils.isEmpty(response)) {
				try{
					result = (ResultMessage<ConsumeRecVo>)JsonBeanTrans.json2bean(response, new TypeToken<ResultMessage<ConsumeRecVo>>(){}.getType());
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			isRunning = false;	// 运行结束
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			try{
				ResultMessage<ConsumeRecVo> res = (ResultMessage<ConsumeRecVo>)result;
				if (res == null) {
					Util.showTips(mContext,R.string.submit_error);
					return;
				}
				if("100200".equals(res.getCode()) && res.getData() != null) {	// 成功
					ConsumeRecVo consumeRecVo = res.getData();
					// mVenueSel is set here: a chosen count needs rows, and rows exist only after
					// a successful VenueTask stored mVenueSel together with mList.
					consumeRecVo.setVenueName(mVenueSel.getVenueName());
					consumeRecVo.setVenuePicUrl(mVenueSel.getVenuePicUrl());
					// This activity is not finished, so backing out of the result screen returns
					// here with mChosenTimes unchanged.
					Intent intent = new Intent(mContext, ConsumeInfoActivity.class);
					intent.putExtra("vo", consumeRecVo);
					mContext.startActivity(intent);
				}else {			// 失败
					Util.showTips(mContext,res.getMessage());
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPreExecute() {
			// Setting isRunning here keeps onClick from starting a second submit until
			// onPostExecute clears it.
			isRunning = true;
			if(mProgressDialog == null) {
				mProgressDialog = MyProgross.createLoadingDialog(mContext, mContext.getResources().getText(R.string.is_loading).toString());
				mProgressDialog.setCancelable(false);
			}
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
			
		}
	}
	
	
}
