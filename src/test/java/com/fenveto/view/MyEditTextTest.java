/*
 * Checks MyEditText's clear button. The delete view starts hidden. It appears once the inner edit
 * field gets text, and a click on it empties the field and hides itself again. getText reads the
 * inner field, so it reflects both changes.
 */
package com.fenveto.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.zenbetra.member.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyEditTextTest {

	@Test
	public void deleteIconShowsOnlyWhileThereIsTextAndClearsIt() {
		MyEditText view = new MyEditText(RuntimeEnvironment.getApplication());
		EditText edit = (EditText) view.findViewById(R.id.edit);
		View del = view.findViewById(R.id.edit_del);
		assertEquals(View.GONE, del.getVisibility());
		edit.setText("13800000000");
		assertEquals(View.VISIBLE, del.getVisibility());
		assertEquals("13800000000", view.getText());
		del.performClick();
		assertEquals("", view.getText());
		assertEquals(View.GONE, del.getVisibility());
	}
}
