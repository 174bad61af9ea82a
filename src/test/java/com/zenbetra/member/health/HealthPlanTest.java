/*
 * Drives the health plan screens under Robolectric against a server that each test starts, with
 * the app launched and logged in first. The helpers chain screens by hand: one screen's started
 * intent builds the next activity, and that activity's result intent is fed back with
 * receiveResult. submitPlan builds the smallest plan the submit checks accept and returns the
 * intent it starts. Plans are kept on the server between steps, so a plan has to be submitted
 * before its detail, edit or payment screens can load it by hp_id.
 */
package com.zenbetra.member.health;

import static com.zenbetra.member.AppTestSupport.text;
import static com.zenbetra.member.AppTestSupport.lastToast;
import static com.zenbetra.member.AppTestSupport.waitFor;
import static com.zenbetra.member.AppTestSupport.waitForTasks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.MainActivity;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.User;
import com.zenbetra.member.dao.UserDao;
import com.zenbetra.member.msg.Friend;
import com.zenbetra.member.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenbetra.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/** The health activity page, a new or edited plan, its detail for owner and supervisor, paying it. */
@RunWith(RobolectricTestRunner.class)
public class HealthPlanTest {
	/**
	 * Kept as a field so the gift-list test can stop it partway through; tearDown stops it again
	 * through AppTestSupport.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		// The server comes first so it is already running when the app launches and logs in, and
		// every test starts with a logged-in user.
		server = AppTestSupport.startServer();
		AppTestSupport.launch();
		AppTestSupport.login();
	}

	@After
	public void tearDown() throws Exception {
		// Background work is drained before the server stops, so nothing the test started is still
		// waiting on it.
		waitForTasks();
		AppTestSupport.stopServer();
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) throws InterruptedException {
		// setup() takes the activity through create, start and resume; waitForTasks then lets its
		// loading finish before any assertion runs.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		waitForTasks();
		return activity;
	}

	/** Clicks a row that opens a screen for a result, lets that screen answer (null: started and cancelled) and hands it back. */
	private static Intent pick(Activity from, int rowId, Intent answer) {
		from.findViewById(rowId).performClick();
		// getNextStartedActivity removes the intent it returns, so a later call sees only
		// activities started after this click.
		Intent started = shadowOf(from).getNextStartedActivity();
		// With a null answer the caller sends the result itself, for when the answer has to be
		// built from the started intent, as target does.
		if (answer != null) {
			shadowOf(from).receiveResult(started, Activity.RESULT_OK, answer);
		}
		return started;
	}

	private static void chooseInDialog(Activity from, int rowId, int item) {
		from.findViewById(rowId).performClick();
		// clickOnItem chooses by position in the most recent dialog, so 0 is the first choice and
		// 1 the second.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** The target picked in PlanTargetActivity (its first cell). */
	private static Intent target(Intent started) throws InterruptedException {
		// The plan screen's own intent is reused, so the target screen opens just as the plan
		// screen started it.
		PlanTargetActivity target = start(PlanTargetActivity.class, started);
		GridView grid = (GridView) target.findViewById(R.id.gridView);
		// Position 0 is the first target in the grid. In these tests that target shows up as 减重5公斤
		// on the plan screen.
		grid.performItemClick(null, 0, 0);
		return shadowOf(target).getResultIntent();
	}

	/** The supervisor as FriendActivity hands back a picked contact. */
	private static Intent supervisor() {
		Friend friend = new Friend();
		friend.setName("阿静");
		friend.setPhone("13900139000");
		friend.setType("1");
		// The Friend goes in as the "vo" extra. Its phone matches the User inserted in the
		// supervisor test, which is how that user comes to see the plan as its supervisor.
		return new Intent().putExtra("vo", friend);
	}

	/** A new plan (target, supervisor 13900139000, bond 50 of fund 500) submitted; answers the PayActivity intent. */
	private static Intent submitPlan() throws InterruptedException {
		// The plan keeps its defaults of 1 month and a ￥500 fund. A bond of 50 is exactly 10% of
		// 500, the most the submit check allows.
		HealthPlanActivity plan = start(HealthPlanActivity.class, null);
		Intent started = pick(plan, R.id.plan_purpose_lay, null);
		shadowOf(plan).receiveResult(started, Activity.RESULT_OK, target(started));
		pick(plan, R.id.plan_supervisor_lay, supervisor());
		((EditText) plan.findViewById(R.id.cash_fund)).setText("50");
		plan.findViewById(R.id.ok).performClick();
		// Submitting goes through the server first, so the started intent can only be read after
		// the tasks finish.
		waitForTasks();
		return shadowOf(plan).getNextStartedActivity();
	}

	@Test
	public void homeRowOpensTheHealthActivityAndJoinOpensANewPlan() throws Exception {
		MainActivity home = start(MainActivity.class, null);
		ListView list = (ListView) home.findViewById(R.id.list);
		// Row 1 only exists once the adapter has filled, so clicking any earlier would not open
		// the health page.
		waitFor(() -> list.getAdapter().getCount() > 1);
		list.performItemClick(null, 1, 0);
		Intent row = shadowOf(home).getNextStartedActivity();
		assertEquals(HealthMainActivity.class.getName(), row.getComponent().getClassName());

		HealthMainActivity main = start(HealthMainActivity.class, row);
		assertEquals("健康银行", text(main, R.id.top_title));
		assertTrue(shadowOf((WebView) main.findViewById(R.id.web)).getLastLoadedUrl().endsWith("img/activity1.png"));
		main.findViewById(R.id.join).performClick();
		Intent join = shadowOf(main).getNextStartedActivity();
		assertEquals(HealthPlanActivity.class.getName(), join.getComponent().getClassName());
		// A new plan starts with no extras at all, unlike the edit path from a plan's detail.
		assertNull(join.getExtras());
	}

	@Test
	public void newPlanWithTargetMonthsFundSupervisorAndProjectIsSubmittedAndOpensPayment() throws Exception {
		HealthPlanActivity plan = start(HealthPlanActivity.class, null);
		// These are the defaults before any choice: 1 month, a ￥500 fund and a single gift row.
		assertEquals("1个月", text(plan, R.id.plan_date));
		assertEquals("￥500", text(plan, R.id.health_fund));
		assertEquals(1, ((LinearLayout) plan.findViewById(R.id.give_lay)).getChildCount());

		Intent started = pick(plan, R.id.plan_purpose_lay, null);
		shadowOf(plan).receiveResult(started, Activity.RESULT_OK, target(started));
		assertEquals("减重5公斤", text(plan, R.id.plan_purpose));
		// Choosing the second item in both dialogs turns 1 month into 3 and ￥500 into ￥1000, and
		// the gift list grows to two rows.
		chooseInDialog(plan, R.id.plan_date_lay, 1);
		chooseInDialog(plan, R.id.health_fund_lay, 1);
		waitForTasks();
		assertEquals("3个月", text(plan, R.id.plan_date));
		assertEquals("￥1000", text(plan, R.id.health_fund));
		LinearLayout gifts = (LinearLayout) plan.findViewById(R.id.give_lay);
		assertEquals(2, gifts.getChildCount());
		assertEquals("￥100x3", text(gifts.getChildAt(1), R.id.price_num));

		// The bond field starts disabled, before a supervisor is chosen.
		assertFalse(plan.findViewById(R.id.cash_fund).isEnabled());
		pick(plan, R.id.plan_supervisor_lay, supervisor());
		assertEquals("阿静", text(plan, R.id.plan_supervisor));
		((EditText) plan.findViewById(R.id.cash_fund)).setText("100");
		assertEquals(View.VISIBLE, plan.findViewById(R.id.yuan).getVisibility());

		// Own project: 体测 (￥50) twice, paid by the platform; then edited to four times, replacing its row.
		Intent add = pick(plan, R.id.add_project, null);
		// The chosen plan length travels to the project screen as the string "3".
		assertEquals("3", add.getStringExtra("month"));
		HealthAddProjectActivity project = start(HealthAddProjectActivity.class, add);
		chooseInDialog(project, R.id.project_lay, 0);
		((EditText) project.findViewById(R.id.times)).setText("2");
		((Switch) project.findViewById(R.id.switchs)).setChecked(true);
		// The sum is times × price, so 2 × ￥50 gives ￥100.0.
		assertEquals("￥100.0", text(project, R.id.sum));
		project.findViewById(R.id.ok).performClick();
		// The project screen ran on its own, so its result has to be handed back to the plan
		// screen here.
		shadowOf(plan).receiveResult(add, Activity.RESULT_OK, shadowOf(project).getResultIntent());
		LinearLayout own = (LinearLayout) plan.findViewById(R.id.self_sel_lay);
		assertEquals("￥50x2", text(own.getChildAt(0), R.id.price_num));

		// Clicking an own-project row reopens it for editing with that project already filled in.
		own.getChildAt(0).performClick();
		Intent edit = shadowOf(plan).getNextStartedActivity();
		project = start(HealthAddProjectActivity.class, edit);
		assertEquals("体测", text(project, R.id.project));
		((EditText) project.findViewById(R.id.times)).setText("4");
		project.findViewById(R.id.ok).performClick();
		shadowOf(plan).receiveResult(edit, Activity.RESULT_OK, shadowOf(project).getResultIntent());
		// After the edit there is still one row, so the edited project replaced its row instead of
		// adding another: 4 × ￥50 = ￥200.0.
		assertEquals(1, own.getChildCount());
		assertEquals("(合计：￥200.0)", text(plan, R.id.self_price));

		plan.findViewById(R.id.ok).performClick();
		waitForTasks();
		Intent pay = shadowOf(plan).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("减重5公斤", pay.getStringExtra("title"));
		assertTrue(pay.getStringExtra("hp_id").startsWith("HP"));
		// The fund and the own-project total travel as float extras: 1000 from the 3-month choice
		// and 200 from the edited project.
		assertEquals(1000f, pay.getFloatExtra("fund", 0), 0);
		assertEquals(200f, pay.getFloatExtra("self", 0), 0);

		// Edited from its detail and submitted unchanged: the project stays paid by the platform.
		HealthPlanDetailActivity detail = start(HealthPlanDetailActivity.class, new Intent().putExtra("hp_id", pay.getStringExtra("hp_id")));
		// The right title button on the detail screen starts the edit screen, with the plan loaded
		// by hp_id.
		detail.findViewById(R.id.top_btn_right).performClick();
		HealthPlanActivity edited = start(HealthPlanActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals("￥50x4", text(((LinearLayout) edited.findViewById(R.id.self_sel_lay)).getChildAt(0), R.id.price_num));
		assertEquals("(合计：￥200.0)", text(edited, R.id.self_price));
		edited.findViewById(R.id.ok).performClick();
		waitForTasks();
		assertEquals(200f, shadowOf(edited).getNextStartedActivity().getFloatExtra("self", 0), 0);
	}

	@Test
	public void planDetailShowsTheOwnerPayAndEditAndTheSupervisorAccepts() throws Exception {
		// Only the hp_id of the submitted plan is kept. Every later screen reloads the plan from
		// the server.
		String hpId = submitPlan().getStringExtra("hp_id");
		Intent open = new Intent().putExtra("self", 0).putExtra("hp_id", hpId);
		HealthPlanDetailActivity detail = start(HealthPlanDetailActivity.class, open);
		assertEquals("减重5公斤", text(detail, R.id.plan_purpose));
		assertEquals("1个月", text(detail, R.id.plan_date));
		assertEquals("阿静", text(detail, R.id.plan_supervisor));
		assertEquals("￥500", text(detail, R.id.health_fund));
		// This is the ￥50 bond that submitPlan typed. With "self"=0 the owner sees the pay button
		// and not the supervisor panel.
		assertEquals("￥50", text(detail, R.id.cash_fund));
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.give_lay)).getChildCount());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.pay).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.sup_lay).getVisibility());

		// The owner edits the plan and submits it unchanged: it stays the same plan with its supervisor.
		detail.findViewById(R.id.top_btn_right).performClick();
		HealthPlanActivity edit = start(HealthPlanActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals("阿静", text(edit, R.id.plan_supervisor));
		edit.findViewById(R.id.ok).performClick();
		waitForTasks();
		// The same hp_id comes back, so resubmitting updated the existing plan and did not create
		// a second one.
		assertEquals(hpId, shadowOf(edit).getNextStartedActivity().getStringExtra("hp_id"));

		UserDao users = MyApplication.getDaoSession(detail).getUserDao();
		// The local user is replaced by the supervisor's record, so the next detail screen runs as
		// that user.
		users.deleteAll();
		users.insert(new User(null, "10002", "13900139000", "阿静", "", "true"));
		Intent supervise = new Intent().putExtra("self", 1).putExtra("hp_id", hpId);
		HealthPlanDetailActivity sup = start(HealthPlanDetailActivity.class, supervise);
		assertEquals(View.VISIBLE, sup.findViewById(R.id.sup_lay).getVisibility());
		assertEquals(View.GONE, sup.findViewById(R.id.pay).getVisibility());
		sup.findViewById(R.id.accept).performClick();
		waitForTasks();
		// Accepting hides the supervisor panel straight away.
		assertEquals(View.GONE, sup.findViewById(R.id.sup_lay).getVisibility());
		sup = start(HealthPlanDetailActivity.class, supervise);
		// Opening the detail a second time still hides the panel, so the acceptance was stored on
		// the server and not only in the view.
		assertEquals(View.GONE, sup.findViewById(R.id.sup_lay).getVisibility());
	}

	@Test
	public void payingIsUnpaidUntilTheStandInApprovesThenThePlanIsPaid() throws Exception {
		PayActivity pay = start(PayActivity.class, submitPlan());
		// With no own projects the amount due equals the ￥500 fund.
		assertEquals("￥500.0", text(pay, R.id.health_fund));
		assertEquals("￥500.0", text(pay, R.id.sum_money));

		pay.findViewById(R.id.ok).performClick();
		// Without an approval the pay entry screen reports failure and the pay screen starts
		// nothing.
		start(WXPayEntryActivity.class, shadowOf(pay).getNextStartedActivity());
		assertEquals("支付失败", lastToast());
		assertNull(shadowOf(pay).getNextStartedActivity());
		// A pay answer broadcast from outside the app marks nothing paid.
		pay.getApplicationContext().sendBroadcast(new Intent("com.zenbetra.member.action.weix_pay").putExtra("code", 1));
		waitForTasks();
		assertNull(shadowOf(pay).getNextStartedActivity());

		// WXAPIFactory.approveNextRequest lets the next pay request succeed, so this click reaches
		// the success path.
		WXAPIFactory.approveNextRequest("paid");
		pay.findViewById(R.id.ok).performClick();
		start(WXPayEntryActivity.class, shadowOf(pay).getNextStartedActivity());
		assertEquals("支付成功", lastToast());
		waitForTasks();
		// A successful payment opens the plan's detail, and there the pay button is now hidden.
		Intent paid = shadowOf(pay).getNextStartedActivity();
		assertEquals(HealthPlanDetailActivity.class.getName(), paid.getComponent().getClassName());
		HealthPlanDetailActivity detail = start(HealthPlanDetailActivity.class, paid);
		assertEquals("减重5公斤", text(detail, R.id.plan_purpose));
		assertEquals(View.GONE, detail.findViewById(R.id.pay).getVisibility());
	}

	@Test
	public void submitNeedsATargetAndABondOfAtMostATenthOfTheFund() throws Exception {
		HealthPlanActivity plan = start(HealthPlanActivity.class, null);
		// With nothing filled in, the target is the first thing checked.
		plan.findViewById(R.id.ok).performClick();
		assertEquals("请选择计划目标", lastToast());

		Intent started = pick(plan, R.id.plan_purpose_lay, null);
		shadowOf(plan).receiveResult(started, Activity.RESULT_OK, target(started));
		pick(plan, R.id.plan_supervisor_lay, supervisor());
		plan.findViewById(R.id.ok).performClick();
		// With a target and a supervisor, the empty bond is checked next.
		assertEquals("请填写保证金金额", lastToast());
		((EditText) plan.findViewById(R.id.cash_fund)).setText("50.5");
		plan.findViewById(R.id.ok).performClick();
		// 50.5 is more than 10% of the ￥500 fund, which is 50, so the bond is rejected.
		assertEquals("保证金金额不能大于健康基金金额的10%", lastToast());
		waitForTasks();
		// None of the failed checks started a screen.
		assertNull(shadowOf(plan).getNextStartedActivity());
	}

	@Test
	public void aGiftListThatFailsToLoadShowsItsTip() throws Exception {
		// The server is stopped before the plan screen loads its gift list, so the loading fails.
		server.stop();
		start(HealthPlanActivity.class, null);
		assertEquals("获取赠送项目失败", lastToast());
	}
}
