/*
 * Fills a CommonsDialog layout from values set through setSrc before showing: bind writes the
 * title, the watched-time line, a progress bar of seek against duration and the poster, and wires
 * the two buttons to the shared click listener. onCreateDialog adds a key listener to the base
 * dialog so that releasing back dismisses it and then reports to the no-action listener.
 */
package com.belretra.viettelottcommons.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belretra.viettelottcommons.R;
import com.squareup.picasso.Picasso;

/**
 * Asks whether to start a VOD over (btnStartOver) or continue where it was left (btnContinue),
 * showing the title, the poster and how far it was watched. Leaving with back, without a
 * choice, calls the no-action listener.
 */
public class BookmarkDialog extends CommonsDialog {
    public static final String CLASS_NAME = BookmarkDialog.class.getName();

    private String mTitle;
    private int mSeekMs;
    private int mDurationMs;
    private String mElapsedText;
    private String mPosterUrl;
    private View.OnClickListener mOnNoActionListener;

    public BookmarkDialog() {
    }

    /**
     * Must be called before the dialog is shown, because bind reads these fields when the dialog
     * is created; a null elapsedText hides the watched-time line.
     */
    public void setSrc(String title, int seekMs, int durationMs, String elapsedText, String posterUrl) {
        mTitle = title;
        mSeekMs = seekMs;
        mDurationMs = durationMs;
        mElapsedText = elapsedText;
        mPosterUrl = posterUrl;
    }

    public void setmOnNoActionListener(View.OnClickListener listener) {
        mOnNoActionListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_bookmark;
    }

    @Override
    protected void bind(final View root) {
        text(root, R.id.txtTitle, mTitle);
        text(root, R.id.txtBookmarkTime, mElapsedText == null ? null
                : getString(R.string.commons_bookmark_watched, mElapsedText));
        ProgressBar progress = (ProgressBar) root.findViewById(R.id.progressBookmark);
        // The max is kept at least 1 so a zero or negative duration still gives a usable bar, and
        // progress is capped at that max; e.g. seek 5000 with duration 0 gives max 1 and progress
        // 1, a full bar.
        progress.setMax(Math.max(mDurationMs, 1));
        progress.setProgress(Math.min(mSeekMs, Math.max(mDurationMs, 1)));
        ImageView poster = (ImageView) root.findViewById(R.id.imgPoster);
        // Without a poster URL the image view is removed from the layout instead of being left
        // empty.
        if (mPosterUrl != null && !mPosterUrl.isEmpty()) {
            Picasso.with(getActivity()).load(mPosterUrl).into(poster);
        } else {
            poster.setVisibility(View.GONE);
        }
        buttons(root, R.id.btnStartOver, R.id.btnContinue);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Only the release of back is handled here; the back press and every other key
                // return false and fall through to the dialog's default handling.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                dismiss();
                if (mOnNoActionListener != null) {
                    // The listener gets the decor view of the dialog window, or null when no
                    // dialog is attached.
                    mOnNoActionListener.onClick(getDialog() == null ? null : getDialog().getWindow().getDecorView());
                }
                return true;
            }
        });
        return dialog;
    }
}
