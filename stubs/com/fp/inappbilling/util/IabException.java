// Stand-in for the Play in-app billing helper's IabException: a failed billing call with its result.
package com.fp.inappbilling.util;

public class IabException extends Exception {

	public IabException(int response, String message) {
		super(new IabResult(response, message).getMessage());
	}
}
