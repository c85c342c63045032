package com.belretra.viettelottcommons.dialog;

/** Picks the charge period of a package to buy. */
public class PackagePeriodDialogPhase2 extends RentalChoiceDialog {
    public static final String CLASS_NAME = PackagePeriodDialogPhase2.class.getName();

    public PackagePeriodDialogPhase2() {
    }
}
