package com.belretra.viettelottcommons.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belretra.viettelottcommons.activity.GlobalActivity;

/**
 * What the commons dialogs share: a title-less dialog over one layout, one click listener for
 * all buttons (the caller tells them apart by id and dismisses), a dismiss listener, and the
 * host GlobalActivity told when the dialog closes.
 */
public abstract class CommonsDialog extends DialogFragment implements View.OnClickListener {

    private View.OnClickListener mOnClickListener;
    private DialogInterface.OnDismissListener mOnDismissListener;

    protected abstract int getLayoutId();

    /** Fills the views of the layout from the arguments and setters. */
    protected abstract void bind(View root);

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        View root = LayoutInflater.from(getActivity()).inflate(getLayoutId(), null);
        bind(root);
        dialog.setContentView(root);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }

    /** Shows the dialog; a manager whose state is already saved shows it without keeping state. */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof GlobalActivity) {
            ((GlobalActivity) activity).onDismisDialog();
        }
    }

    protected String arg(String key) {
        return getArguments() == null ? null : getArguments().getString(key);
    }

    /** Sets the text, or hides the view when there is none. */
    protected static void text(View root, int id, CharSequence text) {
        TextView view = (TextView) root.findViewById(id);
        if (text == null || text.length() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /** A button that reports to the click listener; with a label it shows the label, with none it hides. */
    protected void button(View root, int id, String label) {
        text(root, id, label);
        root.findViewById(id).setOnClickListener(this);
    }

    /** Buttons that keep their layout label and report to the click listener. */
    protected void buttons(View root, int... ids) {
        for (int id : ids) {
            root.findViewById(id).setOnClickListener(this);
        }
    }
}
