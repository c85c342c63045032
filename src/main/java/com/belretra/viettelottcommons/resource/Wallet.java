package com.belretra.viettelottcommons.resource;

/**
 * A V-wallet amount in VND: the topped-up part and the bonus part.
 */
public class Wallet {
    private int topup;
    private int bonus;

    public int getTopup() {
        return topup;
    }

    public int getBonus() {
        return bonus;
    }
}
