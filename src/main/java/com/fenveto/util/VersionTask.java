/*
 * Fetches version info from the "version/getVersion" endpoint in the background and saves it into
 * the "zenbetra" preferences that UpgradeDlg reads. doInBackground parses the reply into a
 * ResultMessage of VersionCheckDTO, returning null on an empty reply or parse error. onPostExecute
 * stores URL, description, force flag and version number only for code "100200" with data present.
 * The listener is told only when the task was built with onlyVersion true.
 */
package com.fenveto.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.msg.VersionCheckDTO;

public class VersionTask extends AsyncTask {
	private MyLogger mLog = MyLogger.getLogger("VersionTask");
	private VersionCheckDTO mVersion; 
	private VersionListener mListener; 
	private Activity mContext; 
	private boolean isOnlyVersion;
	
	public VersionTask(Activity context, boolean onlyVersion) { 
		mContext = context;
		isOnlyVersion = onlyVersion;
	}
	
	public void setVersionListener(VersionListener l) {
		mListener = l; 
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		String res = HttpUtil.getInstance().sendPost(mContext, "version/getVersion", null, false);
		if (!TextUtils.isEmpty(res)) {
			try {
				return JsonBeanTrans.json2bean(res, new TypeToken<ResultMessage<VersionCheckDTO>>(){}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		try {
			// A null result casts to null and fails the check below; any later exception is caught
			// and logged.
			ResultMessage<VersionCheckDTO> res = (ResultMessage<VersionCheckDTO>)result;
			if (res != null && "100200".equals(res.getCode())) {
				mVersion = res.getData();
				if (mVersion != null) {			
					SharedPreferences sp = mContext.getSharedPreferences("zenbetra", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("ver_url", mVersion.getAppUrl());
					editor.putString("ver_desc", mVersion.getContents());
					editor.putString("ver_force", mVersion.getUpdateForce());
					// Float.parseFloat throws on a null or non-numeric version, which skips the
					// commit and the listener, so nothing is saved.
					editor.putFloat("ver_no", Float.parseFloat(mVersion.getAppversion()));
					editor.commit();
					if (isOnlyVersion && mListener != null) {						
						// showDlg is always false here, and url is the app URL just saved.
						mListener.onVersion(false, mVersion.getAppUrl());
					}
				}	
				
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public interface VersionListener { 
		public void onVersion(boolean showDlg, String url);	
	}

}
