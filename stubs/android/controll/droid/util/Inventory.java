// Stand-in for the billing service's inventory: the one SKU the store reports owned, if any.
package controll.droid.util;

public class Inventory {
	private final String ownedSku;

	Inventory(String ownedSku) {
		this.ownedSku = ownedSku;
	}

	public boolean hasPurchase(String sku) {
		return sku.equals(ownedSku);
	}
}
