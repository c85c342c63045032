/*
 * Callback receiving a reply body or an error; the worker passes null for the other.
 */
package com.belretra.ietp.request;

public interface IetpResponse {

	public void response(byte[] data, IetpError error);
}
