/*
 * Screen where the user picks a venue search keyword and hands it back to the screen that opened
 * it. The keyword can come from the stored search history, a fixed grid of popular keywords, or a
 * list of venue names filtered live as the user types. When the text box is empty, the history and
 * grid panel (mChild1) is shown; otherwise the venue-match panel (mChild2) is shown. Most
 * selection paths end in search(). It records the keyword in the history table with the current
 * date, sets it as the "key" extra of a RESULT_OK result and finishes the activity. The three
 * adapters read mList, mVenueList and mHotList directly, so any change to those lists must be
 * followed by notifyDataSetChanged on the matching adapter.
 */
package com.zenbetra.member.venue;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.Search;
import com.zenbetra.member.dao.SearchDao;
import com.zenbetra.member.dao.Venue;
import com.zenbetra.member.dao.VenueDao;
import com.fenveto.util.MyLogger;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Message id handled by mHandler to show mProgressDialog.
	 */
	private static final int MSG_DLG_SHOW = 101;
	/**
	 * Search history loaded newest first by CreateDate; it is reloaded from the table after a
	 * single row is deleted.
	 */
	private List<Search> mList = new ArrayList<Search>();
	/**
	 * Venues matching the current text; stays null until the first non-empty edit and is replaced
	 * by each new filter.
	 */
	protected List<Venue> mVenueList;
	/**
	 * Fixed keywords for the popular grid; grid positions index this list directly.
	 */
	private List<String> mHotList = new ArrayList<String>();

	private SearchDao mSearchDao;
	private TextView mSearchHisTv;
	private ListView mListView;
	private View mFootView;

	private EditText mEditText;
	private ImageView mDel;

	private GridView mGridView;

	private Dialog mProgressDialog;

	private Context mContext;
	private MyLogger mLog;
	private VenueDao mVenueDao;
	private ListView mVenueListView;
	private TextView mVenueEmptyTv;
	private View mChild1;
	private View mChild2;
	private VenueListAdapter mVenueListAdapter;
	private MyListAdapter mListAdapter;

	private boolean isRunning = false;
	private boolean isPaused = false;
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_DLG_SHOW:
				// The dialog is shown only while the activity is not paused, a dialog exists, it
				// is not already showing and the window has focus.
				if (!isPaused && mProgressDialog != null && !mProgressDialog.isShowing() && hasWindowFocus()) {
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

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The watcher reads the EditText itself rather than s; both hold the same text after
			// the change.
			String text = mEditText.getText().toString();
			if (TextUtils.isEmpty(text)) { // 恢复
				mDel.setVisibility(View.GONE);
				mChild1.setVisibility(View.VISIBLE);
				mChild2.setVisibility(View.GONE);
				mVenueEmptyTv.setText("");
				// Clearing the old matches keeps them from showing again the next time the results
				// panel is made visible.
				if (mVenueList != null) {
					mVenueList.clear();
					mVenueListAdapter.notifyDataSetChanged();
				}
			} else { // 过滤
				mDel.setVisibility(View.VISIBLE);
				mChild1.setVisibility(View.GONE);
				mChild2.setVisibility(View.VISIBLE);
				mVenueEmptyTv.setText("查找 " + text + " 无记录");
				// Substring match on the venue name; "gym" matches any name containing "gym". Each
				// edit assigns a new list, and the adapter reads mVenueList directly, so it must be
				// notified after the assignment.
				mVenueList = mVenueDao.queryBuilder().where(VenueDao.Properties.VenueName.like("%" + text + "%")).list();
				mVenueListAdapter.notifyDataSetChanged();
			}

		}
	};
	private AdapterView.OnItemClickListener mVenueListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// mVenueList is the list from the latest filter, which is the one the results list is
			// showing.
			Venue vo = mVenueList.get(position);
			search(vo.getVenueName());
		}
	};

	private AdapterView.OnItemClickListener mHotListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String key = mHotList.get(position);
			search(key);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());
		mSearchHisTv = (TextView) findViewById(R.id.search_his);
		ImageView leftBtn = (ImageView) findViewById(R.id.top_btn_left);
		leftBtn.setOnClickListener(this);
		DaoSession daoSession = MyApplication.getDaoSession(mContext);
		mSearchDao = daoSession.getSearchDao();
		mVenueDao = daoSession.getVenueDao();
		// Newest entries first, so a keyword searched again moves to the top because search()
		// refreshes its CreateDate.
		QueryBuilder<Search> qb = mSearchDao.queryBuilder().orderDesc(SearchDao.Properties.CreateDate);
		mList = qb.list();
		// The grid shows these keywords in the order they are added here.
		mHotList.add("DP健身会所");
		mHotList.add("威尔士");
		mHotList.add("一兆韦德");
		mHotList.add("中德健身");
		mHotList.add("金仕堡");
		mHotList.add("MOB");

		mListView = (ListView) findViewById(R.id.list);
		// The footer is added before setAdapter, which ListView requires on older platform
		// versions. It is added as not selectable, so tapping it does not reach onItemClick and
		// history positions stay aligned with mList.
		addFooter();
		mListAdapter = new MyListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);

		mChild1 = findViewById(R.id.child1);
		mChild2 = findViewById(R.id.child2);
		mVenueListView = (ListView) findViewById(R.id.list1);
		mVenueEmptyTv = (TextView) findViewById(R.id.empty1);
		mVenueListAdapter = new VenueListAdapter();
		mVenueListView.setAdapter(mVenueListAdapter);
		mVenueListView.setOnItemClickListener(mVenueListener);
		// When a filter returns no venues, the empty view shows the "no record" text set by the
		// watcher.
		mVenueListView.setEmptyView(mVenueEmptyTv);
		// The screen opens on the history and grid panel.
		mChild2.setVisibility(View.GONE);

		mGridView = (GridView) findViewById(R.id.gridView);
		MyGridAdapter adapter = new MyGridAdapter();
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(mHotListener);

		TextView search = (TextView) findViewById(R.id.search);
		mEditText = (EditText) findViewById(R.id.edit);
		mDel = (ImageView) findViewById(R.id.edit_del);
		mDel.setVisibility(View.GONE);
		mDel.setOnClickListener(this);
		mEditText.addTextChangedListener(textWatcher);
		search.setOnClickListener(this);
		// The watcher is registered above, so setting a preset key here runs the filter at once
		// and opens on the results panel.
		String key = getIntent().getStringExtra("key");
		if (!TextUtils.isEmpty(key))
			mEditText.setText(key);
		mEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Acting only on key-up makes one Enter press search once. Empty text just hides
				// the keyboard and does not search.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					String keyword = mEditText.getEditableText().toString();
					if (!TextUtils.isEmpty(keyword)) {
						search(keyword);
					}
					ret = true;
				}
				return ret;
			}
		}); // TURN ON ENTER

	}

	private void addFooter() {
		mFootView = LayoutInflater.from(mContext).inflate(R.layout.search_clear_listitem, null);
		TextView clearBtn = (TextView) (mFootView.findViewById(R.id.clear));
		clearBtn.setOnClickListener(this);
		mListView.addFooterView(mFootView, null, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.edit_del:
			// Clearing the text fires the watcher's empty branch, which brings back the history
			// panel.
			mEditText.setText("");
			break;
		case R.id.search:
			String text = mEditText.getEditableText().toString();
			// The text is passed on even when empty; search() then skips the history write but
			// still returns the empty key and finishes.
			search(text);
			break;
		case R.id.clear: // 清除历史搜索
			// Both the in-memory list and the table are cleared. getCount then returns 0 and hides
			// the history header and list.
			mList.clear();
			mSearchDao.deleteAll();
			mListAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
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

	/**
	 * Upserts by exact name: searching "yoga" a second time refreshes the date on the existing row
	 * instead of adding a duplicate. An empty or null key is not recorded but is still returned to
	 * the caller.
	 */
	private void search(String key) {
		if (!TextUtils.isEmpty(key)) {
			// 插入“关键字->搜索记录表”
			List<Search> list = mSearchDao.queryBuilder().where(SearchDao.Properties.Name.eq(key)).list();
			if (list != null && list.size() != 0) {
				// If several rows share the name, only the first one returned is updated.
				Search search = list.get(0);
				search.setCreateDate(new Date());
				mSearchDao.update(search);
			} else {
				Search search = new Search(null, key, new Date());
				mSearchDao.insert(search);
			}
		}
		mLog.w("zz search-----key=" + key);
		// The intent only carries the result back through setResult; it is not started here.
		Intent intent = new Intent(mContext, VenueActivity.class);
		intent.putExtra("key", key);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Row holders cache the looked-up views so a recycled row skips findViewById.
	 */
	public class GridViewHolder {
		private TextView name;
	}

	public class ViewHolder {
		private ImageView del;
		private TextView name;
	}

	public class VenueViewHolder {
		private TextView name;
	}

	public class MyListAdapter extends BaseAdapter {
		// Also hides the history header and list when there is no history
		@Override
		public int getCount() {
			// Null and empty history both give a count of 0.
			int count = 0;
			if (mList == null || mList.size() == 0) {
				mSearchHisTv.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
			} else {
				mSearchHisTv.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				count = mList.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the entry; click handlers index the lists
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.search_listitem, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.del = (ImageView) convertView.findViewById(R.id.search_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Search vo = mList.get(position);
			holder.name.setText(vo.getName());
			// A fresh listener is set on every bind because a recycled row may now show a
			// different entry.
			holder.del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// After the delete, the list is reloaded from the table rather than edited in
					// place, so it keeps its newest-first order.
					mSearchDao.delete(vo);
					QueryBuilder<Search> qb = mSearchDao.queryBuilder().orderDesc(SearchDao.Properties.CreateDate);
					mList = qb.list();
					mListAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	public class VenueListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count is 0 before the first filter, while mVenueList is still null.
			return mVenueList == null || mVenueList.size() == 0 ? 0 : mVenueList.size();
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
			VenueViewHolder holder = null;
			if (convertView == null) {
				holder = new VenueViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.search_listitem1, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (VenueViewHolder) convertView.getTag();
			}
			Venue vo = mVenueList.get(position);
			holder.name.setText(vo.getVenueName());
			return convertView;
		}
	}

	public class MyGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mHotList == null || mHotList.size() == 0 ? 0 : mHotList.size();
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
			GridViewHolder holder = null;
			if (convertView == null) {
				holder = new GridViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.venue_hot_griditem, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}
			final String name = mHotList.get(position);
			holder.name.setText(name);
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position maps straight into mList because the only extra row, the clear footer,
		// cannot be clicked as an item.
		Search vo = mList.get(position);
		search(vo.getName());
	}

}
