/*
 * Tests the interest chooser and the profile editors. The first test registers a phone number
 * through three direct server calls, then logs in through the login screen, which sends a user
 * with no interests to InterestActivity. There at most three interests can be chosen, and they are
 * sent to the server. The second test edits the profile from the my page: each editor is opened
 * from a profile row, confirmed, and its result handed back by confirm. Reopening the profile from
 * a reloaded my page then shows what the server saved.
 */
package com.zenbetra.member.user;

import static com.zenbetra.member.AppTestSupport.next;
import static com.zenbetra.member.AppTestSupport.text;
import static com.zenbetra.member.user.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenveto.util.HttpUtil;
import com.google.gson.JsonObject;
import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.R;
import com.zenbetra.member.my.MyActivity;
import com.zenbetra.member.msg.TInterestResponse;
import com.zenbetra.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Interests (at most three, sent to the server), the profile with its field and interest editors, saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class InterestActivityTest {
	/**
	 * Kept from startServer so the first test can read the captcha the server issued for the phone
	 * number.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.waitForTasks();
		AppTestSupport.stopServer();
	}

	private static String post(Activity ctx, String path, JsonObject obj) {
		// The reply is ignored, so a failed set-up call shows up only in a later step.
		return HttpUtil.getInstance().sendPost(ctx, path, obj, false);
	}

	private static void tap(GridView grid, int position) {
		// A new cell view is built for the tap rather than taken from the grid, so a cell works
		// whether or not it is laid out; the position also serves as the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static boolean chosen(GridView grid, int position) {
		TextView cell = (TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.name);
		// A chosen cell's name is drawn white; a newly built cell reflects the adapter's current
		// choices.
		return cell.getCurrentTextColor() == Color.WHITE;
	}

	@Test
	public void aNewUserIsAskedForInterestsAndAtMostThreeAreSent() throws Exception {
		Activity start = AppTestSupport.launch();
		JsonObject obj = new JsonObject();
		obj.addProperty("phoneNumber", "13700137000");
		// Registration is three calls in order on the same obj: the captcha is requested, then
		// verified with the code the server issued, then the password is added and the user
		// registered.
		post(start, "register/generateCaptcha", obj);
		obj.addProperty("captcha", server.getCaptcha("13700137000"));
		post(start, "register/verificationCaptcha", obj);
		obj.addProperty("password", "abc123");
		post(start, "register/register", obj);

		start.findViewById(R.id.login).performClick();
		LoginActivity login = next(start, LoginActivity.class);
		type(login, R.id.name, "13700137000");
		type(login, R.id.pwd, "abc123");
		login.findViewById(R.id.ok).performClick();
		// Login runs in the background; peek waits without taking the intent, so next can still
		// read it.
		AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		InterestActivity interest = next(login, InterestActivity.class);
		// The login screen stays open under the interests, so it can be used again at the end.
		assertFalse(login.isFinishing());

		GridView grid = (GridView) interest.findViewById(R.id.gridView);
		assertEquals(6, grid.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			tap(grid, i);
		}
		assertEquals("最多只能选3个兴趣爱好", AppTestSupport.lastToast());
		// The fourth tap is refused with the toast above and leaves cell 3 unchosen.
		assertFalse(chosen(grid, 3));
		tap(grid, 0);
		// Unchoosing cell 0 frees a place, so cell 3 can now be chosen and cells 1, 2 and 3 are
		// sent.
		tap(grid, 3);
		assertFalse(chosen(grid, 0));
		assertTrue(chosen(grid, 3));
		interest.findViewById(R.id.top_btn_right).performClick();
		AppTestSupport.waitFor(interest::isFinishing);
		assertEquals("设置兴趣爱好成功！", AppTestSupport.lastToast());

		// the server has them now: the next login leaves at once
		login.findViewById(R.id.ok).performClick();
		AppTestSupport.waitFor(login::isFinishing);
	}

	/** My page's photo opens the profile with what personal/aboutMe answers. */
	private static UserInfoActivity profile(MyActivity my) {
		my.findViewById(R.id.photo).performClick();
		return next(my, UserInfoActivity.class);
	}

	/** Confirms the editor that the profile opened and hands its result back to the profile, which saves it. */
	private static void confirm(UserInfoActivity info, Intent request, Activity editor) throws Exception {
		editor.findViewById(R.id.top_btn_right).performClick();
		// The editor's result code and intent are handed to the profile by hand, matched with the
		// original request intent, since the two activities are built apart and nothing passes the
		// result between them.
		shadowOf(info).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		AppTestSupport.waitForTasks();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void profileEditsAreSavedAndShownWhenTheProfileOpensAgainFromMyPage() throws Exception {
		AppTestSupport.launch();
		AppTestSupport.login();
		ActivityController<MyActivity> my = Robolectric.buildActivity(MyActivity.class).setup();
		AppTestSupport.waitForTasks();
		UserInfoActivity info = profile(my.get());
		assertEquals("男", text(info, R.id.user_sex));
		assertEquals("上海市 黄浦区", text(info, R.id.user_addr));
		assertEquals("68", text(info, R.id.user_weight));
		assertEquals("跑步", text(info, R.id.user_interest));

		info.findViewById(R.id.user_nickname_lay).performClick();
		// peek leaves the intent queued for next, and request keeps it so confirm can match the
		// result.
		Intent request = shadowOf(info).peekNextStartedActivity();
		UserEditActivity edit = next(info, UserEditActivity.class);
		assertEquals("昵称", text(edit, R.id.top_title));
		EditText field = (EditText) edit.findViewById(R.id.edit);
		assertEquals("小悦", field.getText().toString());
		field.setText("一二三四五六七八九十十一");
		confirm(info, request, edit);
		// Twelve characters were typed and only the first ten are kept.
		assertEquals("一二三四五六七八九十", text(info, R.id.user_nickname));

		info.findViewById(R.id.user_weight_lay).performClick();
		request = shadowOf(info).peekNextStartedActivity();
		edit = next(info, UserEditActivity.class);
		((EditText) edit.findViewById(R.id.edit)).setText("66");
		confirm(info, request, edit);

		// the interests start from the chosen one (跑步) and go to the server
		info.findViewById(R.id.user_interest_lay).performClick();
		request = shadowOf(info).peekNextStartedActivity();
		assertEquals(8, request.getIntExtra("type", 0));
		InterestActivity interest = next(info, InterestActivity.class);
		GridView grid = (GridView) interest.findViewById(R.id.gridView);
		// The editor opens with the current interest, at position 0, already chosen.
		assertTrue(chosen(grid, 0));
		tap(grid, 1);
		confirm(info, request, interest);
		// Tapping position 1 adds the second interest, and the profile joins both with a space.
		assertEquals("跑步 游泳", text(info, R.id.user_interest));

		// none chosen: the server refuses, its message shows and the interests stay
		info.findViewById(R.id.user_interest_lay).performClick();
		request = shadowOf(info).peekNextStartedActivity();
		interest = next(info, InterestActivity.class);
		grid = (GridView) interest.findViewById(R.id.gridView);
		tap(grid, 0);
		// Both taps unchoose, so the editor sends nothing chosen.
		tap(grid, 1);
		confirm(info, request, interest);
		assertEquals("请选择兴趣爱好", AppTestSupport.lastToast());
		assertEquals("跑步 游泳", text(info, R.id.user_interest));

		// back on my page, opened again: the server's profile has the edits
		info.finish();
		// Pausing and resuming makes the my page load the profile again before it is reopened.
		my.pause().resume();
		AppTestSupport.waitForTasks();
		info = profile(my.get());
		assertEquals("一二三四五六七八九十", text(info, R.id.user_nickname));
		assertEquals("66", text(info, R.id.user_weight));
		assertEquals("跑步 游泳", text(info, R.id.user_interest));
		info.findViewById(R.id.user_interest_lay).performClick();
		// The interest editor receives the two chosen interests in its list extra.
		assertEquals(2, ((List<TInterestResponse>) next(info, InterestActivity.class).getIntent().getSerializableExtra("list")).size());
	}
}
