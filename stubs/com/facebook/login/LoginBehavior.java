// Stand-in for the Facebook SDK (login): where the login screen runs.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    WEB_ONLY
}
