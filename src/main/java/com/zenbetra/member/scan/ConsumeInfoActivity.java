/*
 * Shows the details of one venue consumption record passed in as the "vo" extra. A header holds
 * the venue name, order number and time, and an expandable list shows consumed items as groups,
 * with item details, a picture and a count as children. onCreate starts ConsumeInfoTask only when
 * the extra is present. The task posts the first stored user's id and the order number to the
 * consume-record-detail endpoint off the main thread. Its onPostExecute stores the returned list
 * in mList, refreshes the adapter and loads the venue picture into the header. The loading dialog
 * is shown through a message delayed by 150 ms, and all groups are kept expanded.
 */
package com.zenbetra.member.scan;

import android.app.Dialog;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.msg.ConsumeInfo;
import com.zenbetra.member.msg.ConsumeItemDet;
import com.zenbetra.member.msg.ConsumeRecVo;
import com.zenbetra.member.msg.ConsumeRecordDet;
import com.zenbetra.member.msg.ResultMessage;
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
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 场馆消费详情页
 * 
 */
public class ConsumeInfoActivity extends FragmentActivity implements
		OnClickListener, android.widget.AdapterView.OnItemClickListener {
	private MyApplication app;
	private Context mContext;
	private MyLogger mLog;
	private ImageView mLeftBtn;
	private TextView mTitle;

	private Dialog mProgressDialog;
	private boolean isRunning = false;
	private boolean isPaused = false;

	private ExpandableListView mListView;
	private MyListAdapter mListAdapter;
	/**
	 * Group data for the adapter. It stays null until a successful response, and while it is null
	 * the adapter reports zero groups.
	 */
	private List<ConsumeRecordDet> mList;
	private ConsumeRecVo mConsumeRecVo;
	private int mVpId;
	private ImageFileCache mFileCache;
	private View mImageLay;
	private TextView mVenueName;
	private TextView mEmptyTv;

	/**
	 * Shared by the child rows and the header picture. With memory and disk caching, a row
	 * scrolled back into view reuses the loaded bitmap instead of downloading it again.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer()).build();

	/**
	 * The what value of the delayed message that shows the loading dialog.
	 */
	private static final int MSG_DLG_SHOW = 101;
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consume_info);

		mContext = this;
		app = (MyApplication) getApplication();
		mLog = MyLogger.getLogger(getLocalClassName());
		mFileCache = new ImageFileCache(mContext, false);

		dm = DeviceUtil.getDisplayMetrics(mContext);

		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.venue_using_info);

		mLeftBtn.setOnClickListener(this);

		mListView = (ExpandableListView) findViewById(R.id.list);
		mEmptyTv = (TextView) findViewById(R.id.empty);
		mConsumeRecVo = (ConsumeRecVo) getIntent().getSerializableExtra("vo");
		// The header is added before setAdapter, which older ListView versions require. It shows
		// the record fields already carried by the extra before the network result arrives.
		mListView.addHeaderView(initView());
		mListAdapter = new MyListAdapter();
		mListView.setAdapter(mListAdapter);
		// The empty view starts blank, so nothing appears while the request is running.
		// onPostExecute sets the not-found text once the request ends.
		mListView.setEmptyView(mEmptyTv);
		mEmptyTv.setText("");
		mListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					// Returning true consumes the click so a group can never collapse, and every
					// group is expanded again.
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						int groupCount = mListAdapter.getGroupCount();
						for (int i = 0; i < groupCount; i++) {
							mListView.expandGroup(i);
						}
						return true;
					}
				});
		// Without the extra no request is made, and the list stays empty under a blank empty view.
		if (mConsumeRecVo != null) {
			ConsumeInfoTask task = new ConsumeInfoTask();
			task.execute("");
		}
	}

	/**
	 * Inflates the list header and fills in the venue name, order number and time from
	 * mConsumeRecVo. mImageLay is kept so that onPostExecute can later set the venue picture as
	 * its background.
	 */
	private View initView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.consume_headview1, null);
		mImageLay = view.findViewById(R.id.image_lay);
		mVenueName = (TextView)view.findViewById(R.id.venue_name);
		TextView consume_orderno = (TextView)view.findViewById(R.id.consume_orderno);
		TextView consume_date = (TextView)view.findViewById(R.id.consume_date);
		if (mConsumeRecVo != null) {
			mVenueName.setText(mConsumeRecVo.getVenueName());
			consume_orderno.setText(mConsumeRecVo.getConsumeOrder());
			consume_date.setText(mConsumeRecVo.getConsumeTime());
		}
		
		return view;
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Each ConsumeRecordDet in mList is a group, and each entry of its getCidList() is a child.
	 * getGroup and getChild return positions rather than data objects, and ids equal positions.
	 * The view methods read mList directly.
	 */
	public class MyListAdapter extends BaseExpandableListAdapter {
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// getCount also counts the header view added in onCreate, which is why one is
			// subtracted before the groups are expanded.
			int groupCount = mListView.getCount() - 1;
			for (int i = 0; i < groupCount; i++) {
				mListView.expandGroup(i);
			}
		}

		@Override
		public int getGroupCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A null record or a null child list yields zero children instead of an exception.
			if (mList != null) {
				ConsumeRecordDet record = mList.get(groupPosition);
				if (record != null && record.getCidList() != null) {
					return record.getCidList().size();
				}
			}
			return 0;
		}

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

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Rows are recycled through the tag holder, so findViewById runs only when a new row
			// is inflated. Every group row shows the same cur_using label next to its item name.
			ViewGroupHolder holder = null;
			if (convertView == null) {
				holder = new ViewGroupHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.consume_group_listitem, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.cur_using = (TextView) convertView
						.findViewById(R.id.cur_using);
				convertView.setTag(holder);
			} else {
				holder = (ViewGroupHolder) convertView.getTag();
			}

			ConsumeRecordDet vo = mList.get(groupPosition);
			holder.name.setText(vo.getItemName());
			holder.cur_using.setText(R.string.cur_using);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.consume_child_listitem, null);
				holder.portrait = (ImageView) convertView
						.findViewById(R.id.portrait);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.times = (TextView) convertView.findViewById(R.id.times);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The positions are the ones reported by getGroupCount and getChildrenCount for the
			// current mList.
			ConsumeItemDet vo = mList
					.get(groupPosition).getCidList().get(childPosition);
			holder.name.setText(vo.getItemDetName());
			// For example, a count of 3 shows "x3".
			holder.times.setText("x" + vo.getConsumeCount());

			// The image loader is only given URLs that start with "http".
			if (!TextUtils.isEmpty(vo.getItemDetPicUrl())
					&& vo.getItemDetPicUrl().startsWith("http")) {
				ImageLoader.getInstance().displayImage(vo.getItemDetPicUrl(),
						holder.portrait, options);
			} else {
				// A recycled row drops the previous item's picture (and its load) for the placeholder.
				ImageLoader.getInstance().cancelDisplayTask(holder.portrait);
				holder.portrait.setImageResource(R.drawable.course_img_def);
			}

			return convertView;
		}
	}

	public class ViewGroupHolder {
		private TextView name;
		private TextView cur_using;
	}

	public class ViewHolder {
		private ImageView portrait;
		private TextView name;
		private TextView times;
	}

	/**
	 * onPreExecute schedules the dialog, doInBackground returns a parsed ResultMessage or null,
	 * and onPostExecute renders the outcome. Because the AsyncTask type is raw, the result arrives
	 * as an Object and is cast back in onPostExecute.
	 */
	private class ConsumeInfoTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			isRunning = true;
			if (mProgressDialog == null) {
				mProgressDialog = MyProgross
						.createLoadingDialog(
								mContext,
								mContext.getResources()
										.getText(R.string.is_loading)
										.toString());
				mProgressDialog.setCancelable(false);
			}
			// Removing any pending show message first leaves at most one queued at a time.
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			// The dialog appears only if the request takes longer than 150 ms.
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Returns null when there is no network. onPostExecute treats every null the same way
			// and shows the submit-error tip.
			if (!NetUtil.isNetworkAvaiable(mContext)) {
				return null;
			}

			// 读取DB内的用户数据
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
			UserDao dao = daoSession.getUserDao();
			// Only the first stored user is used. An empty user table ends the task with null.
			List<User> list = dao.loadAll();
			if (list == null || list.size() == 0) {
				return null;
			}
			User user = list.get(0); // 第一个用户数据

			JsonObject obj = new JsonObject();
			obj.addProperty("userId", user.getUserId());
			obj.addProperty("consumeOrder", mConsumeRecVo.getConsumeOrder());
			
			String response = HttpUtil.getInstance().sendPost(mContext,
					"venueScan/consumeRecordDet", obj, false);

			// An empty response or a failed parse also ends the task with null.
			if (!TextUtils.isEmpty(response)) {
				try {
					Type type = new TypeToken<ResultMessage<ConsumeInfo>>() {
					}.getType();

					return JsonBeanTrans.json2bean(response, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			isRunning = false;
			// Cancelling the delayed message here means a response within 150 ms never shows the
			// dialog. If the dialog is already showing, it is dismissed.
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mEmptyTv.setText("未找到对应的场馆信息");

			try {
				// The cast sits inside the try, so a result of another type is caught and only
				// printed.
				ResultMessage<ConsumeInfo> res = (ResultMessage<ConsumeInfo>) result;
				if (res == null) {
					Util.showTips(mContext, R.string.submit_error);
					mListAdapter.notifyDataSetChanged();
				} else if ("100200".equals(res.getCode())
						&& res.getData() != null) {
					ConsumeInfo consumeInfo = res.getData();
					mList = consumeInfo.getCrdList();
					mListAdapter.notifyDataSetChanged();
					if (!TextUtils.isEmpty(consumeInfo.getVenuePicUrl())
							&& consumeInfo.getVenuePicUrl().startsWith("http")) {
						// The picture is loaded as a bitmap, not into an ImageView, because it
						// becomes the background of the header layout once loading completes.
						ImageLoader.getInstance().loadImage(consumeInfo.getVenuePicUrl(), options,
								new ImageLoadingListener() {
									
									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										
									}
									
									@Override
									public void onLoadingFailed(String imageUri, View view,
											FailReason failReason) {
										
									}
									
									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										Drawable drawable = new BitmapDrawable(loadedImage);
										mImageLay.setBackgroundDrawable(drawable);
									}
									
									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										
									}
								});
					}
				} else {
					Util.showTips(mContext, res.getMessage());
					mListAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On the delayed message, the dialog is shown only if it exists, is not already showing,
	 * isPaused is false and the activity window has focus.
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
}
