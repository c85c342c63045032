/*
 * Builds a single-choice ListView from the string array under PARAM_ITEMS, checks the item at
 * PARAM_SELECTED_INDEX, and forwards each item click to the listener set with
 * setOnItemClickListener. No buttons are wired, so the shared click listener is not used here.
 */
package com.belretra.viettelottcommons.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belretra.viettelottcommons.R;

/** One choice out of a list; the item listener hears the choice (and dismisses). */
public class ListDialog extends CommonsDialog {
    public static final String CLASS_NAME = ListDialog.class.getName();

    /** String[]: the items. */
    public static final String PARAM_ITEMS = "PARAM_ITEMS";
    /** int: the item checked at first, -1 for none. */
    public static final String PARAM_SELECTED_INDEX = "PARAM_SELECTED_INDEX";

    private AdapterView.OnItemClickListener mOnItemClickListener;

    public ListDialog() {
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.commons_dialog_list;
    }

    @Override
    protected void bind(View root) {
        // Missing arguments give an empty list and no checked item.
        String[] items = getArguments() == null ? null : getArguments().getStringArray(PARAM_ITEMS);
        int selected = getArguments() == null ? -1 : getArguments().getInt(PARAM_SELECTED_INDEX, -1);
        ListView list = (ListView) root.findViewById(R.id.listItems);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice,
                items == null ? new String[0] : items));
        // Any negative index leaves nothing checked; otherwise the list is also scrolled so the
        // checked item is in view.
        if (selected >= 0) {
            list.setItemChecked(selected, true);
            list.setSelection(selected);
        }
        // The wrapper reads mOnItemClickListener at click time, so a listener set after the dialog
        // is shown still hears clicks; with no listener a click only changes the check mark.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }
}
