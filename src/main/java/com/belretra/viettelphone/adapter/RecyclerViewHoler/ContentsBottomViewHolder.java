/*
 * A RecyclerView row holder for the bottom search strip, binding a search field, a scroll-to-top
 * button, a search button and a horizontal list of typed-ahead suggestions. Tapping the field or
 * the search icon hands control to the host activity's initSearch, so the context must be a
 * NavigationActivity. Text changes reported to the watcher post a delayed message to mHandler,
 * which asks SearchLoader for completions and feeds them to bottomAdapter. Suggestion clicks and
 * the search button both reach the click listener given to the constructor.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.SearchLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.SearchCompleteSuggestion;
import com.belretra.viettelottcommons.resource.response.SearchCompletionListRes;
import com.belretra.viettelottcommons.widget.FontEditText;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.search.SearchBottomAdapter;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.HomeFragment;

import java.util.ArrayList;

import retrofit2.Call;

public class ContentsBottomViewHolder extends RecyclerView.ViewHolder {

    private View currentItem;
    private ImageView btnScrollTop = null;
    private ImageView btnScrollSearch = null;
    private FontEditText searchEditor = null;
    private RelativeLayout searchLayout = null;
    private FragmentManager fm;
    private Context context;
    SearchBottomAdapter bottomAdapter;


    /**
     * Back-stack entry name that hasSearchResults looks for.
     */
    public static final String SEARCH_RESULT = "/search/result";
    private RecyclerView suggestRecycleView;

    private ImageView imvSearchClose;
    private View layoutSuggest;
    public final View.OnClickListener onClickView;

    private ImageView iconsearch;


    private ContentsBottomViewHolder.OnItemClickListener listener;


    private View.OnFocusChangeListener focusListener=new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (b){
                ((NavigationActivity) context).initSearch();
            }

        }
    };

    /**
     * The click handlers cast the captured context parameter to NavigationActivity, so any other
     * context fails with a ClassCastException on the first tap. They use the parameter rather than
     * the field, which is only assigned further down.
     */
    public ContentsBottomViewHolder(View v, TextView.OnEditorActionListener editorListener, final Context context, FragmentManager fm, final View.OnClickListener listener) {

        super(v);

        this.currentItem = v;
        searchEditor = (FontEditText) v.findViewById(R.id.searchKeyword);
        imvSearchClose= (ImageView) v.findViewById(R.id.imv_search_close);
        layoutSuggest= v.findViewById(R.id.layout_suggest);
        searchLayout = (RelativeLayout) v.findViewById(R.id.searchLayout);
        searchLayout.setTag(ContentsBottomViewHolder.class.getName());
        btnScrollTop = (ImageView) v.findViewById(R.id.btnScrollTop);
        btnScrollSearch = (ImageView) v.findViewById(R.id.btnSearchBottom);
        // With touch focus turned off, a tap runs the click listener below instead of focusing the
        // field and raising the keyboard.
        searchEditor.setFocusableInTouchMode(false);
        searchEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((NavigationActivity)context).initSearch();
            }
        });

        iconsearch= (ImageView) v.findViewById(R.id.iconsearch);
        iconsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((NavigationActivity) context).initSearch();
            }
        });

        suggestRecycleView= (RecyclerView)v.findViewById(R.id.suggest_view);
        LinearLayoutManager layoutManager=new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        suggestRecycleView.setLayoutManager(layoutManager);

        // Drops focus and hides the soft keyboard, using the field's window token.
        imvSearchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditor.clearFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(searchEditor.getWindowToken(), 0);
            }
        });
        btnScrollSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String editorKeyword = searchEditor.getText().toString();
                // The keyword travels in the button's tag so the shared listener can read it from
                // the view it receives; it is taken as typed, untrimmed and possibly empty.
                btnScrollSearch.setTag(editorKeyword);
                // This is the constructor parameter, which shadows the listener field of the same
                // name.
                listener.onClick(btnScrollSearch);

            }
        });
        this.context = context;
        this.fm = fm;
        this.onClickView=listener;
        // Suggestion taps go to the same listener as the search button.
        bottomAdapter=new SearchBottomAdapter(new SearchBottomAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                onClickView.onClick(view);
            }
        });
        // With menu-load optimization on and a HomeFragment display count of exactly one, the
        // whole row is hidden.
        if(WindmillConfiguration.isOptimizeLoadMenu) {
            if (HomeFragment.displayCount == 1) {
                this.currentItem.setVisibility(View.GONE);
            }
        }
    }


    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The scroll-top button and the search layout share one listener; the layout view it receives
     * carries the class-name tag set in the constructor.
     */
    public void setOnClick(View.OnClickListener listener) {
        btnScrollTop.setOnClickListener(listener);
        searchLayout.setOnClickListener(listener);
    }

    /**
     * Message code for a pending suggestion lookup.
     */
    private static final int MSG_SEARCH = 0;
    public final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Keeps the caret at the end of the text after every edit.
            searchEditor.setSelection(searchEditor.getText().length());
            onTextChanged();
        }

        // Removing any pending message first means only the last edit within the delay triggers a
        // lookup: typing "abc" quickly posts three messages, but the first two are removed, so
        // only "abc" is looked up. A blank query such as "  " instead cancels any running request
        // and clears the suggestion list.
        public void onTextChanged() {
            mHandler.removeMessages(MSG_SEARCH);
            String query = searchEditor.getText().toString();
            if (!"".equals(query.trim())) {
                runMessageDelayed(MSG_SEARCH, query);
            }
            else {
                SearchLoader.getInstance().cancel();
                bottomAdapter.setList(null,query);
            }
        }

    };

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the holder. Any exception from a lookup is swallowed here.
     */
    protected final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH:
                    try {
                        setSuggestDataLoad((String) msg.obj);
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    // Debounces suggestion requests while the user is typing
    private void runMessageDelayed(int what, String query) {
        Message msg = mHandler.obtainMessage(what);
        msg.obj = query;
        // The query is passed untrimmed, exactly as it was read from the field.
        mHandler.sendMessageDelayed(msg, 500);
    }

    /**
     * Cancels any request still running on the shared SearchLoader before starting a new one. On
     * error or failure the shown suggestions stay as they were.
     */
    private void setSuggestDataLoad(final String trim) {

        SearchLoader.getInstance().cancel();
        SearchLoader.getInstance().getSearchCompletion(trim, new WindmillCallback() {


            @Override
            public void onSuccess(Object object) {
                SearchCompletionListRes response = (SearchCompletionListRes) object;
                updataSuggestionList(response,trim);
            }

            @Override
            public void onError(ApiError apiError) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }

        });
    }



    /**
     * Walks the back stack from the top entry downward and returns true as soon as any entry is
     * named SEARCH_RESULT; an empty stack gives false.
     */
    private boolean hasSearchResults() {
        int backStackCount = fm.getBackStackEntryCount();
        if (backStackCount == 0) {
            return false;
        }
        for (int i = backStackCount - 1; i >= 0; i--) {
            String backStackName = fm.getBackStackEntryAt(i).getName();
            if (SEARCH_RESULT.equals(backStackName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callback that receives the text of a chosen suggestion.
     */
    public interface OnItemClickListener {
        void onItemClick(String suggestion);
    }

    /**
     * Copies the suggestion strings into an array in response order; empty data gives a
     * zero-length array. The adapter is attached again after every result.
     */
    private void updataSuggestionList(SearchCompletionListRes response,String trim) {
        ArrayList<SearchCompleteSuggestion> lis=response.getData();
        String[] listSugget=new String[lis.size()];
        for (int i=0;i<lis.size();i++){
            listSugget[i]=lis.get(i).getSuggestion();
        }
        bottomAdapter.setList(listSugget,trim);
        suggestRecycleView.setAdapter(bottomAdapter);
    }
}
