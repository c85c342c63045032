/*
 * Pairs client info and event for one request; the worker sends the event and decrypts with the
 * client's key.
 */
package com.belretra.ietp.request;

import com.belretra.ietp.IetpClientInfo;
import com.belretra.ietp.event.IetpEvent;

public class IetpRequest {

	public final IetpClientInfo clientInfo;
	public final IetpEvent event;
	
	public IetpRequest(IetpClientInfo clientInfo, IetpEvent event) {
		super();
		this.clientInfo = clientInfo;
		this.event = event;
	}

}
