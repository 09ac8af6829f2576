// Stand-in for the billing service's helper: there is no app store here. It answers unpaid, later
// and on the main thread as a store would; only a test's own call to sell() makes it sell a SKU.
package controll.droid.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
	private static String soldSku;

	private final Handler main = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: from now on the store sells sku and reports it owned (null: sells nothing). */
	public static void sell(String sku) {
		soldSku = sku;
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		main.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final String owned = soldSku;
		main.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."),
						new Inventory(owned));
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		final boolean sold = sku.equals(soldSku);
		main.post(new Runnable() {
			public void run() {
				if (sold) {
					listener.onIabPurchaseFinished(new IabResult(true, "Success"), new Purchase(sku));
				} else {
					listener.onIabPurchaseFinished(new IabResult(false, "Item unavailable: " + sku), null);
				}
			}
		});
	}
}
