/*
 * Holds one shared cache of recommendation data for the phone UI. The cache covers the raw
 * recommend list, the section lists split out of it, the per-type because-you-watch ids and
 * titles, the filter configs and two reload flags. Calling setListRecommend at once derives the
 * top-pick and because-you-watch lists by scenario id, using the current user level from
 * AuthManager. Series ids for the general and Type B because-you-watch programs arrive later
 * through ProgramLoader callbacks, and isSameSeriesBYW compares them only after both have loaded.
 * clearData and setModeRecommendChannel(0) drop the cached lists, so list getters can return null
 * after either call.
 */
package com.belretra.viettelphone.manager;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Series;
import com.belretra.viettelottcommons.resource.TrendingItem;
import com.belretra.viettelottcommons.resource.TrendingParam;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.util.Logger;

import java.util.ArrayList;

import retrofit2.Call;

public class RecommendManager {

    /**
     * Channel modes; only the value 0 has an effect inside this class, where
     * setModeRecommendChannel clears the cached lists.
     */
    public static final int MODE_NONE_CHANNEL = 0;
    public static final int MODE_NORMAL_CHANNEL = 2;
    public static final int MODE_RECOMMEND_CHANNEL = 1;
    /**
     * Stored in place of a series id when the loaded program has no series; isSameSeriesBYW never
     * counts it as a match, even when both sides hold it.
     */
    public static final String NONE_BYWSeriesId = "NONE_SERIES";
    /**
     * Selectors for the per-type id and title slots. bywTypeGeneral has no case in those switches,
     * so passing it returns the default value ("" for ids, null for titles) and the setter stores
     * nothing.
     */
    public static final int bywTypeA = 0;
    public static final int bywTypeB = 1;
    public static final int bywTypeC = 2;
    public static final int bywTypeGeneral = 3;

    /**
     * Each stays null until its ProgramLoader callback succeeds, and is reset to null when the
     * load fails or errors.
     */
    private String strBYWGeneralSeriesId = null;
    private String strBYWTypeBSeriesId = null;

    private ArrayList<TrendingItem> listTrending;
    private ArrayList<TrendingItem> listBYW;
    /**
     * These start as empty lists, but clearData and mode 0 replace them with null, so callers must
     * handle both.
     */
    ArrayList<TrendingItem> listBecauseYouWatchTypeA = new ArrayList<TrendingItem>();
    ArrayList<TrendingItem> listBecauseYouWatchTypeB = new ArrayList<TrendingItem>();
    ArrayList<TrendingItem> listBecauseYouWatchTypeC = new ArrayList<TrendingItem>();
    private ArrayList<TrendingItem> listTopPickForYou;
    private ArrayList<TrendingItem> listRecommend;
    private ArrayList<TrendingItem> listRecommendChannel;
    private ArrayList<Object> listBYWGeneralFilter;
    private ArrayList<Object> listBYWTypeBFilter;
    private ArrayList<Object> listToppicFilter;

    private static RecommendManager instance;
    private String becauseYouWatchID = null;
    private String becauseYouWatchIDTypeA = null;
    private String becauseYouWatchIDTypeB = null;
    private String becauseYouWatchIDTypeC = null;
    private String becauseYouWatchTitleTypeA = null;

    private String becauseYouWatchTitleTypeB = null;

    private String becauseYouWatchTitleTypeC = null;

    /**
     * Starts at 0, the MODE_NONE_CHANNEL value, but the constructor does not clear anything;
     * clearing happens only through the setter.
     */
    private int modeRecommendChannel=0;

    /**
     * Flag indicating that recommend-VOD data needs to be reloaded
     */
    private boolean needReloadRecommend = false;

    /**
     * Flag indicating that recommend-Channel data needs to be reloaded
     */
    private boolean needReloadRecommendChannel = false;

    public ArrayList<TrendingItem> getListTrending() {
        return listTrending;
    }

    public void setListTrending(ArrayList<TrendingItem> listTrending) {
        this.listTrending = listTrending;
    }

    public ArrayList<TrendingItem> getListRecommend() {
        return listRecommend;
    }

    public void extractTopPickForYou() {
        // The scenario id depends on the level at the moment of the call. For example, at LEVEL2
        // only items with scenario 33 are kept, and at any other level only those with scenario
        // 29. A later level change has no effect until this runs again.
        int tpfyScenarioId = (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL2) ? 33 : 29;
        // A null source list gives a null result, not an empty list.
        if(listRecommend==null) {
            listTopPickForYou=null;
            return;
        }
        ArrayList<TrendingItem> temp = new ArrayList();
        for (TrendingItem item: listRecommend) {
            if(item.getScenarioId() == tpfyScenarioId)
                temp.add(item);
        }
        listTopPickForYou = temp;
    }

    private void extractBecauseYouWatch() {
        // The same pattern as the top-pick split, with scenario 34 at LEVEL2 and 30 otherwise. A
        // list with scenarios 29, 30, 33 and 34 yields the item with scenario 34 here at LEVEL2,
        // or the item with scenario 30 at other levels.
        int byWScenarioId = (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL2) ? 34 : 30;
        if(listRecommend==null) {
            listBYW=null;
            return;
        }
        ArrayList<TrendingItem> temp = new ArrayList();
        for (TrendingItem item: listRecommend) {
            if(item.getScenarioId() == byWScenarioId)
                temp.add(item);
        }
        listBYW = temp;

    }

    public ArrayList<TrendingItem> getBecauseYouWatch() {
        return listBYW;
    }


    public void setBecauseYouWatch(ArrayList<TrendingItem> listBYW) {
        this.listBYW = listBYW;
    }

    public ArrayList<TrendingItem> getTopPickForYou() {
        return listTopPickForYou;
    }

    public void setTopPickForYou(ArrayList<TrendingItem> listTopPickForYou) {
        this.listTopPickForYou = listTopPickForYou;
    }

    public void setListRecommend(ArrayList<TrendingItem> listRecommend) {
        this.listRecommend = listRecommend;
        // Both derived lists are rebuilt from the new list on every set, so they always match the
        // latest listRecommend. Calling with null makes both derived lists null.
        extractTopPickForYou();
        extractBecauseYouWatch();
    }

    /**
     * Lazily creates the single shared instance under the class lock.
     */
    public static synchronized RecommendManager getInstance() {

        if (instance == null) {
            instance = new RecommendManager();
        }
        return instance;
    }

    public String getBecauseYouWatchID() {
        return becauseYouWatchID;
    }

    public String getBecauseYouWatchIDType(int type) {
        // An unknown type, such as bywTypeGeneral, returns "" rather than null.
        String becauseYouWatchType = "";
        switch (type) {
            case bywTypeA:
                becauseYouWatchType = becauseYouWatchIDTypeA;
                break;
            case bywTypeB:
                becauseYouWatchType = becauseYouWatchIDTypeB;
                break;
            case bywTypeC:
                becauseYouWatchType = becauseYouWatchIDTypeC;
                break;
        }
        return becauseYouWatchType;
    }

    /**
     * Clears the cached recommend data.
     */
    public void clearData() {
        // Drops every cached list except listToppicFilter. Ids, titles, series ids, reload flags
        // and the channel mode are left unchanged.
        listTrending = null;
        listBecauseYouWatchTypeA = null;
        listBecauseYouWatchTypeB = null;
        listBecauseYouWatchTypeC = null;
        listTopPickForYou = null;
        listRecommend = null;
        listBYW = null;
        listRecommendChannel = null;
        listBYWGeneralFilter = null;
        listBYWTypeBFilter = null;
        Logger.print("", "listBYWGeneral set NULL");
    }

    public String getBecauseYouWatchTitleTypeB() {
        return becauseYouWatchTitleTypeB;
    }

    public void setBecauseYouWatchTitleTypeB(String becauseYouWatchTitleTypeB) {
        this.becauseYouWatchTitleTypeB = becauseYouWatchTitleTypeB;
    }

    public String getBecauseYouWatchTitleType(int type) {
        // Unlike the id lookup, an unknown type returns null here.
        String becauseYouWatchTitleType = null;
        switch (type) {
            case bywTypeA:
                becauseYouWatchTitleType = becauseYouWatchTitleTypeA;
                break;
            case bywTypeB:
                becauseYouWatchTitleType = becauseYouWatchTitleTypeB;
                break;
            case bywTypeC:
                becauseYouWatchTitleType = becauseYouWatchTitleTypeC;
                break;
        }
        return becauseYouWatchTitleType;
    }

    public void setBecauseYouWatchIDType(int type, String becauseYouWatchID) {
        switch (type) {
            case bywTypeA:
                becauseYouWatchIDTypeA = becauseYouWatchID;
                break;
            case bywTypeB:
                becauseYouWatchIDTypeB = becauseYouWatchID;
                break;
            case bywTypeC:
                becauseYouWatchIDTypeC = becauseYouWatchID;
                break;
        }
    }

    public void setBecauseYouWatchID(String becauseYouWatchID) {
        this.becauseYouWatchID = becauseYouWatchID;
    }


    /**
     * Scans the list for the first item with scenario 34 and returns the value of its first basis
     * parameter whose key matches TOP_VOD, ignoring case. The scenario id is fixed here and does
     * not follow the user level.
     */
    public String getBecauseYouWatchIdFunction() {
        if (listRecommend == null) {
            return null;
        }
        for (TrendingItem item : listRecommend) {
            if (item.getScenarioId() == 34) {
                ArrayList<TrendingParam> basisList = item.getBasisInfo().getBasisList();
                // A matching item with no basis list ends the whole search with null instead of
                // moving on to later items.
                if(basisList == null) return null;
                for (TrendingParam param : basisList) {
                    if (param.getKey().equalsIgnoreCase("TOP_VOD")) {
                        return param.getValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same TOP_VOD lookup as above, but over any caller-supplied list and without a scenario
     * filter. The first item that has a TOP_VOD parameter wins, and a null basis list on any
     * earlier item ends the search with null.
     */
    public String getBecauseYouWatchIdType(ArrayList<TrendingItem> listTrendingItem) {
        if (listTrendingItem == null) {
            return null;
        }
        for (TrendingItem item : listTrendingItem) {
            {
                ArrayList<TrendingParam> basisList = item.getBasisInfo().getBasisList();
                if(basisList == null) return null;
                for (TrendingParam param : basisList) {
                    if (param.getKey().equalsIgnoreCase("TOP_VOD")) {
                        return param.getValue();
                    }
                }
            }
        }
        return null;
    }

    public ArrayList<TrendingItem> getListRecommendChannel() {
        return listRecommendChannel;
    }

    public void setListRecommendChannel(ArrayList<TrendingItem> listRecommendChannel) {
        this.listRecommendChannel = listRecommendChannel;
    }

    public boolean isNeedReloadRecommend() {
        return needReloadRecommend;
    }

    public void setNeedReloadRecommend(boolean needReloadRecomment) {
        this.needReloadRecommend = needReloadRecomment;
    }

    public boolean isNeedReloadRecommendChannel() {
        return needReloadRecommendChannel;
    }

    public void setNeedReloadRecommendChannel(boolean needReloadRecomment) {
        this.needReloadRecommendChannel = needReloadRecomment;
    }

    public int getModeRecommendChannel() {
        return modeRecommendChannel;
    }

    public void setModeRecommendChannel(int modeRecommend) {
        this.modeRecommendChannel = modeRecommend;

        // no recommend channel mode -> drop cached recommend data
        if(modeRecommendChannel==0) {
            // Clears the same lists as clearData but writes no log line; any non-zero mode keeps
            // the cached data.
            listTrending = null;
            listBecauseYouWatchTypeA = null;
            listBecauseYouWatchTypeB = null;
            listBecauseYouWatchTypeC = null;
            listRecommend = null;
            listTopPickForYou = null;
            listBYW = null;
            listRecommendChannel = null;
            listBYWGeneralFilter = null;
            listBYWTypeBFilter = null;
        }
    }

    /*
     * Because you watch (Type1)
     */
    public ArrayList<TrendingItem> getListBecauseYouWatchTypeA() {
        return listBecauseYouWatchTypeA;
    }

    public void setListBecauseYouWatchTypeA(ArrayList<TrendingItem> listBecauseYouWatchTypeA) {
        this.listBecauseYouWatchTypeA = listBecauseYouWatchTypeA;
    }

    /*
     * Because you watch (Type2)
     */
    public ArrayList<TrendingItem> getListBecauseYouWatchTypeB() {
        return listBecauseYouWatchTypeB;
    }

    public void setListBecauseYouWatchTypeB(ArrayList<TrendingItem> listBecauseYouWatchTypeB) {
        this.listBecauseYouWatchTypeB = listBecauseYouWatchTypeB;
    }

    /*
    * Because you watch (Type 3)
    * */
    public ArrayList<TrendingItem> getListBecauseYouWatchTypeC() {
        return listBecauseYouWatchTypeC;
    }

    public void setListBecauseYouWatchTypeC(ArrayList<TrendingItem> listBecauseYouWatchTypeC) {
        this.listBecauseYouWatchTypeC = listBecauseYouWatchTypeC;
    }

    /*
     * Returns true if the "because you watch (Type B)" id and the general
     * "because you watch" id are the same (case-insensitive).
     */
    public boolean isSameRCM_BecauseYouWatch() {
        // False whenever either id is null. For example, "abc" and "ABC" count as the same.
        return ((becauseYouWatchIDTypeB != null && becauseYouWatchID != null )
                && becauseYouWatchIDTypeB.equalsIgnoreCase(becauseYouWatchID));
    }

    /*
    * Filter config list for BYW general
    * */
    public ArrayList<Object> getListBYWGeneralFilter() {
        return listBYWGeneralFilter;
    }

    /*
    * Stores the filter config list for BYW general
    * */
    public void setListBYWGeneralFilter(ArrayList listBYWGeneralFilter) {
        this.listBYWGeneralFilter = listBYWGeneralFilter;
    }

    /*
    * Filter config list for BYW Type B
    * */
    public ArrayList<Object> getListBYWTypeBFilter() {
        return listBYWTypeBFilter;
    }

    /*
   * Stores the filter config list for BYW Type B
   * */
    public void setListBYWTypeBFilter(ArrayList<Object> listBYWTypeBFilter) {
        this.listBYWTypeBFilter = listBYWTypeBFilter;
    }

    /*
    * Set the SeriesID of program used for get Recommend BYW General mainview
    * */
    private void setStrBYWGeneralSeriesId(String seriesId){
        strBYWGeneralSeriesId=seriesId;
    }

    /*
   * Set the SeriesID of program used for get Recommend BYW Type B mainview
   * */
    private void setStrBYWTypeBSeriesId(String seriesId){
        strBYWTypeBSeriesId=seriesId;
    }

    /*
        Loads the program and stores its SeriesID (or NONE_BYWSeriesId) for the
        general "because you watch" block; null on failure.
     */
    public void setRecommendSeriesBYWIdGeneral(String programId){
        // The result arrives asynchronously, so strBYWGeneralSeriesId stays at its previous value
        // until a callback runs.
        ProgramLoader.getInstance().getProgram(programId, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                // The success payload is expected to be a Vod; the series id is taken from its
                // program.
                Vod vod = (Vod)data;
                Series series = vod.getProgram().getSeries();
                if(series==null){
                    setStrBYWGeneralSeriesId(NONE_BYWSeriesId);
                }else{
                    setStrBYWGeneralSeriesId(series.getId());
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                setStrBYWGeneralSeriesId(null);
            }
            @Override
            public void onError(ApiError error) {
                setStrBYWGeneralSeriesId(null);
            }
        });
    }
    /*
        Loads the program and stores its SeriesID (or NONE_BYWSeriesId) for the
        "because you watch (Type B)" block, then notifies the callback on success;
        null on failure.
     */
    public void setRecommendSeriesBYWIdTypeB(String programId, final WindmillCallback callback){
        // Same loading as the general variant, but for the Type B slot.
        ProgramLoader.getInstance().getProgram(programId, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                Vod vod = (Vod)data;
                Series series = vod.getProgram().getSeries();
                if(series==null){
                    setStrBYWTypeBSeriesId(NONE_BYWSeriesId);
                }else{
                    setStrBYWTypeBSeriesId(series.getId());
                }
                // Only success is forwarded to the caller, after the series id has been stored, so
                // the callback can rely on isSameSeriesBYW seeing the new Type B value. On failure
                // or error the caller's callback is not invoked.
                callback.onSuccess(data);
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                setStrBYWTypeBSeriesId(null);
            }
            @Override
            public void onError(ApiError error) {
                setStrBYWTypeBSeriesId(null);
            }
        });
    }
    /*
    * Returns true if the "because you watch (Type B)" and "because you watch (General)"
    * programs belong to the same series.*/
    public boolean isSameSeriesBYW(){
        // False until both asynchronous loads have succeeded.
        if(strBYWTypeBSeriesId==null || strBYWGeneralSeriesId==null) return false;
        if(strBYWTypeBSeriesId.equalsIgnoreCase(NONE_BYWSeriesId) || strBYWGeneralSeriesId.equalsIgnoreCase(NONE_BYWSeriesId)) return false;
        // The comparison ignores case. For example, Type B "S1" and general "s1" give true.
        return strBYWTypeBSeriesId.equalsIgnoreCase(strBYWGeneralSeriesId);
    }

    /*
    * Config list for top PickForYou filter in list
    * */
    public ArrayList<Object> getListToppicFilter() {
        return listToppicFilter;
    }

    public void setListToppicFilter(ArrayList listToppicFilter) {
        this.listToppicFilter = listToppicFilter;
    }
}
