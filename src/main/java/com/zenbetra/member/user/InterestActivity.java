/*
 * Shows the locally stored interests in a grid, lets the user pick at most three, and then either
 * hands the picks back to the calling screen or posts them to the server. onCreate loads every
 * Interest row and, in TYPE_INTEREST mode, preselects the entries passed in the "list" extra. Grid
 * taps toggle entries in mSelList, and the adapter highlights any cell whose code matches a
 * selected entry. The right button either returns the selection through setResult or starts
 * SubmitTask, which posts it with the first stored user's id. A loading dialog is shown only if
 * the request is still pending 150 ms after it starts.
 */
package com.zenbetra.member.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.DaoSession;
import com.zenbetra.member.dao.Interest;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.msg.TInterestResponse;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.JsonBeanTrans;
import com.fenveto.util.MyLogger;
import com.fenveto.util.NetUtil;
import com.fenveto.util.Util;
import com.fenveto.view.MyProgross;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InterestActivity extends Activity implements OnClickListener,OnItemClickListener{
	private List<Interest> mList;
	/**
	 * Entries are matched to grid items by code, not by object identity, so the copies built from
	 * the intent extra in onCreate still highlight the right cells.
	 */
	private List<Interest> mSelList = new ArrayList<Interest>();//已经选中的
	private ImageView mLeftBtn;
	private TextView mTitle;
	private TextView mRightBtn;
	private GridView mGridView;
	private MyAdapter mAdapter;
	private TextView mEmpty;
	private Context mContext;
	private MyLogger mLog;
	private static final int MSG_DLG_SHOW = 101;
	private Dialog mProgressDialog;
	private int mType;
	
	/**
	 * Set in onPreExecute and cleared in onPostExecute; onClick checks it so a second submit
	 * cannot start while one is pending.
	 */
	private boolean isRunning = false;

	private boolean isPaused = false;

	/**
	 * Shows the loading dialog on a delayed message, so a request that finishes first never
	 * displays it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_DLG_SHOW:
				// The dialog is shown only when isPaused is false, the dialog exists and is not
				// already showing, and the window has focus.
				if (!isPaused && mProgressDialog != null
						&& !mProgressDialog.isShowing() && hasWindowFocus())
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.show();
						}
					});
				break;
			default:
				break;
			}
		}
	};
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest);
		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mRightBtn = (TextView) findViewById(R.id.top_btn_right);
		mTitle.setText(R.string.interest);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mRightBtn.setText(R.string.ok);
		mRightBtn.setVisibility(View.VISIBLE);
		mGridView = (GridView) findViewById(R.id.gridView);
		mEmpty = (TextView) findViewById(R.id.empty);
		DaoSession daoSession = MyApplication.getDaoSession(mContext);
		// Grid positions index directly into this list, so onItemClick and getView both rely on it
		// not changing while the screen is open.
		mList = daoSession.getInterestDao().loadAll();
		mType = getIntent().getIntExtra("type", 0);
		List<TInterestResponse> list = (List<TInterestResponse>)getIntent().getSerializableExtra("list");
		// Converts TInterestResponse to Interest, mapping interestId to interestDataId and
		// interestName to value; other modes start with nothing selected.
		if(mType == UserInfoActivity.TYPE_INTEREST && list != null && list.size() > 0){
			for(TInterestResponse vo : list){
				Interest dto = new Interest();
				dto.setInterestDataId(vo.getInterestId());
				dto.setCode(vo.getCode());
				dto.setValue(vo.getInterestName());
				mSelList.add(dto);
			}
		}
		mAdapter = new MyAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mEmpty.setOnClickListener(this);
		mGridView.setEmptyView(mEmpty);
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
		case R.id.top_btn_right:
			// In TYPE_INTEREST mode no network call is made: the selection is converted back and
			// returned with the "list" and "type" extras. For example, picks A and B come back as
			// two TInterestResponse objects.
			if(mType == UserInfoActivity.TYPE_INTEREST){
				List<TInterestResponse> list = new ArrayList<TInterestResponse>();
				for(Interest vo : mSelList){
					TInterestResponse dto = new TInterestResponse();
					dto.setInterestId(vo.getInterestDataId());
					dto.setCode(vo.getCode());
					dto.setInterestName(vo.getValue());
					list.add(dto);
				}
				Intent intent = new Intent(this,UserInfoActivity.class);
				intent.putExtra("list", (Serializable)list);
				intent.putExtra("type", mType);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}else{
				// Submits only when at least one interest is chosen. A copy of mSelList is passed
				// so later taps cannot change the list being serialized.
				if (mSelList.size() > 0 && !isRunning) {
					SubmitTask task = new SubmitTask();
					task.execute(new ArrayList<Interest>(mSelList));
				} 
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap toggles the item. A code match is removed, and the method returns at once, so the
		// for-each loop does not continue after the removal. Otherwise the item is added only
		// while fewer than three are selected. With three chosen, tapping a fourth shows the tip
		// and leaves the list unchanged.
		Interest vo = mList.get(position);
		for(Interest selected : mSelList){
			if(vo.getCode().equals(selected.getCode())){
				mSelList.remove(selected);
				mAdapter.notifyDataSetChanged();
				return;
			}
		}
		if(mSelList.size() >= 3){
			Util.showTips(mContext, "最多只能选3个兴趣爱好");
		}else{
			mSelList.add(vo);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public class MyAdapter extends BaseAdapter{
		Calendar cal = Calendar.getInstance();
		
		@Override
		public int getCount() {
			// A null list counts as empty, which lets the grid show mEmpty.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Interest; callers read mList directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.interest_griditem, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Interest vo = mList.get(position);
			holder.name.setText(vo.getValue());
			// Resets to the unselected style first, because a recycled view may still carry the
			// highlight from another row.
			holder.name.setTextColor(getResources().getColor(R.color.font_color_666));
			holder.name.setBackgroundResource(R.drawable.int_white_btn);
			for(Interest selected:mSelList){
				if(vo.getCode().equals(selected.getCode())){
					holder.name.setTextColor(Color.WHITE);
					holder.name.setBackgroundResource(R.drawable.int_blue_btn);
				}
			}
			return convertView;
		}
	}
	public class ViewHolder {
		private TextView name;
	}
	
	private class SubmitTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object... params) {
			// Returns null when offline, when no user is stored, or when the reply is empty or
			// cannot be parsed; onPostExecute reports every one of these cases as submit_error.
			if (!NetUtil.isNetworkAvaiable(mContext)) {
				return null;
			}
			DaoSession session = MyApplication.getDaoSession(mContext);
			UserDao userDao = session.getUserDao();
			List<User> userList = userDao.loadAll();
			if(userList == null || userList.size() == 0){
				return null;
			}
			// Only the first stored user's id is sent.
			User user = userList.get(0);
			JsonObject body = new JsonObject();
			body.addProperty("userId", user.getUserId());
			// The interest list is embedded as a JSON string produced from the copied list passed
			// to execute.
			body.addProperty("interest", JsonBeanTrans.bean2json(params[0], new TypeToken<List<Interest>>() {
			}.getType()));
			String res = HttpUtil.getInstance().sendPost(mContext, "register/submitInterest",
					body, false);
			if(!TextUtils.isEmpty(res)){
				try {
					return (ResultMessage) JsonBeanTrans.json2bean(res, new TypeToken<ResultMessage>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			// Clears the flag and cancels or dismisses the dialog before handling the result, so a
			// failure still unlocks resubmission.
			isRunning = false;
			if (mHandler.hasMessages(MSG_DLG_SHOW))
				mHandler.removeMessages(MSG_DLG_SHOW);
			if (mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			try {
				ResultMessage<List<Interest>> res = (ResultMessage<List<Interest>>)result;
				if(res == null){
					Util.showTips(mContext, R.string.submit_error);
				}else if("100200".equals(res.getCode()) && res.getData() != null){
					Util.showTips(mContext, "设置兴趣爱好成功！");
					finish();
				}else{
					Util.showTips(mContext, res.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() {
			isRunning = true;
			if (mProgressDialog == null) {
				// Created on the first submit and reused afterwards; making it non-cancelable
				// keeps the user on this screen until the request ends.
				mProgressDialog = MyProgross.createLoadingDialog(mContext, mContext.getResources().getText(R.string.is_loading).toString());
				mProgressDialog.setCancelable(false);
			}
			if (mHandler.hasMessages(MSG_DLG_SHOW))
				mHandler.removeMessages(MSG_DLG_SHOW);
			// Any earlier pending show is dropped first, so each submit produces at most one
			// delayed show message.
			mHandler.sendEmptyMessageDelayed(MSG_DLG_SHOW, 150);
		}
	}
}
