package com.obmevio.android.api.response;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.obmevio.android.GsonHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseDataTest {

    @Test
    public void everyFieldComesBackFromAParcel() {
        // Every field holds a non-default value, so one left out of the Parcel writer or reader
        // makes the two JSON strings differ.
        String json = "{\"platform_uid\":\"u1\",\"username\":\"player1\",\"accessTokenExpired\":60,\"exist\":true,"
                + "\"servers\":{\"1\":{\"1\":\"Server 1\"}},\"groups\":{\"1\":\"Server 1\"},"
                + "\"categories_v2\":[{\"id\":\"1\",\"title\":\"General\",\"ordering\":1}],"
                + "\"types\":{\"1\":{\"1\":{\"id\":\"1\",\"title\":\"Other\",\"content\":\"\"}}},\"count\":3,"
                + "\"link\":\"https://x.example\",\"unfreeze_time\":99,\"payload\":\"p\",\"server_code\":\"s1\","
                + "\"polled_ids\":[4,5],\"points\":120,\"tel_validated\":true}";
        ResponseData data = GsonHolder.gson.fromJson(json, ResponseData.class);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(data, 0);
        // Rewinds so the read starts at what was just written.
        parcel.setDataPosition(0);
        ResponseData copy = parcel.readParcelable(ResponseData.class.getClassLoader());

        assertEquals(GsonHolder.gson.toJson(data), GsonHolder.gson.toJson(copy));
    }
}
