/*
 * Transport for one request: the request worker connects, takes both streams, and disconnects when
 * done.
 */
package com.belretra.ietp.request;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class IetpConnection {

	public abstract void connect();
	public abstract OutputStream getOutputStream();
	public abstract InputStream getInputStream();
	
	public abstract void disconnect();
}
