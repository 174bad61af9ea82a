/*
 * Shows one venue's reviews in a list and lets the user add one. onCreate reads the venue id from
 * the "id" extra and starts MyTask, which posts that id off the UI thread and parses the reply
 * into ResultMessage<VenueEvaluateResponse>. onPostExecute then swaps the review list into mList,
 * and MyListAdapter draws each row from it. The top-right button opens AddCommentActivity for a
 * result, and a review returned from it is put at the top of mList. A progress dialog is queued
 * through mHandler 150 ms after the task starts and cancelled when it ends, so a fast load shows
 * no dialog.
 */
package com.zenbetra.member.venue;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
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
import com.zenbetra.member.R;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.msg.VenueEvaluate;
import com.zenbetra.member.msg.VenueEvaluateResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.Util;
import com.fenveto.view.CircleImageView;
import com.fenveto.view.MyProgross;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class CommentActivity extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,  XListView.IXListViewListener{
	
	/**
	 * Request code for AddCommentActivity; onActivityResult reads a review only when this code
	 * comes back together with RESULT_OK.
	 */
	private static final int REQ_COMMENT=100;
	private ImageView mLeftBtn;
	private TextView mRightBtn;
	private TextView mTitle;
	private Context mContext;
	private XListView mListView;
	private MyListAdapter mListAdapter;
	private MyLogger mLog;
	private int mWidth;// 分割线的宽度
	private String mVenueId;
	/**
	 * Rows shown by the adapter. It stays null until the task returns data or a review is added,
	 * and it is replaced whole by the server list on success.
	 */
	private List<VenueEvaluate> mList;
	private Dialog mProgressDialog;
	private boolean isRunning = false;
	private boolean isPaused = false;
	private TextView mEmptyTv;

	private static final int MSG_DLG_SHOW = 101;

	
	/**
	 * Shows the loading dialog for MSG_DLG_SHOW only if the activity is not flagged as paused, the
	 * dialog exists and is not already up, and the window has focus. Because the message is sent
	 * with a delay, a load that ends first removes it and the dialog never appears.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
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
	
	/**
	 * Avatar options: cache in memory and on disk, and honour EXIF orientation when decoding.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
	.displayer(new SimpleBitmapDisplayer()).build();	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		
		mContext =this;
		mLog = MyLogger.getLogger(getLocalClassName());
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mRightBtn= (TextView) findViewById(R.id.top_btn_right);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.comment);
		
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setBackgroundResource(R.drawable.edit);
		
		mListView = (XListView) findViewById(R.id.list);
		mEmptyTv= (TextView) findViewById(R.id.empty);
		
		mListAdapter = new MyListAdapter();
		mListView.setAdapter(mListAdapter);

		// Both pull gestures are turned off, so the list only changes through MyTask and
		// onActivityResult.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		mListView.setEmptyView(mEmptyTv);
		// The empty view stays blank while loading, so the "no reviews" text does not flash before
		// the first reply; onPostExecute sets the real text.
		mEmptyTv.setText("");

		mWidth = getResources().getDrawable(R.drawable.comment_fg)
				.getMinimumWidth();
		// This venue id goes into the request body and is passed on to AddCommentActivity.
		mVenueId=getIntent().getStringExtra("id");
		
		MyTask task=new MyTask();
		// The argument is ignored; doInBackground builds its own request from mVenueId.
		task.execute("");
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
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(Activity.RESULT_OK==resultCode && REQ_COMMENT==requestCode){
			// The new review comes back as the serializable "vo" extra. A null value leaves the
			// list as it is, and index 0 puts the newest review first.
			VenueEvaluate vo=(VenueEvaluate) intent.getSerializableExtra("vo");
			if(vo !=null){
				if(mList !=null){
					mList.add(0, vo);
				}else{
					// The list is created here when no load has produced one yet, for example
					// after a failed or offline load.
					mList=new ArrayList<VenueEvaluate>();
					mList.add(0, vo);
				}
				mListAdapter.notifyDataSetChanged();
			}
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.top_btn_right:
			Intent intent=new Intent(this, AddCommentActivity.class);
			intent.putExtra("id", mVenueId);
			startActivityForResult(intent, REQ_COMMENT);			
			break;
		}
	}

	/**
	 * Only redraws the list from mList; it does not fetch anything.
	 */
	private void init() {
		mListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Ends both header and footer animations and sets the header's last-refresh label.
	 */
	private void refreshHeadView() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");

	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	/**
	 * Fetches nothing: after 1 second it just stops the header animation.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshHeadView();
			}
		}, 1000);
	}

	/**
	 * Loads no further page: after 1 second it redraws the current list and stops the animations.
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				init();  //加载更多
				onLoad();
			}
		}, 1000);

	}


	public class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null or empty list gives 0 rows, so getView is never asked to index a missing
			// list.
			return (mList == null || mList.size() == 0) ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the review; rows read mList directly.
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
			// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.comment_listitem, null);
				holder.portrait = (CircleImageView) convertView.findViewById(R.id.portrait);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.star = (RatingBar) convertView.findViewById(R.id.star);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			VenueEvaluate vo = mList.get(position);
			holder.name.setText(vo.getNickName());	
			
			// The server score is a numeric string that is halved for the RatingBar, e.g. "8"
			// gives 4 stars; an empty value gives 0, and a non-numeric one makes Float.parseFloat
			// throw.
			float eva = 0;
			if(!TextUtils.isEmpty(vo.getEvaluate())){
				eva=Float.parseFloat(vo.getEvaluate());
			}
			holder.star.setRating(eva/2);
			holder.date.setText(vo.getEvaluateTime());
			holder.desc.setText(vo.getEvaluateInfo());
			
			// Avatars load only for URLs that begin with "http"; any other value leaves the
			// portrait view as it is.
			if(!TextUtils.isEmpty(vo.getHeadImgUrl()) && vo.getHeadImgUrl().startsWith("http")){
				ImageLoader.getInstance().displayImage(vo.getHeadImgUrl(), holder.portrait, options);	
			}

			return convertView;
		}

	}


	/**
	 * Caches one row's views so getView can rebind a recycled row without looking them up again.
	 */
	public class ViewHolder {
		private CircleImageView portrait;
		private TextView name;
		private RatingBar star;
		private TextView date;
		private TextView desc;

	}
	
	/**
	 * A raw AsyncTask: doInBackground returns a ResultMessage, or null on no network, an empty
	 * reply or a parse error, and onPostExecute handles all three the same way.
	 */
	private class MyTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			ResultMessage result = null;
			// Offline returns null without a request, which makes onPostExecute show submit_error.
			if (!NetUtil.isNetworkAvaiable(mContext)) {
				return result;
			}			

			// The request body is {"venueId": <id>}, posted to a path relative to HttpUtil's base.
			JsonObject json = new JsonObject();
			json.addProperty("venueId", mVenueId);

			String url = "venueDetails/evaluateInfo";
			String response = HttpUtil.getInstance().sendPost(mContext, url, json,false);
			// 解析json
			if (!TextUtils.isEmpty(response)) {
				// A parse failure is printed and leaves result null.
				try {
					Type type = new TypeToken<ResultMessage<VenueEvaluateResponse>>() {}.getType();
					result = (ResultMessage) JsonBeanTrans.json2bean(response, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			isRunning = false;
			// Removing the pending show message stops the dialog from appearing after the load has
			// ended; a dialog already on screen is dismissed.
			if (mHandler.hasMessages(MSG_DLG_SHOW))
				mHandler.removeMessages(MSG_DLG_SHOW);
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();			
			
			// Set only now, so it shows only if the finished load left no rows.
			mEmptyTv.setText("还没有场馆点评赶紧去\n评一下哦");
			
			try {
				// Any cast or runtime error while handling the reply is printed and swallowed, and
				// the list keeps its old rows.
				ResultMessage<VenueEvaluateResponse> res=(ResultMessage<VenueEvaluateResponse>) result;
				if(res==null){
					Util.showTips(mContext, R.string.submit_error);		
					mListAdapter.notifyDataSetChanged();
					
				}else if ("100200".equals(res.getCode()) && res.getData() !=null) {			
					mList=res.getData().getVeList();
					mListAdapter.notifyDataSetChanged();
					
				} else{
					Util.showTips(mContext, res.getMessage());		
					mListAdapter.notifyDataSetChanged();
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			isRunning = true;
			// Created once and reused; it cannot be cancelled, so it goes away only through
			// onPostExecute.
			if (mProgressDialog == null) {
				mProgressDialog = MyProgross
						.createLoadingDialog(mContext, mContext.getResources()
								.getText(R.string.is_loading).toString());
				mProgressDialog.setCancelable(false);
			}

			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			// The 150 ms delay lets a quick response cancel the dialog before it shows.
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);

		}

	}
}
