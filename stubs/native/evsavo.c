/*
 * Stand-in for the native library "evsavo" behind com.evsavo.sdk.jni.NativeUtil. The real library
 * is not part of this project; this one hands back the settings that a run sets as Java system
 * properties: evsavo.request_url (the platform server's address) and evsavo.rsa_public_key (its
 * Base64 X.509 public key). The server stand-in in stubs/server sets both when it starts.
 */
#include <jni.h>

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, name));
}

JNIEXPORT jstring JNICALL Java_com_evsavo_sdk_jni_NativeUtil_getRequestURL(JNIEnv *env, jclass cls, jint stage) {
    return property(env, "evsavo.request_url");
}

JNIEXPORT jstring JNICALL Java_com_evsavo_sdk_jni_NativeUtil_getRSAPublicKey(JNIEnv *env, jclass cls, jint key) {
    return property(env, "evsavo.rsa_public_key");
}
