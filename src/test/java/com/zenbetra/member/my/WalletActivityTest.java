package com.zenbetra.member.my;

import static com.zenbetra.member.my.MyScreens.open;
import static com.zenbetra.member.my.MyScreens.post;
import static com.zenbetra.member.my.MyScreens.texts;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** J19: the account details from the my page's wallet, grouped by month. */
@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	@Test
	public void accountDetailsAreGroupedByMonthWithTheirTotals() throws Exception {
		AppTestSupport.login();
		// A paid health plan of this month beside the seeded top-up of August 2026.
		String hp = MyActivityTest.plan("10001", "", false);
		post("businessOrder/businessOrder", "{\"userId\":\"10001\",\"number\":\"1\",\"amount\":1050,\"payment\":\"1\","
				+ "\"goodsName\":\"健康计划：减重5公斤\",\"productType\":\"3\",\"businessId\":\"" + hp + "\"}");
		post("healthBank/payHealthPlan", "{\"hp_id\":\"" + hp + "\"}");

		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		AppTestSupport.waitForTasks();
		my.findViewById(R.id.my_wallet_lay).performClick();
		WalletActivity wallet = open(my, R.id.statement_account, WalletActivity.class);
		AppTestSupport.waitForTasks();
		View list = wallet.findViewById(R.id.list);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		AppTestSupport.waitFor(() -> texts(list).size() == 12);
		java.util.List<String> shown = texts(list);
		assertEquals(Arrays.asList(new SimpleDateFormat("yyyy年MM月").format(new Date()), "-1050", "健康计划：减重5公斤"),
				shown.subList(0, 3));
		assertEquals(today, shown.get(3).substring(0, 10));
		assertEquals(Arrays.asList("-1050", "微信支付", "2026年08月", "100", "充值", "2026-08-01 10:00:00", "100", "余额充值"),
				shown.subList(4, 12));
	}
}
