package com.belretra.viettelphone.util;

/**
 * Single-method contract for handling a back key press with a boolean result.
 */
public interface BackKeyHandler {
    boolean onBackKey();
}
