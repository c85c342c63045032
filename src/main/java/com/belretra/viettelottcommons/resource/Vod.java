package com.belretra.viettelottcommons.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.belretra.viettelottcommons.util.NetworkUtil;

import java.util.ArrayList;

/**
 * A VOD: its program, its products and the stream locator. timeOffset is the resume position
 * (ms) and watchedId the recently-watched entry, when the VOD comes from those lists; path,
 * menuPath and the flags are set on the client.
 */
public class Vod implements Parcelable {
    private String id;
    private Program program;
    private ArrayList<Product> product;
    private String locator;
    private long timeOffset;
    private String watchedId;
    private Path path;
    private String menuPath;
    private boolean expand;
    private boolean resumeVod;
    private boolean searchVod;
    private boolean fromResumingFragment;
    private boolean purchased;
    public boolean isRelatedVod;

    public Vod() {
    }

    public String getId() {
        return id;
    }

    public Program getProgram() {
        return program;
    }

    public String getLocator() {
        return locator;
    }

    public boolean isSeries() {
        return program != null && program.getSeries() != null;
    }

    /** All products; empty, never null. */
    public ArrayList<Product> getProduct() {
        if (product == null) {
            product = new ArrayList<>();
        }
        return product;
    }

    /** The product of that type, or null. */
    public Product getProduct(String type) {
        if (product == null || type == null) {
            return null;
        }
        for (Product p : product) {
            if (type.equals(p.getType())) {
                return p;
            }
        }
        return null;
    }

    public Product getSingleProduct() {
        return getProduct(Product.TYPE_SINGLE);
    }

    /** The single product when it can be watched now (purchased or free), otherwise null. */
    public Product getAvailableSingleProduct() {
        Product single = getSingleProduct();
        if (single != null && (single.isPurchased() || single.isFree())) {
            return single;
        }
        return null;
    }

    /** The first product that can be watched now (purchased or free), or null. */
    public Product getWatchableProduct() {
        for (Product p : getProduct()) {
            if (p.isPurchased() || p.isFree()) {
                return p;
            }
        }
        return null;
    }

    /** The package products ("package" and "fpackage"), or null when there are none. */
    public ArrayList<Product> getPackageProducts() {
        ArrayList<Product> packages = new ArrayList<>();
        for (Product p : getProduct()) {
            if (Product.TYPE_PACKAGE.equals(p.getType()) || Product.TYPE_FPACKAGE.equals(p.getType())) {
                packages.add(p);
            }
        }
        return packages.isEmpty() ? null : packages;
    }

    /** The non-single products usable on the phone, alone or paired. */
    public ArrayList<Product> getHandheldAvailableProducts() {
        ArrayList<Product> available = new ArrayList<>();
        for (Product p : getProduct()) {
            if (!p.isSingleProduct() && (p.isHandheldCclass() || p.isHandheldSTBCclass())) {
                available.add(p);
            }
        }
        return available;
    }

    public boolean isPackageProductFree() {
        ArrayList<Product> packages = getPackageProducts();
        if (packages == null) {
            return false;
        }
        for (Product p : packages) {
            if (p.isFree()) {
                return true;
            }
        }
        return false;
    }

    public boolean isContainFpackage() {
        return getProduct(Product.TYPE_FPACKAGE) != null;
    }

    public boolean isFlagProgram() {
        for (Product p : getProduct()) {
            if (p.isFlag()) {
                return true;
            }
        }
        return false;
    }

    /** The system package of the VOD: its wifi product, or null. */
    public Object checkSystemProduct() {
        for (Product p : getProduct()) {
            if (p.isWifiProduct()) {
                return p;
            }
        }
        return null;
    }

    /** The system (wifi) package plays only on wifi, and only when purchased or free. */
    public static boolean isNetworkSystemPackagePlayable(Object systemProduct, NetworkUtil.NetworkType type) {
        if (!(systemProduct instanceof Product) || type != NetworkUtil.NetworkType.WIFI) {
            return false;
        }
        Product p = (Product) systemProduct;
        return p.isPurchased() || p.isFree();
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public String getMenuPath() {
        return menuPath;
    }

    public void setMenuPath(String menuPath) {
        this.menuPath = menuPath;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    public String getWatchedID() {
        return watchedId;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public boolean isResumeVod() {
        return resumeVod;
    }

    public void setResumeVod(boolean resumeVod) {
        this.resumeVod = resumeVod;
    }

    public boolean isSearchVod() {
        return searchVod;
    }

    public void setSearchVod(boolean searchVod) {
        this.searchVod = searchVod;
    }

    public boolean isFromResumingFragment() {
        return fromResumingFragment;
    }

    public void setFromResumingFragment(boolean fromResumingFragment) {
        this.fromResumingFragment = fromResumingFragment;
    }

    public void setRelatedVod(boolean relatedVod) {
        isRelatedVod = relatedVod;
    }

    public boolean isPurchased() {
        return purchased;
    }

    /** Marks the VOD, and its single product, as purchased after a purchase went through. */
    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
        Product single = getSingleProduct();
        if (single != null) {
            single.setPurchased(purchased);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJson.write(dest, this);
    }

    public static final Creator<Vod> CREATOR = new Creator<Vod>() {
        @Override
        public Vod createFromParcel(Parcel in) {
            return ParcelJson.read(in, Vod.class);
        }

        @Override
        public Vod[] newArray(int size) {
            return new Vod[size];
        }
    };
}
