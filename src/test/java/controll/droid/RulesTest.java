package controll.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the pad screens rest on: region geometry and the held-button state. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void regionsScaleOffsetAndMirror() {
		// l1 on a 1280x800 pad (half the reference) drawn at (10, 20).
		RectR l1 = new RectR(96, 380, 456, 196, 10, 20, 1280, 800);
		assertEquals(new Rect(48, 190, 276, 288), l1.origin);
		assertTrue(l1.contains(10 + 48 + 1, 20 + 190 + 1));
		assertFalse(l1.contains(48 + 1, 190 + 1));
		assertFalse(l1.contains(10 + 276 + 1, 20 + 200));

		RectR r1 = l1.reflect();
		assertEquals(new Rect(1004, 190, 1232, 288), r1.origin);
		assertTrue(r1.contains(10 + 1004 + 1, 20 + 190 + 1));
		assertFalse(r1.contains(10 + 48 + 1, 20 + 190 + 1));
	}
}
