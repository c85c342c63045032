// Stand-in for the Pushwoosh location SDK: a handle on a request whose result is T.
package com.pushwoosh.location.network.request;

public interface Request<T> {
}
