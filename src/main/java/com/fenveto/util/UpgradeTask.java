/*
 * Downloads a URL on a background thread into a fixed "zenbetra.apk" path and reports progress and
 * outcome to a DownloadListener on the UI thread. doInBackground stores the chosen path in
 * mUpgradeFile and returns the caught exception on failure, or null otherwise. onPostExecute tells
 * the two apart and calls onDownloadFail or onDownloadComplete with that path.
 */
package com.fenveto.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpgradeTask extends AsyncTask<Void, Integer, Object> {
	private Context mContext;
	private String mUrl;
	/**
	 * Holds the response Content-Length, which is -1 when the server sends none; progress is only
	 * published while it is positive.
	 */
	private int mTotalBytes = 0;
	private int mCurrentBytes = 0;
	private String mUpgradeFile;
	private DownloadListener mListener;
	public UpgradeTask(Context context, String url, DownloadListener listener) {
		mContext = context;
		mUrl = url;
		mListener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExecute();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		Integer progress = values[0];
		if (mListener != null) {
			mListener.onProgressUpdate(progress);
		}
	}


	@Override
	protected void onPostExecute(Object obj) {		
		if (!isCancelled()) {
			// Only an Exception result means failure; null means the copy loop finished.
			if (obj instanceof Exception) {
				if (mListener != null) {
					mListener.onDownloadFail();
				}
			} else if (mListener != null) {
				mListener.onDownloadComplete(mUpgradeFile);
			}
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		HttpURLConnection urlConnection = null;
		FileOutputStream outputStream = null;
		try {
			URL url = new URL(mUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(20000);
			urlConnection.setReadTimeout(20000);				
			urlConnection.connect();
			
			mTotalBytes = urlConnection.getContentLength();
			
			boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在   
			// Without mounted external storage the file goes to the app's cache directory.
			if (!sdCardExist) {
				mUpgradeFile = mContext.getCacheDir().getAbsolutePath() + "/zenbetra.apk";
			}else {
				File sdDir = Environment.getExternalStorageDirectory();
				mUpgradeFile = sdDir.getPath() + "/Download/";
				
				File dir = new File(mUpgradeFile);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The prefix already ends with "/", giving ".../Download//zenbetra.apk", which
				// File resolves to the same file.
				mUpgradeFile += "/zenbetra.apk";
			}
			
			File downloadFile = new File(mUpgradeFile);
			// Any earlier file at this path is deleted before the new copy is written.
			if (downloadFile.exists()) {
				downloadFile.delete();
			}
			outputStream = new FileOutputStream(downloadFile);
			
			InputStream input = urlConnection.getInputStream();
			byte[] buffer = new byte[8192];
			// Exits at end of stream or once cancel is requested; either way the stream is flushed
			// and null is returned.
			while (!isCancelled()) {
				int bytesRead = input.read(buffer);
				// The running total feeds the percentage: 1,024,000 of 2,048,000 bytes gives 0.5 *
				// 100 = 50.
				mCurrentBytes += bytesRead;				
				if (bytesRead == -1) {
					break;
				}
				
				// publish progress, when the server gave the length
				if (mTotalBytes > 0)
					publishProgress((int)((mCurrentBytes * 1.0F / mTotalBytes) * 100));
				
				outputStream.write(buffer, 0, bytesRead);
			}
			outputStream.flush();
			
			//chmod apk
			String command = "chmod 644 " + downloadFile.getAbsolutePath();
			Runtime runtime = Runtime.getRuntime();
			// chmod 644 gives the owner read and write access and everyone else read access. The
			// process is started but its result is not awaited or checked.
			runtime.exec(command);
		} catch (MalformedURLException e) {  
			e.printStackTrace();
			// Returning the exception instead of throwing lets onPostExecute report the failure on
			// the UI thread.
			return e;
		} catch (IOException e) {
			e.printStackTrace();
			return e;
		} finally {
			// The stream and connection are released on both paths; an error on close is only
			// logged.
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}		
		return null;
	}
	
	/**
	 * Every callback runs on the UI thread, called from onPreExecute, onProgressUpdate and
	 * onPostExecute. onDownloadComplete receives the absolute file path.
	 */
	public interface DownloadListener {
		public void onPreExecute(); 
		public void onProgressUpdate(Integer progress); 
		public void onDownloadComplete(String result); 
		public void onDownloadFail();
    }


}
