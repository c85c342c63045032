package com.belretra.viettelottcommons.resource;

import android.content.Context;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.UserDataLoader;
import com.belretra.viettelottcommons.util.PictureAPI;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * A VOD to play, with the product it is played under: the single product when it can be watched,
 * else the first watchable product, else the single one, else the first.
 */
public class ProgramVodInfo extends VodInfo {
    private Vod vod;
    private Product product;

    public ProgramVodInfo(Vod vod) {
        this.vod = vod;
        this.product = choosePlayProduct(vod);
    }

    private static Product choosePlayProduct(Vod vod) {
        Product chosen = vod.getAvailableSingleProduct();
        if (chosen == null) {
            chosen = vod.getWatchableProduct();
        }
        if (chosen == null) {
            chosen = vod.getSingleProduct();
        }
        if (chosen == null && !vod.getProduct().isEmpty()) {
            chosen = vod.getProduct().get(0);
        }
        return chosen;
    }

    @Override
    public Vod getVod() {
        return vod;
    }

    public Program getProgram() {
        return vod.getProgram();
    }

    public Product getProduct() {
        return product;
    }

    public boolean isLiked() {
        return getProgram() != null && getProgram().isLiked();
    }

    @Override
    public String getId() {
        return vod.getId();
    }

    @Override
    public String getTitle() {
        return getProgram() == null ? null : getProgram().getTitle(WindmillConfiguration.LANGUAGE);
    }

    /** The locator of the product's first location, or the VOD's own. */
    @Override
    public String getLocator() {
        Location location = firstLocation(false);
        if (location != null && location.getLocator() != null) {
            return location.getLocator();
        }
        return vod.getLocator();
    }

    /** The locator of the product's first location without encryption, which a Chromecast can play. */
    @Override
    public String getLocatorChromeCast() {
        Location location = firstLocation(true);
        if (location != null && location.getLocator() != null) {
            return location.getLocator();
        }
        return getLocator();
    }

    private Location firstLocation(boolean clearOnly) {
        if (product == null) {
            return null;
        }
        ArrayList<Location> locations = product.getLocations();
        if (locations == null) {
            return null;
        }
        for (Location location : locations) {
            if (!clearOnly || !location.isEncryption()) {
                return location;
            }
        }
        return null;
    }

    /** The program's poster. */
    @Override
    public String getLogoUrl(Context context) {
        return PictureAPI.getInstance().getPictureUrl(getProgram() == null ? vod.getId() : getProgram().getId());
    }

    @Override
    protected void saveCheckPoint(int offsetMs) {
        if (getProgram() != null) {
            UserDataLoader.getInstance().putResume(getProgram().getId(), offsetMs, IGNORED);
        }
    }

    @Override
    protected void deleteCheckPoint() {
        if (getProgram() != null) {
            UserDataLoader.getInstance().deleteResumeList(getProgram().getId(), IGNORED);
        }
    }

    /** Checkpoints are kept in the background; their answer changes nothing on screen. */
    private static final WindmillCallback IGNORED = new WindmillCallback() {
        @Override
        public void onFailure(Call call, Throwable throwable) {
        }

        @Override
        public void onSuccess(Object data) {
        }

        @Override
        public void onError(ApiError error) {
        }
    };
}
