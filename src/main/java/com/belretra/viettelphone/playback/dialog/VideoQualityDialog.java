/*
 * Builds a full-screen dialog with two single-choice grids. One grid lists the stream qualities
 * passed in through setData; the other lists three fixed language names. Each grid checks the
 * entry matching PlayBackFragment's current mode or language and forwards item clicks to the
 * listener the host registered beforehand. The dialog handles only its close icon itself. Both
 * grids use one column in portrait and three columns otherwise.
 */
package com.belretra.viettelphone.playback.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretra.viettelottcommons.adapter.SimpleListAdapter;
import com.belretra.viettelphone.AppConfig;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.fragment.PlayBackFragment;

public class VideoQualityDialog extends DialogFragment {
    private final String TAG = VideoQualityDialog.class.getSimpleName();

    public static final String CLASS_NAME = "com.belretra.viettelphone.playback.dialog.VideoQualityDialog";

    private AdapterView.OnItemClickListener mOnClickListener;
    private AdapterView.OnItemClickListener mOnLanguageClickListener;

    /**
     * Captured in onAttach and used as the Dialog context in onCreateDialog, so the fragment must
     * be attached before the dialog is created.
     */
    private FragmentActivity mActivity = null;
    /**
     * Should be set through setData before the dialog is created; if it is missing (for example
     * after recreation), onCreateDialog shows an empty quality list.
     */
    private CurrentAsInformation.AS_information[] data = null;
    /**
     * Filled in onCreateDialog. AdapterLanguage reads it by position, so its order matches the
     * positions the language grid reports and checks.
     */
    String[] listLanguageList = new String[3] ;
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Makes the dialog window fill its parent in both directions. This is done in onStart
            // because the dialog window exists only after onCreateDialog.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mActivity = (FragmentActivity)activity;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_video_quality);
        listLanguageList[0] = "Vietnamese";
        listLanguageList[1] = "English";
        listLanguageList[2] = "Korean";
        Window window = dialog.getWindow();
        // A transparent window background means only the layout's own drawing is visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        View view = window.getDecorView();

        GridView list = (GridView) view.findViewById(R.id.ratioList);

        // The column count follows the orientation at the moment the dialog is built; it is not
        // updated afterwards.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            list.setNumColumns(1);
        } else {
            list.setNumColumns(3);
        }

        ImageView imv = (ImageView) view.findViewById(R.id.imv_close);
        imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // An empty array in place of null lets the adapter and the selection loop run with zero
        // items; index then stays 0.
        if (data == null) {
            data = new CurrentAsInformation.AS_information[0];
        }
        Adapter adapter = new Adapter(getActivity().getLayoutInflater());
        list.setAdapter(adapter);
        adapter.setList(data);
        list.setOnItemClickListener(mOnClickListener);
        int index = 0;

        // Scans every entry without stopping, so if several entries share the current mode id the
        // last one is checked. If none match, item 0 is checked. For example, ids [10, 20, 30]
        // with current mode 20 give index 1.
        for(int i = 0; i < data.length;i++) {
            if (data[i].getAs_id() == PlayBackFragment.getCurrentMode()) {
                index = i;
            }
        }
        list.setSelection(index);
        list.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        list.setItemChecked(index, true);


        //set language list
        GridView list_language = (GridView) view.findViewById(R.id.languageList);
        // The language section is shown only when the config flag is on, but the grid below is
        // filled either way.
        if(AppConfig.isLanguageOptionEnable)
        view.findViewById(R.id.layoutLanguage).setVisibility(View.VISIBLE);
        else view.findViewById(R.id.layoutLanguage).setVisibility(View.GONE);
        // Like the quality list, this uses the current configuration orientation.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            list_language.setNumColumns(1);
        } else {
            list_language.setNumColumns(3);
        }

        AdapterLanguage adapterlanguage = new AdapterLanguage(getActivity().getLayoutInflater());
        list_language.setAdapter(adapterlanguage);
        adapterlanguage.setList(listLanguageList);
        list_language.setOnItemClickListener(mOnLanguageClickListener);
        // Used directly as a grid position, so it must fall within 0..2 to match listLanguageList.
        int index_language = PlayBackFragment.getCurrentModeLanguage();
        list_language.setSelection(0);
        list_language.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        list_language.setItemChecked(index_language, true);
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnClickListener = listener;
    }
    public void setOnItemLanguageClickListener(AdapterView.OnItemClickListener listener) {
        mOnLanguageClickListener = listener;
    }
    /**
     * Keeps a reference to the caller's array itself. Changes made to that array before
     * onCreateDialog appear in the list.
     */
    public void setData(CurrentAsInformation.AS_information[] data) {
        this.data = data;
    }

    /**
     * Renders one quality entry. A ratio equal to "AS_Mode" shows the localized auto label; any
     * other ratio is shown as given. Leading spaces pad the text.
     */
    private class Adapter extends SimpleListAdapter<CurrentAsInformation.AS_information> {
        public Adapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the grid supplies one and inflates a new row only otherwise.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_list_dialog, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            CurrentAsInformation.AS_information item = (CurrentAsInformation.AS_information) getItem(position);
            textView.setText( item.getRatio().equals("AS_Mode") ? "   " + getResources().getString(R.string.auto) : "  " + item.getRatio());
            return convertView;
        }
    }
    /**
     * Takes each row's text from listLanguageList by position rather than from its own item list.
     * That array and the list passed to setList must therefore keep the same length and order.
     */
    private class AdapterLanguage extends SimpleListAdapter<String> {
        public AdapterLanguage(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_list_dialog, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            String item = "  " + listLanguageList[position];
            textView.setText(item);
            return convertView;
        }
    }
}
