/*
 * Fills the server with plans and an order through helpers that post directly, then opens
 * MyActivity and checks the profile, the wallet and its pie chart, the goods counts and the
 * activity rows. The chart's four angles are read by reflection from the view. Clicking a section
 * shows its panel and hides the others, and an activity row opens the plan detail with "self"
 * marking the owner or the supervisor. Without a login the page shows placeholders, and the photo
 * leads to login.
 */
package com.zenbetra.member.my;

import static com.zenbetra.member.AppTestSupport.text;
import static com.zenbetra.member.my.MyScreens.next;
import static com.zenbetra.member.my.MyScreens.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.health.HealthPlanDetailActivity;
import com.zenbetra.member.msg.PersonalInfoResponse;
import com.zenbetra.member.user.LoginActivity;
import com.zenbetra.member.user.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The my page from the server for a logged-in user (profile, wallet and its chart, goods, activities), and without one. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** A plan made (and paid when asked) on the server; answers its hp_id. */
	static String plan(String userId, String supervisor, boolean paid) {
		String plan = "{\"userId\":\"" + userId + "\",\"hb_id\":\"1\",\"planTarget\":\"减重5公斤\",\"planTime\":\"3\","
				+ "\"healthFund\":\"1000\",\"bond\":\"50\",\"supervisor\":\"" + supervisor + "\"}";
		String id = post("healthBank/addHealthPlan", "{\"healthPlan\":" + new com.google.gson.JsonPrimitive(plan) + ",\"projects\":\"[]\"}")
				.get("hp_id").getAsString();
		if (paid) {
			// Paying is a separate call, so an unpaid plan is simply never sent to payHealthPlan.
			post("healthBank/payHealthPlan", "{\"hp_id\":\"" + id + "\"}");
		}
		return id;
	}

	private static MyActivity start() throws Exception {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		// Tasks are drained so the server data has reached the views before any test reads them.
		AppTestSupport.waitForTasks();
		return my;
	}

	private static float[] chart(MyActivity my) {
		Object view = my.findViewById(R.id.myview);
		float[] angles = new float[4];
		for (int i = 0; i < 4; i++) {
			// The chart keeps its angles in fields mAngle1 to mAngle4, so index i reads
			// mAngle(i+1).
			angles[i] = ReflectionHelpers.getField(view, "mAngle" + (i + 1));
		}
		return angles;
	}

	@Test
	public void loggedInShowsProfileWalletGoodsAndActivitiesFromTheServer() throws Exception {
		AppTestSupport.login();
		// The own plan is paid and has no supervisor. The second plan belongs to user 10002, names
		// a supervisor and stays unpaid. The order below buys one card at 399.
		String own = plan("10001", "", true);
		String supervised = plan("10002", "13800138000", false);
		post("businessOrder/businessOrder", "{\"userId\":\"10001\",\"number\":\"1\",\"amount\":399,\"payment\":\"1\","
				+ "\"productType\":\"1\",\"businessId\":\"2001\"}");

		MyActivity my = start();
		assertEquals("小悦", text(my, R.id.user_name));
		assertEquals("上海市 黄浦区", text(my, R.id.addr));
		assertEquals("每天一万步", text(my, R.id.sign));
		// The 2 activities are the own plan and the supervised plan.
		assertEquals("2", text(my, R.id.my_activity));
		// The total is balance 100 + contest bond 0 + plan bond 50 + bet 1000 = ￥1150.
		assertEquals("￥1150", text(my, R.id.my_wallet));
		assertEquals("1", text(my, R.id.my_treasure));

		my.findViewById(R.id.my_wallet_lay).performClick();
		AppTestSupport.waitForTasks();
		assertEquals(View.VISIBLE, my.findViewById(R.id.mywallet_lay).getVisibility());
		assertEquals("￥100", text(my, R.id.account_balance));
		assertEquals("￥0", text(my, R.id.confrontation_bond));
		assertEquals("￥50", text(my, R.id.plan_bond));
		assertEquals("￥1000", text(my, R.id.bet_thin));
		assertEquals("￥1150", text(my, R.id.wallet_total_money));
		assertEquals("共1张", text(my, R.id.bank_card));
		assertEquals("￥100", text(my, R.id.wallet_money));
		// Each share of the chart is its part of the four buckets' total (1150).
		float[] angles = chart(my);
		// The shares are 360 × 100 / 1150 ≈ 31.30, 0, 360 × 50 / 1150 ≈ 15.65 and 360 × 1000 /
		// 1150 ≈ 313.04, which add up to 360.
		assertEquals(360f * 100 / 1150, angles[0], 0.01f);
		assertEquals(0f, angles[1], 0.01f);
		assertEquals(360f * 50 / 1150, angles[2], 0.01f);
		assertEquals(360f * 1000 / 1150, angles[3], 0.01f);
		// Goods from personal/myGoods: one card bought.
		assertEquals("共0件", text(my, R.id.mytreasure_sell));
		assertEquals("共1件", text(my, R.id.mytreasure_buy));

		// Opening activities shows that panel and hides the wallet panel.
		my.findViewById(R.id.my_activity_lay).performClick();
		AppTestSupport.waitForTasks();
		LinearLayout rows = (LinearLayout) my.findViewById(R.id.myactivity_lay);
		assertEquals(View.VISIBLE, rows.getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.mywallet_lay).getVisibility());
		assertEquals(2, rows.getChildCount());
		assertTrue(MyScreens.texts(rows.getChildAt(0)).containsAll(java.util.Arrays.asList("小悦", "健康基金￥1000", "进行中")));
		assertTrue(MyScreens.texts(rows.getChildAt(1)).containsAll(java.util.Arrays.asList("阿静", "未支付", "待支付")));
		// The own plan opens with "self"=0, the supervised one with "self"=1.
		rows.getChildAt(0).performClick();
		Intent detail = shadowOf(my).getNextStartedActivity();
		assertEquals(HealthPlanDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(own, detail.getStringExtra("hp_id"));
		// getIntExtra defaults to -1, so a missing "self" extra would fail both checks.
		assertEquals(0, detail.getIntExtra("self", -1));
		rows.getChildAt(1).performClick();
		detail = shadowOf(my).getNextStartedActivity();
		assertEquals(supervised, detail.getStringExtra("hp_id"));
		assertEquals(1, detail.getIntExtra("self", -1));

		// The photo opens the profile screen with the loaded profile passed as "vo".
		assertEquals("小悦", ((PersonalInfoResponse) next(my, R.id.photo, UserInfoActivity.class).getSerializableExtra("vo")).getNickName());
	}

	@Test
	public void aWalletWithNothingInItDrawsFourEqualQuarters() throws Exception {
		// The user is only stored locally with nothing on the server, so every wallet bucket is 0.
		MyApplication.getDaoSession(org.robolectric.RuntimeEnvironment.getApplication()).getUserDao()
				.insert(new User(null, "10002", "13900139000", "阿静", "", "true"));
		MyActivity my = start();
		assertEquals("￥0", text(my, R.id.wallet_total_money));
		float[] angles = chart(my);
		for (float angle : angles) {
			// A zero total gives four equal 90-degree quarters rather than shares of nothing.
			assertEquals(90f, angle, 0.01f);
		}
	}

	@Test
	public void withoutLoginShowsPlaceholdersAndThePhotoOpensLogin() throws Exception {
		MyActivity my = start();
		assertEquals(my.getString(R.string.no_login1), text(my, R.id.user_name));
		assertEquals(my.getString(R.string.my_sign_empty), text(my, R.id.sign));
		assertEquals("0", text(my, R.id.my_activity));
		assertEquals("￥0", text(my, R.id.account_balance));
		assertEquals("共0张", text(my, R.id.bank_card));
		assertEquals("共0件", text(my, R.id.mytreasure_buy));
		// Without a login the activity panel holds a single "暂无活动" row.
		my.findViewById(R.id.my_activity_lay).performClick();
		assertEquals(MyScreens.texts(my.findViewById(R.id.myactivity_lay)), java.util.Arrays.asList("暂无活动"));
		// next fails unless the photo starts LoginActivity.
		next(my, R.id.photo, LoginActivity.class);
	}
}
