/*
 * Covers a venue's course, coach and fitness card screens, their "more" lists, the coach
 * reservation calendar and ordering a card. setUp() launches and logs in, then fetches venue
 * 1001's details over HTTP the way the venue screen would and keeps the parsed lists in detail,
 * with the locally stored venue in venue. detailIntent() puts one list item and that venue into
 * the intent each detail screen is opened with. Each test waits for the server's answer to appear
 * on screen before checking it, and the order checks go back to the server through HttpUtil to see
 * what was stored.
 */
package com.zenbetra.member.venue;

import static com.zenbetra.member.AppTestSupport.next;
import static com.zenbetra.member.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.fenveto.util.HttpUtil;
import com.fenveto.util.JsonBeanTrans;
import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.msg.PersonalTrainer;
import com.zenbetra.member.msg.ResultMessage;
import com.zenbetra.member.msg.VenueDTO;
import com.zenbetra.member.msg.VenueDetailsResponse;
import com.zenbetra.member.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A venue's courses, coaches and fitness cards, their details, the coach reservation and buying a card. */
@RunWith(RobolectricTestRunner.class)
public class CourseCoachCardTest {
	private Activity start;
	private VenueDetailsResponse detail;
	private VenueDTO venue;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		start = AppTestSupport.launch();
		AppTestSupport.login();
		// What the venue detail screen gets for venue 1001 and hands to its tabs.
		JsonObject req = new JsonObject();
		req.addProperty("venueId", "1001");
		// The reply is parsed through a TypeToken so Gson keeps the generic
		// ResultMessage<VenueDetailsResponse> type, and getData() yields the course, coach and
		// card lists.
		String res = HttpUtil.getInstance().sendPost(start, "venueDetails/venueDetails", req, false);
		detail = ((ResultMessage<VenueDetailsResponse>) JsonBeanTrans.json2bean(res,
				new TypeToken<ResultMessage<VenueDetailsResponse>>() {}.getType())).getData();
		venue = new VenueDTO();
		// The venue comes from the app's local database by id, not from the HTTP reply, and is
		// wrapped in a VenueDTO for the intents.
		venue.setVenue(MyApplication.getDaoSession(start).getVenueDao().load("1001"));
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.waitForTasks();
		AppTestSupport.stopServer();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * The item and the venue must both be Serializable to travel as intent extras.
	 */
	private Intent detailIntent(Class<?> cls, java.io.Serializable vo) {
		return new Intent(start, cls).putExtra("vo", vo).putExtra("venue", venue);
	}

	private static View tab(FragmentActivity a, int page) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// rebuilding that tag finds the fragment shown for a page.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
		return f.getView();
	}

	private static int count(View root) {
		// The list is read as an AdapterView so the same helper works for both list and grid
		// layouts.
		return ((AdapterView<?>) root.findViewById(R.id.list)).getAdapter().getCount();
	}

	/** Waits for the server's answer to show (AsyncTasks may not have reached the pool yet). */
	private static void await(Activity a, int id, String shown) throws InterruptedException {
		AppTestSupport.waitFor(() -> shown.equals(text(a, id)));
	}

	private static boolean favourite(Activity a) {
		// A favourite is recognised by the icon's source resource: favorite1 means the item is
		// marked.
		return shadowOf(((ImageView) a.findViewById(R.id.favorite)).getDrawable()).getCreatedFromResId() == R.drawable.favorite1;
	}

	private static int notices(Activity a) {
		return ((ViewGroup) a.findViewById(R.id.notice_lay)).getChildCount();
	}

	@Test
	public void aVenuesCardsCoursesAndCoachesAreListedAndMoreShowsThemAll() throws Exception {
		// The venue's tabs (the fragments that the venue detail screen shows too) on a course detail.
		ActivityController<CourseDetailActivity> controller = Robolectric.buildActivity(CourseDetailActivity.class,
				detailIntent(CourseDetailActivity.class, detail.getCourseList().get(0))).setup();
		CourseDetailActivity course = controller.get();
		await(course, R.id.name, "瑜伽入门");
		// Expected row counts for the card, course and coach tabs, in the same order as screens
		// and tabs; the full "more" screen must show the same number.
		int[] sizes = {3, 3, 4};
		Class<?>[] screens = {FitnessCardActivity.class, CourseActivity.class, CoachActivity.class};
		int[] tabs = {R.id.fitness_card, R.id.course, R.id.coach};
		for (int page = 0; page < 3; page++) {
			course.findViewById(tabs[page]).performClick();
			AppTestSupport.waitFor(() -> true);
			View list = tab(course, page);
			assertEquals(sizes[page], count(list));
			assertEquals(View.VISIBLE, list.findViewById(R.id.more_lay).getVisibility());
			list.findViewById(R.id.more).performClick();
			// asSubclass narrows Class<?> for next(), and the cast gives access to the fragment
			// manager that holds the full list.
			FragmentActivity more = (FragmentActivity) next(course, screens[page].asSubclass(Activity.class));
			AppTestSupport.waitFor(() -> true);
			View all = more.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
			assertEquals(sizes[page], count(all));
			// The "more" row shows in a tab but is gone on the full list screen.
			assertEquals(View.GONE, all.findViewById(R.id.more_lay).getVisibility());
		}
		// Re-created by the system (a configuration change), the tabs are still the venue's, with its lists.
		CourseDetailActivity again = controller.recreate().get();
		await(again, R.id.name, "瑜伽入门");
		String[] empty = {"该场馆没有课程", "该场馆没有私教"};
		for (int page = 1; page < 3; page++) {
			// Pages 1 and 2 are courses and coaches, so empty[page - 1] picks each page's
			// empty-state text.
			assertEquals(empty[page - 1], ((TextView) ((AdapterView<?>) tab(again, page).findViewById(R.id.list)).getEmptyView()).getText().toString());
			assertEquals(sizes[page], count(tab(again, page)));
		}
	}

	@Test
	public void aCourseDetailIsFilledFavouritedCalledAndCachedForTheUser() throws Exception {
		Intent intent = detailIntent(CourseDetailActivity.class, detail.getCourseList().get(0));
		CourseDetailActivity course = open(CourseDetailActivity.class, intent);
		await(course, R.id.name, "瑜伽入门");
		assertEquals("￥120", text(course, R.id.price));
		assertEquals("悦动健身（外滩店）", text(course, R.id.merchant_name));
		assertEquals(1, ((AdapterView<?>) course.findViewById(R.id.coach_list)).getAdapter().getCount());
		// the picture size nearest the screen's width (320 px: 640)
		ViewPager pics = (ViewPager) course.findViewById(R.id.mypager);
		assertTrue(((String) pics.getChildAt(0).getTag()).endsWith("_640.png"));
		assertEquals(3, notices(course));

		course.findViewById(R.id.favorite).performClick();
		AppTestSupport.waitFor(() -> favourite(course));

		course.findViewById(R.id.tel_big).performClick();
		// Item 1 of the phone dialog starts a dial intent with the venue's number.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("tel:021-63210002", shadowOf(course).getNextStartedActivity().getDataString());
		course.findViewById(R.id.image_lay).performClick();
		next(course, VenueImageActivity.class);

		// Opened again, the user's cached copy (not favourite yet) and then the server's answer fill it,
		// the notices once; with the server gone, the last answer from the cache.
		CourseDetailActivity again = open(CourseDetailActivity.class, intent);
		AppTestSupport.waitFor(() -> favourite(again));
		assertEquals(3, notices(again));
		AppTestSupport.stopServer();
		CourseDetailActivity offline = open(CourseDetailActivity.class, intent);
		// This is checked at once, before any answer could arrive, so the name and the favourite
		// mark come from the cache; the failed request then ends in the network toast.
		assertTrue(favourite(offline) && "瑜伽入门".equals(text(offline, R.id.name)));
		AppTestSupport.waitFor(() -> "提交失败，请检查网络".equals(AppTestSupport.lastToast()));

		((AdapterView<?>) course.findViewById(R.id.coach_list)).performItemClick(null, 0, 0);
		next(course, CoachDetailActivity.class);
	}

	@Test
	public void aCoachIsFavouritedAndAChosenSlotIsReservedWithItsDayTimeCoachAndVenue() throws Exception {
		CoachDetailActivity coach = open(CoachDetailActivity.class, detailIntent(CoachDetailActivity.class, detail.getPtList().get(0)));
		await(coach, R.id.name, "王强");
		assertEquals("资历 8年", text(coach, R.id.seniority));
		// count() searches the whole window here, since the coach screen's list is not inside a
		// tab.
		assertEquals(2, count(coach.getWindow().getDecorView()));
		assertEquals(2, notices(coach));
		coach.findViewById(R.id.favorite).performClick();
		AppTestSupport.waitFor(() -> favourite(coach));

		coach.findViewById(R.id.reserve).performClick();
		CoachReserveActivity reserve = next(coach, CoachReserveActivity.class);
		GridView week = (GridView) reserve.findViewById(R.id.gridview);
		// The week grid starts on Sunday, so position 4 is the Thursday of the shown week.
		week.performItemClick(null, 4, 4);
		Calendar day = Calendar.getInstance();
		// Moves today to that Thursday: on a Tuesday DAY_OF_WEEK is 3, so 4 - (3 - 1) adds 2 days.
		day.add(Calendar.DAY_OF_MONTH, 4 - (day.get(Calendar.DAY_OF_WEEK) - 1));
		ViewGroup slots = (ViewGroup) reserve.findViewById(R.id.lay2);
		assertEquals("可预约", text(slots.getChildAt(1), R.id.buy));
		// The second child of the slot layout is free to book; its 08:00 ends up on the
		// confirmation together with the chosen day.
		slots.getChildAt(1).findViewById(R.id.buy).performClick();
		CoachReserveOkActivity ok = next(reserve, CoachReserveOkActivity.class);
		assertEquals(day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日 08:00",
				text(ok, R.id.reserve_time));
		assertEquals("王强", text(ok, R.id.reserve_fitness));
		assertEquals("悦动健身（外滩店）", text(ok, R.id.reserve_venue));
	}

	@Test
	public void aCoachRowReusedForACoachWithoutAPictureShowsThePlaceholder() throws Exception {
		// A coach whose picture URL is empty, listed after a coach that has one.
		PersonalTrainer none = new Gson().fromJson("{\"ptId\":\"4009\",\"ptName\":\"无照\",\"ptPicUrl\":\"\"}", PersonalTrainer.class);
		Intent more = new Intent(start, CoachActivity.class).putExtra("venue", venue)
				.putExtra("list", new ArrayList<PersonalTrainer>(Arrays.asList(detail.getPtList().get(0), none)));
		GridView grid = (GridView) open(CoachActivity.class, more).findViewById(R.id.list);
		View row = grid.getAdapter().getView(0, null, grid);
		ImageView portrait = (ImageView) row.findViewById(R.id.portrait);
		// The first coach's picture must have loaded into the row before the row is reused.
		AppTestSupport.waitFor(() -> shadowOf(portrait.getDrawable()).getCreatedFromResId() != R.drawable.comment_def);
		// Reusing the row for the coach without a picture must reset the portrait to the
		// placeholder, or the previous coach's picture would stay.
		grid.getAdapter().getView(1, row, grid);
		assertEquals(R.drawable.comment_def, shadowOf(portrait.getDrawable()).getCreatedFromResId());
	}

	private FitnessOrderActivity orderCardFromItsDetail() throws Exception {
		// Opens the venue's first card, checks its detail and taps buy; the order screen for that
		// card is returned.
		FitnessDetailActivity card = open(FitnessDetailActivity.class, detailIntent(FitnessDetailActivity.class, detail.getFcList().get(0)));
		await(card, R.id.name, "十次健身卡");
		assertEquals("已售36", text(card, R.id.sales));
		assertEquals(5, notices(card));
		card.findViewById(R.id.buy).performClick();
		return next(card, FitnessOrderActivity.class);
	}

	@Test
	public void aCardBoughtTwiceIsOrderedForTwiceItsPriceAndWeChatAnswersUnpaid() throws Exception {
		FitnessOrderActivity order = orderCardFromItsDetail();
		order.findViewById(R.id.plus).performClick();
		// One tap on plus makes the count 2, so 798.0 is twice a unit price of 399.0.
		assertEquals("798.0", text(order, R.id.total));
		// tapped twice before the loading dialog shows, it is ordered and paid once
		order.findViewById(R.id.ok).performClick();
		order.findViewById(R.id.ok).performClick();
		AppTestSupport.waitForTasks();
		// Only one WeChat pay screen was started; the null from the second
		// getNextStartedActivity() shows the double tap paid once.
		Intent answer = shadowOf(order).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals(null, shadowOf(order).getNextStartedActivity());
		// Opening the pay answer screen with the started intent yields an unpaid result and the
		// failure toast.
		open(WXPayEntryActivity.class, answer);
		AppTestSupport.waitFor(() -> "支付失败".equals(AppTestSupport.lastToast()));

		JsonObject req = new JsonObject();
		req.addProperty("userId", "10001");
		// The user's orders are read back from the server to check that the order really carries
		// count 2 and card 2001.
		String orders = HttpUtil.getInstance().sendPost(order, "personal/myOrders", req, false);
		assertTrue(orders, orders.contains("\"buyCount\":\"2\"") && orders.contains("\"fcId\":\"2001\""));
	}

	@Test
	public void payingWithoutAPayMethodChosenOnlyAsksForOne() throws Exception {
		FitnessOrderActivity order = orderCardFromItsDetail();
		// Tapping the WeChat row leaves no pay method chosen, as the toast below shows.
		order.findViewById(R.id.weixin_lay).performClick();
		order.findViewById(R.id.ok).performClick();
		assertEquals("请先选择支付方式", AppTestSupport.lastToast());
		assertEquals(null, shadowOf(order).getNextStartedActivity());
	}

	@Test
	public void theCalendarSwipesByWeeksToTheLunarNewYears() throws Exception {
		CoachReserveActivity reserve = open(CoachReserveActivity.class, new Intent(start, CoachReserveActivity.class));
		Calendar today = Calendar.getInstance();
		// Sunday of the current week at midnight: with DAY_OF_WEEK 4 the add is -3. The clock time
		// is dropped because the new-year dates are at midnight and before() and after() compare
		// times too.
		Calendar sunday = new GregorianCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		sunday.add(Calendar.DAY_OF_MONTH, 1 - sunday.get(Calendar.DAY_OF_WEEK));
		View scroll = reserve.findViewById(R.id.scroll);
		// 正月初一 of 2026, in a past week (swipes right), then of 2027, after it (swipes left).
		for (Calendar newYear : new Calendar[] {new GregorianCalendar(2026, Calendar.FEBRUARY, 17), new GregorianCalendar(2027, Calendar.FEBRUARY, 6)}) {
			// The week's Saturday closes the range; a date equal to either end counts as inside
			// it.
			Calendar saturday = (Calendar) sunday.clone();
			saturday.add(Calendar.DAY_OF_MONTH, 6);
			while (newYear.before(sunday) || newYear.after(saturday)) {
				// A positive swipe moves the finger right and goes back a week; the start point
				// keeps the whole 280 px between 20 and 300.
				int swipe = newYear.before(sunday) ? 280 : -280;
				long t = android.os.SystemClock.uptimeMillis();
				float from = swipe < 0 ? 300 : 20;
				// Down, a move halfway and up make one drag across the scroll view.
				scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
				scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, from + swipe / 2, 100, 0));
				scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, from + swipe, 100, 0));
				// The expected week moves with each swipe: left shows the next week, right the
				// previous one.
				sunday.add(Calendar.DAY_OF_MONTH, swipe < 0 ? 7 : -7);
				saturday.add(Calendar.DAY_OF_MONTH, swipe < 0 ? 7 : -7);
			}
			// The title follows the year and month of the shown week's Sunday.
			assertEquals(sunday.get(Calendar.YEAR) + "年" + (sunday.get(Calendar.MONTH) + 1) + "月", text(reserve, R.id.top_title));
			GridView week = (GridView) reserve.findViewById(R.id.gridview);
			for (int i = 0; i < 7; i++) {
				Calendar day = (Calendar) sunday.clone();
				day.add(Calendar.DAY_OF_MONTH, i);
				View cell = week.getAdapter().getView(i, null, week);
				assertEquals("日一二三四五六".substring(i, i + 1), text(cell, R.id.week));
				assertEquals("" + day.get(Calendar.DAY_OF_MONTH), text(cell, R.id.day));
			}
			// Column DAY_OF_WEEK - 1 is the new-year day itself, whose lunar line shows "正月".
			assertEquals("正月", text(week.getAdapter().getView(newYear.get(Calendar.DAY_OF_WEEK) - 1, null, week), R.id.lunarDay));
		}
	}
}
