/*
 * Shows one purchase record under a title taken from the programme when one is set, and wires the
 * more-detail and close buttons; callers set the purchase and programme through setSrc before the
 * dialog binds.
 */
package com.belretra.viettelottcommons.dialog;

import android.view.View;

import com.belretra.viettelottcommons.R;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.util.TextUtils;
import com.belretra.viettelottcommons.util.WindDataConverter;

/** A single (retail) purchase: title, dates, amount; btnMoreDetail opens the programme, btnClose closes. */
public class PurchaseDetailSingleDialog extends CommonsDialog {
    public static final String CLASS_NAME = PurchaseDetailSingleDialog.class.getName();

    private Purchase mPurchase;
    private Vod mVod;

    public PurchaseDetailSingleDialog() {
    }

    public void setSrc(Purchase purchase, Vod vod) {
        mPurchase = purchase;
        mVod = vod;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_purchase_detail_single;
    }

    @Override
    protected void bind(View root) {
        // The title falls back in order: the programme's title in the configured language, then
        // the purchase's product name, then null when neither is available.
        String title = null;
        if (mVod != null && mVod.getProgram() != null) {
            title = mVod.getProgram().getTitle(WindmillConfiguration.LANGUAGE);
        }
        if (title == null && mPurchase != null) {
            title = mPurchase.getProductName();
        }
        text(root, R.id.txtProductName, title);
        if (mPurchase != null) {
            text(root, R.id.txtPurchaseDate, getString(R.string.commons_purchase_date,
                    TextUtils.getDateString(mPurchase.getPurchasedDate(), WindDataConverter.FORMAT_DATE_PURCHASE)));
            // An expiry date of zero or below counts as none, so no expiry text is built and null
            // is passed instead.
            text(root, R.id.txtExpireDate, mPurchase.getExpireDate() <= 0 ? null : getString(R.string.commons_expire_date,
                    TextUtils.getDateString(mPurchase.getExpireDate(), WindDataConverter.FORMAT_DATE_PURCHASE)));
            // The amount is the formatted payment value, with no currency appended.
            text(root, R.id.txtPrice, TextUtils.getNumberString(mPurchase.getPaymentValue()));
        }
        buttons(root, R.id.btnMoreDetail, R.id.btnClose);
    }
}
