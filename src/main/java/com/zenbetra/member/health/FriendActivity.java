/*
 * Lists the phone's numbers so the user can pick a supervisor. onCreate wires the views, then
 * either asks for READ_CONTACTS or loads at once. loadContacts fills mAllList and then runs the
 * current filter. Every edit of the search box rebuilds mList from mAllList, and the adapter draws
 * mList. A tap returns the Friend at that position of mList, so the adapter and the tap handler
 * must read the same list.
 */
package com.zenbetra.member.health;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbetra.member.R;
import com.zenbetra.member.msg.Friend;
import com.fenveto.util.MyLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's contacts, filtered by the search box. Started for a result (the plan's
 * supervisor), a tap hands back "vo" = Friend with the name, the phone and type "1"; opened from
 * the my page it only shows them.
 */
public class FriendActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher {

	private static final int REQ_CONTACTS = 1;

	private MyLogger mLog;
	private Context mContext;
	private ImageView mLeftBtn;
	private TextView mTitle;
	private EditText mEdit;
	private ListView mListView;
	private MyAdapter mAdapter;
	/**
	 * Every row read from the contacts, in display-name order; only loadContacts changes it.
	 */
	private List<Friend> mAllList = new ArrayList<Friend>();
	/**
	 * The rows that match the search key; the adapter and the tap handler both index this list.
	 */
	private List<Friend> mList = new ArrayList<Friend>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend);
		mContext = this;
		mLog = MyLogger.getLogger(getLocalClassName());
		mLeftBtn = (ImageView) findViewById(R.id.top_btn_left);
		mTitle = (TextView) findViewById(R.id.top_title);
		mTitle.setText(R.string.my_friend);
		mLeftBtn.setOnClickListener(this);
		mEdit = (EditText) findViewById(R.id.edit);
		mEdit.addTextChangedListener(this);
		findViewById(R.id.edit_del).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setEmptyView(findViewById(R.id.empty));
		mListView.setOnItemClickListener(this);

		// Below API 23 the permission is granted at install, so contacts load at once; on newer
		// systems loading waits for the user's answer.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, REQ_CONTACTS);
		} else {
			loadContacts();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// If the user denies, nothing loads and the list stays empty, so the empty view shows.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadContacts();
		}
	}

	private void loadContacts() {
		mAllList.clear();
		// The query reads phone rows rather than contacts, so it gives one row per number: a
		// contact with two numbers appears twice.
		Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		// A null cursor leaves mAllList empty, but the filter below still runs.
		if (c != null) {
			while (c.moveToNext()) {
				Friend vo = new Friend();
				vo.setName(c.getString(0));
				// The server finds the supervisor by the bare number, so spaces and dashes go.
				vo.setPhone(c.getString(1) == null ? "" : c.getString(1).replaceAll("[\\s-]", ""));
				vo.setType("1");
				mAllList.add(vo);
			}
			c.close();
		}
		// Running the filter again with the box's current text keeps a key typed before loading in
		// force and refreshes the adapter.
		afterTextChanged(mEdit.getText());
	}

	@Override
	protected void onResume() {
		// Page start and end are paired in onResume and onPause so the analytics count the time
		// spent on this screen.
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
		case R.id.edit_del:
			mEdit.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only a caller that waits for a result gets the pick.
		if (getCallingActivity() != null) {
			Intent intent = new Intent();
			intent.putExtra("vo", mList.get(position));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// An empty key lets every row through. Otherwise the key must be a case-sensitive
		// substring of the name or the phone: key 138 matches 13812345678. getPhone needs no null
		// check because loadContacts stores an empty string for a missing number.
		String key = s.toString().trim();
		mList.clear();
		for (Friend vo : mAllList) {
			if (key.length() == 0 || (vo.getName() != null && vo.getName().contains(key))
					|| vo.getPhone().contains(key)) {
				mList.add(vo);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row is inflated once and then reused, so name and phone are set on every call;
				// otherwise a reused row would still show an earlier friend.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_listitem, null);
			}
			Friend vo = mList.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(vo.getName());
			((TextView) convertView.findViewById(R.id.tel)).setText(vo.getPhone());
			return convertView;
		}
	}
}
