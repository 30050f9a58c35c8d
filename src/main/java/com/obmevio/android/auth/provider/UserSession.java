/*
 * Keeps the signed-in user's identity, tokens and per-account state in one encrypted preferences
 * file, and device-wide state (policy agreement, bulletin date, guest play caches, account
 * bindings, last SMS data) in a second one. The constructor loads every value into fields once;
 * after that each setter updates its field and writes the new value straight through, so the
 * fields and storage agree. login replaces the identity and clears the SDK cache when the user
 * changes, and logout signs out of every provider before wiping only the per-user file.
 * Device-wide data therefore survives logout and account switches.
 */
package com.obmevio.android.auth.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.facebook.CallbackManager;
import com.google.gson.reflect.TypeToken;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.cache.GuestCache;
import com.obmevio.android.billing.Consumer;
import com.obmevio.android.json.JsonUtils;
import com.obmevio.android.utility.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserSession {
    private Context context;

    /**
     * The guest and LINE helpers are null when their client or channel id is empty, so callers
     * must check for null, as logout does; the Google and Facebook helpers always exist.
     */
    private GooglePlayLoginHelper guestAuth;
    private GoogleLoginHelper googleAuth;
    private FacebookLoginHelper facebookAuth;
    private LineLoginHelper lineAuth;

    /* Local data */
    private SharedPreferences prefs;
    private LoginProvider loginType;
    private String account;
    private String password;
    private String name;
    private String picture;
    private String zone;
    private String phone;
    private String accessToken;
    private String refreshToken;
    private long accessTokenExpiry;
    private String loginContinueDate;

    private List<Integer> polledIds;
    private Map<Pair<String, String>, String> roleIdMap = new HashMap<>();
    private Set<String> roleIdSet;
    private long mapModifiedTime;

    private Consumer consumer; // consumer info

    private long lastPurchaseTime;
    private long unfreezeTime;

    /* Global data */
    private SharedPreferences globalPrefs;
    private String agreeTimestamp;
    private int policyVersion;
    private String bulletinDate;
    private int bulletinVersion;

    private Map<String, GuestCache> gamePlayMap;

    private Map<String, String> bindMap;

    private long lastSmsTime;
    private String lastVerificationSms;

    public UserSession(Context context, String webClientId, String lineChannelId, CallbackManager manager) {
        this.context = context;

        if (!TextUtils.isEmpty(webClientId)) {
            guestAuth = new GooglePlayLoginHelper(context, webClientId);
        }

        googleAuth = new GoogleLoginHelper(context);
        facebookAuth = new FacebookLoginHelper(manager);

        if (!TextUtils.isEmpty(lineChannelId)) {
            lineAuth = new LineLoginHelper(context, lineChannelId);
        }

        prefs = new com.securepreferences.SecurePreferences(context, "<prefs-password>", "wg_user_prefs");

        // With nothing stored, the code 0 is passed to fromCode.
        loginType = LoginProvider.fromCode(prefs.getInt("USER_LOGIN_TYPE_KEY", 0));
        account = prefs.getString("USER_ACCOUNT_KEY", "");
        password = prefs.getString("USER_PASSWORD_KEY", "");
        name = prefs.getString("USER_NAME_KEY", "");
        picture = prefs.getString("USER_PICTURE_KEY", "");
        zone = prefs.getString("USER_ZONE_KEY", "");
        phone = prefs.getString("USER_PHONE_KEY", "");

        // Expiry is stored as absolute epoch seconds, and the default 0 makes isAccessTokenExpired
        // report true until a token is set.
        accessToken = prefs.getString("ACCESS_TOKEN_KEY", "");
        refreshToken = prefs.getString("REFRESH_TOKEN_KEY", "");
        accessTokenExpiry = prefs.getLong("ACCESS_TOKEN_EXPIRED_KEY", 0L);

        loginContinueDate = prefs.getString("LOGIN_CONTINUE_KEY", "");

        polledIds = JsonUtils.fromJson(prefs.getString("POLLED_IDS_KEY", ""), new TypeToken<List<Integer>>() {}.getType());

        mapModifiedTime = prefs.getLong("LAST_MODIFY_MAP_TIME_KEY", 0L);
        // Each entry is "serverId,roleId,serverCode"; a value containing a comma would split wrongly, and
        // a short entry throws and is skipped.
        roleIdSet = prefs.getStringSet("ROLE_ID_MAP_KEY", new HashSet<String>());
        for (String value : roleIdSet) {
            try {
                String[] tuple = value.split(",");
                roleIdMap.put(new Pair<>(tuple[0], tuple[1]), tuple[2]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        lastPurchaseTime = prefs.getLong("LAST_PURCHASE_TIME_KEY", 0L);
        unfreezeTime = prefs.getLong("UNFREEZE_TIME_KEY", 0L);
        consumer = JsonUtils.fromJson(prefs.getString("LAST_CONSUMER_KEY", "{}"), Consumer.class);

        globalPrefs = new com.securepreferences.SecurePreferences(context, "<prefs-password>", "wg_global");

        agreeTimestamp = globalPrefs.getString("AGREE_TIMESTAMP_KEY", "");
        policyVersion = globalPrefs.getInt("POLICY_VERSION_KEY", -1);

        bulletinDate = globalPrefs.getString("LAST_BULLETIN_DATE", "");
        bulletinVersion = globalPrefs.getInt("BULLETIN_VERSION_KEY", -1);

        // Both maps are serialized to JSON as a whole and rewritten in full on each change.
        gamePlayMap = JsonUtils.fromJson(globalPrefs.getString("GAME_PLAY_MAP_KEY", "{}"), new TypeToken<Map<String, GuestCache>>(){}.getType());

        bindMap = JsonUtils.fromJson(globalPrefs.getString("BIND_MAP_KEY", "{}"), new TypeToken<Map<String, String>>(){}.getType());

        lastSmsTime = globalPrefs.getLong("LAST_SEND_SMS_KEY", 0L);
        lastVerificationSms = globalPrefs.getString("LAST_VERIFICATION_SMS_KEY", "{}");
    }

    public LoginProvider getLoginType() {
        return loginType;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getDisplayName() {
        // The two-argument login stores an empty name, so such users are shown by their account.
        return TextUtils.isEmpty(name) ? account : name;
    }

    public String getPicture() {
        return picture;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isAccessTokenExpired() {
        // Seconds are compared with seconds; for example, a token set at 1000 with expires_in 3600
        // counts as expired from 4601 on.
        return System.currentTimeMillis() / 1000L > accessTokenExpiry;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public GooglePlayLoginHelper getGuestAuth() {
        return guestAuth;
    }

    public GoogleLoginHelper getGoogleAuth() {
        return googleAuth;
    }

    public FacebookLoginHelper getFacebookAuth() {
        return facebookAuth;
    }

    public LineLoginHelper getLineAuth() {
        return lineAuth;
    }

    public void login(LoginProvider type, String account, String password) {
        login(type, account, password, "", "");
    }

    public void login(LoginProvider type, String account, String password, String name, String picture) {
        // A change of provider or account drops the SDK cache so no data from the previous user
        // carries over; logging in again as the same user keeps it. A null stored account is
        // treated as a change.
        if (loginType != type || this.account == null || !this.account.equals(account)) {
            WGSDK.get().clearCache();
        }

        this.loginType = type;
        this.account = account;
        this.password = password;
        this.name = name;
        this.picture = picture;
        // Clearing the date makes needsContinueLogin true again for registered accounts after
        // every login.
        this.loginContinueDate = "";

        prefs.edit()
                .putInt("USER_LOGIN_TYPE_KEY", type.getCode())
                .putString("USER_ACCOUNT_KEY", account)
                .putString("USER_PASSWORD_KEY", password)
                .putString("USER_NAME_KEY", name)
                .putString("USER_PICTURE_KEY", picture)
                .putString("LOGIN_CONTINUE_KEY", "")
                .apply();
    }

    public UserSession setAccessToken(String access_token, String refresh_token, long expires_in) {
        accessToken = access_token;
        refreshToken = refresh_token;
        // The relative lifetime is turned into an absolute time here, so the stored value stays
        // meaningful after a restart.
        accessTokenExpiry = expires_in + System.currentTimeMillis() / 1000L;

        prefs.edit()
                .putString("ACCESS_TOKEN_KEY", accessToken)
                .putString("REFRESH_TOKEN_KEY", refreshToken)
                .putLong("ACCESS_TOKEN_EXPIRED_KEY", accessTokenExpiry)
                .commit();

        // Returns this so a token update can be chained.
        return this;
    }

    public void logout() {
        if (guestAuth != null) {
            guestAuth.signOut();
        }
        // Providers are signed out before local data is cleared, so a failure in this sequence
        // happens while the old session data is still present.
        googleAuth.signOut();
        facebookAuth.logout();
        if (lineAuth != null) {
            lineAuth.logout();
        }

        clearUserData();
        WGSDK.get().clearCache();
    }

    /**
     * The consumer stays in memory here although prefs.clear removes its stored copy.
     */
    private void clearUserData() {
        this.loginType = LoginProvider.Unknow;
        this.account = "";
        this.password = "";
        this.name = "";
        this.picture = "";

        this.accessToken = "";
        this.refreshToken = "";
        this.accessTokenExpiry = 0L;
        this.loginContinueDate = "";

        this.lastPurchaseTime = 0L;
        this.unfreezeTime = 0L;

        this.polledIds = null;
        roleIdMap.clear();
        roleIdSet.clear();

        // Clearing the whole user file also removes the per-account daily markers and the stored
        // role set; globalPrefs is left alone.
        prefs.edit().clear().apply();
    }

    public String getLoginTypeName() {
        switch (loginType) {
            case ObmeVio:
                return context.getString(R.string.wgstring_account_wg);
            case Google:
                return context.getString(R.string.wgstring_account_google);
            case Facebook:
                return context.getString(R.string.wgstring_account_fb);
            case Line:
                return context.getString(R.string.wgstring_account_line);
            case Guest:
                return context.getString(R.string.wgstring_account_guest);
            // Covers Unknow and any provider not listed above.
            default:
                return context.getString(R.string.wgstring_account_unknow);
        }
    }

    public boolean isLoggedIn() {
        return loginType != LoginProvider.Unknow;
    }

    public boolean isGuest() {
        return loginType == LoginProvider.Guest;
    }

    public boolean isThirdParty() {
        return loginType == LoginProvider.Google || loginType == LoginProvider.Facebook || loginType == LoginProvider.Line;
    }

    public boolean isRegisteredAccount() {
        // Guests and the logged-out state (Unknow) are not registered accounts.
        return loginType == LoginProvider.ObmeVio || isThirdParty();
    }

    public boolean needsContinueLogin() {
        return needsContinueLogin(StringUtils.getTodayDate());
    }

    public boolean needsContinueLogin(String date) {
        if (!isRegisteredAccount()) {
            return false;
        }
        // Exact string comparison; for example, a registered user whose stored date is yesterday's
        // string gets true until setLoginContinue stores today's.
        return !date.equals(loginContinueDate);
    }

    public void setLoginContinue(String date) {
        loginContinueDate = date;
        prefs.edit().putString("LOGIN_CONTINUE_KEY", date).apply();
    }

    public Map<Pair<String, String>, String> getRoleIdMap() {
        return roleIdMap;
    }

    /**
     * The old set entry for the same pair is replaced, so a changed server code is what loads on restart.
     */
    public void putRoleId(Pair<String, String> key, String serverCode) {
        // Example: putting ("s1","r1") with "A" and then with "B" removes "s1,r1,A" and adds
        // "s1,r1,B". On a first put old is null, so the removal looks for a string ending in
        // "null" and changes nothing.
        String old = roleIdMap.put(key, serverCode);
        roleIdSet.remove(key.first + "," + key.second + "," + old);
        roleIdSet.add(key.first + "," + key.second + "," + serverCode);
        mapModifiedTime = System.currentTimeMillis() / 1000L;
        prefs.edit()
                .putStringSet("ROLE_ID_MAP_KEY", roleIdSet)
                .putLong("LAST_MODIFY_MAP_TIME_KEY", mapModifiedTime)
                .apply();
    }

    public void clearRoleIdsIfStale(long lastUpdateTime) {
        // lastUpdateTime must be in epoch seconds to compare with mapModifiedTime. The modified
        // time itself is not reset, so a later call with the same value clears again only if the
        // map was not refilled after it.
        if (lastUpdateTime > mapModifiedTime) {
            Log.d(WGSDK.TAG, "toServerCode clear");
            roleIdMap.clear();
            roleIdSet.clear();
            prefs.edit().remove("ROLE_ID_MAP_KEY").apply();
        }
    }

    public long getLastPurchaseTime() {
        return lastPurchaseTime;
    }

    public void updateLastPurchaseTime() {
        // Stored in seconds and reset to 0 on logout.
        lastPurchaseTime = System.currentTimeMillis() / 1000L;
        prefs.edit().putLong("LAST_PURCHASE_TIME_KEY", lastPurchaseTime).apply();
    }

    public long getUnfreezeTime() {
        return unfreezeTime;
    }

    public void setUnfreezeTime(long time) {
        unfreezeTime = time;
        prefs.edit().putLong("UNFREEZE_TIME_KEY", unfreezeTime).apply();
    }

    public int getPolicyVersion() {
        return policyVersion;
    }

    public void setAgreeTimestamp(String value) {
        agreeTimestamp = value;
        // Records which policy version the timestamp agrees to; the -1 loaded by default means no
        // agreement has been stored on this device.
        policyVersion = WGSDK.get().getPolicyVersion();

        globalPrefs.edit()
                .putString("AGREE_TIMESTAMP_KEY", agreeTimestamp)
                .putInt("POLICY_VERSION_KEY", policyVersion)
                .apply();
    }

    public int getBulletinVersion() {
        return bulletinVersion;
    }

    public boolean isBulletinOutdated() {
        // An empty date, as on first run, never equals today, so the bulletin counts as outdated
        // until updateBulletinDate runs.
        return !bulletinDate.equals(StringUtils.getTodayDate());
    }

    public void updateBulletinDate() {
        bulletinDate = StringUtils.getTodayDate();
        bulletinVersion = WGSDK.get().getBulletinVersion();

        globalPrefs.edit()
                .putString("LAST_BULLETIN_DATE", bulletinDate)
                .putInt("BULLETIN_VERSION_KEY", bulletinVersion)
                .apply();
    }

    public GuestCache getGamePlayInfo(String playerId) {
        return gamePlayMap.get(playerId);
    }

    public void setGamePlayInfo(String playerId, String guestId) {
        GuestCache cache = getGamePlayInfo(playerId);
        if (cache == null) {
            cache = new GuestCache();
        }
        // An existing entry keeps its freeze flag; only the guest id is replaced.
        cache.setGuestId(guestId);

        gamePlayMap.put(playerId, cache);
        globalPrefs.edit().putString("GAME_PLAY_MAP_KEY", JsonUtils.toJson(gamePlayMap)).apply();
    }

    /**
     * Creates the entry if absent, so a player can be frozen before any guest id is set.
     */
    public void setGamePlayDone(String playerId) {
        GuestCache cache = getGamePlayInfo(playerId);
        if (cache == null) {
            cache = new GuestCache();
        }
        cache.setFreeze(true);

        gamePlayMap.put(playerId, cache);
        globalPrefs.edit().putString("GAME_PLAY_MAP_KEY", JsonUtils.toJson(gamePlayMap)).apply();
    }

    public void setConsumer(Consumer consumer) {
        // Storage is rewritten only when the consumer differs by equals, but the field is always
        // replaced. A null argument throws here.
        if (!consumer.equals(this.consumer)) {
            prefs.edit()
                    .putString("LAST_CONSUMER_KEY", JsonUtils.toJson(consumer))
                    .apply();
        }
        this.consumer = consumer;
    }

    public Consumer getConsumer() {
        return consumer;
    }

    public void setPolledIds(List<Integer> value) {
        polledIds = value;
        prefs.edit().putString("POLLED_IDS_KEY", JsonUtils.toJson(polledIds)).apply();
    }

    public List<Integer> getPolledIds() {
        return polledIds;
    }

    public String getBinding(String platformUid) {
        return bindMap.get(platformUid);
    }

    public void putBinding(String platformUid, String oldAccountId) {
        // Bindings live in the global file, so they remain after logout.
        bindMap.put(platformUid, oldAccountId);
        globalPrefs.edit().putString("BIND_MAP_KEY", JsonUtils.toJson(bindMap)).apply();
    }

    public void removeBinding(String platformUid) {
        bindMap.remove(platformUid);
        globalPrefs.edit().putString("BIND_MAP_KEY", JsonUtils.toJson(bindMap)).apply();
    }

    public boolean needsDailyReset() {
        // The account string itself is the preference key, so each account has its own daily
        // marker. Logout clears these markers along with the rest of the user file.
        return !StringUtils.getTodayDate().equals(prefs.getString(account, ""));
    }

    public void markDailyDone() {
        prefs.edit().putString(account, StringUtils.getTodayDate()).apply();
    }

    public long getLastSmsTime() {
        return lastSmsTime;
    }

    public void setLastSmsTime(long value) {
        // Written before the field is set; both the time and the message below persist across
        // logout.
        globalPrefs.edit().putLong("LAST_SEND_SMS_KEY", value).apply();
        lastSmsTime = value;
    }

    public String getLastVerificationSms() {
        return lastVerificationSms;
    }

    public void setLastVerificationSms(String value) {
        globalPrefs.edit().putString("LAST_VERIFICATION_SMS_KEY", value).apply();
        lastVerificationSms = value;
    }
}
