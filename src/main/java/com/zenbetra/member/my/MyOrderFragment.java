/*
 * Shows a list of orders, each grouping one or more order items, and opens a detail screen when an
 * order is tapped. Callers pass data in through setList, which swaps the list that MyListAdapter
 * reads on every getCount and getView call, and refreshes the rows if the adapter already exists.
 * The adapter is created in onAttach and bound to the ListView in onCreateView, so a list supplied
 * before attach is stored and only appears once the view binds the adapter. mType is fixed per
 * instance and picks the empty message and whether each row's buy area is hidden.
 */
package com.zenbetra.member.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import android.widget.TextView;

import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.msg.MyFcOrder;
import com.zenbetra.member.msg.MyOrderResponse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.fenveto.util.DeviceUtil;
import com.fenveto.util.Util;

import java.util.List;

public class MyOrderFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private FragmentActivity mContext;
	private MyApplication app;

	private ListView mListView;
	private TextView mEmptyTv;
	/**
	 * Shared by the adapter and onItemClick; when it is null or empty, getCount returns 0 and the
	 * list shows its empty view.
	 */
	private List<MyOrderResponse> mList;

	private MyListAdapter mListAdapter;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.displayer(new SimpleBitmapDisplayer()).build();
	private DisplayMetrics dm;
	/**
	 * The values 0 and 1 each select an empty message, and 1 also hides the buy area and the
	 * name's drawables in every row; any other value gets neither.
	 */
	private int mType = 0;

	/**
	 * The type is fixed for the fragment's lifetime, and getView relies on that when it hides
	 * parts of recycled rows. It is kept in the arguments, which a fragment that the system
	 * re-creates through the no-argument constructor gets back.
	 */
	public MyOrderFragment(int type) {
		this.mType = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	/**
	 * Leaves mType at 0 unless arguments set before attach carry a type.
	 */
	public MyOrderFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The arguments take precedence over the constructor field, so a re-created instance gets
		// its type back; without arguments the field keeps its current value.
		if (getArguments() != null) {
			mType = getArguments().getInt("type");
		}
		mContext = getActivity();
		app = (MyApplication) mContext.getApplication();
		mListAdapter = new MyListAdapter();
		dm = DeviceUtil.getDisplayMetrics(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myorder_list, container, false);
		mListView = (ListView) view.findViewById(R.id.list);
		mEmptyTv = (TextView) view.findViewById(R.id.empty);
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setEmptyView(mEmptyTv);
		mEmptyTv.setText("");
		// For the first 700 ms an empty list shows a blank empty view; after that the message for
		// type 0 or 1 appears, and any other type stays blank.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mType == 0) {
					mEmptyTv.setText("暂无待付款订单");
				} else if (mType == 1) {
					mEmptyTv.setText("暂无我的订单");
				}
			}
		}, 700);
		return view;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Before onAttach the adapter is null, so only the reference is stored; the rows read it once
	 * onCreateView binds the adapter.
	 */
	public void setList(List<MyOrderResponse> list) {
		this.mList = list;
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}
	}

	public class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList == null || mList.size() == 0 ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the order, which is why onItemClick reads mList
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
						R.layout.myorder_listitem, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.order_lay = (LinearLayout) convertView
						.findViewById(R.id.order_lay);
				holder.total = (TextView) convertView.findViewById(R.id.total);
				holder.cancel_order = (TextView) convertView
						.findViewById(R.id.cancel_order);
				holder.payment = (TextView) convertView
						.findViewById(R.id.payment);
				holder.buy_lay = convertView.findViewById(R.id.buy_lay);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mType == 1) {
				holder.buy_lay.setVisibility(View.GONE);
				holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

			MyOrderResponse vo = mList.get(position);
			List<MyFcOrder> list = vo.getOrderList();
			int size = list == null ? 0 : list.size();
			float total = 0;
			holder.name.setText(vo.getVenueName());
			holder.status.setText(vo.getStatus());

			// A recycled row still holds the previous order's item views, so they are cleared
			// before rebuilding; item views are inflated fresh each time, so no old portrait
			// survives.
			holder.order_lay.removeAllViews();

			for (int i = 0; i < size; i++) {
				MyFcOrder order = list.get(i);
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.myorder_item, null);
				holder.order_lay.addView(view);
				ImageView portrait = (ImageView) view
						.findViewById(R.id.portrait);
				// Only URLs starting with http are loaded; otherwise the portrait keeps whatever
				// the item layout provides.
				if (!TextUtils.isEmpty(order.getFcPicUrl())
						&& order.getFcPicUrl().startsWith("http")) {
					ImageLoader.getInstance().displayImage(order.getFcPicUrl(),
							portrait, options);
				}

				TextView name = (TextView) view.findViewById(R.id.name);
				name.setText(order.getFcName());
				TextView price = (TextView) view.findViewById(R.id.price);
				float unitPrice = 0f;
				// An empty string counts as 0, but a non-numeric value makes parseFloat or
				// parseInt throw NumberFormatException.
				if (!TextUtils.isEmpty(order.getUnitPrice())) {
					unitPrice = Float.parseFloat(order.getUnitPrice());
				}
				int num = 0;
				if(!TextUtils.isEmpty(order.getBuyCount())){
					num = Integer.parseInt(order.getBuyCount());
				}
				// Example: items at 12.5 x2 and 10 x1 give a total of 35.0, and the summary reads
				// 共2件商品 合计：￥35.0, because size counts items, not units.
				total += num*unitPrice;
				price.setText("￥" + unitPrice);
				TextView number = (TextView) view.findViewById(R.id.number);
				number.setText("x" + num);

				// 1dp separator between order items
				if (i != size - 1) {
					View divider = new View(mContext);
					divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(
							mContext, 1)));
					holder.order_lay.addView(divider);
				}
			}
			holder.total.setText("共"+size+"件商品 合计：￥"+total);
			
			return convertView;
		}
	}

	public class ViewHolder {
		private TextView name;
		private TextView status;
		private LinearLayout order_lay;
		private TextView total;
		private TextView cancel_order;
		private TextView payment;
		private View buy_lay;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyOrderResponse vo = mList.get(position);
		Intent intent = new Intent(mContext, OrderDetailActivity.class);
		// putExtra with an object compiles only if MyOrderResponse is Serializable or Parcelable;
		// the detail screen receives it under the key vo.
		intent.putExtra("vo", vo);
		startActivity(intent);
	}
}
