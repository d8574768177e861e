/* Part of the Baidu speech recognition stand-in (stubs/com/baidu/speech): the SDK is not served. */
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
