/*
 * Holds the data part of an API reply and carries it between Android components as a Parcelable;
 * Gson fills it through the @SerializedName keys. Gson or the Parcel constructor can set every
 * field. The Builder fills only the eleven login fields and leaves the rest at null, zero or
 * false. writeToParcel and the Parcel constructor must handle the same fields in the same order,
 * because a Parcel carries no field names. A few setters can change the type, platform id, play
 * and first-login flags, access token and phone flag after the object exists.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class ResponseData implements Parcelable {
    @SerializedName("platform_uid")
    private String platformUid;
    @SerializedName("username")
    private String username;
    @SerializedName("accessToken")
    private String accessToken;
    @SerializedName("refreshToken")
    private String refreshToken;
    @SerializedName("accessTokenExpired")
    private long accessTokenExpired;
    @SerializedName("refreshTokenExpired")
    private long refreshTokenExpired;
    @SerializedName("exist")
    private boolean exist;
    @SerializedName("played_game")
    private boolean playedGame;
    @SerializedName("first_login")
    private boolean firstLogin;
    @SerializedName("guest_id")
    private String guestId;
    @SerializedName("password")
    private String password;
    @SerializedName("type")
    private String type;
    /**
     * A map nested two levels deep. It and the other maps and lists go through Parcel.writeValue,
     * so after a Parcel round trip they come back as plain HashMap and ArrayList instances.
     */
    @SerializedName("servers")
    private Map<String, Map<String, String>> servers;
    @SerializedName("groups")
    private Map<String, String> groups;
    /**
     * The JSON key is categories_v2, while the field and getter say categories; only the key in
     * the annotation decides what Gson reads.
     */
    @SerializedName("categories_v2")
    private List<QuestionCategoryData> categories;
    @SerializedName("types")
    private Map<String, Map<String, QuestionTypeData>> types;
    @SerializedName("count")
    private int count;
    @SerializedName("link")
    private String link;
    @SerializedName("unfreeze_time")
    private long unfreezeTime;
    @SerializedName("payload")
    private String payload;
    @SerializedName("server_code")
    private String serverCode;
    @SerializedName("polled_ids")
    private List<Integer> polledIds;
    @SerializedName("points")
    private long points;
    @SerializedName("tel_validated")
    private boolean tel_validated;

    /**
     * Copies only the eleven fields the Builder holds. The other thirteen keep their defaults,
     * from firstLogin and servers through points and tel_validated, so a built instance returns
     * null from getServers and 0 from getCount until something else sets them.
     */
    private ResponseData(Builder builder) {
        platformUid = builder.platformUid;
        username = builder.username;
        accessToken = builder.accessToken;
        refreshToken = builder.refreshToken;
        accessTokenExpired = builder.accessTokenExpired;
        refreshTokenExpired = builder.refreshTokenExpired;
        exist = builder.exist;
        playedGame = builder.playedGame;
        guestId = builder.guestId;
        password = builder.password;
        type = builder.type;
    }

    public String getPlatformUid() {
        return platformUid;
    }

    public String getUsername() {
        return username;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getAccessTokenExpired() {
        return accessTokenExpired;
    }

    public long getRefreshTokenExpired() {
        return refreshTokenExpired;
    }

    /**
     * Boxes the primitive flag into a Boolean, so the result is never null; when the JSON has no
     * exist key the field stays false.
     */
    public Boolean getExist() {
        return exist;
    }

    public boolean isPlayedGame() {
        return playedGame;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public String getGuestId() {
        return guestId;
    }

    public String getPassword() {
        return password;
    }

    public String getType() {
        return type;
    }

    public String getServerCode() {
        return serverCode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, String> getGroups() {
        return groups;
    }

    public Map<String, Map<String, String>> getServers() {
        return servers;
    }

    public List<QuestionCategoryData> getCategories() {
        return categories;
    }

    public Map<String, Map<String, QuestionTypeData>> getTypes() {
        return types;
    }

    public int getCount() {
        return count;
    }

    public String getLink() {
        return link;
    }

    public long getUnfreezeTime() {
        return unfreezeTime;
    }

    public void setPlatformUid(String platformUid) {
        this.platformUid = platformUid;
    }
    public void setPlayedGame(boolean playedGame) {
        this.playedGame = playedGame;
    }
    /**
     * firstLogin has no Builder setter, so apart from JSON and a Parcel, this is the only way to
     * set it.
     */
    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPayload() {
        return payload;
    }

    public List<Integer> getPolledIds() {
        return polledIds;
    }

    public long getPoints() {
        return points;
    }

    /**
     * Prints only the first twelve fields, from platformUid to type; the maps, lists, count, link,
     * times, payload, server code, points and phone flag are left out.
     */
    @Override
    public String toString() {
        return "ResponseData{" +
                "platformUid='" + platformUid + '\'' +
                ", username='" + username + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", accessTokenExpired=" + accessTokenExpired +
                ", refreshTokenExpired=" + refreshTokenExpired +
                ", exist=" + exist +
                ", playedGame=" + playedGame +
                ", firstLogin=" + firstLogin +
                ", guestId='" + guestId + '\'' +
                ", password='" + password + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all twenty-four fields in one fixed order. Strings and longs go in directly, each
     * boolean as one byte (1 for true, 0 for false), and maps and lists through writeValue, which
     * tags each value with its type so readValue can rebuild it. A new field must go in at the
     * same position here and in the Parcel constructor, or every later read shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.platformUid);
        dest.writeString(this.username);
        dest.writeString(this.accessToken);
        dest.writeString(this.refreshToken);
        dest.writeLong(this.accessTokenExpired);
        dest.writeLong(this.refreshTokenExpired);
        dest.writeByte(this.exist ? (byte) 1 : (byte) 0);
        dest.writeByte(this.playedGame ? (byte) 1 : (byte) 0);
        dest.writeByte(this.firstLogin ? (byte) 1 : (byte) 0);
        dest.writeString(this.guestId);
        dest.writeString(this.password);
        dest.writeString(this.type);
        // writeValue can marshal these maps and lists only when every element is a type Parcel
        // supports, such as String, Integer, a Parcelable or a Serializable; otherwise it throws
        // while writing.
        dest.writeValue(this.servers);
        dest.writeValue(this.groups);
        dest.writeValue(this.categories);
        dest.writeValue(this.types);
        dest.writeInt(this.count);
        dest.writeString(this.link);
        dest.writeLong(this.unfreezeTime);
        dest.writeString(this.payload);
        dest.writeString(this.serverCode);
        dest.writeValue(this.polledIds);
        dest.writeLong(this.points);
        dest.writeByte(this.tel_validated ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; any byte other than 0
     * becomes true.
     */
    @SuppressWarnings("unchecked")
    protected ResponseData(Parcel in) {
        this.platformUid = in.readString();
        this.username = in.readString();
        this.accessToken = in.readString();
        this.refreshToken = in.readString();
        this.accessTokenExpired = in.readLong();
        this.refreshTokenExpired = in.readLong();
        this.exist = in.readByte() != 0;
        this.playedGame = in.readByte() != 0;
        this.firstLogin = in.readByte() != 0;
        this.guestId = in.readString();
        this.password = in.readString();
        this.type = in.readString();
        // The class loader is passed to readValue so that Parcelable elements inside the maps and
        // lists can be loaded when they are rebuilt.
        ClassLoader loader = ResponseData.class.getClassLoader();
        // readValue returns Object and the generic cast is unchecked, so a wrong element type only
        // shows up as a ClassCastException when that element is used.
        this.servers = (Map<String, Map<String, String>>) in.readValue(loader);
        this.groups = (Map<String, String>) in.readValue(loader);
        this.categories = (List<QuestionCategoryData>) in.readValue(loader);
        this.types = (Map<String, Map<String, QuestionTypeData>>) in.readValue(loader);
        this.count = in.readInt();
        this.link = in.readString();
        this.unfreezeTime = in.readLong();
        this.payload = in.readString();
        this.serverCode = in.readString();
        this.polledIds = (List<Integer>) in.readValue(loader);
        this.points = in.readLong();
        this.tel_validated = in.readByte() != 0;
    }

    /**
     * Android uses this static field to rebuild instances from a Parcel; newArray only allocates a
     * null-filled array of the given size.
     */
    public static final Creator<ResponseData> CREATOR = new Creator<ResponseData>() {
        @Override
        public ResponseData createFromParcel(Parcel source) {
            return new ResponseData(source);
        }

        @Override
        public ResponseData[] newArray(int size) {
            return new ResponseData[size];
        }
    };

    public boolean isTel_validated() {
        return tel_validated;
    }

    public void setTel_validated(boolean tel_validated) {
        this.tel_validated = tel_validated;
    }

    /**
     * Each setter stores its value and returns the same Builder, so calls can be chained, and
     * build passes the builder to the private constructor. Values that are never set stay null, 0
     * or false. The builder can be reused, and each build makes a new ResponseData from the values
     * it holds at that moment.
     */
    public static final class Builder {
        private String platformUid;
        private String username;
        private String accessToken;
        private String refreshToken;
        private long accessTokenExpired;
        private long refreshTokenExpired;
        private boolean exist;
        private boolean playedGame;
        private String guestId;
        private String password;
        private String type;

        public Builder() {
        }

        public Builder setPlatformUid(String platformUid) {
            this.platformUid = platformUid;
            return this;
        }

        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        public Builder setAccessTokenExpired(long accessTokenExpired) {
            this.accessTokenExpired = accessTokenExpired;
            return this;
        }

        public Builder setRefreshTokenExpired(long refreshTokenExpired) {
            this.refreshTokenExpired = refreshTokenExpired;
            return this;
        }

        public Builder setExist(boolean exist) {
            this.exist = exist;
            return this;
        }

        public Builder setPlayedGame(boolean playedGame) {
            this.playedGame = playedGame;
            return this;
        }

        public Builder setGuestId(String guestId) {
            this.guestId = guestId;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public ResponseData build() {
            return new ResponseData(this);
        }
    }
}
