// Stand-in for the game's native engine (outside code, not served): every native method the game shell
// declares, each recording its call with its arguments as one line of a log and returning a neutral value.
// The log is read and emptied through the static native String take() of kr.co.obmevio.how.and.EngineLog
// (a test-side class). NetTools.tempKey() answers the system property engine.tempKey ("" when unset).
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *logText;
static size_t logLength, logSize;

/* Appends one formatted line to the log. */
static void record(const char *format, ...) {
    va_list args;
    va_start(args, format);
    int n = vsnprintf(NULL, 0, format, args);
    va_end(args);
    pthread_mutex_lock(&lock);
    if (logLength + n + 2 > logSize) {
        logSize = (logLength + n + 2) * 2;
        logText = realloc(logText, logSize);
    }
    va_start(args, format);
    vsnprintf(logText + logLength, n + 1, format, args);
    va_end(args);
    logLength += n;
    logText[logLength++] = '\n';
    logText[logLength] = 0;
    pthread_mutex_unlock(&lock);
}

/* A copy of a Java string, to free. */
static char *str(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("null");
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

/* A Java string array as "[a, b]", to free. */
static char *strs(JNIEnv *env, jobjectArray array) {
    if (array == NULL) return strdup("null");
    jsize count = (*env)->GetArrayLength(env, array);
    size_t size = 3;
    char *text = malloc(size);
    strcpy(text, "[");
    for (jsize i = 0; i < count; i++) {
        char *item = str(env, (jstring) (*env)->GetObjectArrayElement(env, array, i));
        size += strlen(item) + 2;
        text = realloc(text, size);
        if (i > 0) strcat(text, ", ");
        strcat(text, item);
        free(item);
    }
    strcat(text, "]");
    return text;
}

static int length(JNIEnv *env, jbyteArray bytes) {
    return bytes == NULL ? -1 : (*env)->GetArrayLength(env, bytes);
}

static const char *boolean(jboolean b) {
    return b ? "true" : "false";
}

/* Calls without arguments. */
#define CALL(cls, name, type, java) \
    JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, type c) { record(java); }

CALL(com_fenreDex_GL2JNILib, getViewSettings, jclass, "GL2JNILib.getViewSettings()")
CALL(com_fenreDex_GL2JNILib, init, jclass, "GL2JNILib.init()")
CALL(com_fenreDex_GL2JNILib, initGL, jclass, "GL2JNILib.initGL()")
CALL(com_fenreDex_GL2JNILib, step, jclass, "GL2JNILib.step()")
CALL(com_utils_input_TextInput, initJNI, jclass, "TextInput.initJNI()")
CALL(com_utils_input_TextInput, releaseJNI, jclass, "TextInput.releaseJNI()")
CALL(com_utils_input_TextInput, jniBeginEditing, jobject, "TextInput.jniBeginEditing()")
CALL(com_utils_input_TextInput, jniNotifyKeyboardHidden, jobject, "TextInput.jniNotifyKeyboardHidden()")
CALL(com_utils_input_TextInput, jniEndEditing, jobject, "TextInput.jniEndEditing()")
CALL(com_utils_network_CustomHttpConnection, initJNI, jclass, "CustomHttpConnection.initJNI()")
CALL(com_utils_network_CustomHttpConnection, releaseJNI, jclass, "CustomHttpConnection.releaseJNI()")
CALL(com_utils_network_NetTools, initJNI, jclass, "NetTools.initJNI()")
CALL(com_utils_network_NetTools, releaseJNI, jclass, "NetTools.releaseJNI()")
CALL(com_utils_localnotification_NotificationHelper, initJNI, jclass, "NotificationHelper.initJNI()")
CALL(com_utils_localnotification_NotificationHelper, releaseJNI, jclass, "NotificationHelper.releaseJNI()")
CALL(com_utils_store_GEStoreUtils, initJNI, jclass, "GEStoreUtils.initJNI()")
CALL(com_utils_store_GEStoreUtils, releaseJNI, jclass, "GEStoreUtils.releaseJNI()")
CALL(com_utils_tools_CommonTools, initJNI, jclass, "CommonTools.initJNI()")
CALL(com_utils_tools_CommonTools, releaseJNI, jclass, "CommonTools.releaseJNI()")
CALL(com_utils_tools_CommonTools, callLuaOnResume, jclass, "CommonTools.callLuaOnResume()")
CALL(com_utils_tools_CommonTools, callLuaOnPause, jclass, "CommonTools.callLuaOnPause()")
CALL(com_utils_tools_CommonTools, callLuaPressBack, jclass, "CommonTools.callLuaPressBack()")
CALL(com_utils_video_MovieEngine, initJNI, jclass, "MovieEngine.initJNI()")
CALL(com_utils_video_MovieEngine, releaseJNI, jclass, "MovieEngine.releaseJNI()")
CALL(com_utils_video_SoundEngine, initJNI, jclass, "SoundEngine.initJNI()")

/* GL2JNILib */

JNIEXPORT void JNICALL Java_com_fenreDex_GL2JNILib_setPaths(JNIEnv *env, jclass c, jstring data, jstring extras) {
    char *a = str(env, data), *b = str(env, extras);
    record("GL2JNILib.setPaths(%s, %s)", a, b);
    free(a);
    free(b);
}

JNIEXPORT void JNICALL Java_com_fenreDex_GL2JNILib_stateChanged(JNIEnv *env, jclass c, jboolean active) {
    record("GL2JNILib.stateChanged(%s)", boolean(active));
}

JNIEXPORT void JNICALL Java_com_fenreDex_GL2JNILib_resize(JNIEnv *env, jclass c, jint width, jint height) {
    record("GL2JNILib.resize(%d, %d)", width, height);
}

JNIEXPORT void JNICALL Java_com_fenreDex_GL2JNILib_touchEvent(JNIEnv *env, jclass c, jint type, jint x, jint y, jint id) {
    record("GL2JNILib.touchEvent(%d, %d, %d, %d)", type, x, y, id);
}

JNIEXPORT void JNICALL Java_com_fenreDex_GL2JNILib_setNumExtraContext(JNIEnv *env, jclass c, jint num) {
    record("GL2JNILib.setNumExtraContext(%d)", num);
}

JNIEXPORT jint JNICALL Java_com_fenreDex_GL2JNILib_getNumExtraContext(JNIEnv *env, jclass c) {
    record("GL2JNILib.getNumExtraContext()");
    return 0;
}

/* CustomHttpConnection: the Lua callbacks */

JNIEXPORT void JNICALL Java_com_utils_network_CustomHttpConnection_jniCallLuaProgressCallback(JNIEnv *env, jobject o, jfloat complete, jbyteArray data) {
    record("CustomHttpConnection.jniCallLuaProgressCallback(%g, %d bytes)", complete, length(env, data));
}

JNIEXPORT void JNICALL Java_com_utils_network_CustomHttpConnection_jniCallLuaBinaryCallback(JNIEnv *env, jobject o, jint code, jbyteArray data) {
    record("CustomHttpConnection.jniCallLuaBinaryCallback(%d, %d bytes)", code, length(env, data));
}

static void codeAndText(JNIEnv *env, const char *name, jint code, jstring text) {
    char *t = str(env, text);
    record("CustomHttpConnection.%s(%d, %s)", name, code, t);
    free(t);
}

JNIEXPORT void JNICALL Java_com_utils_network_CustomHttpConnection_jniCallLuaJsonCallback(JNIEnv *env, jobject o, jint code, jstring json) {
    codeAndText(env, "jniCallLuaJsonCallback", code, json);
}

JNIEXPORT void JNICALL Java_com_utils_network_CustomHttpConnection_jniCallLuaTextCallback(JNIEnv *env, jobject o, jint code, jstring text) {
    codeAndText(env, "jniCallLuaTextCallback", code, text);
}

JNIEXPORT void JNICALL Java_com_utils_network_CustomHttpConnection_jniCallLuaDownloadCallback(JNIEnv *env, jobject o, jint code, jstring path) {
    codeAndText(env, "jniCallLuaDownloadCallback", code, path);
}

JNIEXPORT void JNICALL Java_com_utils_network_CustomHttpConnection_jniCallLuaErrorCallback(JNIEnv *env, jobject o, jint code, jstring message) {
    codeAndText(env, "jniCallLuaErrorCallback", code, message);
}

JNIEXPORT void JNICALL Java_com_utils_network_CustomHttpConnection_jniLuaLError(JNIEnv *env, jobject o, jstring error) {
    char *e = str(env, error);
    record("CustomHttpConnection.jniLuaLError(%s)", e);
    free(e);
}

/* NetTools */

JNIEXPORT jstring JNICALL Java_com_utils_network_NetTools_tempKey(JNIEnv *env, jclass c) {
    record("NetTools.tempKey()");
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, "engine.tempKey"), (*env)->NewStringUTF(env, ""));
}

/* GEStoreUtils */

JNIEXPORT void JNICALL Java_com_utils_store_GEStoreUtils_productDataReceived(JNIEnv *env, jclass c, jobjectArray ids, jobjectArray prices) {
    char *a = strs(env, ids), *b = strs(env, prices);
    record("GEStoreUtils.productDataReceived(%s, %s)", a, b);
    free(a);
    free(b);
}

JNIEXPORT void JNICALL Java_com_utils_store_GEStoreUtils_transactionSuccess(JNIEnv *env, jclass c, jstring id, jstring identity, jstring receipt) {
    char *a = str(env, id), *b = str(env, identity), *r = str(env, receipt);
    record("GEStoreUtils.transactionSuccess(%s, %s, %s)", a, b, r);
    free(a);
    free(b);
    free(r);
}

JNIEXPORT void JNICALL Java_com_utils_store_GEStoreUtils_transactionFailed(JNIEnv *env, jclass c, jboolean userCancel, jstring reason) {
    char *r = str(env, reason);
    record("GEStoreUtils.transactionFailed(%s, %s)", boolean(userCancel), r);
    free(r);
}

/* CommonTools */

JNIEXPORT void JNICALL Java_com_utils_tools_CommonTools_callLuaOnAlertViewCanceled(JNIEnv *env, jclass c, jint tag) {
    record("CommonTools.callLuaOnAlertViewCanceled(%d)", tag);
}

JNIEXPORT void JNICALL Java_com_utils_tools_CommonTools_setKeyboardSize(JNIEnv *env, jclass c, jint width, jint height) {
    record("CommonTools.setKeyboardSize(%d, %d)", width, height);
}

/* Says whether the portrait is a PNG, by its first bytes. */
JNIEXPORT void JNICALL Java_com_utils_tools_CommonTools_UploadCustomizedPortrait(JNIEnv *env, jclass c, jbyteArray bytes) {
    jbyte head[4] = {0};
    if (length(env, bytes) >= 4) (*env)->GetByteArrayRegion(env, bytes, 0, 4, head);
    record("CommonTools.UploadCustomizedPortrait(%d bytes%s)", length(env, bytes),
            memcmp(head, "\x89PNG", 4) == 0 ? ", PNG" : "");
}

JNIEXPORT jstring JNICALL Java_com_utils_tools_CommonTools_GetValue(JNIEnv *env, jclass c, jint i) {
    record("CommonTools.GetValue(%d)", i);
    return (*env)->NewStringUTF(env, "");
}

/* Test side: the log so far, which is then emptied. */

JNIEXPORT jstring JNICALL Java_kr_co_obmevio_how_and_EngineLog_take(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    jstring text = (*env)->NewStringUTF(env, logText == NULL ? "" : logText);
    logLength = 0;
    if (logText != NULL) logText[0] = 0;
    pthread_mutex_unlock(&lock);
    return text;
}
