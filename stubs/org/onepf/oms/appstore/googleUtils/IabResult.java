// Stand-in for OpenIAB's googleUtils.IabResult: a response code and its message.
package org.onepf.oms.appstore.googleUtils;

public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		// OpenIAB's IabResult puts the response's description here, not its number.
		this.message = message + " (response: " + response + ")";
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isFailure() {
		return response != IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString() {
		return "IabResult: " + message;
	}
}
