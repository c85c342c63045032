/*
 * Result of an unregister call: success flag, error code and client id.
 */
package com.belretra.ietp.result;

public class IetpUnregisterResult extends IetpResult {

	private int clientId;
	
	public IetpUnregisterResult(boolean succeeded, byte errorCode,
			int clientId) {
		super(succeeded, errorCode);
		this.clientId = clientId;
	}

	public int getClientId() {
		return clientId;
	}

}
