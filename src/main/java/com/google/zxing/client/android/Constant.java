/*
 * Holds fixed settings for the scanner code: switches for beep, vibration, front light and which
 * barcode families to decode, an inactivity delay, integer message codes and colour strings.
 */
package com.google.zxing.client.android;

public class Constant {
	/**
	 * 是否开启声音
	 */
	public final static boolean bPlayBeep =true;
	
	/**
	 * 是否开启震动
	 */
	public final static boolean bVibrate =false;
	
	/**
	 * 是否首次使用闪光灯
	 */
	public final static boolean bFrontLight =false;
	
	/**
	 * 条形码
	 */
	public final static boolean  bDecode1D=true;	
	
	/**
	 * 矩阵码
	 */
	public static final boolean bDecodeDataMatrix=true;
	
	/**
	 * 二维码
	 */
	public static final boolean bDecodeQR=true;
	
	/**
	 * Counted in seconds, so 300 is five minutes.
	 */
	public static final int INACTIVITY_DELAY_SECONDS=300;

	/**
	 * The message codes run from 100 to 107 with each value used once; a new code should take an
	 * unused value so it stays distinct.
	 */
	public static final int AUTO_FOCUS = 100;
	public static final int RESTART_PREVIEW = 101;
	public static final int DECODE = 102;
	public static final int DECODE_SUCCESSED = 103;
	public static final int DECODE_FAILED = 104;
	public static final int RETURN_SCAN_RESULT = 105;
	
	public static final int LAUNCH_PRODUCT_QUERY = 106;
	public static final int QUIT = 107;


	
	/**
	 * Colours are eight-digit hex strings with the alpha pair first, so the two leading digits set
	 * opacity and the last six the colour.
	 */
	public static final String RESULT_VIEW ="#b0000000";
	public static final String VIEWFINDER_MASK ="#60000000";
	public static final String VIEWFINDER_FRAME ="#ff000000";
	public static final String POSSIBLE_RESULT_POINTS ="#c0ffff00";
	public static final String VIEWFINDER_LASER ="#ffff0000";

}
