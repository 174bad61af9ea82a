/*
 * Tests the account details screen. A paid order of the current month is added beside the seeded
 * data, the screen is opened through the wallet entry, and what it shows is compared with the
 * server's own answer to the same request. The expected texts are built from that reply, so the
 * test checks which texts show and in what order, not the server's figures.
 */
package com.zenbetra.member.my;

import static com.zenbetra.member.my.MyScreens.open;
import static com.zenbetra.member.my.MyScreens.post;
import static com.zenbetra.member.my.MyScreens.texts;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.fenveto.util.HttpUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The account details from the my page's wallet, each month's group shown expanded. */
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
	public void everyMonthOfTheAccountDetailsShowsExpandedWithItsEntries() throws Exception {
		AppTestSupport.login();
		// A paid health plan of this month beside the seeded top-up of August 2026.
		String hp = MyActivityTest.plan("10001", "", false);
		post("businessOrder/businessOrder", "{\"userId\":\"10001\",\"number\":\"1\",\"amount\":1050,\"payment\":\"1\","
				+ "\"goodsName\":\"健康计划：减重5公斤\",\"productType\":\"3\",\"businessId\":\"" + hp + "\"}");
		// The order and the payment are made before MyActivity is built, so the details the screen
		// loads already include them.
		post("healthBank/payHealthPlan", "{\"hp_id\":\"" + hp + "\"}");

		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		AppTestSupport.waitForTasks();
		my.findViewById(R.id.my_wallet_lay).performClick();
		// The statement view that open clicks is looked up in the same my page, after the wallet
		// entry's click.
		WalletActivity wallet = open(my, R.id.statement_account, WalletActivity.class);
		AppTestSupport.waitForTasks();
		// Every month the server answered shows expanded: its title and total, then each entry's name, time, amount and note.
		String reply = HttpUtil.getInstance().sendPost(wallet, "personal/accountDetails", JsonParser.parseString("{\"userId\":\"10001\"}"), false);
		JsonArray months = JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("data");
		// Two month groups: the seeded one and the current month with the paid plan.
		assertEquals(2, months.size());
		List<String> expected = new ArrayList<String>();
		for (JsonElement m : months) {
			// Each month adds its title and total first, then four texts per entry, in the order a
			// row shows them.
			expected.addAll(Arrays.asList(field(m, "bannerTitle"), field(m, "totalAmount")));
			for (JsonElement e : m.getAsJsonObject().getAsJsonArray("detailList")) {
				expected.addAll(Arrays.asList(field(e, "entryType"), field(e, "time"), field(e, "money"), field(e, "des")));
			}
		}
		View list = wallet.findViewById(R.id.list);
		// Waits on the count because the list fills after a background load; texts keeps only
		// shown views, so a collapsed group would keep the size short and the wait would not pass.
		AppTestSupport.waitFor(() -> texts(list).size() == expected.size());
		assertEquals(expected, texts(list));
	}

	private static String field(JsonElement e, String name) {
		// Throws if the field is missing or cannot be read as a string.
		return e.getAsJsonObject().get(name).getAsString();
	}
}
