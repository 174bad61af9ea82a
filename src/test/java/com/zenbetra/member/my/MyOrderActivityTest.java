/*
 * Puts an unpaid order for a card bought twice on the server and follows it through
 * MyOrderActivity: the to-pay tab, the all tab, the order detail and payment through
 * WXPayEntryActivity, which shows a toast and finishes. Pay results depend on whether
 * WXAPIFactory.approveNextRequest was called first. Other tests re-create the screen, or open it
 * without a login and answer the login page it starts, while the screen is paused, with a cancel
 * or a success.
 */
package com.zenbetra.member.my;

import static com.zenbetra.member.AppTestSupport.text;
import static com.zenbetra.member.my.MyScreens.open;
import static com.zenbetra.member.my.MyScreens.post;
import static com.zenbetra.member.my.MyScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.R;
import com.zenbetra.member.msg.MyOrderResponse;
import com.zenbetra.member.user.LoginActivity;
import com.zenbetra.member.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** My orders (to pay / all), an order's detail, and paying it through the WeChat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {
	/**
	 * The venue name shows up in the list rows, in the detail and in the order built by hand.
	 */
	private static final String VENUE = "悦动健身（外滩店）";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** Logs in; a card bought twice is waiting for payment. */
	private static void unpaidOrder() {
		AppTestSupport.login();
		// The amount is 2 × 399 = 798, and "number" is how many cards were bought.
		post("businessOrder/businessOrder", "{\"userId\":\"10001\",\"number\":\"2\",\"amount\":798,\"payment\":\"1\","
				+ "\"productType\":\"1\",\"businessId\":\"2001\"}");
	}

	/** The my page's treasure tab opens the orders of unpaidOrder. */
	private static MyOrderActivity orders() throws Exception {
		unpaidOrder();
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		AppTestSupport.waitForTasks();
		// The orders screen is opened from the my page's treasure row.
		MyOrderActivity orders = open(my, R.id.my_treasure_lay, MyOrderActivity.class);
		AppTestSupport.waitForTasks();
		return orders;
	}

	private static OrderDetailActivity detail(MyOrderActivity orders) throws Exception {
		ListView list = (ListView) orders.findViewById(R.id.list);
		// The first row of the to-pay tab is the unpaid order.
		list.performItemClick(list.getChildAt(0), 0, 0);
		OrderDetailActivity detail = AppTestSupport.next(orders, OrderDetailActivity.class);
		AppTestSupport.waitForTasks();
		return detail;
	}

	/** Pays from the detail: the stand-in's answer is the intent of the started WXPayEntryActivity; answers the tip. */
	private static String pay(OrderDetailActivity detail) throws Exception {
		// Paying goes through the server first, so the entry screen's intent appears only after
		// the tasks finish.
		detail.findViewById(R.id.payment).performClick();
		AppTestSupport.waitForTasks();
		Intent answer = shadowOf(detail).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// The entry screen finishes right after setup, having shown its toast.
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
		AppTestSupport.waitForTasks();
		return AppTestSupport.lastToast();
	}

	@Test
	public void ordersListTheUnpaidCardAndItsDetailShowsTheProduct() throws Exception {
		MyOrderActivity orders = orders();
		ViewGroup pager = (ViewGroup) orders.findViewById(R.id.viewpager);
		AppTestSupport.waitFor(() -> texts(pager.getChildAt(0)).contains("十次健身卡"));
		// A single product line counts as 共1件商品 even at x2, while the total is ￥399.0 × 2 =
		// ￥798.0.
		assertEquals(Arrays.asList(VENUE, "未付款", "十次健身卡", "￥399.0", "x2", "共1件商品 合计：￥798.0", "取消订单", "支付"),
				texts(pager.getChildAt(0)));
		// The all tab is pager page 1.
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
		// The quantity here counts order lines (1), not the units bought (2).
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
		// The same detail can pay again after a failure, and the approval makes the second attempt
		// succeed.
		assertEquals("支付成功", pay(detail));
	}

	/** An order line without its unit price (counted as 0, as the detail shows it) still goes to payment. */
	@Test
	public void anOrderLineWithoutItsPriceStillGoesToPayment() throws Exception {
		AppTestSupport.login();
		// The order is built locally from JSON without a unit price and handed to the detail as
		// "vo", so no order list is involved.
		MyOrderResponse vo = new Gson().fromJson("{\"venueName\":\"" + VENUE + "\",\"status\":\"未付款\",\"orderList\":[{\"fcId\":\"2001\","
				+ "\"fcName\":\"十次健身卡\",\"buyCount\":\"2\",\"productType\":\"1\"}]}", MyOrderResponse.class);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("vo", vo)).setup().get();
		// No approval was given, so the pay attempt reports failure. The point is that it gets
		// that far.
		assertEquals("支付失败", pay(detail));
	}

	/** Re-created (a rotation), the screen fills both tabs that its pager shows again, the all tab still without pay buttons. */
	@Test
	public void recreatedOrdersShowBothTabsAgain() throws Exception {
		unpaidOrder();
		ActivityController<MyOrderActivity> orders = Robolectric.buildActivity(MyOrderActivity.class).setup();
		AppTestSupport.waitForTasks();
		// recreate rebuilds the screen, and both pages must fill again from the server.
		orders.recreate();
		AppTestSupport.waitForTasks();
		ViewGroup pager = (ViewGroup) orders.get().findViewById(R.id.viewpager);
		// Both pager pages are polled until each shows the card.
		AppTestSupport.waitFor(() -> texts(pager.getChildAt(0)).contains("十次健身卡") && texts(pager.getChildAt(1)).contains("十次健身卡"));
		assertEquals(Arrays.asList(VENUE, "未付款", "十次健身卡", "￥399.0", "x2", "共1件商品 合计：￥798.0"),
				texts(pager.getChildAt(1)));
	}

	@Test
	public void withoutLoginTheOrdersAskForItAndCloseWhenNobodyLogsIn() throws Exception {
		// Without a login, setup starts LoginActivity for a result.
		ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class).setup();
		MyOrderActivity orders = controller.get();
		AppTestSupport.waitForTasks();
		ShadowActivity.IntentForResult login = shadowOf(orders).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The answer comes while the screen is paused behind the login page; it closes and asks no more.
		controller.pause();
		// The cancel arrives while the screen is paused, as it would behind the login page.
		shadowOf(orders).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		controller.resume();
		// After resuming, the screen closes and does not start login again.
		assertTrue(orders.isFinishing());
		assertNull(shadowOf(orders).getNextStartedActivityForResult());
	}

	/** Opened without login, the screen shows the orders once the login page comes back with a user. */
	@Test
	public void afterALoginTheOrdersLoad() throws Exception {
		ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class).setup();
		MyOrderActivity orders = controller.get();
		AppTestSupport.waitForTasks();
		// The login happens only after the screen has asked for it, so the orders can load only
		// after the result comes back.
		unpaidOrder();
		controller.pause();
		// RESULT_OK with no data is enough for the screen to load the orders when it resumes.
		shadowOf(orders).receiveResult(shadowOf(orders).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		controller.resume();
		ViewGroup pager = (ViewGroup) orders.findViewById(R.id.viewpager);
		AppTestSupport.waitFor(() -> texts(pager.getChildAt(0)).contains("十次健身卡"));
	}
}
