/*
 * Stores bitmaps as PNG files in the app's cache directory and reads them back scaled to a width.
 * getImage, delCache and the URL form of saveBitmap all use convertUrlToFileName, so a bitmap
 * saved under a URL is found again by the same URL. getImage refreshes a file's modification time
 * on each hit. As a result, removeCache, run from the constructor when clear is set, deletes the
 * least recently used files first.
 */
package com.fenveto.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps bitmaps as PNG files whose names end in CACHE_SUFFIX. They go in the external cache
 * directory when external storage is mounted, otherwise in the internal cache directory.
 */
public class ImageFileCache {
    
    private Context mContext;
    
	public ImageFileCache(Context context , boolean clear) {
	    this.mContext = context.getApplicationContext();
	    if(clear){
	    	String cachePath = getCachePath();
	    	removeCache(cachePath);
	    }
	}
	
	public static final String CACHE_SUFFIX = ".cache";
	private static final int MB = 1024*1024;
	private static final int CACHE_SIZE = 500;    //sd卡中最多缓存大小，单位mb
	/**
	 * Both limits are in MB, which matches the whole-MB value that freeSpaceOnSd returns.
	 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 20;
	/**
	 * Drops empty path segments and drops any segment starting with "http" together with the
	 * segment after it. It joins the rest with "/" and adds CACHE_SUFFIX. The segments "http:",
	 * "", "host", "img", "a.png" give "host/img/a.png.cache", because the skipped segment is the
	 * empty one between the two slashes. An empty string gives just ".cache".
	 */
	public String convertUrlToFileName(String urlStr) {
		
		String[] strs = urlStr.split("/");
		StringBuilder sb = new StringBuilder();
		if(strs.length > 0){
			for(int index = 0;index<strs.length;index++){
				String tmp = strs[index];
				if(!TextUtils.isEmpty(tmp)){
					if(tmp.startsWith("http")){
						index++;
					}else{
						sb.append(tmp+"/");
					}
				}
			}
		}
		
		if(sb.length() > 0){
			sb.deleteCharAt(sb.length()-1);
		}
		
		sb.append(CACHE_SUFFIX);
		return sb.toString();
	}

	

	/**
	 * The returned path ends in "/", so callers can append a relative name directly.
	 */
	public String getCachePath(){
		boolean hasSdcard = android.os.Environment.getExternalStorageState().equals(
	            android.os.Environment.MEDIA_MOUNTED); 
		
		String path = null;
		if(hasSdcard){
			path = mContext.getExternalCacheDir().getAbsolutePath() + "/";
		}else{
			path = mContext.getCacheDir() + "/";
		}
		return path;
	}
	public void clearAll (){
		String path = getCachePath();
		File dir = new File(path);
		
	}
	public  Bitmap getImage(String url,int maxWidth) {
		
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		final String name = convertUrlToFileName(url);
		final String path = getCachePath();
		
		String fullPath = path + "/" +name;
		
		File file = new File(fullPath);
		if (!file.exists()) {
			return null;
		}
		
		Bitmap bmp = null;
		
		
		BitmapFactory.Options option = new BitmapFactory.Options(); 
	    option.inJustDecodeBounds = true;
		
		BitmapFactory.decodeFile(fullPath, option);
		// Only the dimensions are read first. An image no wider than maxWidth is decoded at full
		// size. Otherwise the sample size is the truncated width ratio, so a 1000 px wide image
		// with a maxWidth of 300 gives 3.
		if (maxWidth >= option.outWidth) {
		    option.inJustDecodeBounds = false;
		    bmp = BitmapFactory.decodeFile(fullPath, option);
		}else{
			float scale = 1.0f* (option.outWidth) / maxWidth ;
			int iScale = (int)(scale);
		    option.inSampleSize = iScale;
		    option.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(fullPath, option);
		}
		
		
		if(bmp == null){
			return null;
		}else{
			// Touching the file moves it to the end of the oldest-first order that removeCache
			// deletes from.
			updateFileTime(fullPath);
		}
		return bmp;
	}
	
	public  boolean delCache(String url){
		
		if(TextUtils.isEmpty(url)){
			return true;
		}
		
		boolean deleted = true;
		
		final String name = convertUrlToFileName(url);
		
		final String path = getCachePath();
		
		File f = new File(path+name);
		
		if(f != null && f.exists()){
		    deleted = f.delete();
		}
		
		return deleted;
	}
	public  String saveBitmap(Bitmap bm) {
		if(bm == null)
		  return null;
		//判断sdcard上的空间
		if (FREE_SD_SPACE_NEEDED_TO_CACHE >freeSpaceOnSd()) {
			return null;
		}
		// The name is the current time to the millisecond plus ".png.cache", so removeCache counts
		// it. No URL maps to this name, so the returned path is the only handle to the file.
		Date date = new Date();
		String cachePath = getCachePath();
		String format = "yyyyMMddHHmmssSSS";
		SimpleDateFormat dateFormat = new SimpleDateFormat(format,Locale.CHINA);
		String fullPath = cachePath+"/"+dateFormat.format(date)+".png.cache";
		
		File file = new File(fullPath);
		try {
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			try {
				if (!bm.compress(Bitmap.CompressFormat.PNG, 100, outStream))
					return null;
				outStream.flush();
			} finally {
				outStream.close();
			}
			return fullPath;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	
	}
	
	public  boolean saveBitmap(Bitmap bm,String url) {
		boolean res = false;
		if(bm == null || TextUtils.isEmpty(url))
		  return res;
		//判断sdcard上的空间
		
		if (FREE_SD_SPACE_NEEDED_TO_CACHE >freeSpaceOnSd()) {
			return res;
		}
		String name = convertUrlToFileName(url);
		String cachePath = getCachePath();
		String path = cachePath;
		// The part of the name before the last "/" becomes subdirectories under the cache path.
		// For example, "host/img/a.png.cache" is written as a.png.cache inside host/img, which is
		// created if absent.
		int pos = name.lastIndexOf("/");
		
		if(pos > 0 ){
			path = path + name.substring(0, pos);
			name = name.substring(pos+1,name.length());
		}
		
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		File file = new File(path+"/"+name);
		try {
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			try {
				res = bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.flush();
			} finally {
				outStream.close();
			}
			return res;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			res = false;
			e.printStackTrace();
		}
		return res;
	
	}
	
	/**
	 * Prunes only when the cache files directly in the directory total over 500 MB or less than 20
	 * MB is free. In that case the entries are sorted oldest first, the first 40% plus one are
	 * visited, and those whose names contain CACHE_SUFFIX are deleted; with 10 entries, the 5
	 * oldest are visited. Returns true when the directory cannot be listed. Returns false when
	 * external storage is not mounted or when at most 500 MB remains free afterwards.
	 */
	private boolean removeCache(String dirPath) {
		boolean result = true;
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return result;
		}
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			result = false; //外部存储不可用
			return result;
		}
		
		long dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().contains(CACHE_SUFFIX)) {
				dirSize += files[i].length();
			}
		}
		if (dirSize > CACHE_SIZE * MB || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			int removeFactor = (int) ((0.4 * files.length) + 1);
			Arrays.sort(files, new FileLastModifSort());
			for (int i = 0; i < removeFactor && i < files.length; i++) {
				if (files[i].getName().contains(CACHE_SUFFIX)) {
					files[i].delete();
				}
			}
		}
		
		if (freeSpaceOnSd() <= CACHE_SIZE) {
			result = false;
		}
		
		return result;
	}
	
	public void updateFileTime(String path) {
		File file = new File(path);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}
	
	/*计算sdcard上的剩余空间*/
	private int freeSpaceOnSd() {
        // Measures the external storage directory in whole MB, truncated: 5,000,000 available
        // blocks of 4096 bytes give 19531.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        double sdFreeMB = ((double)stat.getAvailableBlocks() * (double)stat.getBlockSize()) / MB;
        return (int) sdFreeMB;
    }
	
	private class FileLastModifSort implements Comparator<File> {

		public int compare(File file1, File file2) {
			if (file1.lastModified() > file2.lastModified()) {
				return 1;
			} else if (file1.lastModified() == file2.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}
}
