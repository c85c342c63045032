// Stand-in for the Pushwoosh location SDK: a request with no payload; it only fails when the
// push server can't be reached.
package com.pushwoosh.location.network.request;

import com.pushwoosh.function.Result;
import com.pushwoosh.internal.network.NetworkException;
import com.pushwoosh.internal.network.PushServer;

public class VoidRequest implements Request<Result<Void, NetworkException>> {
    public Result<Void, NetworkException> execute() {
        try {
            PushServer.connect();
            return Result.fromData(null);
        } catch (NetworkException e) {
            return Result.fromException(e);
        }
    }
}
