/*
 * Native string lookups, both served by the evsavo library loaded at class initialization.
 */
package com.evsavo.sdk.jni;

public class NativeUtil {

    static {
        System.loadLibrary("evsavo");
    }

    public native static String getRequestURL(int stage);

    public native static String getRSAPublicKey(int key);

}
