// Stand-in for the Pushwoosh push SDK: a readiness check of something the SDK depends on.
package com.pushwoosh.internal.checker;

public interface Checker {
    boolean check();
}
