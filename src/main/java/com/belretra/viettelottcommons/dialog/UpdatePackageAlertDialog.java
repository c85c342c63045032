/*
 * Shows a title-less confirmation dialog whose message carries a screen count, with confirm and
 * cancel buttons, and tells a GlobalActivity host when it closes. Callers set the count and the
 * click listener before the dialog is shown, since onCreateDialog reads both when it builds the
 * views.
 */
package com.belretra.viettelottcommons.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belretra.viettelottcommons.R;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.util.Logger;

public class UpdatePackageAlertDialog extends DialogFragment {
	private static final String TAG = UpdatePackageAlertDialog.class.getSimpleName();
    public static final String CLASS_NAME = UpdatePackageAlertDialog.class.getName();
	
	public static final String PARAM_PACKAGES = "PARAM_PACKAGES";
	public static final String PARAM_IS_POINT_USER = "PARAM_IS_POINT_USER";
	
	private View.OnClickListener mOnClickListener = null;
	private int maxScreen;
	
	public UpdatePackageAlertDialog() {
	}
	/**
	 * Stored for the message text; if never called, the message shows 0.
	 */
	public void setSrc(int maxScreen) {
		this.maxScreen = maxScreen;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateDialog");
		
		Dialog dialog =new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		
		int layoutId = R.layout.dialog_update_package_message;
		dialog.setContentView(layoutId);
		
		View v = dialog.getWindow().getDecorView();
		((TextView)v.findViewById(R.id.txtMessage)).setText(String.format(getString(R.string.update_package_message), ""+maxScreen));
		// Both buttons share one listener, so it must tell them apart by view id; a null listener
		// leaves them without a click action.
		v.findViewById(R.id.btnConfirm).setOnClickListener(mOnClickListener);
		v.findViewById(R.id.btnCancel).setOnClickListener(mOnClickListener);
		return dialog;
    }
	
	public void setOnClickListener(View.OnClickListener listener) {
		this.mOnClickListener = listener;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		// The fragment may already be detached here, so the host can be null.
		FragmentActivity fa = getActivity();
		if(fa!= null && fa instanceof GlobalActivity)
			((GlobalActivity)fa).onDismisDialog();
	}
}
