package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * The top-up methods the wallet offers.
 */
public class ChargingMethod {
    private ArrayList<WalletTopupMethod> methods;

    /** The method of that type ("phone", "scard"), or null when it is not offered. */
    public WalletTopupMethod getMethod(String type) {
        if (methods == null || type == null) {
            return null;
        }
        for (WalletTopupMethod method : methods) {
            if (method != null && type.equals(method.getMethod())) {
                return method;
            }
        }
        return null;
    }
}
