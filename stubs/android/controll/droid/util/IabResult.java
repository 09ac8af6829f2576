// Stand-in for the billing service's result: whether the store said yes, and its message.
package controll.droid.util;

public class IabResult {
	private final boolean success;
	private final String message;

	public IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	@Override
	public String toString() {
		return "IabResult: " + message;
	}
}
