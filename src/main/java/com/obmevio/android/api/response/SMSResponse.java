/*
 * Holds the reply to a successful SMS send and carries it between components as a Parcelable; Gson
 * fills it by exact field name. A Parcel carries to, expired, sendTime, hash and region, in that
 * order, as strings and ints.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SMS response class when sending a sms code is success
 */
public class SMSResponse implements Parcelable {
    /**
     * 手機號碼
     */
    private String to;
    /**
     * 發送時間到現在的時間（單位為秒）
     */
    private int expired;
    /**
     * 距離上一次簡訊發送註冊簡訊的時間（單位為秒）
     */
    private int sendTime;
    /**
     * 代表該組經過加密的手機號碼與驗證碼，供再次驗證用
     */
    private String hash;
    /**
     * 地區號碼。
     */
    private String region;
    private String code;

    public void setTo(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public void setSendTime(int sendTime) {
        this.sendTime = sendTime;
    }

    public int getSendTime() {
        return sendTime;
    }

    public void setExpired(int expired) {
        this.expired = expired;
    }

    public int getExpired() {
        return expired;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }

    /**
     * Reads to, expired, sendTime, hash and region in the order writeToParcel writes them;
     * changing one side alone shifts every later value.
     */
    protected SMSResponse(Parcel in) {
        this.to = in.readString();
        this.expired = in.readInt();
        this.sendTime = in.readInt();
        this.hash = in.readString();
        this.region = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.to);
        dest.writeInt(this.expired);
        dest.writeInt(this.sendTime);
        dest.writeString(this.hash);
        dest.writeString(this.region);
    }

    public static final Creator<SMSResponse> CREATOR = new Creator<SMSResponse>() {
        @Override
        public SMSResponse createFromParcel(Parcel source) {
            return new SMSResponse(source);
        }

        @Override
        public SMSResponse[] newArray(int size) {
            return new SMSResponse[size];
        }
    };

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
