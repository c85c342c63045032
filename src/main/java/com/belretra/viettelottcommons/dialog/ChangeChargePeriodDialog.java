package com.belretra.viettelottcommons.dialog;

/** Picks another charge period for a package the user owns. */
public class ChangeChargePeriodDialog extends RentalChoiceDialog {
    public static final String CLASS_NAME = ChangeChargePeriodDialog.class.getName();

    public ChangeChargePeriodDialog() {
    }
}
