package com.obmevio.android.home.model;

import com.obmevio.android.json.JsonUtils;

/**
 * Device ids reported after login; toString gives the JSON sent as device_id.
 */
public class DeviceIDsBean {
    /**
     * Gson serializes these fields; unless its naming policy says otherwise, renaming one changes
     * the JSON keys sent.
     */
    private String gps_adid;
    private String fire_adid;
    private String adid;
    private String mac;
    private String mac_md5;
    private String mac_sha1;

    public void setGps_adid(String gps_adid) {
        this.gps_adid = gps_adid;
    }

    public void setFire_adid(String fire_adid) {
        this.fire_adid = fire_adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMac_md5(String mac_md5) {
        this.mac_md5 = mac_md5;
    }

    public void setMac_sha1(String mac_sha1) {
        this.mac_sha1 = mac_sha1;
    }

    @Override
    public String toString() {
        // Only mac has a getter; the other ids are read only through this JSON.
        return JsonUtils.toJson(this);
    }
}
