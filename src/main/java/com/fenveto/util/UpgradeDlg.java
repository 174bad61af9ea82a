/*
 * Shows an app-upgrade prompt built from version data kept in the "zenbetra" shared preferences,
 * and fetches the new package through the system DownloadManager. showUpgradeTS first checks for a
 * stored download id. If that download already succeeded, it goes straight to the install dialog;
 * in any other state the download is removed and the upgrade dialog is shown. Pressing upgrade
 * calls download, which registers a DownloadReceiver and stores the enqueued id under
 * "ver_downid". On completion the receiver unregisters itself, clears the version keys and
 * launches the package installer.
 */
package com.fenveto.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.zenbetra.member.R;

public class UpgradeDlg {
	
	private Activity mContext;
	/**
	 * Only the value "0" adds a "later" button to either dialog. Any other value, null included,
	 * leaves upgrade as the only button, since both dialogs are non-cancelable.
	 */
	private String mForce;
	/**
	 * Set by download, and set back to null by the receiver after it unregisters itself, so a
	 * later unregister is skipped.
	 */
	private DownloadReceiver mReceiver;
	public UpgradeDlg(Activity context, String force) {
		mContext = context;
		mForce = force;
	}
	
	/**
	 * The url is passed unchanged to download when the positive button is pressed, and is ignored
	 * if a finished download is found.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showUpgradeTS(final String url) {
		SharedPreferences sp = mContext.getSharedPreferences("zenbetra", Context.MODE_PRIVATE);
		// 0 is both the default and the value written after an install starts, so only a positive
		// id means a download was enqueued.
		long downId = sp.getLong("ver_downid", 0);		
		if (downId > 0) { //is downloading			
			DownloadManager dm = (DownloadManager)mContext.getSystemService(Activity.DOWNLOAD_SERVICE);
			// Gives -1 when DownloadManager no longer knows the id, which falls into the removal
			// branch.
			int status = queryDownloadStatus(dm, downId);
			if (status == DownloadManager.STATUS_SUCCESSFUL) {
				showInstallDlg();
				return;
			} else {
				// Pending, running, paused and failed downloads and unknown ids are all discarded,
				// so pressing upgrade starts a fresh download.
				dm.remove(downId);
			}
		}
		
		// Defaults to 1 when nothing is saved. The title is the resource text followed by this
		// number, e.g. a saved 2.1f appends "2.1".
		Float verNo = sp.getFloat("ver_no", 1);
		String desc = sp.getString("ver_desc", mContext.getResources().getString(R.string.ver_upgrade));
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		dlg.setTitle(mContext.getResources().getString(R.string.ver_upgrade_title) + verNo);
		dlg.setMessage(desc);
		
		dlg.setPositiveButton(mContext.getResources().getString(R.string.now_upgrade), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				download(url);
			}
		});
		
		if ("0".equals(mForce)) {
			dlg.setNegativeButton(mContext.getResources().getString(R.string.later_upgrade), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}

		// Back presses and outside touches cannot close the dialog, so it ends only through one of
		// its buttons.
		dlg.setCancelable(false);
		dlg.create().show();
	}
	
	/**
	 * show install dialog
	 */
	@SuppressLint("NewApi")
	private void showInstallDlg() {
		// Reached only when the stored download has succeeded. It reuses the saved description and
		// installs the file already on the device.
		final SharedPreferences sp = mContext.getSharedPreferences("zenbetra", Context.MODE_PRIVATE);
		String desc = sp.getString("ver_desc", mContext.getResources().getString(R.string.ver_upgrade));
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		dlg.setTitle(mContext.getResources().getString(R.string.ver_wait_install));
		dlg.setMessage(desc);
		dlg.setPositiveButton(mContext.getResources().getString(R.string.now_upgrade), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// read the download id before it is cleared
				long downId = sp.getLong("ver_downid", 0);
				SharedPreferences.Editor editor = sp.edit();
				// clear download up information
				editor.putString("ver_url", "");
				editor.putString("ver_desc", "");
				editor.putFloat("ver_no", 0);
				// Zeroing the id makes the next showUpgradeTS skip the download check and show the
				// plain upgrade dialog.
				editor.putLong("ver_downid", 0);			
				editor.commit();
				// unregister download receiver
				if(mReceiver != null){
					mContext.unregisterReceiver(mReceiver);
				}
				// install apk at once
				DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
				// Uses the id read before the reset, resolving to the file DownloadManager stored
				// for that download.
				Uri downloadFileUri = dm.getUriForDownloadedFile(downId);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(install);
			}
		});

		if ("0".equals(mForce)) {
			dlg.setNegativeButton(mContext.getResources().getString(R.string.later_upgrade), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}

		dlg.setCancelable(false);
		dlg.create().show();
	}
	
	/**
	 * download apk
	 */
	@SuppressLint("NewApi")
	private void download(String url) {
		// Nothing happens for an empty url, a url without a slash, or one whose only slash is at
		// index 0: no receiver is registered and no request is made.
		if (!TextUtils.isEmpty(url)) {
			int pos = url.lastIndexOf("/");
			if (pos > 0) {
				String fileName = url.substring(pos);
				
				// Registered before enqueue, so a completion broadcast cannot arrive before the
				// receiver exists. Each call creates a new receiver and overwrites mReceiver.
				mReceiver = new DownloadReceiver();
				mContext.registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				
				DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
				// set download restrict network type
				down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
				// set status bar notification
				down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				// set mime type
				down.setMimeType("application/vnd.android.package-archive");
				// if allow media scan
				down.allowScanningByMediaScanner();
				// set is show in UI list
				down.setVisibleInDownloadsUi(true);
				// set download dir
				down.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, fileName);
				down.setTitle(mContext.getResources().getString(R.string.app_name));
				down.setDescription(mContext.getResources().getString(R.string.is_downloading));				
				long downId = dm.enqueue(down);

				SharedPreferences sp = mContext.getSharedPreferences("zenbetra", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Persisting the id lets a later showUpgradeTS find this download after this
				// object is gone, and lets showInstallDlg resolve its file.
				editor.putLong("ver_downid", downId);			
				editor.commit();				
			}			
		}
	}
	
	/**
	 * Reacts to the completion broadcast using the id carried in the broadcast, not the stored
	 * one.
	 */
	public class DownloadReceiver extends BroadcastReceiver{
		@SuppressLint("NewApi")
		@Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // -1 when the extra is missing; queryDownloadStatus then finds no row and returns
                // -1, so nothing is installed.
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                int status = queryDownloadStatus(dManager, downId);
				// unregister the receiver, whether the download succeeded or failed
				if(mReceiver != null){
					context.unregisterReceiver(mReceiver);
					mReceiver = null;
				}
                // On any other status the stored id and version keys stay, so the next
                // showUpgradeTS removes that download and prompts again.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
					// clear download up information
                    SharedPreferences sp = context.getSharedPreferences("zenbetra", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
					editor.putString("ver_url", "");
					editor.putString("ver_desc", "");
					editor.putFloat("ver_no", 0);
					editor.putLong("ver_downid", 0);
					editor.commit();
					// install apk
					Uri downloadFileUri = dManager.getUriForDownloadedFile(downId);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(install);
                }
            }
        }
	}
	
	/**
	 * get download status
	 * @param downloadManager
	 * @return -1 if the download is not found
	 */
	@SuppressLint("NewApi")
	public static int queryDownloadStatus(DownloadManager downloadManager, long downloadId) {
	    // Stays -1 when the cursor is null or empty, that is, when the id matches no download.
	    int result = -1;
	    DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
	    Cursor c = null;
	    try {
	        c = downloadManager.query(query);
	        if (c != null && c.moveToFirst()) {
	            // The value is one of the DownloadManager.STATUS_* constants, read from the first
	            // matching row.
	            result = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
	        }
	    } finally {
	        // Closing in finally releases the cursor even if reading the column throws.
	        if (c != null) {
	            c.close();
	        }
	    }
	    return result;
	}
	
}
