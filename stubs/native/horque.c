/* Stand-in for the Horque engine (libhorque.so): implements every native method of
 * com.privera.android.horque.NativeBindings. It records each call, in order and with its
 * arguments, through horque.EngineRecord (which prints it and keeps it for tests), and answers
 * as an engine with no data: At() hides its strings behind an empty string for every index,
 * IsDevServer and IsConsumable are false, Init, RunEntryScript and Tick return 0. */
#include <jni.h>
#include <stdarg.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_privera_android_horque_NativeBindings_##name

static void rec(JNIEnv *env, const char *name, int n, ...)
{
    jclass record = (*env)->FindClass(env, "horque/EngineRecord");
    jobjectArray args = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/Object"), NULL);
    va_list ap;
    va_start(ap, n);
    for (int i = 0; i < n; i++)
        (*env)->SetObjectArrayElement(env, args, i, va_arg(ap, jobject));
    va_end(ap);
    jmethodID m = (*env)->GetStaticMethodID(env, record, "record", "(Ljava/lang/String;[Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, record, m, (*env)->NewStringUTF(env, name), args);
}

static jobject box(JNIEnv *env, const char *cls, const char *sig, ...)
{
    jclass c = (*env)->FindClass(env, cls);
    va_list ap;
    va_start(ap, sig);
    jobject o = (*env)->CallStaticObjectMethodV(env, c, (*env)->GetStaticMethodID(env, c, "valueOf", sig), ap);
    va_end(ap);
    return o;
}
#define INT(v) box(env, "java/lang/Integer", "(I)Ljava/lang/Integer;", (jint)(v))
#define BOOL(v) box(env, "java/lang/Boolean", "(Z)Ljava/lang/Boolean;", (jint)(v))
#define LONG(v) box(env, "java/lang/Long", "(J)Ljava/lang/Long;", (jlong)(v))

FN(jint, Init)(JNIEnv *env, jclass c) { rec(env, "Init", 0); return 0; }
FN(jint, RunEntryScript)(JNIEnv *env, jclass c) { rec(env, "RunEntryScript", 0); return 0; }
FN(void, Term)(JNIEnv *env, jclass c) { rec(env, "Term", 0); }
FN(void, InvalidateGLState)(JNIEnv *env, jclass c) { rec(env, "InvalidateGLState", 0); }
FN(void, ContextAcquired)(JNIEnv *env, jclass c) { rec(env, "ContextAcquired", 0); }
FN(void, SurfaceChanged)(JNIEnv *env, jclass c, jint w, jint h) { rec(env, "SurfaceChanged", 2, INT(w), INT(h)); }
FN(jint, Tick)(JNIEnv *env, jclass c, jboolean paused) { rec(env, "Tick", 1, BOOL(paused)); return 0; }
FN(void, SetAssetManager)(JNIEnv *env, jclass c, jobject am) { rec(env, "SetAssetManager", 1, am); }
FN(void, Pause)(JNIEnv *env, jclass c) { rec(env, "Pause", 0); }
FN(void, Resume)(JNIEnv *env, jclass c) { rec(env, "Resume", 0); }
FN(void, PostNativeResult)(JNIEnv *env, jclass c, jobject res) { rec(env, "PostNativeResult", 1, res); }
FN(void, SendNativeMessage)(JNIEnv *env, jclass c, jstring msg, jobjectArray args) { rec(env, "SendNativeMessage", 2, msg, args); }
FN(jstring, At)(JNIEnv *env, jclass c, jint index) { rec(env, "At", 1, INT(index)); return (*env)->NewStringUTF(env, ""); }
FN(jboolean, IsDevServer)(JNIEnv *env, jclass c) { rec(env, "IsDevServer", 0); return JNI_FALSE; }
FN(jboolean, IsConsumable)(JNIEnv *env, jclass c, jstring sku) { rec(env, "IsConsumable", 1, sku); return JNI_FALSE; }
FN(void, GoogleGameServicesSignedIn)(JNIEnv *env, jclass c) { rec(env, "GoogleGameServicesSignedIn", 0); }
FN(void, GoogleGameServicesSignedOut)(JNIEnv *env, jclass c) { rec(env, "GoogleGameServicesSignedOut", 0); }
FN(void, SetSwapTime)(JNIEnv *env, jclass c, jint msec) { rec(env, "SetSwapTime", 1, INT(msec)); }
FN(void, SetLoadingAdjunctCount)(JNIEnv *env, jclass c, jint n) { rec(env, "SetLoadingAdjunctCount", 1, INT(n)); }
FN(void, HTTPPostComplete)(JNIEnv *env, jclass c, jlong ptr, jboolean failed, jint status)
{
    rec(env, "HTTPPostComplete", 3, LONG(ptr), BOOL(failed), INT(status));
}

/* takes the received bytes while horque.EngineRecord.acceptHttpData is set */
FN(jboolean, HTTPPostData)(JNIEnv *env, jclass c, jlong ptr, jbyteArray data, jint n)
{
    jbyteArray got = (*env)->NewByteArray(env, n);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    (*env)->SetByteArrayRegion(env, got, 0, n, bytes);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    jclass record = (*env)->FindClass(env, "horque/EngineRecord");
    jboolean accept = (*env)->GetStaticBooleanField(env, record, (*env)->GetStaticFieldID(env, record, "acceptHttpData", "Z"));
    rec(env, "HTTPPostData", 2, LONG(ptr), got);
    return accept;
}
