// Stand-in for the SpotX ad SDK (com.brarevio): the bridge to the SDK's script runtime. Messages
// posted here wait in the outbox for the script side; messages from the script side go to the
// registered handlers in order until one takes them.
package com.brarevio.internal.runtime;

import com.brarevio.v4.exceptions.SPXException;

import java.util.ArrayList;
import java.util.List;

public class SPXRuntime {
    public interface MessageHandler {
        boolean onMessage(SPXRpc rpc, SPXException error);
    }

    private final List<MessageHandler> handlers = new ArrayList<>();
    private final List<SPXRpc> outbox = new ArrayList<>();

    public synchronized void registerObserver(MessageHandler handler) {
        handlers.add(handler);
    }

    public synchronized void unregisterObserver(MessageHandler handler) {
        handlers.remove(handler);
    }

    public synchronized void postMessage(SPXRpc message) {
        outbox.add(message);
    }

    /** Takes the messages posted since the last call, for the script side. */
    public synchronized List<SPXRpc> takePosted() {
        List<SPXRpc> posted = new ArrayList<>(outbox);
        outbox.clear();
        return posted;
    }

    /** Delivers a message (or an error about it) from the script side; true if a handler took it. */
    public boolean deliver(SPXRpc message, SPXException error) {
        List<MessageHandler> current;
        synchronized (this) {
            current = new ArrayList<>(handlers);
        }
        for (MessageHandler handler : current) {
            if (handler.onMessage(message, error)) {
                return true;
            }
        }
        return false;
    }
}
