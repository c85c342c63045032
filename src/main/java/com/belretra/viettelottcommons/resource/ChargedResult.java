package com.belretra.viettelottcommons.resource;

/**
 * The result of a wallet top-up charge.
 */
public class ChargedResult {
    private String transactionId;
    private int amount;
    private int bonus;
}
