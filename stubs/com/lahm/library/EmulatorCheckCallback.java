// Stand-in for the EasyProtector library (outside code, not served): told what the emulator check found.
package com.lahm.library;

public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
