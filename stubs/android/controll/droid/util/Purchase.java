// Stand-in for the billing service's purchase: the SKU that was bought.
package controll.droid.util;

public class Purchase {
	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
