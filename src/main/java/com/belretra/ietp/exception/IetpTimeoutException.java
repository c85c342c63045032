/*
 * Checked exception thrown when a synchronous request gets no reply in time.
 */
package com.belretra.ietp.exception;

public class IetpTimeoutException extends Exception {

	public IetpTimeoutException() {
		super();
	}

	public IetpTimeoutException(String msg) {
		super(msg);
	}

}
