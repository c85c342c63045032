/*
 * Lists every episode of the series that the Vod under the "VOD" argument belongs to.
 * onViewCreated sets up EpisodeAdapter, then getSeriesAndLaseEpisode drives getSeriesProgram,
 * which pages through ProgramLoader into mSeriesPrograms and hands the finished list to the
 * adapter. Row clicks go through OnItemClickListenerEpisode back to this fragment, which
 * highlights the chosen episode and forwards it to OnItemEpisodeClickListener. The playlist icon
 * runs addPlaylist and setFavoriteState against the shared MyContentManager, whose membership also
 * decides each row's icon.
 */
package com.belretra.viettelphone.ui.fragment.vod;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.BaseActivity;
import com.belretra.viettelphone.util.DetailUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit2.Call;

public class EpisodeSeriesFragment extends Fragment {

	View view;

	/**
	 * Static, so it holds the most recently viewed fragment's vod.
	 */
	static Vod vod;
	EpisodeAdapter episodeAdapter;
	/**
	 * Optional outer listener; when it is null, episode clicks only move the highlight.
	 */
	public OnItemEpisodeClickListener itemEpisodeClickListener = null;
	/**
	 * Collects series pages in getSeriesProgram; it stays null until the first non-empty page
	 * arrives.
	 */
	private ArrayList<Vod> mSeriesPrograms;

	/**
	 * Binds Vod episodes to HolderItem rows. The expand state lives on each Vod, so it survives
	 * rebinding and recycling. Click handlers read listSeries at click time, using the position
	 * captured at bind time.
	 */
	public static class EpisodeAdapter extends RecyclerView.Adapter<HolderItem> {
		Context context;
		/**
		 * Starts empty so getItemCount is 0 before data arrives; setListSeries may replace it with
		 * null, which getItemCount also treats as 0.
		 */
		ArrayList<Vod> listSeries = new ArrayList<>();
		private OnItemClickListenerEpisode itemClickListener;
		/**
		 * Id of the highlighted episode, compared case-insensitively in onBindViewHolder; changing
		 * it rebinds every row.
		 */
		private String currentVodId;

		public void setItemClickListener(OnItemClickListenerEpisode itemClickListener) {
			this.itemClickListener = itemClickListener;
		}

		public void setCurrentVodId(String currentVodId) {
			this.currentVodId = currentVodId;
			notifyDataSetChanged();
		}

		public void setListSeries(ArrayList<Vod> listSeries) {
			this.listSeries = listSeries;
			notifyDataSetChanged();
		}

		@Override
		public HolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
			// The context is cached here because onBindViewHolder needs it for Picasso and for
			// drawables.
			context = parent.getContext();
			View v = LayoutInflater.from(context).inflate(R.layout.item_episode_adapter, parent, false);

			return new HolderItem(v);
		}

		@Override
		public void onBindViewHolder(final HolderItem holder, final int position) {
			holder.title.setText(listSeries.get(position).getProgram().getTitle(WindmillConfiguration.LANGUAGE));
			// Each row uses its own episode's program id for the poster.
			String posterUrl =  DetailUtil.getPosterUrl(listSeries.get(position).getProgram().getId(), "poster", WindmillConfiguration.posterWidthTablet, WindmillConfiguration.posterHeightTablet);

			// The same plain drawable is shown while the poster loads and if loading fails.
			Picasso.with(context)
					.load(posterUrl)
					.placeholder(context.getResources().getDrawable(R.drawable.drawable_black))
					.error(context.getResources().getDrawable(R.drawable.drawable_black))
					.into(holder.poster);

			holder.des.setText(listSeries.get(position).getProgram().getSynopsis(WindmillConfiguration.LANGUAGE));
			// Collapsed rows show one ellipsized line and expanded rows allow up to 100 lines.
			// Both branches set the icon on every bind because holders are reused.
			if (!listSeries.get(position).isExpand()) {
				holder.des.setMaxLines(1);
				holder.des.setEllipsize(TextUtils.TruncateAt.END);
				holder.imvCollapse.setImageResource(R.drawable.btn_detail_more_on);
			} else {
				holder.des.setMaxLines(100);
				holder.imvCollapse.setImageResource(R.drawable.btn_detail_more_close);
			}
			// Toggles the view and the stored flag together, so the next bind of this row matches
			// what the user saw.
			holder.imvCollapse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listSeries.get(position).isExpand()) {
						holder.des.setMaxLines(1);
						holder.des.setEllipsize(TextUtils.TruncateAt.END);
						holder.imvCollapse.setImageResource(R.drawable.btn_detail_more_on);
						listSeries.get(position).setExpand(false);
					}else{
						holder.des.setMaxLines(100);
						holder.imvCollapse.setImageResource(R.drawable.btn_detail_more_close);
						listSeries.get(position).setExpand(true);
					}
				}
			});
			// Only the row whose id matches currentVodId gets the distinct background; every other
			// row gets the default one.
			if (listSeries.get(position).getId().equalsIgnoreCase(currentVodId)) {
				holder.itemView.setBackgroundColor(0xFF1D212A);
			} else {
				holder.itemView.setBackgroundColor(0xFF0E1623);
			}

			holder.episodeNumber.setText(listSeries.get(position).getProgram().getSeries().getEpisode());
			// Reformats the update date from year-month-day to day.month.year for display.
			holder.date.setText(TimeUtil.changeDateStringFormat(listSeries.get(position).getProgram().getUpdated_time(), "yyyy-MM-dd", "dd.MM.yyyy"));
			// The whole row, the detail area and the poster all report the same episode.
			// itemClickListener must be set before any click, which onViewCreated does.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					itemClickListener.onClick(listSeries.get(position));
				}
			});
			holder.layoutDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					itemClickListener.onClick(listSeries.get(position));
				}
			});
			holder.layoutPoster.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					itemClickListener.onClick(listSeries.get(position));

				}
			});

			final Program program = listSeries.get(position).getProgram();

			// When my-content is not loaded yet, each bound row starts its own fetch, and the icon
			// is updated only if the captured holder still shows this row.
			if (MyContentManager.getInstance().isLoadedMyContent()) {
				updateIsPlayListView(holder, MyContentManager.getInstance().isMyContent(program));
			} else {
				MyContentManager.getInstance().getMyContents(null, null, new WindmillCallback() {
					@Override
					public void onSuccess(Object data) {
						if (holder.getAdapterPosition() != position) return;
						updateIsPlayListView(holder, MyContentManager.getInstance().isMyContent(program));
					}

					@Override
					public void onFailure(Call call, Throwable t) {
						if (holder.getAdapterPosition() != position) return;
						updateIsPlayListView(holder, false);
					}

					@Override
					public void onError(ApiError error) {
						if (holder.getAdapterPosition() != position) return;
						updateIsPlayListView(holder, false);					}
				});
			}

			// Both the icon and its surrounding view start the playlist toggle for this episode.
			holder.imvFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					itemClickListener.onAddtoFavourite(listSeries.get(position));
				}
			});
			holder.viewFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					itemClickListener.onAddtoFavourite(listSeries.get(position));
				}
			});


		}

		/**
		 * Chooses one icon for programs in my-content and another for all others.
		 */
		private void updateIsPlayListView(HolderItem holder, boolean isMyContent) {
			if (isMyContent) {
				holder.imvFav.setImageResource(R.drawable.icon_playlist_f);
			} else {
				holder.imvFav.setImageResource(R.drawable.icon_playlist);
			}
		}

		@Override
		public int getItemCount() {
			if (listSeries == null || listSeries.size() == 0) {
				return 0;
			}
			return listSeries.size();
		}

		public static interface OnItemClickListenerEpisode {
			void onClick(Vod details);
			void onAddtoFavourite(Vod details);
		}
	}

	/**
	 * Holds the row's child views, looked up once per holder so that binding does not search the
	 * view tree again.
	 */
	public static class HolderItem extends RecyclerView.ViewHolder {
		ImageView poster;
		TextView title, des, date, episodeNumber;
		ImageView imvCollapse;
		View scrollView;
		View layoutDetail;
		View layoutPoster;
		ImageView imvFav;
		View viewFav;

		public HolderItem(View itemView) {
			super(itemView);
			poster = (ImageView) itemView.findViewById(R.id.imv_poster);
			title = (TextView) itemView.findViewById(R.id.episode_name);
			des = (TextView) itemView.findViewById(R.id.episode_detail);
			date = (TextView) itemView.findViewById(R.id.txt_date);
			imvCollapse = (ImageView) itemView.findViewById(R.id.imv_collapse);
			episodeNumber = (TextView) itemView.findViewById(R.id.episodeNumber);
			scrollView = itemView.findViewById(R.id.scrollView);
			layoutDetail = itemView.findViewById(R.id.layoutdetail);
			layoutPoster =  itemView.findViewById(R.id.layoutPoster);
			imvFav = (ImageView) itemView.findViewById(R.id.imvFav);
			viewFav = itemView.findViewById(R.id.viewFav);

		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.episode_fragment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The Vod must be supplied as a Parcelable argument under "VOD"; it also overwrites the
		// static vod shared by all instances.
		vod = getArguments().getParcelable("VOD");
		Program program = vod.getProgram();
		program.getSeries();

		episodeAdapter = new EpisodeAdapter();
		// The highlight is set before any data arrives, so the opened episode is marked once the
		// list loads.
		episodeAdapter.setCurrentVodId(vod.getId());
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycle_episode);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(episodeAdapter);
		episodeAdapter.setItemClickListener(generateEpisodeClickListener());

		// Starts the paged load from index 0; the list stays empty until paging finishes
		// successfully.
		getSeriesAndLaseEpisode(vod);

	}

	public void setItemEpisodeClickListener(OnItemEpisodeClickListener itemEpisodeClickListener) {
		this.itemEpisodeClickListener = itemEpisodeClickListener;
	}

	public interface OnItemEpisodeClickListener {
		void onItemClick(Vod vod);
	}

	private EpisodeAdapter.OnItemClickListenerEpisode generateEpisodeClickListener() {
		return new EpisodeAdapter.OnItemClickListenerEpisode() {
			@Override
			public void onClick(Vod vod) {
				// Moves the highlight first, then notifies the outer listener if one is set.
				episodeAdapter.setCurrentVodId(vod.getId());
				if (itemEpisodeClickListener != null) itemEpisodeClickListener.onItemClick(vod);
			}

			@Override
			public void onAddtoFavourite(Vod vod) {
				addPlaylist(vod);
			}
		};

	}

	/**
	 * Checks run in order: with no network the network alert is shown, without login the login
	 * dialog is shown, and only then is the playlist changed. A program already in my-content goes
	 * straight to setFavoriteState. Otherwise the user picks a playlist first, and on success
	 * setFavoriteState acts on the membership as it stands then. Errors and failures from the
	 * dialog are ignored.
	 */
	private void addPlaylist(final Vod vod) {
		if (NetworkUtil.checkNetwork(getActivity()) == NetworkUtil.NetworkType.DISCONNECT) {
			MainApp.showAlertDialogNetwork(getActivity(), getActivity().getSupportFragmentManager(), null);
		} else if (!HandheldAuthorization.getInstance().isLogIn()) {
			((BaseActivity) getActivity()).showLoginPairingDialog(false);
		} else {
			Program program = vod.getProgram();
			if (MyContentManager.getInstance().isMyContent(program)) {
				setFavoriteState(vod);
			} else {
				((BaseActivity) getActivity()).showSelectPlaylistDialog(new WindmillCallback() {
					@Override
					public void onSuccess(Object data) {
						setFavoriteState(vod);
					}

					@Override
					public void onError(ApiError error) {

					}

					@Override
					public void onFailure(Call call, Throwable t) {

					}
				});
			}
		}
	}

	/**
	 * Toggles membership: removes the program by id when it is in my-content, and adds it
	 * otherwise. Each callback returns early if the fragment is detached, then hides the progress
	 * indicator. On success it rebinds every row so the icons read membership again; a failure
	 * shows the network alert and an error shows the API error alert.
	 */
	private void setFavoriteState(final Vod details) {
		if (details == null) {
			return;
		}

		final Program program = details.getProgram();
		if (MyContentManager.getInstance().isMyContent(program)) {
			// remove Play list
			ArrayList<String> ids = new ArrayList<>();
			ids.add(program.getId());
			MyContentManager.getInstance().deleteMycontents(ids, new WindmillCallback() {
				@Override
				public void onSuccess(Object data) {
					if (getActivity() == null) return;
					((BaseActivity) (getActivity())).hideProgress();
					episodeAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(Call call, Throwable t) {
					if (getActivity() == null) return;
					((BaseActivity) (getActivity())).hideProgress();
					MainApp.showAlertDialogNetwork(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

						}
					});
				}

				@Override
				public void onError(ApiError error) {
					if (getActivity() == null) return;
					((BaseActivity) (getActivity())).hideProgress();
					MainApp.showAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error);
				}
			});
		} else {

			MyContentManager.getInstance().addMyContent(program, new WindmillCallback() {
				@Override
				public void onSuccess(Object data) {
					if (getActivity() == null) return;
					((BaseActivity) (getActivity())).hideProgress();
					episodeAdapter.notifyDataSetChanged();
				}

				@Override
				public void onFailure(Call call, Throwable t) {
					if (getActivity() == null) return;
					((BaseActivity) (getActivity())).hideProgress();
					MainApp.showAlertDialogNetwork(getContext(), getActivity().getSupportFragmentManager(), new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

						}
					});
				}

				@Override
				public void onError(ApiError error) {
					if (getActivity() == null) return;
					((BaseActivity) (getActivity())).hideProgress();
					MainApp.showAlertDialog(getContext(), getActivity().getSupportFragmentManager(), error);
				}
			});
		}
	}

	/**
	 * On success it pushes mSeriesPrograms to the adapter, which may be null if the first page is
	 * empty; errors and failures leave the current list on screen.
	 */
	public void getSeriesAndLaseEpisode(Vod vod) {
		getSeriesProgram(vod, 0, new WindmillCallback() {
			@Override
			public void onSuccess(Object data) {
				episodeAdapter.setListSeries(mSeriesPrograms);
			}

			@Override
			public void onError(ApiError error) {

			}

			@Override
			public void onFailure(Call call, Throwable t) {

			}
		});
	}

	/**
	 * Pages recursively, appending into mSeriesPrograms and requesting again from its new size
	 * until it reaches resp.getTotal(); for example with a total of 25 and 10 per page, requests
	 * start at 0, 10 and 20. An empty page ends the loop early. mSeriesPrograms is replaced with a
	 * new list when a page from index 0 arrives.
	 */
	public void getSeriesProgram(final Vod vod, final int startIndex, final WindmillCallback callback) {

		ProgramLoader.getInstance().getSeries(vod, startIndex, new WindmillCallback() {
			@Override
			public void onSuccess(Object data) {
				ProgramList resp = (ProgramList) data;
				ArrayList<Vod> programs = resp.getData();

				// An empty page stops paging and keeps what was gathered so far; at index 0 this
				// means mSeriesPrograms is not reset.
				if (programs == null || programs.isEmpty()) {
					callback.onSuccess(null);
				} else {
					if (mSeriesPrograms == null || startIndex == 0) {
						mSeriesPrograms = new ArrayList<>();
					}
					mSeriesPrograms.addAll(programs);
					if (mSeriesPrograms.size() < resp.getTotal()) {
						int newStart = mSeriesPrograms.size();
						getSeriesProgram(vod, newStart, callback);
					} else {
						callback.onSuccess(null);
					}
				}
			}

			// An error on any page stops paging; pages appended earlier stay in mSeriesPrograms
			// but are not handed to the adapter by this path.
			@Override
			public void onError(ApiError error) {
				callback.onError(error);
			}

			@Override
			public void onFailure(Call call, Throwable t) {
				callback.onFailure(call, t);
			}
		});
	}

}
