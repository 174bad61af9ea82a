package com.fenveto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.fenveto.util.Util;
import com.zenbetra.member.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewHelpersTest {

	@Test
	public void stepsStayWithinTheBoundsAndTheListenerSeesEachChange() {
		OrderView view = new OrderView(RuntimeEnvironment.getApplication());
		final List<Integer> seen = new ArrayList<Integer>();
		view.initValue(0, 2, 0);
		view.setListener(new OrderView.MyListener() {
			@Override
			public void onValueChanged(int num) {
				seen.add(num);
			}
		});
		TextView num = (TextView) view.findViewById(R.id.num);
		view.findViewById(R.id.minus).performClick();
		assertEquals(0, view.getValue());
		view.findViewById(R.id.plus).performClick();
		view.findViewById(R.id.plus).performClick();
		view.findViewById(R.id.plus).performClick();
		assertEquals(2, view.getValue());
		assertEquals("2", num.getText().toString());
		assertFalse(view.findViewById(R.id.plus).isEnabled());
		view.findViewById(R.id.minus).performClick();
		assertEquals("[1, 2, 1]", seen.toString());
		assertTrue(view.findViewById(R.id.plus).isEnabled());
		// a recycled row clears its listener before it is set up again
		view.setListener(null);
		view.findViewById(R.id.minus).performClick();
		assertEquals(0, view.getValue());
	}

	@Test
	public void loadingDialogShowsItsMessage() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		Dialog dialog = MyProgross.createLoadingDialog(activity, "正在加载...");
		dialog.show();
		assertTrue(dialog.isShowing());
		assertEquals("正在加载...", ((TextView) dialog.findViewById(R.id.tv)).getText().toString());
	}

	@Test
	public void tipsFromABackgroundThreadReachTheMainThread() throws Exception {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Util.showTips(RuntimeEnvironment.getApplication(), "登录失败");
			}
		});
		thread.start();
		thread.join();
		ShadowLooper.shadowMainLooper().idle();
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
	}
}
