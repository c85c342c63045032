/*
 * Base result holding whether a call succeeded and its one-byte error code, both set at
 * construction.
 */
package com.belretra.ietp.result;

public class IetpResult {

	private boolean succeeded;
	private byte errorCode;
	
	public IetpResult(boolean succeeded, byte errorCode) {
		super();
		this.succeeded = succeeded;
		this.errorCode = errorCode;
	}

	public byte getErrorCode() {
		return errorCode;
	}

	public boolean isSucceeded() {
		return succeeded;
	}

}
