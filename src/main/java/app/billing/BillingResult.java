/*
 * Holds one response code from the billing service; any code other than 0, cancellation included,
 * counts as a failure.
 */
package app.billing;

/**
 * A response code of the store's billing service; 0 is success.
 */
public class BillingResult {
	private final int responseCode;

	public BillingResult(int responseCode) {
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public boolean isSuccess() {
		return responseCode == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
