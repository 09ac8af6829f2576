/*
 * Exercises the launcher activity under Robolectric and provides the helpers that ConnectTest and
 * RulesTest import: start builds and settles the activity, waitFor pumps the main looper until a
 * condition holds, touch sends a one-pointer event, and latestAlert reads the newest dialog's
 * message. Store state lives in IabHelper's static field, so every test starts unpaid and calls
 * sell to make the store report or sell the full version. Menu children are addressed by index: 0
 * remaps keys, 1 buys the full version, 2 connects.
 */
package controll.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.google.ads.AdView;

import controll.droid.util.IabHelper;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** From the launcher activity: the menu, buying the full version, remapping keys. */
@RunWith(RobolectricTestRunner.class)
public class DroidControllTest {

	static DroidControll start() {
		// setup runs the activity through create, start and resume; idling afterwards delivers the
		// store replies that IabHelper posts to the main looper, so the menu already reflects
		// ownership on return.
		DroidControll app = Robolectric.buildActivity(DroidControll.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return app;
	}

	/** Runs the main looper until done answers true, for at most ten seconds. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// The condition is checked at least once after an idle, so main-thread callbacks land
		// before each check; the 20 ms sleep gives background threads time between rounds.
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time equals event time, with one pointer and no meta state; the event is recycled
		// once dispatched.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static String latestAlert() {
		// Idles first so a dialog shown from a posted store callback exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Before
	public void unpaid() {
		IabHelper.sell(null);
	}

	@Test
	public void startShowsMenuAndBanner() {
		DroidControll app = start();
		assertSame(app.primarylayout, app.basic.getChildAt(0));
		assertSame(app.menulayout, app.primarylayout.getChildAt(0));
		assertEquals(3, app.menulayout.getChildCount());
		assertTrue(app.advert.getChildAt(0) instanceof AdView);
	}

	@Test
	public void fullVersionAsksTheStore() {
		ActivityController<DroidControll> app = Robolectric.buildActivity(DroidControll.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		View fullversion = app.get().menulayout.getChildAt(1);
		fullversion.performClick();
		// The expected text ends with IabResult's toString, "IabResult: " plus the store's failure
		// message for the SKU.
		assertEquals("Error purchasing: IabResult: Item unavailable: fullversion", latestAlert());

		IabHelper.sell(DroidControll.SKU_FULL);
		fullversion.performClick();
		app.pause(); // the store's own screen covers the app until the sale is done
		assertEquals("Purchased", latestAlert());
	}

	@Test
	public void ownedFullVersionIsStoredAndHidesOffers() {
		IabHelper.sell(DroidControll.SKU_FULL);
		// The first start stores ownership in versionkey; the second then shows only two menu
		// items and no banner.
		assertTrue(start().getboolpref(DroidControll.versionkey, false));
		DroidControll next = start();
		assertEquals(2, next.menulayout.getChildCount());
		assertEquals(0, next.advert.getChildCount());
	}

	@Test
	public void remapKeysOnlyWhenBought() throws Exception {
		DroidControll app = start();
		app.menulayout.getChildAt(0).performClick();
		assertEquals("please purchase full version to enable this feature", latestAlert());
		assertSame(app.primarylayout, app.basic.getChildAt(0));

		IabHelper.sell(DroidControll.SKU_FULL);
		final DroidControll bought = start();
		bought.menulayout.getChildAt(0).performClick();
		assertSame(bought.keyview, bought.basic.getChildAt(0));
		// A fresh KeysView touched before its art loads must not throw; nothing else is checked
		// here.
		touch(new KeysView(bought, 320, 470, 14), MotionEvent.ACTION_DOWN, 1, 1); // art not loaded yet
		waitFor(() -> bought.keyview.ready);

		RectR l1 = bought.keyview.regions[0];
		touch(bought.keyview, MotionEvent.ACTION_DOWN, l1.draw.centerX(), l1.draw.centerY());
		assertTrue(bought.keysdialog.isShowing());
		Button zero = (Button) bought.keydialogview.lin.getChildAt(26);
		assertEquals("0", zero.getText().toString());
		zero.performClick();
		assertEquals("button 0 set to 0", latestAlert());
		assertFalse(bought.keysdialog.isShowing());
		// Choosing child 26 sets the first stored key to 26, while the second entry keeps its 2.
		assertTrue(bought.keys().startsWith("26break2break"));

		// Touching the centre of menurect near the top edge returns to the menu layout.
		touch(bought.keyview, MotionEvent.ACTION_DOWN, bought.keyview.menurect.centerX(), 1);
		assertSame(bought.primarylayout, bought.basic.getChildAt(0));
	}
}
