/*
 * Drives SearchActivity under Robolectric against the test server that AppTestSupport starts
 * before each test and stops after it. The one test opens the screen four times, and its steps
 * must stay in that order: each pick is stored through SearchDao, and the next opening lists the
 * stored searches newest first. open builds a fresh screen each time. keyOf reads the key that a
 * pick hands back in the finished screen's result. row reads a row's name straight from a list's
 * adapter.
 */
package com.zenbetra.member.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbetra.member.AppTestSupport;
import com.zenbetra.member.MyApplication;
import com.zenbetra.member.R;
import com.zenbetra.member.dao.SearchDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Live matches, hot words and the remembered history, deleting one and clearing it. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		AppTestSupport.launch();
	}

	@After
	public void tearDown() {
		AppTestSupport.stopServer();
	}

	/** Opens the search screen as the venue finder's box does. */
	private static Activity open() {
		// setup() carries the activity through create, start and resume, so its lists are already
		// filled when the test reads them.
		return Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("key", "")).setup().get();
	}

	private static String keyOf(Activity search) {
		// A pick must finish the screen with RESULT_OK; a screen still open or cancelled fails
		// here before any key is read.
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		return shadowOf(search).getResultIntent().getStringExtra("key");
	}

	private static String row(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// getView with no view to reuse builds a fresh row from the adapter's data, so a row can
		// be read whether or not it is laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void searchesAreRememberedNewestFirstAndCanBeDeletedOrCleared() throws Exception {
		Activity search = open();
		// Before any search the history block is hidden and the hot-word grid holds six entries.
		assertEquals(View.GONE, search.findViewById(R.id.search_his).getVisibility());
		assertEquals(6, ((GridView) search.findViewById(R.id.gridView)).getAdapter().getCount());

		((TextView) search.findViewById(R.id.edit)).setText("悦动");
		// Typed text swaps child1 for child2, the live matches, which hold two rows for this text;
		// position 1 is the second of them.
		assertEquals(View.VISIBLE, search.findViewById(R.id.child2).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.child1).getVisibility());
		assertEquals(2, ((ListView) search.findViewById(R.id.list1)).getAdapter().getCount());
		assertEquals("悦动健身（徐家汇店）", row(search, R.id.list1, 1));
		((ListView) search.findViewById(R.id.list1)).performItemClick(null, 1, 1);
		assertEquals("悦动健身（徐家汇店）", keyOf(search));

		search = open();
		GridView hot = (GridView) search.findViewById(R.id.gridView);
		hot.performItemClick(null, 2, 2);
		// A hot word at grid position 2 is handed back just as a typed match is.
		assertEquals("一兆韦德", keyOf(search));

		search = open();
		ListView history = (ListView) search.findViewById(R.id.list);
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_his).getVisibility());
		// Newest first: the hot word, picked last, is row 0 and the earlier match is row 1.
		assertEquals("一兆韦德", row(search, R.id.list, 0));
		assertEquals("悦动健身（徐家汇店）", row(search, R.id.list, 1));
		// with the keys: down past the last row (to the clear footer, which is no row) and OK picks the last row
		history.requestFocus();
		for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER}) {
			history.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
			history.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		assertEquals("悦动健身（徐家汇店）", keyOf(search));
		SearchDao dao = MyApplication.getDaoSession(search).getSearchDao();
		// Picking an entry already in the history adds no row, so the count stays at 2.
		assertEquals(2, dao.count());

		search = open();
		history = (ListView) search.findViewById(R.id.list);
		// The repeat pick does move that entry to the top.
		assertEquals("悦动健身（徐家汇店）", row(search, R.id.list, 0));
		ListAdapter rows = history.getAdapter();
		// The delete icon works on a row the adapter has only just built, so its handler is set
		// when the row is made; one click removes the row from the store as well as from the list.
		rows.getView(0, null, history).findViewById(R.id.search_icon).performClick();
		assertEquals(1, dao.count());
		assertEquals("一兆韦德", row(search, R.id.list, 0));
		// Clearing empties the store and hides both the history heading and the list.
		search.findViewById(R.id.clear).performClick();
		assertEquals(0, dao.count());
		assertEquals(View.GONE, search.findViewById(R.id.search_his).getVisibility());
		assertEquals(View.GONE, history.getVisibility());
	}
}
