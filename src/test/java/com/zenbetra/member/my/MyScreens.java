/*
 * Helpers shared by the my page tests. next clicks a view and takes the activity that the click
 * started, and open builds that activity from the same intent so the new screen gets the extras
 * the click put in. texts walks a view tree for the strings a user would see, and post calls the
 * server directly to prepare data before a screen loads it. next removes the intent from the
 * activity's queue, so a later call only sees what a later click starts.
 */
package com.zenbetra.member.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenveto.util.HttpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Helpers for the my page tests: following a click to the started screen, the texts a view shows, server set-up calls. */
public final class MyScreens {
	private MyScreens() {
	}

	/** Clicks the view and checks that it starts cls; answers the intent. */
	static Intent next(Activity from, int viewId, Class<?> cls) {
		// getNextStartedActivity answers null when the click started nothing, and the following
		// line then fails with a NullPointerException rather than an assertion message.
		from.findViewById(viewId).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Clicks the view, checks that it starts cls and starts that screen with the same intent. */
	static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
		return Robolectric.buildActivity(cls, next(from, viewId, cls)).setup().get();
	}

	/** The texts of the shown TextViews under the view, in layout order. */
	static List<String> texts(View view) {
		List<String> list = new ArrayList<String>();
		// isShown is false when this view or any ancestor is not visible, so the texts of
		// collapsed or hidden parts are left out even though their views are still walked.
		if (view instanceof TextView && view.isShown()) {
			list.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			// A parent's text comes before its children's, and children go in index order, so the
			// list reads top to bottom.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				list.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return list;
	}

	/** Sends a request to the replacement server as another screen or phone would have (set-up); answers its data. */
	static JsonObject post(String path, String json) {
		String reply = HttpUtil.getInstance().sendPost(RuntimeEnvironment.getApplication(), path,
				JsonParser.parseString(json).getAsJsonObject(), false);
		JsonObject res = JsonParser.parseString(reply).getAsJsonObject();
		// The whole reply is the assertion message, so a refused call shows what the server said.
		assertEquals(res.toString(), "100200", res.get("code").getAsString());
		// A data field that is an array, a plain value or JSON null gives null here.
		return res.get("data").isJsonObject() ? res.getAsJsonObject("data") : null;
	}
}
