// Stand-in for the Pushwoosh location SDK: the handle for work that needed no request.
package com.pushwoosh.location.network.request;

public class EmptyRequest<T> implements Request<T> {
}
