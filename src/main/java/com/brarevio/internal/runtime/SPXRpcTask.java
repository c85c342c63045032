/*
 * Sends one RPC through the runtime and completes as a future when the runtime reports a response
 * or an error for the same id. The handler is registered before the message is posted, and it is
 * unregistered on rejection, on resolve, or at finalization, with the shared handler field cleared
 * under the task's lock in the first two paths.
 */
package com.brarevio.internal.runtime;

import com.brarevio.internal.utility.ResolvableFuture;
import com.brarevio.v4.exceptions.SPXException;

public class SPXRpcTask extends ResolvableFuture<SPXRpc, SPXException> {
	private final SPXRuntime _bridge;
	private final SPXRpc _msg;
	private SPXRuntime.MessageHandler _messageHandler;

	public SPXRpcTask(SPXRpc rpc, SPXRuntime runtime) {
		_msg = rpc;
		_bridge = runtime;
		_messageHandler = new SPXRuntime.MessageHandler() {
			@Override
			public boolean onMessage(final SPXRpc rpc, final SPXException error) {
				// Null messages and messages for other RPC ids return false, meaning this handler
				// did not handle them.
				if (rpc == null || !rpc.id.equals(_msg.id)) {
					return false;
				}

				if (error != null) {
					synchronized (SPXRpcTask.this) {
						if (_messageHandler != null) {
							_bridge.unregisterObserver(_messageHandler);
						}
						_messageHandler = null;
					}
					reject(error);
					return true;
				}

				if (rpc.isResponse()) {
					resolve(rpc);
					return true;
				}

				return false;
			}
		};

		// Registering first means a reply that arrives during postMessage still reaches the
		// handler.
		runtime.registerObserver(_messageHandler);
		runtime.postMessage(rpc);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (_messageHandler != null) {
			_bridge.unregisterObserver(_messageHandler);
		}
		_messageHandler = null;
	}

	@Override
	public synchronized void resolve(SPXRpc result) {
		if(_messageHandler != null) {
			_bridge.unregisterObserver(_messageHandler);
		}
		_messageHandler = null;
		super.resolve(result);
	}
}
