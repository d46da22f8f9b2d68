/*
 * Stand-in for the SDK's native library polyvModule (which cannot be had here): the JNI functions
 * that PolyvSDKClient and AndroidServer declare.
 * - setConfig cannot decrypt the encrypted account config (no key, no decoder exists here), so it
 *   leaves the account unset; initVideoSettings keeps nothing (the Java side keeps the values).
 * - The signatures are empty: no signing secret exists here.
 * - The key downloads fail (-1): the encrypted keys stay behind them.
 * - setLocalPath keeps the download dir; getHlsData returns the bytes of the playlist or key file
 *   that a local server URL names in it, found as AndroidServer finds a segment, decrypting nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char local_path[4096];

static jbyteArray empty_bytes(JNIEnv *env) {
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT void JNICALL Java_com_easefun_polyvsdk_PolyvSDKClient_setConfig(JNIEnv *env, jobject self,
        jstring config, jstring key, jstring iv) {
}

JNIEXPORT void JNICALL Java_com_easefun_polyvsdk_PolyvSDKClient_initVideoSettings(JNIEnv *env, jobject self,
        jstring userId, jstring secretKey, jstring readToken, jstring writeToken) {
}

JNIEXPORT jbyteArray JNICALL Java_com_easefun_polyvsdk_PolyvSDKClient_getSign(JNIEnv *env, jobject self,
        jstring vid, jstring ts) {
    return empty_bytes(env);
}

JNIEXPORT jbyteArray JNICALL Java_com_easefun_polyvsdk_PolyvSDKClient_getWebSign(JNIEnv *env, jobject self,
        jstring vid, jstring ts) {
    return empty_bytes(env);
}

JNIEXPORT jbyteArray JNICALL Java_com_easefun_polyvsdk_PolyvSDKClient_getTokenSign(JNIEnv *env, jobject self,
        jstring stemp) {
    return empty_bytes(env);
}

JNIEXPORT jbyteArray JNICALL Java_com_easefun_polyvsdk_PolyvSDKClient_getVideoPoolIdSign(JNIEnv *env, jobject self,
        jstring code) {
    return empty_bytes(env);
}

JNIEXPORT jint JNICALL Java_com_easefun_polyvsdk_PolyvSDKClient_downloadKey(JNIEnv *env, jobject self,
        jstring vid, jint bitrate) {
    return -1;
}

JNIEXPORT jint JNICALL Java_com_easefun_polyvsdk_PolyvSDKClient_download15xKey(JNIEnv *env, jobject self,
        jstring vid, jint bitrate) {
    return -1;
}

JNIEXPORT jint JNICALL Java_com_easefun_polyvsdk_PolyvSDKClient_downloadKeyToPath(JNIEnv *env, jobject self,
        jstring vid, jstring path, jint bitrate) {
    return -1;
}

JNIEXPORT jint JNICALL Java_com_easefun_polyvsdk_PolyvSDKClient_download15xKeyToPath(JNIEnv *env, jobject self,
        jstring vid, jstring path, jint bitrate) {
    return -1;
}

JNIEXPORT void JNICALL Java_com_easefun_polyvsdk_PolyvSDKClient_setLocalPath(JNIEnv *env, jobject self,
        jstring path) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(local_path, sizeof local_path, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);
}

/* As AndroidServer finds a segment in its download's folder: "/abc_1.m3u8?x=y" gives the file
 * <download dir>/abc_1/abc_1.m3u8 (likewise "/abc_1.key"), else one kept at the top under that
 * name (a 1.5x playlist, <download dir>/15x_abc_1.m3u8); null when there is no download dir, the
 * path leaves it ("..") or no such file can be read. */
JNIEXPORT jbyteArray JNICALL Java_com_easefun_polyvsdk_server_AndroidServer_getHlsData(JNIEnv *env, jobject self,
        jstring url) {
    char path[4096], file_name[8192], top_name[8192];
    const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
    int refused = snprintf(path, sizeof path, "%.*s", (int) strcspn(chars, "?"), chars) >= (int) sizeof path
            || local_path[0] == '\0' || strstr(chars, "..") != NULL;
    const char *name = strrchr(path, '/') == NULL ? path : strrchr(path, '/') + 1;
    int stem = strrchr(name, '.') == NULL ? (int) strlen(name) : (int) (strrchr(name, '.') - name);
    refused = refused || snprintf(file_name, sizeof file_name, "%s/%.*s%s", local_path, stem, name, path) >= (int) sizeof file_name
            || snprintf(top_name, sizeof top_name, "%s/%s", local_path, path) >= (int) sizeof top_name;
    (*env)->ReleaseStringUTFChars(env, url, chars);
    if (refused) {
        return NULL;
    }
    FILE *file = fopen(file_name, "rb");
    if (file == NULL && (file = fopen(top_name, "rb")) == NULL) {
        return NULL;
    }
    jbyteArray result = NULL;
    char *data = NULL;
    long size = fseek(file, 0, SEEK_END) == 0 ? ftell(file) : -1;
    if (size >= 0 && fseek(file, 0, SEEK_SET) == 0 && (data = malloc(size > 0 ? size : 1)) != NULL
            && fread(data, 1, size, file) == (size_t) size) {
        result = (*env)->NewByteArray(env, (jsize) size);
        (*env)->SetByteArrayRegion(env, result, 0, (jsize) size, (const jbyte *) data);
    }
    free(data);
    fclose(file);
    return result;
}
