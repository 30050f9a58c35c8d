// Stand-in for the LINE SDK (outside code, not served): builds the API client for a channel.
package com.linecorp.linesdk.b;

import android.content.Context;

public class b {

    public b(Context context, String channelId) {
    }

    public a_2 a() {
        return new a_2();
    }
}
