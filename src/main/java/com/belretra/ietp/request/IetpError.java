/*
 * Mutable holder for a one-byte error code, which starts as ERROR_NONE.
 */
package com.belretra.ietp.request;

public class IetpError {
	public static final byte ERROR_NONE = 0x00;
	public static final byte ERROR_SOCKET = 0x01;  // from client
	public static final byte ERROR_CLIENT_ID = 0x02;
	public static final byte ERROR_VERSION = 0x03;
	public static final byte ERROR_TIMESTAMP = 0x04;
	public static final byte ERROR_MOUSE_STATUS = 0x05;
	
	public static final byte ERROR_OUT_OF_RESOURCE = 0x7F;
	
	/**
	 * A reply of type 63 copies its second byte here unchanged, so the code can hold values other
	 * than the listed constants.
	 */
	private byte errorCode = ERROR_NONE;
	
	public IetpError() {
		super();
	}

	public IetpError(byte errorCode) {
		super();
		this.errorCode = errorCode;
	}

	public byte getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(byte errorCode) {
		this.errorCode = errorCode;
	}
}
