/*
 * Result of a register call: success flag, error code and client id.
 */
package com.belretra.ietp.result;

public class IetpRegisterResult extends IetpResult {

	private int clientId;
	
	public IetpRegisterResult(boolean succeeded, byte errorCode,
			int clientId) {
		super(succeeded, errorCode);
		this.clientId = clientId;
	}

	public int getClientId() {
		return clientId;
	}

}
