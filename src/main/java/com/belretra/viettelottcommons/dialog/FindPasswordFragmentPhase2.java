package com.belretra.viettelottcommons.dialog;

/** The password-recovery notice of the current login screens. */
public class FindPasswordFragmentPhase2 extends FindPasswordFragment {
    public static final String CLASS_NAME = FindPasswordFragmentPhase2.class.getName();

    public FindPasswordFragmentPhase2() {
    }
}
