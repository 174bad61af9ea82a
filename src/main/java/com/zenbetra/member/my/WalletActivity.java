/*
 * Shows the signed-in member's account entries as a list of always-expanded sections, each a
 * heading with a total above its detail rows. onCreate builds the views and then starts
 * AccountDetailTask. Before the request runs, the task shows the last cached response for the
 * first stored user and schedules a loading dialog. The background step posts the user id to
 * "personal/accountDetails" and caches any successful reply. The task's final step hides the
 * dialog and replaces mList. The adapter reads mList directly on every call, so assigning mList
 * and then calling notifyDataSetChanged is the only way the rows change.
 */
package com.zenbetra.member.my;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.msg.AccountBanner;
import com.zenbetra.member.msg.AccountDetail;
import com.zenbetra.member.msg.ResultMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.fenveto.util.CacheUtil;
import com.fenveto.util.DeviceUtil;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.ImageFileCache;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.view.MyProgross;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 钱包
 */
public class WalletActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private MyApplication app;
	/**
	 * Message code that mHandler turns into showing the loading dialog; it is sent with a delay so
	 * that quick loads never flash the dialog.
	 */
	private static final int MSG_DLG_SHOW = 101;
	private boolean isRunning = false;
	private boolean isPaused = false;
	private ImageFileCache mFileCache;
	private MyLogger mLog;
	private TextView mEmptyTv;
	private Context mContext;
	/**
	 * Created lazily by onPreExecute, shown by mHandler after the delay, and dismissed by
	 * onPostExecute.
	 */
	private Dialog mProgressDialog;
	private int mVpId;
	private ImageView mLeftBtn;
	private TextView mTitle;
	private ExpandableListView mListView;
	private MyListAdapter mListAdapter;
	/**
	 * The sections shown; null until cached or fresh data arrives, which the adapter reports as
	 * zero groups. Each load replaces it whole rather than merging.
	 */
	private List<AccountBanner> mList;

	private DisplayMetrics dm;
	/**
	 * The handler is created with the activity on the main thread, so its messages are handled
	 * there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_DLG_SHOW:
				if (isPaused) {
					return;
				}
				// If the window lacks focus when the delayed message arrives, the dialog is
				// skipped for this load and not retried.
				if (mProgressDialog != null && !mProgressDialog.isShowing() && hasWindowFocus()) {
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

	private final int[] ICONS = { R.drawable.wallet_detail, R.drawable.wallet_sell, R.drawable.wallet_buy,
			R.drawable.wallet_fitness, R.drawable.wallet_course, R.drawable.wallet_bund1, R.drawable.wallet_bund2,
			R.drawable.wallet_anti1, R.drawable.wallet_anti2, R.drawable.wallet_fund1, R.drawable.wallet_fund2 };

	/**
	 * Options for the entry icons: cached in memory and on disk, with EXIF orientation applied.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		mContext = this;
		app = (MyApplication) getApplication();
		mLog = MyLogger.getLogger(getLocalClassName());
		mFileCache = new ImageFileCache(mContext, false);
		dm = DeviceUtil.getDisplayMetrics(mContext);
		// initUI must run first, because the task's onPreExecute can call notifyDataSetChanged on
		// the adapter and list view created there.
		initUI();
		loadData();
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

	private void initUI() {
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.account_detail);
		mLeftBtn.setOnClickListener(this);

		mListView = (ExpandableListView) findViewById(R.id.list);
		mEmptyTv = (TextView) findViewById(R.id.empty);
		mListAdapter = new MyListAdapter();
		mListView.setAdapter(mListAdapter);
		// The empty view appears whenever the adapter has zero groups; its text stays blank until
		// the first load ends, so no "no data" message shows while loading.
		mListView.setEmptyView(mEmptyTv);
		mEmptyTv.setText("");
		// Returning true consumes the click, so a group never collapses; every group is
		// re-expanded as well.
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {// 响应onGroup事件实现点击group不收缩ListView

					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
						int groupCount = mListAdapter.getGroupCount();
						for (int i = 0; i < groupCount; i++) {
							mListView.expandGroup(i);
						}
						return true;
					}
				});
	}

	private void loadData() {
		// An AsyncTask instance runs only once, so each load needs a new task. The "" argument is
		// not read by doInBackground.
		AccountDetailTask task = new AccountDetailTask();
		task.execute("");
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
	 * Caches a child row's views in the row's tag, so a recycled row skips the findViewById calls.
	 */
	public class ViewHolder {
		private ImageView portrait;
		private TextView name;
		private TextView money;
		private TextView date;
		private TextView status;
		private ImageView bline;
	}

	/**
	 * The same caching for a section heading row.
	 */
	public class ViewGroupHolder {
		private TextView gdate;
		private TextView total;
	}

	public class MyListAdapter extends BaseExpandableListAdapter {

		/**
		 * Expanding every group after each data change keeps all entries visible without a tap; it
		 * needs mListView, which initUI sets before any refresh.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			int groupCount = getGroupCount();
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
			int child = 0;
			if (mList != null) {
				// A null group or detail list counts as zero children rather than failing.
				AccountBanner group = mList.get(groupPosition);
				if (group != null && group.getDetailList() != null) {
					child = group.getDetailList().size();
				}

			}
			return child;
		}

		/**
		 * Returns the position, not the data; the row builders below read mList themselves.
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

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ViewGroupHolder holder = null;
			if (convertView == null) {
				holder = new ViewGroupHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.wallet_group_listitem, null);
				holder.gdate = (TextView) convertView.findViewById(R.id.gdate);
				holder.total = (TextView) convertView.findViewById(R.id.total);
				convertView.setTag(holder);
			} else {
				holder = (ViewGroupHolder) convertView.getTag();
			}
			// The heading shows the section title and its total amount as given by the server.
			AccountBanner vo = mList.get(groupPosition);
			holder.gdate.setText(vo.getBannerTitle());
			holder.total.setText(vo.getTotalAmount());
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.wallet_listitem, null);
				holder.portrait = (ImageView) convertView.findViewById(R.id.photo);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.money = (TextView) convertView.findViewById(R.id.money);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.bline = (ImageView) convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each child row shows one entry's type, amount, time and description.
			AccountDetail vo = mList.get(groupPosition).getDetailList().get(childPosition);
			holder.name.setText(vo.getEntryType());
			holder.money.setText(vo.getMoney());
			holder.date.setText(vo.getTime());
			holder.status.setText(vo.getDes());

			// Reset first, because a recycled row may last have been a section's final row, which
			// had its divider hidden.
			holder.bline.setVisibility(View.VISIBLE);

			// Only values starting with "http" are loaded as remote images.
			if (!TextUtils.isEmpty(vo.getEntryTypePic()) && vo.getEntryTypePic().startsWith("http")) {
				ImageLoader.getInstance().displayImage(vo.getEntryTypePic(), holder.portrait, options);
			} else {
				// A recycled row drops the previous entry's icon (and its load) for the placeholder.
				ImageLoader.getInstance().cancelDisplayTask(holder.portrait);
				holder.portrait.setImageResource(R.drawable.comment_def);
			}
			// The last entry of a section hides its divider. For example, in a section of 3
			// entries, childPosition 2 equals 3 - 1 and so has no line.
			if (childPosition == mList.get(groupPosition).getDetailList().size() - 1) {
				holder.bline.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Loads the account details and updates the list. onPreExecute and onPostExecute run on the
	 * main thread and doInBackground off it.
	 */
	private class AccountDetailTask extends AsyncTask {

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object... params) {
			ResultMessage res = null;
			// Without a network the result is null, so onPostExecute keeps whatever the cache
			// already showed.
			if (!NetUtil.isNetworkAvaiable(mContext))
				return res;

			DaoSession daoSession = MyApplication.getDaoSession(mContext);
			UserDao userDao = daoSession.getUserDao();
			// The first stored User row is taken as the current member; with no stored users
			// nothing is requested.
			List<User> list = userDao.loadAll();
			if (list == null || list.size() == 0) {
				return res;
			}
			User user = list.get(0);
			JsonObject obj = new JsonObject();
			obj.addProperty("userId", user.getUserId()); // 会员账号
			String result = HttpUtil.getInstance().sendPost(mContext, "personal/accountDetails", obj, false);
			if (!TextUtils.isEmpty(result)) {
				try {
					TypeToken<ResultMessage<List<AccountBanner>>> token = new TypeToken<ResultMessage<List<AccountBanner>>>() {
					};

					res = (ResultMessage) JsonBeanTrans.json2bean(result, token.getType());
					// Only a reply with code "100200" and non-null data is cached, under the path
					// plus the user id. onPreExecute reads the same key back on the next visit.
					if (res != null && "100200".equals(res.getCode()) && res.getData() != null) {
						CacheUtil.saveCache(mContext, "personal/accountDetails/" + list.get(0).getUserId(), result);
					}
				} catch (Exception e) {
					// A reply that fails to parse is treated like no reply.
					e.printStackTrace();
					res = null;
				}
			}
			return res;
		}

		@SuppressWarnings("unchecked")
		protected void onPreExecute() {
			DaoSession daoSession = MyApplication.getDaoSession(mContext);
			UserDao userDao = daoSession.getUserDao();
			List<User> list = userDao.loadAll();
			if (list != null && list.size() > 0) {
				String result = CacheUtil.getCache(mContext, "personal/accountDetails/" + list.get(0).getUserId());
				if (result != null) {
					try {
						ResultMessage<List<AccountBanner>> res = (ResultMessage) JsonBeanTrans.json2bean(result, new TypeToken<ResultMessage<List<AccountBanner>>>() {
						}.getType());
						// A cache entry is only written for a successful reply, so it is expected
						// to parse to the same type.
						mList = res.getData();
						mListAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			isRunning = true;
			if (mProgressDialog == null) {
				mProgressDialog = MyProgross.createLoadingDialog(mContext, mContext.getResources().getText(R.string.is_loading).toString());
				mProgressDialog.setCancelable(false);
			}
			// Drops any pending show request, so at most one delayed show is queued.
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150); // 延时150毫秒显示加载对话框
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			// Removing the pending message means that a load finishing within the 150 ms delay
			// never shows the dialog at all.
			isRunning = false;
			if (mHandler.hasMessages(MSG_DLG_SHOW)) {
				mHandler.removeMessages(MSG_DLG_SHOW);
			}
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Set only now, so the empty message appears only after a load has ended with no
			// sections.
			mEmptyTv.setText("暂时没有账户明细数据");
			try {
				ResultMessage<List<AccountBanner>> res = (ResultMessage<List<AccountBanner>>) result;
				// On a null result mList keeps any cached sections; the refresh only re-expands
				// the groups.
				if (res == null) {
					mListAdapter.notifyDataSetChanged();
					return;
				}
				// Only a successful reply replaces the list. Any other code leaves the cached
				// sections in place.
				if ("100200".equals(res.getCode()) && res.getData() != null) {
					mList = res.getData();
					mListAdapter.notifyDataSetChanged();
				} else {
					mListAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
