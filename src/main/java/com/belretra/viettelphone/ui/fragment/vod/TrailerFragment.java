/*
 * Lists the trailers of a VOD's program in a vertical RecyclerView. onCreateView creates the
 * adapter. onActivityCreated then calls loadTrailer with the VOD given to setVod, and the callback
 * passes the trailer list to the adapter. The adapter binds each trailer's localized name and
 * poster. Tapping play fetches that trailer as a program and, when the result is a Vod, tunes it
 * on the hosting BaseActivity. setVod must be called before onActivityCreated, because loadTrailer
 * reads the VOD's program id without a null check.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Trailer;
import com.belretra.viettelottcommons.resource.TrailerRes;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.BaseActivity;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;

public class TrailerFragment extends Fragment {
    ArrayList<Trailer> listTrailer;
    RecyclerView recycleView;
    TrailerAdapter trailerAdater;


    private OnItemChannelClickListener itemChannelClickListener = null;

    public void setItemChannelClickListener(OnItemChannelClickListener itemChannelClickListener) {
        this.itemChannelClickListener = itemChannelClickListener;
    }

    public Vod getVod() {
        return vod;
    }

    public void setVod(Vod vod) {
        this.vod = vod;
    }

    private Vod vod;

    public static TrailerFragment newInstance(OnItemChannelClickListener itemChannelClickListener) {
        TrailerFragment fragment = new TrailerFragment();
        fragment.setItemChannelClickListener(itemChannelClickListener);
        return fragment;
    }

    /**
     * Trailers are requested by the VOD's program id. On success, the list is replaced only when
     * the response and its data are both non-null; otherwise the previous list, null at first, is
     * passed to the adapter again. Errors and failures leave the list and the adapter untouched.
     */
    public void loadTrailer(Vod vod) {
        ProgramLoader.getInstance().getTrailer(vod.getProgram().getId(), new WindmillCallback() {
            @Override
            public void onSuccess(Object t) {
                TrailerRes trailerRes = (TrailerRes) t;
                if (trailerRes != null) {
                    if (trailerRes.getData() != null) {
                        listTrailer = trailerRes.getData();
                    }
                }
                trailerAdater.setTrailerList(listTrailer);
            }

            @Override
            public void onError(ApiError e) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.trailer_fragment, container, false);
        recycleView = (RecyclerView) v.findViewById(R.id.recycleView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recycleView.setLayoutManager(linearLayoutManager);
        // The adapter must exist before onActivityCreated, because the loadTrailer callback calls
        // it.
        trailerAdater = new TrailerAdapter();
        recycleView.setAdapter(trailerAdater);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadTrailer(vod);
    }

    public interface OnItemChannelClickListener {
        void onItemClick(String link);
    }

    public static class HolderItem extends RecyclerView.ViewHolder {
        ImageView poster, play;
        TextView title;

        public HolderItem(View itemView) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.poster);
            play = (ImageView) itemView.findViewById(R.id.play);
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

    /**
     * context is captured from the parent in onCreateViewHolder. Binding uses it for Picasso, so
     * each holder is created before it is bound.
     */
    public static class TrailerAdapter extends RecyclerView.Adapter<HolderItem> {
        Context context;
        private ArrayList<Trailer> trailerList;

        /**
         * Replaces the whole list and redraws every row. A null list shows nothing.
         */
        public void setTrailerList(ArrayList<Trailer> trailerList) {
            this.trailerList = trailerList;
            notifyDataSetChanged();
        }

        @Override
        public HolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
            context = parent.getContext();
            View v = LayoutInflater.from(context).inflate(R.layout.item_adapter_trailer, parent, false);
            return new HolderItem(v);
        }

        @Override
        public void onBindViewHolder(final HolderItem holder, int position) {
            // The title comes in the language set in WindmillConfiguration.LANGUAGE.
            holder.title.setText(trailerList.get(position).getName(WindmillConfiguration.LANGUAGE));
            String pid = trailerList.get(position).getPid();
            // The poster is the trailer program's picture. A black drawable shows while loading
            // and on error.
            String url = DetailUtil.getPosterUrl(pid, "poster", WindmillConfiguration.promotionWidth,
                    WindmillConfiguration.promotionHeight);
            Picasso.with(context).load(url).placeholder(context.getResources().getDrawable(R.drawable.drawable_black)).error(context.getResources().getDrawable(R.drawable.drawable_black)).into(holder.poster);
            // Copied into a final local so the click listener can use it.
            final String trailerPid = pid;
            holder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trailer is a program of its own: it plays as a VOD.
                    final Context activity = v.getContext();
                    ProgramLoader.getInstance().getProgram(trailerPid, new WindmillCallback() {
                        @Override
                        public void onSuccess(Object t) {
                            // The result is used only when it is a Vod and the view's context is a
                            // BaseActivity. Any other result, an API error or a failure does
                            // nothing.
                            if (t instanceof Vod && activity instanceof BaseActivity) {
                                ((BaseActivity) activity).tuneVod((Vod) t);
                            }
                        }

                        @Override
                        public void onError(ApiError e) {
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero rows until a list arrives, so onBindViewHolder never reads a null list.
            if (trailerList != null) {
                return trailerList.size();
            }
            return 0;
        }
    }
}
