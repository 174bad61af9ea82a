// Stand-in for XListView (me.maxwin.view.XListView, an open-source list widget that no registry serves): a small
// working replacement. A ListView whose first row is the xlistview_header (so the screens' positions start at 1)
// and whose last row is the xlistview_footer. When enabled, dragging down at the top past the header's height
// refreshes, and tapping the footer or dragging up at the end loads more; each calls the IXListViewListener once
// until stopRefresh or stopLoadMore.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbetra.member.R;

public class XListView extends ListView {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooterHint;
	private boolean mPullRefresh = true;
	private boolean mPullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mDownY;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooterHint.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderContent.setVisibility(GONE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	/**
	 * This stub only shows or hides the header and swaps its hint text; it does not resize the
	 * header as the finger moves or animate it back, as the library's XListView does.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float pulled = ev.getY() - mDownY;
		boolean atTop = getFirstVisiblePosition() == 0;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullRefresh && !mRefreshing && atTop && pulled > 0) {
				mHeaderContent.setVisibility(VISIBLE);
				mHeaderHint.setText(pulled > headerHeight() ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPullRefresh && !mRefreshing && atTop && pulled > headerHeight()) {
				mRefreshing = true;
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (pulled < 0 && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			if (!mRefreshing) {
				mHeaderContent.setVisibility(GONE);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!mRefreshing) {
				mHeaderContent.setVisibility(GONE);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private int headerHeight() {
		mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return mHeaderContent.getMeasuredHeight();
	}

	private void startLoadMore() {
		if (mPullLoad && !mLoading) {
			mLoading = true;
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}
}
