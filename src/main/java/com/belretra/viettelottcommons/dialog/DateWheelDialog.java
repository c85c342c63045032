/*
 * Shows the titles given to setSrc on a NumberPicker, keeps the value the user scrolls to in
 * mSelected, and on btnConfirm hands that index to the picker listener; every button dismisses the
 * dialog first.
 */
package com.belretra.viettelottcommons.dialog;

import android.view.View;
import android.widget.NumberPicker;

import com.belretra.viettelottcommons.R;

import java.util.ArrayList;

/** A wheel over the given titles (e.g. the days of a schedule); btnConfirm reports the chosen index. */
public class DateWheelDialog extends CommonsDialog {
    public static final String CLASS_NAME = DateWheelDialog.class.getName();

    public interface onPickerClickListener {
        void onPickerClickListener(int position);
    }

    private ArrayList<String> mTitles = new ArrayList<>();
    /**
     * Stays 0 until the wheel moves and lives as long as this instance; bind shows it clamped to
     * the last title.
     */
    private int mSelected;
    private onPickerClickListener mListener;

    public DateWheelDialog() {
    }

    public void setSrc(ArrayList<String> titles) {
        mTitles = titles == null ? new ArrayList<String>() : titles;
    }

    public void setOnPickerClickListener(onPickerClickListener listener) {
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_date_wheel;
    }

    @Override
    protected void bind(View root) {
        final NumberPicker picker = (NumberPicker) root.findViewById(R.id.pickerDate);
        // With no titles the wheel keeps its layout range, and the confirm check below reports
        // nothing.
        if (!mTitles.isEmpty()) {
            picker.setMinValue(0);
            picker.setMaxValue(mTitles.size() - 1);
            picker.setDisplayedValues(mTitles.toArray(new String[mTitles.size()]));
            picker.setValue(Math.min(mSelected, mTitles.size() - 1));
        }
        // Scrolling stops at the first and last title instead of looping round.
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                mSelected = newValue;
            }
        });
        // Replaces any click listener a caller set, because bind runs when the dialog is created;
        // a report needs confirm, a listener and at least one title.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (v.getId() == R.id.btnConfirm && mListener != null && !mTitles.isEmpty()) {
                    mListener.onPickerClickListener(mSelected);
                }
            }
        });
        buttons(root, R.id.btnConfirm, R.id.btnCancel);
    }
}
