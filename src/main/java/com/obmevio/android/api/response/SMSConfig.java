/*
 * Holds the server's SMS sending limits and carries them between components as a Parcelable. No
 * field has @SerializedName, so Gson maps each JSON key to the field with exactly that name,
 * underscores included, and renaming a field breaks the mapping.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sms config data class
 */
public class SMSConfig implements Parcelable {
    /**
     * 簡訊發送失效時間長度。（單位為秒）
     */
    private int expired;
    /**
     * 上次發送簡訊時間的間隔時間。（單位為秒）
     */
    private int interval_time;
    /**
     * 每日最多簡訊發送次數。
     */
    private int limit_per_day;
    /**
     * 每次嘗試輸入正確的驗證碼
     */
    private int try_limit;

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public int getExpired() {
        return expired;
    }

    public void setInterval_time(int interval_time) {
        this.interval_time = interval_time;
    }

    public int getInterval_time() {
        return interval_time;
    }

    public void setLimit_per_day(int limit_per_day) {
        this.limit_per_day = limit_per_day;
    }

    public int getLimit_per_day() {
        return limit_per_day;
    }

    public void setTry_limit(int try_limit) {
        this.try_limit = try_limit;
    }

    public int getTry_limit() {
        return try_limit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four ints in the order expired, interval_time, limit_per_day, try_limit; the
     * Parcel constructor must read them in that same order, or values land in the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.expired);
        dest.writeInt(this.interval_time);
        dest.writeInt(this.limit_per_day);
        dest.writeInt(this.try_limit);
    }

    /**
     * The only constructor declared here; CREATOR uses it to rebuild an instance from a Parcel.
     */
    protected SMSConfig(Parcel in) {
        this.expired = in.readInt();
        this.interval_time = in.readInt();
        this.limit_per_day = in.readInt();
        this.try_limit = in.readInt();
    }

    public static final Creator<SMSConfig> CREATOR = new Creator<SMSConfig>() {
        @Override
        public SMSConfig createFromParcel(Parcel source) {
            return new SMSConfig(source);
        }

        @Override
        public SMSConfig[] newArray(int size) {
            return new SMSConfig[size];
        }
    };
}
