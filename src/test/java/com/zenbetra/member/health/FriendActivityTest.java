/*
 * Backs the phone's contacts with the Contacts provider, registered under the contacts authority,
 * and grants READ_CONTACTS so reading is allowed. The test then opens FriendActivity twice. From
 * the my page, a row click leaves it open. Started for HealthPlanActivity's result, the search box
 * first narrows the list, and a row click returns the chosen friend and finishes.
 */
package com.zenbetra.member.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.R;
import com.zenbetra.member.msg.Friend;
import com.zenbetra.member.my.MyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Friends are the phone's contacts; the my page only shows them, the plan's supervisor pick returns one. */
@RunWith(RobolectricTestRunner.class)
public class FriendActivityTest {

	/** The phone's contacts: two numbers as the platform's contacts provider answers them. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor's columns are whatever the caller projected. addRow throws unless that
			// projection has exactly two columns, taken as name then number.
			MatrixCursor c = new MatrixCursor(projection);
			// The numbers are written with spaces and dashes. The result check below expects them
			// as bare digits.
			c.addRow(new Object[] {"阿静", "139 0013 9000"});
			c.addRow(new Object[] {"老王", "138-0000-0001"});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		// Registers the provider under the authority that contacts queries resolve to.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	private static ListView list(Activity friends) throws Exception {
		ListView list = (ListView) friends.findViewById(R.id.list);
		// The list is taken as loaded once it has a child view for each item. The check runs after
		// each looper round.
		AppTestSupport.waitFor(() -> list.getChildCount() == list.getCount());
		return list;
	}

	@Test
	public void theMyPageShowsContactsAndTheSupervisorPickReturnsOne() throws Exception {
		MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
		AppTestSupport.waitForTasks();
		// On the my page, the left top button opens the friends screen.
		my.findViewById(R.id.top_btn_left).performClick();
		FriendActivity shown = AppTestSupport.next(my, FriendActivity.class);
		ListView list = list(shown);
		assertEquals(2, list.getCount());
		// Opened from the my page, a row click does not finish the screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertFalse(shown.isFinishing());

		// HealthPlanActivity starts it for a result; the search box narrows the list first.
		FriendActivity pick = Robolectric.buildActivity(FriendActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FriendActivity.class)).setup().get();
		// A calling activity makes this screen a pick whose row click returns a result.
		shadowOf(pick).setCallingActivity(new ComponentName(pick, HealthPlanActivity.class));
		((EditText) pick.findViewById(R.id.edit)).setText("0001");
		list = list(pick);
		assertEquals(1, list.getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// The chosen friend comes back as the serializable vo extra, with a digits-only phone and
		// type 1.
		Friend friend = (Friend) shadowOf(pick).getResultIntent().getSerializableExtra("vo");
		assertEquals("老王", friend.getName());
		assertEquals("13800000001", friend.getPhone());
		assertEquals("1", friend.getType());
	}
}
