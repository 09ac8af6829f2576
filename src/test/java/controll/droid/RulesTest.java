/*
 * Checks the rules the pad screens rest on without a network: RectR scaling, offset and mirroring
 * traced with numbers, PadView's state string recomputed from every pointer across down, move and
 * up, and both screens drawing at the background art's own size with native graphics. pointers
 * builds multi-pointer events whose ids equal their index, which the one-pointer touch helper
 * can't produce.
 */
package controll.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the pad screens rest on: region geometry and the held-button state. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void regionsScaleOffsetAndMirror() {
		// l1 on a 1280x800 pad (half the reference) drawn at (10, 20).
		RectR l1 = new RectR(96, 380, 456, 196, 10, 20, 1280, 800);
		// At half scale, 96→48 and 380→190, while 96+456=552→276 and 380+196=576→288, so the third
		// and fourth arguments act as width and height.
		assertEquals(new Rect(48, 190, 276, 288), l1.origin);
		assertTrue(l1.contains(10 + 48 + 1, 20 + 190 + 1));
		// A point inside origin but without the (10, 20) offset misses, so contains tests the
		// drawn position.
		assertFalse(l1.contains(48 + 1, 190 + 1));
		assertFalse(l1.contains(10 + 276 + 1, 20 + 200));

		RectR r1 = l1.reflect();
		// Mirrored across the 1280 width: 1280−276=1004 and 1280−48=1232, with y unchanged.
		assertEquals(new Rect(1004, 190, 1232, 288), r1.origin);
		assertTrue(r1.contains(10 + 1004 + 1, 20 + 190 + 1));
		assertFalse(r1.contains(10 + 48 + 1, 20 + 190 + 1));
	}

	@Test
	public void padStateFollowsEveryPointer() throws Exception {
		final PadView pad = new PadView(DroidControllTest.start(), 320, 470, 14);
		DroidControllTest.waitFor(() -> pad.ready);
		RectR l1 = pad.regions[0], x = pad.regions[13];

		// A second pointer going down with l1 and x both pressed sets the first and last state
		// characters.
		pad.onTouchEvent(pointers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				l1.draw.centerX(), l1.draw.centerY(), x.draw.centerX(), x.draw.centerY()));
		assertEquals("10000000000001", pad.state());
		// A move carrying only one pointer at (1, 1) clears both buttons, since the state comes
		// from the event's pointers alone.
		pad.onTouchEvent(pointers(MotionEvent.ACTION_MOVE, 1, 1));
		assertEquals("00000000000000", pad.state());
		pad.onTouchEvent(pointers(MotionEvent.ACTION_MOVE, l1.draw.centerX(), l1.draw.centerY()));
		assertEquals("10000000000000", pad.state());
		pad.onTouchEvent(pointers(MotionEvent.ACTION_UP, l1.draw.centerX(), l1.draw.centerY()));
		assertEquals("00000000000000", pad.state());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screensDrawArtAlreadyOfTheirSize() throws Exception {
		DroidControll app = DroidControllTest.start();
		Bitmap art = BitmapFactory.decodeResource(app.getResources(), R.drawable.background);
		final PadView pad = new PadView(app, art.getWidth(), art.getHeight(), 14);
		final KeysView keys = new KeysView(app, art.getWidth(), art.getHeight(), 14);
		DroidControllTest.waitFor(() -> pad.ready && keys.ready);
		Canvas canvas = new Canvas(Bitmap.createBitmap(art.getWidth(), art.getHeight(), Bitmap.Config.ARGB_8888));
		pad.draw(canvas);
		keys.draw(canvas);
	}

	/** A touch event with one pointer per (x, y) pair. */
	static MotionEvent pointers(int action, float... xy) {
		// An odd trailing coordinate is ignored.
		int n = xy.length / 2;
		PointerProperties[] props = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new PointerProperties();
			props[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Pointer count n, with zero meta and button state, precision 1 and zero device, edge
		// flags, source and flags.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
