/*
 * Shows the result of a top-up by turning the ChargedResult set through setChargeAmountObj into a
 * JSON tree and reading its amount, bonus and transactionId fields by name; the confirm button
 * asks the host to close the wallet.
 */
package com.belretra.viettelottcommons.fragment.vwallet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belretra.viettelottcommons.R;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.resource.ChargedResult;
import com.belretra.viettelottcommons.util.TextUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The end of a top-up: the amount charged, the bonus and the transaction; btnConfirm closes the wallet. */
public class FragmentChargePhoneComplete extends Fragment {

    private ChargedResult mResult;

    public static FragmentChargePhoneComplete newInstance() {
        return new FragmentChargePhoneComplete();
    }

    /**
     * Read only in onCreateView, so set it before the view is created; with no result set, amount
     * and bonus show as 0 and the transaction text is empty.
     */
    public void setChargeAmountObj(ChargedResult result) {
        mResult = result;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.commons_fragment_charge_complete, container, false);
        // ChargedResult is a plain Gson model: read its JSON fields.
        JsonObject result = mResult == null ? new JsonObject() : new Gson().toJsonTree(mResult).getAsJsonObject();
        ((TextView) root.findViewById(R.id.txtAmount)).setText(getString(R.string.commons_charge_amount,
                TextUtils.getNumberString(number(result, "amount"))));
        ((TextView) root.findViewById(R.id.txtBonus)).setText(getString(R.string.commons_charge_bonus,
                TextUtils.getNumberString(number(result, "bonus"))));
        // A result with no transactionId field gets an empty transaction text instead of the
        // formatted string.
        JsonElement transaction = result.get("transactionId");
        ((TextView) root.findViewById(R.id.txtTransaction)).setText(transaction == null ? ""
                : getString(R.string.commons_charge_transaction, transaction.getAsString()));
        root.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a GlobalActivity host can close the wallet; any other host ignores the
                // click.
                if (getActivity() instanceof GlobalActivity) {
                    ((GlobalActivity) getActivity()).closeVWallet();
                }
            }
        });
        return root;
    }

    private static double number(JsonObject result, String name) {
        // Gson leaves null fields out of the tree by default, so a null or missing field reads as
        // 0; a field holding 5000 reads as 5000.0.
        JsonElement value = result.get(name);
        return value == null ? 0 : value.getAsDouble();
    }
}
