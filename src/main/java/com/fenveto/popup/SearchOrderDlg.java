/*
 * Shows a full-screen drop-down popup holding a single-choice list of strings, with an optional
 * title row on top that cannot be chosen. The constructor builds the list and the window together,
 * so the list, the selected index and the title are fixed at construction; only the listener can
 * be set later. A tap on a data row reports its index in the caller's list and then dismisses the
 * window. Dismissing fires the dismiss callback, so a listener gets OnItemSelected before
 * OnDismiss.
 */
package com.fenveto.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbetra.member.R;
import com.fenveto.util.MyLogger;

import java.util.List;

public class SearchOrderDlg implements AdapterView.OnItemClickListener {

	private Context mContext;
	private List<String> mList;
	private PopupWindow mWindow;
	private int mItemHeight;
	/**
	 * This is an index into mList, not a ListView position; the adapter highlights the row whose
	 * data index matches it.
	 */
	private int mSelectedItem = 0;
	private OnItemSelectedListener mListener;
	/**
	 * Zero means no title row. Any other value is a string resource shown as a header view, which
	 * shifts every ListView position up by one.
	 */
	private int mTitleResId;

	/**
	 * Icons are picked by data index, so rows at index 7 and beyond get no icon.
	 */
	private final int[] icons = { R.drawable.vsort1, R.drawable.vsort2, R.drawable.vsort3,
			R.drawable.vsort4, R.drawable.vsort5, R.drawable.vsort6, R.drawable.vsort7 };

	private static final MyLogger mLog = MyLogger.getLogger("SearchOrderDlg");

	private class ViewHolder {
		TextView title;
	}

	public interface OnItemSelectedListener {
		void OnDismiss();

		void OnItemSelected(int position);
	}

	public SearchOrderDlg(Context context, List<String> list, int selectedItem, int titleResId) {
		mContext = context;
		mList = list;
		mSelectedItem = selectedItem;
		mTitleResId = titleResId;
		// 通过图片计算的item高度
		mItemHeight = mContext.getResources().getDrawable(R.drawable.item_blue_bg).getMinimumHeight();
		View v = initView(context);
		// The window fills the screen and is focusable and outside-touchable with a transparent
		// background, so a tap outside the list content can close it.
		mWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setAnimationStyle(R.style.PopupDownAnimation);
		mWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
		// This runs for every dismissal, including the one onItemClick triggers after a choice.
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mListener != null) {
					mListener.OnDismiss();
				}
			}
		});
	}

	/**
	 * The popup is anchored below the view and shifted down by y. The horizontal offset is always
	 * 0, so x only appears in the log.
	 */
	public void show(View anchor, int x, int y) {
		mLog.w("anchor=" + anchor + " x=" + x + " y=" + y);
		mWindow.showAsDropDown(anchor, 0, y);
		mWindow.update();
	}

	public void setListener(OnItemSelectedListener l) {
		mListener = l;
	}

	private View initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.search_filter_one_popup, null);
		ListView listView = (ListView) view.findViewById(R.id.list);
		if (mTitleResId != 0) {
			View headView = LayoutInflater.from(mContext).inflate(
					R.layout.search_filter_one_listitem, null);
			TextView title = (TextView) headView.findViewById(R.id.title);
			title.setText(mTitleResId);
			headView.setBackgroundResource(R.drawable.item_gray_bg);
			// The header is added before setAdapter; ListView on older platform levels needs that
			// order.
			listView.addHeaderView(headView);
		}
		listView.setAdapter(new MyAdapter());
		listView.setOnItemClickListener(this);
		// The visible height is capped at seven rows. For example, 10 items with a 60 px row image
		// give a 420 px list, and the remaining rows scroll.
		if (mList.size() > 7) {
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = mItemHeight * 7;
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// While no listener is set, a click does nothing, and the popup is not even dismissed.
		if (mListener != null) {
			// With a title, position 0 is the header and is ignored. Position 3 then reports data
			// index 2.
			if (mTitleResId != 0) {
				if (position == 0)
					return;

				mListener.OnItemSelected(position - 1);
			} else {
				mListener.OnItemSelected(position);
			}
			mWindow.dismiss();
		}
	}

	/**
	 * This adapter is backed by mList and marks the selected row. getItem and getItemId both just
	 * return the position.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.search_filter_one_listitem, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A position past the end is clamped to the last item instead of reading beyond the
			// list.
			if (position >= mList.size())
				position = mList.size() - 1;

			String name = mList.get(position);
			holder.title.setText(name);
			if (position < icons.length) {
				holder.title.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
			} else {
				holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			// Each row gets the height measured from the item background image, which keeps the
			// seven-row cap above in step with the real row height.
			convertView.setMinimumHeight(mItemHeight);
			// 悬浮或被选择状态
			if (position == mSelectedItem) {
				holder.title.setTextColor(Color.parseColor("#5c5c5c"));
				convertView.setBackgroundResource(R.drawable.item_white_select);
			} else { // 普通状态
				holder.title.setTextColor(Color.parseColor("#2e2e2e"));
				convertView.setBackgroundResource(R.drawable.item_gray_bg);
			}
			return convertView;
		}
	}
}
