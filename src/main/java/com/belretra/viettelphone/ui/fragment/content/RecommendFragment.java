/*
 * Shows recommended content in a grid. onCreateView inflates the layout and calls setContentView,
 * which requests the recommendation menu from RecommendLoader. On success, setListViewAdapter
 * builds a fresh ContentsGridAdapter, fills it with the result, and forwards taps on Vod items to
 * mListener; failures show an alert through MainApp.
 */
package com.belretra.viettelphone.ui.fragment.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.RecommendLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.widget.GridViewWithHeaderAndFooter;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.ContentsGridAdapter;
import com.belretra.viettelphone.ui.fragment.BaseFragment;

import retrofit2.Call;

public class RecommendFragment extends BaseFragment {
    public static final String CLASS_NAME = RecommendFragment.class.getName();

    /**
     * Passed to setSrc on each fill and then reset to false.
     */
    boolean readMore;
    View rootView;
    GridViewWithHeaderAndFooter contentsGridView;

    private ContentsGridAdapter contentsGridAdapter = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_recommend, container, false);
        getArguments();

        setContentView(inflater);
        return rootView;
    }

    private void setContentView(final LayoutInflater inflater) {

        // The grid is looked up before the request so the callback can attach an adapter to it.
        contentsGridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.contentsGridView);

        // Each onCreateView starts a new request, and failures show an alert and leave the grid
        // empty.
        RecommendLoader.getInstance().getRecommendMenu(new WindmillCallback() {
            @Override
            public void onSuccess(Object object) {
                ProgramList result = (ProgramList) object;
                setListViewAdapter(inflater, result);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // A network failure shows the generic network alert, with no error details.
                MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), null);
            }

            @Override
            public void onError(ApiError error) {
                MainApp.showAlertDialog(getContext(), getChildFragmentManager(), error);
            }
        });
    }

    private void setListViewAdapter(final LayoutInflater inflater, final ProgramList result) {

        // Each result gets a new adapter that replaces any earlier one on the grid.
        contentsGridAdapter = new ContentsGridAdapter(inflater);
        contentsGridView.setAdapter(contentsGridAdapter);
        contentsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Object obj = contentsGridAdapter.getItem(position);
                // Only Vod items reach the listener; taps on other item types do nothing.
                if (obj instanceof Vod) {
                    mListener.onFragmentVodInteraction((Vod) obj);
                }
            }
        });

        contentsGridAdapter.setSrc(result.getData(), readMore, null);
        readMore = false;
    }
}
