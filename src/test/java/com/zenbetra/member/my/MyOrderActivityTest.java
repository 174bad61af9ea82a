package com.zenbetra.member.my;

import static com.zenbetra.member.AppTestSupport.text;
import static com.zenbetra.member.my.MyScreens.open;
import static com.zenbetra.member.my.MyScreens.post;
import static com.zenbetra.member.my.MyScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.R;
import com.zenbetra.member.user.LoginActivity;
import com.zenbetra.member.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** J20: my orders (to pay / all), an order's detail, and paying it through the WeChat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {
	private static final String VENUE = "悦动健身（外滩店）";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** The my page's treasure tab opens the orders; a card bought twice is waiting for payment. */
	private static MyOrderActivity orders() throws Exception {
		AppTestSupport.login();
		post("businessOrder/businessOrder", "{\"userId\":\"10001\",\"number\":\"2\",\"amount\":798,\"payment\":\"1\","
				+ "\"productType\":\"1\",\"businessId\":\"2001\"}");
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		AppTestSupport.waitForTasks();
		MyOrderActivity orders = open(my, R.id.my_treasure_lay, MyOrderActivity.class);
		AppTestSupport.waitForTasks();
		return orders;
	}

	private static OrderDetailActivity detail(MyOrderActivity orders) throws Exception {
		ListView list = (ListView) orders.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		AppTestSupport.waitForTasks();
		return detail;
	}

	/** Pays from the detail: the stand-in's answer is the intent of the started WXPayEntryActivity; answers the tip. */
	private static String pay(OrderDetailActivity detail) throws Exception {
		detail.findViewById(R.id.payment).performClick();
		AppTestSupport.waitForTasks();
		Intent answer = shadowOf(detail).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
		AppTestSupport.waitForTasks();
		return AppTestSupport.lastToast();
	}

	@Test
	public void ordersListTheUnpaidCardAndItsDetailShowsTheProduct() throws Exception {
		MyOrderActivity orders = orders();
		ViewGroup pager = (ViewGroup) orders.findViewById(R.id.viewpager);
		AppTestSupport.waitFor(() -> texts(pager.getChildAt(0)).contains("十次健身卡"));
		assertEquals(Arrays.asList(VENUE, "未付款", "十次健身卡", "￥399.0", "x2", "共1件商品 合计：￥798.0", "取消订单", "支付"),
				texts(pager.getChildAt(0)));
		orders.findViewById(R.id.myorder_all).performClick();
		AppTestSupport.waitForTasks();
		assertEquals(1, ((ViewPager) pager).getCurrentItem());
		// The all tab lists the same order, without the pay buttons.
		assertEquals(Arrays.asList(VENUE, "未付款", "十次健身卡", "￥399.0", "x2", "共1件商品 合计：￥798.0"),
				texts(pager.getChildAt(1)));

		OrderDetailActivity detail = detail(orders);
		assertEquals("等待买家付款", text(detail, R.id.status));
		assertEquals("卖家  " + VENUE, text(detail, R.id.seller));
		assertEquals("买家  小悦", text(detail, R.id.buyer));
		assertEquals(Arrays.asList("十次健身卡", "￥399.0", "x2"), texts(detail.findViewById(R.id.order_lay)));
		assertEquals("数量  1", text(detail, R.id.num));
		assertEquals("金额  ￥798.0", text(detail, R.id.money));
		assertTrue(text(detail, R.id.order_no).startsWith("单号  "));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.buy_lay).getVisibility());
	}

	@Test
	public void payingAnOrderShowsTheWeChatAnswer() throws Exception {
		OrderDetailActivity detail = detail(orders());
		assertEquals("支付失败", pay(detail));
		WXAPIFactory.approveNextRequest("paid");
		assertEquals("支付成功", pay(detail));
	}

	@Test
	public void withoutLoginTheOrdersAskForItAndCloseWhenNobodyLogsIn() throws Exception {
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		AppTestSupport.waitForTasks();
		ShadowActivity.IntentForResult login = shadowOf(orders).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		shadowOf(orders).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertTrue(orders.isFinishing());
	}
}
