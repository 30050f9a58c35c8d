// Stand-in for the Adjust SDK (outside code, not served): the device-id read listener.
package com.adjust.sdk;

public interface OnDeviceIdsRead {

    void onGoogleAdIdRead(String googleAdId);
}
