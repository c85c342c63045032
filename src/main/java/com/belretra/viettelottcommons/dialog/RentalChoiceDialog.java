/*
 * Builds one radio option per rental period of the product and keeps the checked period in
 * mChosen, which starts as the current period from setSrc and changes only through the group's
 * listener.
 */
package com.belretra.viettelottcommons.dialog;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belretra.viettelottcommons.R;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.RentalPeriods;
import com.belretra.viettelottcommons.util.TextUtils;

import java.util.ArrayList;

/**
 * The rental periods of a package to choose from, the current one checked at first;
 * btnConfirm takes the choice (getChoseRental), btnCancel does not.
 */
public abstract class RentalChoiceDialog extends CommonsDialog {

    private RentalPeriods mCurrent;
    private Product mProduct;
    /**
     * Set to the current period by setSrc, so pressing confirm without touching the options
     * returns the current period.
     */
    private RentalPeriods mChosen;

    public void setSrc(RentalPeriods current, Product product) {
        mCurrent = current;
        mProduct = product;
        mChosen = current;
    }

    /** The period checked when the user pressed a button. */
    public RentalPeriods getChoseRental() {
        return mChosen;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_rental_choice;
    }

    @Override
    protected void bind(View root) {
        text(root, R.id.txtProductName, mProduct == null ? null : mProduct.getName());
        RadioGroup group = (RadioGroup) root.findViewById(R.id.radioRentals);
        // A missing product or period list yields an empty list, which leaves the group with no
        // options.
        final ArrayList<RentalPeriods> rentals = mProduct == null || mProduct.getRental_periods() == null
                ? new ArrayList<RentalPeriods>() : mProduct.getRental_periods();
        for (int i = 0; i < rentals.size(); i++) {
            RentalPeriods rental = rentals.get(i);
            RadioButton option = new RadioButton(getActivity());
            // Each option needs its own id, since group.check and the listener both look options
            // up by id.
            option.setId(View.generateViewId());
            option.setText(rentalText(rental));
            option.setTag(rental);
            group.addView(option);
            // An entry is checked if it is the current object itself or has the same period and an
            // equal, non-null unit; if several match, the last one checked stays checked.
            if (rental == mCurrent || (mCurrent != null && rental.getPeriod() == mCurrent.getPeriod()
                    && rental.getUnit() != null && rental.getUnit().equals(mCurrent.getUnit()))) {
                group.check(option.getId());
            }
        }
        // The listener is set after the initial checks, so those checks leave mChosen at the value
        // setSrc gave it.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                View checked = radioGroup.findViewById(checkedId);
                // A cleared group reports id -1, for which findViewById finds nothing, so mChosen
                // stays as it was.
                if (checked != null) {
                    mChosen = (RentalPeriods) checked.getTag();
                }
            }
        });
        buttons(root, R.id.btnConfirm, R.id.btnCancel);
    }

    String rentalText(RentalPeriods rental) {
        return rental.getDurationString(getActivity()) + " - "
                + TextUtils.getNumberString(rental.getFinalPrice()) + " "
                + (rental.getCurrency() == null ? "" : rental.getCurrency());
    }
}
