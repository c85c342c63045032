package com.belretra.viettelottcommons.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.belretra.viettelottcommons.def.PlatformFileds;
import com.belretra.viettelottcommons.loader.PlatformLoader;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * The session and settings store of the handheld, kept in SharedPreferences so that the login,
 * the tokens and the pairing survive a restart. FrontEndLoader writes the login and pairing
 * (logIn, setPairingInfo); screens read them and keep their own small values through the generic
 * get/put methods.
 */
public class HandheldAuthorization {

    private static final String PREFS_NAME = "HandheldAuthorization";
    private static final String KEY_USER = "login.user";
    private static final String KEY_ACCESS_TOKEN = "login.accessToken";
    private static final String KEY_LOGIN_SUCCESS = "login.success";
    private static final String KEY_PAIRING_TOKEN = "pairing.accessToken";
    private static final String KEY_STB_NAME = "pairing.stbName";
    private static final String KEY_STB_UDID = "pairing.stbUdid";
    private static final String KEY_QUICK_OPTION = "setting.quickOption";
    private static final String KEY_PAYMENT_METHOD = "setting.paymentMethod";
    private static final String KEY_SERVER_TYPE = "setting.serverType";

    private static HandheldAuthorization instance = new HandheldAuthorization();

    private final Gson gson = new Gson();
    private Context application;
    private SharedPreferences prefs;
    private LoginUserInfo currentUser;

    /**
     * The logged-in user as the login answer gives it; field names are the JSON names.
     */
    public static class LoginUserInfo {
        private String id;
        private String password;
        private String so_id;
        private String payment_option;
        private boolean viettel_mobile_balance;
        private boolean poor_user;

        public LoginUserInfo() {
        }

        public LoginUserInfo(String id, String password, String so_id, String paymentOption,
                             boolean viettelMobileBalanceUser, boolean poorUser) {
            this.id = id;
            this.password = password;
            this.so_id = so_id;
            this.payment_option = paymentOption;
            this.viettel_mobile_balance = viettelMobileBalanceUser;
            this.poor_user = poorUser;
        }

        public String getId() {
            return id;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getSo_id() {
            return so_id;
        }

        public String getPaymentOption() {
            return payment_option;
        }

        /** "MB" charges the mobile account, anything else the wallet; stored with the session. */
        public void setPaymentOption(String paymentOption) {
            this.payment_option = paymentOption;
            HandheldAuthorization auth = HandheldAuthorization.getInstance();
            if (auth.currentUser == this) {
                auth.saveUser();
            }
        }

        public boolean isViettelMobileBalanceUser() {
            return viettel_mobile_balance;
        }

        public boolean isPoorUser() {
            return poor_user;
        }
    }

    private HandheldAuthorization() {
    }

    public static HandheldAuthorization getInstance() {
        return instance;
    }

    /** Opens the store and reads the saved session. Safe to call more than once. */
    public void initialize(Context context) {
        initSharePreference(context);
    }

    public void initSharePreference(Context context) {
        Context application = context.getApplicationContext();
        if (prefs != null && application == this.application) {
            return;
        }
        this.application = application;
        prefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(KEY_USER, null);
        currentUser = json == null ? null : gson.fromJson(json, LoginUserInfo.class);
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            throw new IllegalStateException("HandheldAuthorization.initialize was not called");
        }
        return prefs;
    }

    private void saveUser() {
        prefs().edit().putString(KEY_USER, currentUser == null ? null : gson.toJson(currentUser)).apply();
    }

    // ---- session ----

    /** Stores a successful login: the user and the access token the server issued. */
    public void logIn(LoginUserInfo user, String accessToken) {
        currentUser = user;
        prefs().edit()
                .putString(KEY_USER, gson.toJson(user))
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .putBoolean(KEY_LOGIN_SUCCESS, true)
                .apply();
    }

    /** Clears the login and the pairing; settings stay. */
    public void logOut() {
        currentUser = null;
        if (prefs == null) {
            return;
        }
        prefs.edit()
                .remove(KEY_USER)
                .remove(KEY_ACCESS_TOKEN)
                .remove(KEY_LOGIN_SUCCESS)
                .remove(KEY_PAIRING_TOKEN)
                .remove(KEY_STB_NAME)
                .remove(KEY_STB_UDID)
                .apply();
    }

    public boolean isLogIn() {
        return currentUser != null && getAccessToken() != null;
    }

    /** Whether the last login succeeded and has not been logged out since. */
    public boolean getLoginInfoSuccessState() {
        return prefs != null && prefs.getBoolean(KEY_LOGIN_SUCCESS, false);
    }

    public String getAccessToken() {
        return prefs == null ? null : prefs.getString(KEY_ACCESS_TOKEN, null);
    }

    public void setAccessToken(String accessToken) {
        prefs().edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    public LoginUserInfo getCurrentUser() {
        return currentUser;
    }

    public String getCurrentId() {
        return currentUser == null ? null : currentUser.getId();
    }

    /**
     * The id as shown to the user: a phone number whose old prefix was renumbered shows with the
     * new prefix (the platform value "ott.prefix.change", a JSON object from old to new prefix);
     * "" when nobody is logged in.
     */
    public String getCurrentIdDisplay() {
        String id = getCurrentId();
        if (id == null) {
            return "";
        }
        String changes = PlatformLoader.getInstance().getPlatFormValue(PlatformFileds.PREFIX_CHANGE);
        if (changes == null || changes.isEmpty()) {
            return id;
        }
        try {
            JsonElement parsed = new JsonParser().parse(changes);
            if (parsed.isJsonObject()) {
                for (Map.Entry<String, JsonElement> change : parsed.getAsJsonObject().entrySet()) {
                    if (id.startsWith(change.getKey())) {
                        return change.getValue().getAsString() + id.substring(change.getKey().length());
                    }
                }
            }
        } catch (RuntimeException e) {
            // not a prefix map: the id shows as it is
        }
        return id;
    }

    // ---- pairing ----

    /** Stores a pairing with a set-top box: its token, name and udid. */
    public void setPairingInfo(String pairingAccessToken, String stbName, String stbUdid) {
        prefs().edit()
                .putString(KEY_PAIRING_TOKEN, pairingAccessToken)
                .putString(KEY_STB_NAME, stbName)
                .putString(KEY_STB_UDID, stbUdid)
                .apply();
    }

    /** A null token clears the pairing together with the box's name and udid. */
    public void setPairingAccessToken(String pairingAccessToken) {
        if (pairingAccessToken == null) {
            prefs().edit().remove(KEY_PAIRING_TOKEN).remove(KEY_STB_NAME).remove(KEY_STB_UDID).apply();
        } else {
            prefs().edit().putString(KEY_PAIRING_TOKEN, pairingAccessToken).apply();
        }
    }

    public String getPairingAccessToken() {
        return prefs == null ? null : prefs.getString(KEY_PAIRING_TOKEN, null);
    }

    public boolean isPairing() {
        return getPairingAccessToken() != null;
    }

    public String getPairedSTBName() {
        return prefs == null ? null : prefs.getString(KEY_STB_NAME, null);
    }

    public String getSTBUdid() {
        return prefs == null ? null : prefs.getString(KEY_STB_UDID, null);
    }

    // ---- generic values ----

    public boolean getBoolean(String key) {
        return prefs != null && prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** -1 when the key was never stored. */
    public int getInt(String key) {
        return prefs == null ? -1 : prefs.getInt(key, -1);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /** "" when the key was never stored. */
    public String getString(String key) {
        return prefs == null ? "" : prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    // ---- settings ----

    public boolean isQuickOption() {
        return prefs != null && prefs.getBoolean(KEY_QUICK_OPTION, false);
    }

    public void changeQuickOption(boolean quickOption) {
        prefs().edit().putBoolean(KEY_QUICK_OPTION, quickOption).apply();
    }

    public boolean isPoorUser() {
        return currentUser != null && currentUser.isPoorUser();
    }

    /** 0 = charge to the mobile account, 1 = wallet. */
    public void setPaymentMethod(int method) {
        prefs().edit().putInt(KEY_PAYMENT_METHOD, method).apply();
    }

    public int getPaymentMethod() {
        return prefs == null ? 0 : prefs.getInt(KEY_PAYMENT_METHOD, 0);
    }

    /** 0 = live server, anything else the test bed. */
    public void setServerType(int type) {
        prefs().edit().putInt(KEY_SERVER_TYPE, type).apply();
    }

    public int getServerType() {
        return prefs == null ? 0 : prefs.getInt(KEY_SERVER_TYPE, 0);
    }
}
