// Stand-in for the Facebook SDK (core): the callback manager, a handler per request code.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public final class CallbackManagerImpl implements CallbackManager {
    public interface Handler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final SparseArray<Handler> handlers = new SparseArray<>();

    public void registerCallback(int requestCode, Handler handler) {
        handlers.put(requestCode, handler);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Handler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        // True for any registered handler here, whereas the Facebook SDK returns the callback's
        // own boolean.
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
