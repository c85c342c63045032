/*
 * Runs each request on its own worker thread, which connects, sends the event, reads one
 * length-prefixed reply, and hands a body or an error to a callback. The asynchronous entry
 * returns at once, and the callback runs on the worker. The synchronous entries block on a private
 * holder that the worker fills and then notifies under the holder's lock. The first reply byte
 * picks the minimum length, whether the rest is decrypted, and how the body or error is built.
 */
package com.belretra.ietp.request;

import com.belretra.ietp.Log;
import com.belretra.ietp.Utils;
import com.belretra.ietp.event.IetpRegisterEvent;
import com.belretra.ietp.event.IetpUnregisterEvent;
import com.belretra.ietp.exception.IetpTimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IetpRequester {
	
	private static final Log log = Log.createLog(IetpRequester.class.getSimpleName());

	// Async. method
	public static void sendAsynchronousRequest(IetpConnection ctx, IetpRequest request, IetpResponse response) {
		// The callback, if non-null, runs on the new thread; a null callback means the outcome is
		// dropped.
		new RequestThread(ctx, request, response, false).start();
	}
	
	// Sync. method
	public static byte[] sendSynchronousRequest(IetpConnection ctx, IetpRequest request, IetpError error) {
		try {
			// A timeout of 0 takes the untimed branch, which waits until delivery, so the timeout
			// exception cannot be thrown from this call.
			return sendSynchronousRequest(ctx, request, error, 0);
		} catch (IetpTimeoutException e) {
			// never happens.
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the reply body, or null with the delivered error code copied into the caller's
	 * IetpError; millis above 0 bounds the wait, and running out throws.
	 */
	public static byte[] sendSynchronousRequest(IetpConnection ctx, IetpRequest request, 
			IetpError error, long millis) throws IetpTimeoutException {
		SyncResponseHolder holder = new SyncResponseHolder();
		new RequestThread(ctx, request, holder, true).start();
		// The worker delivers and notifies on the holder under this same lock; the done flag
		// covers a delivery that happens before the wait starts.
		synchronized (holder) {
			try {
				if (millis > 0) {
					long start = System.nanoTime();
					long left = millis;
					// Elapsed time sets the remaining wait because wait also returns on notify or
					// spuriously; 1 ms means 1,000,000 ns.
					while (!holder.done && left > 0) {
						holder.wait(left);
						// With millis 500 and 320,000,000 ns elapsed, left becomes 180.
						left = millis - (System.nanoTime() - start) / 1000000;
					}
					if (!holder.done) {
						throw new IetpTimeoutException("Resposne time out (" + millis+")");
					}
				} else {
					while (!holder.done) {
						holder.wait();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restores the interrupt flag for the caller; if nothing was delivered yet, the
				// result becomes a socket error with null data.
				Thread.currentThread().interrupt();
				if (!holder.done) {
					holder.error = new IetpError(IetpError.ERROR_SOCKET);
				}
			}
		}
		byte[] data = holder.data;
		// Types 3 and 64 deliver null with ERROR_NONE, so the caller sees null data and code 0.
		if ((data == null) && (error != null) && (holder.error != null)) {
			error.setErrorCode(holder.error.getErrorCode());
		}
		return data;
	}
	
	/**
	 * Target used only by the synchronous path; the synchronized setter and the waiting caller
	 * share this object's monitor, so done and data are seen together.
	 */
	static private class SyncResponseHolder implements IetpResponse {
		private byte[] data; 
		private IetpError error; 
		private boolean done;
		
		@Override
		public synchronized void response(byte[] data, IetpError error) {
			this.data = data;
			this.error = error;
			this.done = true;
		}
	}
	
	/**
	 * Worker that handles one connection for one request; the synchronous flag decides whether
	 * delivery also wakes a waiting caller.
	 */
	private static class RequestThread extends Thread {
		private IetpConnection connection;
		private IetpRequest request;
		private IetpResponse response;
		private final boolean synchronous;
		
		public RequestThread(IetpConnection connection, IetpRequest request, IetpResponse response, boolean synchronous) {
			super();
			this.connection = connection;
			this.request = request;
			this.response = response;
			this.synchronous = synchronous;
		}
	
		/**
		 * Stores the outcome through the callback first, then notifies, so a woken caller already
		 * sees done set.
		 */
		private void deliver(byte[] body, IetpError error) {
			if (response != null) {
				response.response(body, error);
				if (synchronous) {
					synchronized (response) {
						response.notifyAll();
					}			
				}
			}
		}
		
		/**
		 * Reads until the whole buffer is filled; end of stream before that counts as failure.
		 */
		private boolean readFully(InputStream s, byte[] b) {
			int r = -1;
			try {
				int n = 0;
				while (n < b.length) {
					r = s.read(b, n, b.length - n);
					if (r == -1) {
						break;
					}
					n += r;
				}
				// A zero-length buffer counts as filled, since the loop never runs and n equals 0.
				r = (n == b.length) ? n : -1;
			} catch (IOException e) {
				r = -1;
			}
			return (r != -1) ? true : false;
		}
		
		/**
		 * Minimum payload length per type byte, keeping the later fixed-offset reads in bounds:
		 * type 63 reads index 1, type 65 reads up to index 4, and types 5 and 6 copy indexes 1 to
		 * 6.
		 */
		private static int minimumLength(byte type) {
			switch (type) {
			case 63:
				return 2;
			case 65:
				return 5;
			case 5:
			case 6:
				return 7;
			default:
				return 1;
			}
		}
		
		public void readResponse(InputStream s) {
			boolean encrypted;
			byte[] header = new byte[2];
			IetpError error;
			
			do {
				if (!readFully(s, header)) {
					error = new IetpError(IetpError.ERROR_SOCKET);
					break;
				}
				// Big-endian unsigned 16-bit length, at most 65535; for example, header bytes 0x01
				// 0x02 give 258.
				int length = ((header[0] & 0xFF) << 8) | (header[1] & 0xFF);
				byte[] buffer = new byte[length];
				if (!readFully(s, buffer)) {
					error = new IetpError(IetpError.ERROR_SOCKET);
					break;
				}
				// The length < 1 test short-circuits, so minimumLength never reads buffer[0] of an
				// empty array.
				if (length < 1 || length < minimumLength(buffer[0])) {
					error = new IetpError(IetpError.ERROR_SOCKET);
					break;
				}
				//
				// message type decision.
				//
				if (buffer[0] == 63) {
					switch (buffer[1]) {
					case 1:
					case 2:
						encrypted = false;
						break;
					default:
						encrypted = true;
						break;
					}
				} else {
					switch (buffer[0]) {
					case 5:
					case 6:
						encrypted = false;
						break;
					default:
						encrypted = true;
						break;
					}
				}
				if (encrypted) {
					// The type byte at index 0 is passed over, since it was already used to choose
					// the branch.
					Utils.decryptData(buffer, request.clientInfo.getKey(), 1, length - 1);
				}
				if (buffer[0] == 63) {
					// the second byte carries the error code
					error = new IetpError(buffer[1]);
					deliver(null, error);
					return;
				} else if (buffer[0] == 3 || buffer[0] == 64) {
					error = new IetpError();
					deliver(null, error);
					return;
				} else if (buffer[0] == 65) {
					// length-prefixed payload
					byte keyType = buffer[1];
					byte userId = buffer[2];
					// Read as a short, so declared lengths of 0x8000 and above become negative and
					// fail the check; a 21-byte buffer matches a key length of 16.
					short keyLength = (short) (((buffer[3] & 0xFF) << 8) | (buffer[4] & 0xFF));
					// The declared key length must match the bytes remaining exactly; otherwise
					// a socket error is delivered.
					if (keyLength > 0 && keyLength == buffer.length - 5) {
						byte[] body = new byte[keyLength];
						System.arraycopy(buffer, 5, body, 0, keyLength);
						deliver(body, null);
						return;
					}
					error = new IetpError(IetpError.ERROR_SOCKET);
					break;
				} else if (buffer[0] == 5 || buffer[0] == 6) {
					// answer to a register (5) or unregister (6) event
					byte[] body = new byte[6];
					System.arraycopy(buffer, 1, body, 0, body.length);
					byte[] key;
					// The cast expects the event to match the reply type; a mismatch throws
					// ClassCastException, which run reports as a socket error.
					if (buffer[0] == 5) {
						key = ((IetpRegisterEvent) request.event).key;
					} else {
						key = ((IetpUnregisterEvent) request.event).key;
					}
					// Uses the event's own key rather than the client key, and only when the first
					// body byte is 0.
					if (body[0] == 0)
						Utils.decryptData(body, key, 2, 4);
					deliver(body, null);
					return;
				} else {
					byte option = buffer[0];
					// Unknown types are reported as a socket error.
					error = new IetpError(IetpError.ERROR_SOCKET);
					break;
				}
			} while (false);
			
			// Reached only through a break, and each break sets error first.
			deliver(null, error);
		}
		
		@Override
		public void run() {
			try {
			// connect declares no checked exceptions, so its failures arrive as RuntimeException
			// and are reported as a socket error below.
			connection.connect();
			
			OutputStream os;
			InputStream is;
			IetpError error;
			do {
				if ((os = connection.getOutputStream()) == null) {
					error = new IetpError(IetpError.ERROR_SOCKET);
					deliver(null, error);
					break;
				}
				if ((is = connection.getInputStream()) == null) {
					error = new IetpError(IetpError.ERROR_SOCKET);
					deliver(null, error);
					break;
				}
				// A false return from sendRequestEvent is reported as a socket error; otherwise
				// exactly one reply is read.
				if (!request.event.sendRequestEvent(os, request.clientInfo)) {
					error = new IetpError(IetpError.ERROR_SOCKET);
					deliver(null, error);
				} else {
					readResponse(is);
				}
			} while (false);
			
			} catch (RuntimeException e) {
				deliver(null, new IetpError(IetpError.ERROR_SOCKET));
			} finally {
				// Disconnects after delivery, including when a runtime exception was caught.
				connection.disconnect();
			}
		}
		
	}
}
