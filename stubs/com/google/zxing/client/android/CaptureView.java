// Stand-in for the scanner's camera view, com.google.zxing.client.android.CaptureView (a device: the camera, its
// preview and decode thread are not rebuilt). Its frame is the picture file that the system property
// zenbetra.camera.picture names, in place of the camera: on each onResume the view shows it and decodes it with
// zxing core in the formats that Constant enables. A code found goes to OnScanResult; a picture without a code
// reports OnScanTimeout after Constant.INACTIVITY_DELAY_SECONDS, as a camera that sees none would; a picture that
// cannot be read reports OnSystemError. With no picture named it reports nothing.
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class CaptureView extends ImageView {
	public static final String PICTURE_PROPERTY = "zenbetra.camera.picture";

	public interface OnCaptureListener {
		void OnScanResult(String result);

		void OnScanTimeout();

		void OnSystemError();
	}

	private OnCaptureListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mScan = new Runnable() {
		@Override
		public void run() {
			scan();
		}
	};
	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			mListener.OnScanTimeout();
		}
	};

	public CaptureView(Context context) {
		super(context);
	}

	public CaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOffset(int top, int left) {
		// A picture needs no mapping from the screen to the camera's frame, so the offset is not used.
	}

	public void setOnCaptureListener(OnCaptureListener listener) {
		mListener = listener;
	}

	public void onResume() {
		mHandler.post(mScan);
	}

	public void onPause() {
		mHandler.removeCallbacks(mScan);
		mHandler.removeCallbacks(mTimeout);
	}

	public void onDestroy() {
		onPause();
	}

	private void scan() {
		String path = System.getProperty(PICTURE_PROPERTY);
		if (path == null || mListener == null) {
			return;
		}
		Bitmap frame = null;
		try (InputStream in = new FileInputStream(path)) {
			frame = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			// no picture to read: reported below
		}
		if (frame == null) {
			mListener.OnSystemError();
			return;
		}
		setImageBitmap(frame);
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints());
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
			mListener.OnScanResult(text);
		} catch (NotFoundException e) {
			mHandler.postDelayed(mTimeout, Constant.INACTIVITY_DELAY_SECONDS * 1000L);
		}
	}

	private static Map<DecodeHintType, Object> hints() {
		Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
		if (Constant.bDecode1D) {
			formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
					BarcodeFormat.EAN_8, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39,
					BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));
		}
		if (Constant.bDecodeDataMatrix) {
			formats.add(BarcodeFormat.DATA_MATRIX);
		}
		if (Constant.bDecodeQR) {
			formats.add(BarcodeFormat.QR_CODE);
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		return hints;
	}
}
