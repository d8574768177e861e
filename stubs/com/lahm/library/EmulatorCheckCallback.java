/* Part of the EasyProtector replacement (stubs/com/lahm/library): the library is not served. */
package com.lahm.library;

public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
