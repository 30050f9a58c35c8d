// Stand-in for the EasyProtector library (outside code, not served): told when the multi-instance check
// finds another instance.
package com.lahm.library;

public interface VirtualCheckCallback {
    void findSuspect();
}
