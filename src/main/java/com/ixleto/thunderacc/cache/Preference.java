/*
 * Static access to one persistent TinyDB store that keeps settings and session data under fixed
 * string keys. Values stored this way include the domain, the current node as JSON, the logged-in
 * user, login credentials, the announcement list and several boolean flags. getMembership and
 * isRegisteredUser derive the user's tier from the stored user record, so they reflect whatever
 * setUser last wrote. Every setUser call also triggers PaymentEvents.resume.
 */
package com.ixleto.thunderacc.cache;

import com.google.gson.Gson;
import com.ixleto.thunderacc.base.BaseApp;
import com.ixleto.thunderacc.models.Announcement;
import com.ixleto.thunderacc.models.TrojanNode;
import com.ixleto.thunderacc.network.PaymentEvents;
import com.ixleto.thunderacc.network.response.TrojanLoginResponse;
import com.ixleto.thunderacc.utils.TinyDB;
import com.ixleto.thunderacc.utils.ValidateUtil;

import java.util.ArrayList;

public class Preference {

    /**
     * The key strings are what is persisted; renaming one leaves earlier saved values unreachable.
     * CURRENT_NODE's value already differs from its constant name.
     */
    private static final String DOMAIN = "DOMAIN";

    private static final String CURRENT_NODE = "CURRENT_NODE_OBJECT";

    private static final String USER = "USER";

    private static final String VPN_CONNECTED = "VPN_CONNECTED";
    private static final String REMEMBER_ME = "REMEMBER_ME";

    private static final String INTELLIGENT_ROUTE = "INTELLIGENT_ROUTE";
    private static final String GLOBAL_CHINA_ROUTE = "GLOBAL_CHINA_ROUTE";
    private static final String LOGGED_IN = "LOGGED_IN";

    private static final String DEFAULT_PROFILE = "DEFAULT_PROFILE";

    private static final String USERNAME = "USERNAME";
    private static final String PASSWORD = "PASSWORD";

    private static final String ANNOUNCEMENT = "ANNOUNCEMENT";
    private static final String ANNOUNCEMENT_UNREAD = "ANNOUNCEMENT_UNREAD";

    private static TinyDB instance;

    /**
     * The store is created on first use from BaseApp.getInstance(), so that must be available
     * before any method here is called.
     */
    private static TinyDB getInstance() {
        if (instance == null) {
            instance = new TinyDB(BaseApp.getInstance());
        }
        return instance;
    }

    public static void setDomain(String domain) {
        getInstance().putString(DOMAIN, domain);
    }

    public static String getDomain() {
        return getInstance().getString(DOMAIN);
    }

    public static void setCurrentNode(TrojanNode trojanNode) {
        // The node is saved as the JSON text from toJson, and a null node throws here.
        // getCurrentNode relies on Gson mapping that text back onto TrojanNode's fields.
        getInstance().putString(CURRENT_NODE, trojanNode.toJson());
    }

    public static TrojanNode getCurrentNode() {
        return new Gson().fromJson(getInstance().getString(CURRENT_NODE), TrojanNode.class);
    }

    public static void setUser(TrojanLoginResponse response) {
        getInstance().putObject(USER, response);
        // This runs after the new user record has been written.
        PaymentEvents.resume();
    }

    public static TrojanLoginResponse getUser() {
        // Any failure while reading or casting the record gives null, so callers treat an
        // unreadable record the same as no user.
        try {
            return (TrojanLoginResponse) getInstance().getObject(USER, TrojanLoginResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tiers come from an exact string match on vipLevel: "8" gives PLATINUM, "6" gives GOLD and
     * "4" gives SILVER. Any other value, such as "1", "5" or null, falls to the name check: a
     * valid email gives CARD, otherwise ANONYMOUS. This is stricter than the numeric check of at
     * least 4 in BaseAppCompatActivity, where "5" counts as VIP.
     */
    public static MEMBERSHIP getMembership() {
        TrojanLoginResponse response = Preference.getUser();

        MEMBERSHIP membership = MEMBERSHIP.ANONYMOUS;

        if (response != null) {
            // Calling equals on the literal keeps a null vipLevel from throwing.
            if ("8".equals(response.getVipLevel())) {
                membership = MEMBERSHIP.PLATINUM;
            } else if ("6".equals(response.getVipLevel())) {
                membership = MEMBERSHIP.GOLD;
            } else if ("4".equals(response.getVipLevel())) {
                membership = MEMBERSHIP.SILVER;
            } else if ("1".equals(response.getVipLevel())) {
                if (ValidateUtil.isValidEmail(response.getName())) {
                    membership = MEMBERSHIP.CARD;
                } else {
                    membership = MEMBERSHIP.ANONYMOUS;
                }
            } else {
                if (ValidateUtil.isValidEmail(response.getName())) {
                    membership = MEMBERSHIP.CARD;
                } else {
                    membership = MEMBERSHIP.ANONYMOUS;
                }
            }
        }

        return membership;
    }

    /**
     * A user counts as registered only when a record exists and its name passes
     * ValidateUtil.isValidEmail.
     */
    public static boolean isRegisteredUser() {
        TrojanLoginResponse response = Preference.getUser();

        boolean isRegisteredUser = false;

        if (response != null) {
            String email = response.getName();
            isRegisteredUser = ValidateUtil.isValidEmail(email);
        }

        return isRegisteredUser;
    }

    public static void setLoginInfo(String username, String password) {
        getInstance().putString(USERNAME, username);
        getInstance().putString(PASSWORD, password);
    }

    public static String getLoginUsername() {
        return getInstance().getString(USERNAME);
    }

    public static String getLoginPassword() {
        return getInstance().getString(PASSWORD);
    }

    public static boolean isHasUnreadAnnouncements() {
        return getInstance().getBoolean(ANNOUNCEMENT_UNREAD, false);
    }

    public static void setHasUnreadAnnouncements(boolean hasUnreadAnnouncements) {
        getInstance().putBoolean(ANNOUNCEMENT_UNREAD, hasUnreadAnnouncements);
    }

    public static void setAnnouncementList(ArrayList<Announcement> announcementArrayList) {
        // The copy into a list of Object is needed because putListObject takes ArrayList<Object>,
        // and Java generics do not accept ArrayList<Announcement> in its place.
        ArrayList<Object> objects = new ArrayList<>(announcementArrayList);
        getInstance().putListObject(ANNOUNCEMENT, objects);
    }

    public static ArrayList<Announcement> getAnnouncementList() {
        // Elements are read back as Announcement.class and then cast. A new list is built on every
        // call, so changes a caller makes are not written to storage.
        ArrayList<Object> objects = getInstance().getListObject(ANNOUNCEMENT, Announcement.class);
        ArrayList<Announcement> announcementArrayList = new ArrayList<>();
        for(Object object : objects) {
            announcementArrayList.add((Announcement) object);
        }
        return announcementArrayList;
    }

    /**
     * This and the boolean getters below return false for a key that was never written.
     */
    public static void setLoggedIn(boolean loggedIn) {
        getInstance().putBoolean(LOGGED_IN, loggedIn);
    }

    public static boolean isLoggedIn() {
        return getInstance().getBoolean(LOGGED_IN, false);
    }

    public static void setVPNConnected(boolean vpnConnected) {
        getInstance().putBoolean(VPN_CONNECTED, vpnConnected);
    }

    public static boolean isVPNConnected() {
        return getInstance().getBoolean(VPN_CONNECTED, false);
    }

    public static void setIntelligentRoute(boolean intelligentRoute) {
        getInstance().putBoolean(INTELLIGENT_ROUTE, intelligentRoute);
    }

    public static boolean isIntelligentRoute() {
        return getInstance().getBoolean(INTELLIGENT_ROUTE, false);
    }

    public static void setRememberMe(boolean rememberMe) {
        getInstance().putBoolean(REMEMBER_ME, rememberMe);
    }

    public static boolean isRememberMe() {
        return getInstance().getBoolean(REMEMBER_ME, false);
    }

    public static void setGlobalChinaRoute(boolean bool) {
        getInstance().putBoolean(GLOBAL_CHINA_ROUTE, bool);
    }

    public static boolean getGlobalChinaRoute() {
        return getInstance().getBoolean(GLOBAL_CHINA_ROUTE, false);
    }

    /**
     * Ordered from the highest tier to none; getMembership never yields any other value.
     */
    public enum MEMBERSHIP {
        PLATINUM, GOLD, SILVER, CARD, ANONYMOUS;
    }
}
