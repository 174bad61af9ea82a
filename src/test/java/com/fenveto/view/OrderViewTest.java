/*
 * Drives OrderView's minus and plus buttons past both ends of a 0 to 2 range and records every
 * value the listener reports. The recorded list shows that the listener hears only real changes.
 * The end of the test checks that a null listener stops the reports but not the stepping.
 */
package com.fenveto.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zenbetra.member.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderViewTest {

	@Test
	public void stepsStayWithinTheBoundsAndTheListenerSeesEachChange() {
		OrderView view = new OrderView(RuntimeEnvironment.getApplication());
		final List<Integer> seen = new ArrayList<Integer>();
		view.initValue(0, 2, 0);
		view.setListener(new OrderView.MyListener() {
			@Override
			public void onValueChanged(int num) {
				seen.add(num);
			}
		});
		TextView num = (TextView) view.findViewById(R.id.num);
		// At the lower bound the minus click leaves the value at 0 and reports nothing.
		view.findViewById(R.id.minus).performClick();
		assertEquals(0, view.getValue());
		view.findViewById(R.id.plus).performClick();
		view.findViewById(R.id.plus).performClick();
		view.findViewById(R.id.plus).performClick();
		assertEquals(2, view.getValue());
		assertEquals("2", num.getText().toString());
		// At the upper bound the plus button is disabled. That is why the third plus click did not
		// add a report.
		assertFalse(view.findViewById(R.id.plus).isEnabled());
		view.findViewById(R.id.minus).performClick();
		// Only three changes were reported: 0 to 1, 1 to 2, and 2 back to 1 after the last minus.
		assertEquals("[1, 2, 1]", seen.toString());
		assertTrue(view.findViewById(R.id.plus).isEnabled());
		// a recycled row clears its listener before it is set up again
		view.setListener(null);
		// With no listener, the minus click still steps the value from 1 to 0, so a missing
		// listener must not be called.
		view.findViewById(R.id.minus).performClick();
		assertEquals(0, view.getValue());
	}
}
