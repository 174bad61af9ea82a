/*
 * Static helpers that scale, compose, capture, load and save Android bitmaps. Scaling takes two
 * forms: matrix copies that keep the aspect ratio and never enlarge, and sampled decoding from a
 * file after a bounds-only pass. compressImage re-encodes a bitmap as JPEG at falling quality
 * until the bytes fit in 500 KB. compressZoomout scales down first and then calls compressImage.
 */
package com.fenveto.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtil{

	/**
	 * 按比例缩放图片
	 * @param bitmap 原图
	 * @param dstWidth 目标宽度
	 * @param dstHeight 目标高度
	 * @return 新的bitmap
	 */
	public static Bitmap createBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {  
		int oriwidth = bitmap.getWidth()  ;
		int oriheight = bitmap.getHeight()  ;
		float sw = dstWidth * 1.0f / oriwidth;
		float sh = dstHeight * 1.0f / oriheight;
		float s = 1.0f;
		Matrix matrix = new Matrix();
		// The smaller ratio wins so that both sides fit, and it is capped at 1 so the bitmap is
		// never enlarged. For example, 400x300 into 100x60 gives ratios of 0.25 and 0.2, so 0.2 is
		// used and the result is 80x60. If neither ratio is positive, the copy stays full size.
		if(sw > 0 || sh>0){
			s = sw < sh ? sw:sh;
		}
		if(s > 1.0){
			s = 1.0f ;
		}
		matrix.postScale(s,s); //长和宽放大缩小的比例
		
		
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,oriwidth,oriheight,matrix,true); 
		return resizeBmp;  
	}  
	
	/**
	 * 按比例缩放图片
	 * @param bitmap 原图
	 * @param dstWidth 目标宽度
	 * @return 新的bitmap
	 */
	public static Bitmap createBitmapByWidth(Bitmap bitmap, int dstWidth) {  
		int oriwidth = bitmap.getWidth()  ;
		int oriheight = bitmap.getHeight()  ;
		float sw = dstWidth * 1.0f / oriwidth;
		// When dstWidth is at least the bitmap's width, the input bitmap itself is returned rather
		// than a copy.
		if(sw >= 1.0 ){   //如果放大不进行操作
			return bitmap;
		}
		
		Matrix matrix = new Matrix();
		
		matrix.postScale(sw,sw); //长和宽放大缩小的比例
		
		
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,oriwidth,oriheight,matrix,true); 
		return resizeBmp;  
	}  
	
	/**
	 * 截屏
	 * @param activity
	 * @return 图片
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		// 获取view
		View view = activity.getWindow().getDecorView();
		// 允许当前窗口保存缓存信息
		view.setDrawingCacheEnabled(true);
		// 构建当前窗口缓存信息
		view.buildDrawingCache();
		// 获取bitmap
		Bitmap bitmap = view.getDrawingCache();
		// 用来存储状态栏高度
		int statusBarHeight;
		// 矩形
		Rect frame = new Rect();
		// 获取状态栏高度
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
		// 获取屏幕长和高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		// 缩放为缩略图
		Bitmap thumb = createBitmap(bitmap, 100, 60);
		// 去掉bitmap缓存
		view.destroyDrawingCache();
		// The thumbnail was scaled from the window's drawing cache before that cache was
		// destroyed, and it fits within 100x60 under createBitmap's rules.
		return thumb;
	}

	/**
	 * 创建封面
	 * @param res 资源
	 * @param originalImage 原图
	 * @param coverResId 封面
	 * @param coverMarginLeft 原图缩放后的宽度
	 * @param coverMarginTop 原图缩放后的高度
	 * @return 封面与原图合成后的Bitmap
	 */
	public static Bitmap createCover(Resources res, Bitmap originalImage, int coverResId, int coverMarginLeft, int coverMarginTop){
		
		// coverMarginLeft and coverMarginTop are the size the image is stretched to, without
		// keeping its aspect ratio. The image is then centred on the cover resource, so a 160x200
		// image on a 200x260 cover is drawn at (20, 30). The result has the cover's size.
		int originalWidth = coverMarginLeft;
		int originalHeight = coverMarginTop;
		Bitmap bitmap =  Bitmap.createScaledBitmap(originalImage,originalWidth,originalHeight,false);
		
		
		Bitmap coverBg = BitmapFactory.decodeResource(res, coverResId);
		int coverWidth = coverBg.getWidth();
		int coverHeight = coverBg.getHeight();
		
		Bitmap coverThumb = Bitmap.createBitmap(coverWidth, coverHeight, Bitmap.Config.ARGB_8888);
		Canvas drawCanvas = new Canvas(coverThumb);
		
		drawCanvas.drawBitmap(coverBg, 0 , 0, null);
		drawCanvas.drawBitmap(bitmap, (coverWidth - originalWidth) / 2, (coverHeight - originalHeight) / 2, null);
		return coverThumb;
	}
	
	//保存图片
	public static boolean saveBitmap(Bitmap bitmap,int scaleQ,String fileName){
		boolean ret = false;
		// fileName must contain a "/". The part before the last "/" is created as a directory, and
		// the bitmap is written there as JPEG at quality scaleQ.
		int pos = fileName.lastIndexOf("/");
		String path = fileName.substring(0,pos);
		 try {  
			    File file = new File(path);  
	            if (!file.exists()) {  
	                file.mkdirs();  
	            }  
	            FileOutputStream out = new FileOutputStream(new File(fileName));  
	            try {
	                ret = bitmap.compress(Bitmap.CompressFormat.JPEG, scaleQ, out);
	                out.flush();  
	            } finally {
	                out.close();  
	            }
	        } catch (Exception e) {  
	            ret = false;
	            e.printStackTrace(); 
	        } 
		 return ret;
	}
	
	/**
	 * 从sd卡中获取图片有范围
	 * @param imgPath 图片所在路径
	 * @param width 图片宽
	 * @param height 图片长度
	 * @return 图片
	 */
	public static Bitmap getBitmap(String imgPath, int width, int height){
		BitmapFactory.Options options = new BitmapFactory.Options(); 
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);
		// The larger integer ratio wins. For example, 2000x1500 into 500x500 gives 4 and 3, so 4.
		// width and height must be non-zero.
		int widthScale = options.outWidth/width;
		int heightScale = options.outHeight/height;
		int scale = widthScale > heightScale ? widthScale : heightScale;
		
		
		// When the image is smaller than the target, both ratios are 0, which the decoder treats
		// like 1, so the image is decoded at full size.
		options.inSampleSize = scale;
		options.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(imgPath, options);
		return bmp;
	}
	public static Bitmap getBitmap(String imgPath, int width){
		BitmapFactory.Options options = new BitmapFactory.Options(); 
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);
		// Decodes at full size when width is at least the image's width. Otherwise it samples by
		// the truncated ratio, so a 1000 px image with a width of 300 gives a sample size of 3.
		float sw = width * 1.0f / options.outWidth;
		Bitmap bmp = null;
		if(sw >= 1.0 ){   //如果放大不进行操作
			options.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(imgPath, options);
		}else{
		    int widthScale = options.outWidth/width;
			options.inSampleSize = widthScale;
			options.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(imgPath, options);
		}
		
		return bmp;
	}
	
	/**
	 * 压缩图片质量
	 * @param image 图片
	 * @return 图片
	 */
    public static Bitmap compressImage(Bitmap image) {
    	 
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);     //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中  
        // If the full-quality encoding is at most 500 KB, the original bitmap is returned and the
        // encoded bytes are discarded. Otherwise a new bitmap is decoded from the final JPEG
        // bytes.
        if (baos.toByteArray().length > 500 * 1024) { //判断压缩后图片是否大于500kb  
        	int options = 100;  
        	// The first pass repeats quality 100, and each later pass drops the quality by 10. The
        	// last quality tried is 10, after which options is 0 and the loop stops even if the
        	// result is still over 500 KB. Because options is lowered after each compress, the
        	// logged value is 10 below the quality actually used.
        	while (baos.toByteArray().length > 500 * 1024 && options > 0) {//循环判断如果压缩后图片是否大于500kb,大于继续压缩          
                baos.reset();//重置baos即让下一次的写入覆盖之前的内容  
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);//如果图片大于500kb，options减10，表示每次压缩10  
                options -= 10;  
            } 
        	ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中  
        	Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片  
        	Log.w("ZZ","zz compressImage size="+baos.toByteArray().length/1024+" options="+options);
        	return bitmap;
            
        }
        return image;
       
    }  
    public static Bitmap compressZoomout(Bitmap bitmap, int dstWidth, int dstHeight) {  
    	Log.w("ZZ","zz compressZoomout width="+dstWidth+" height="+dstHeight);
		int oriwidth = bitmap.getWidth()  ;
		int oriheight = bitmap.getHeight()  ;
		float sw = dstWidth * 1.0f / oriwidth;
		float sh = dstHeight * 1.0f / oriheight;
		float s = 1.0f;
		Matrix matrix = new Matrix();
		// Uses the same fit ratio as createBitmap, but when the ratio exceeds 1 the bitmap keeps
		// its size and is only recompressed.
		if(sw > 0 || sh>0){
			s = sw < sh ? sw:sh;
		}
		if(s > 1.0){
			return compressImage(bitmap);
		}else{
			matrix.postScale(s, s); //长和宽放大缩小的比例
			bitmap = Bitmap.createBitmap(bitmap, 0, 0,oriwidth,oriheight,matrix,true); 
			Log.w("ZZ","zz bitmap Scale width="+dstWidth+" height="+dstHeight);
			return compressImage(bitmap);
		}
	}  
    
}
