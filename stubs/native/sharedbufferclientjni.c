/*
 * Stand-in for the ROM's libsharedbufferclientjni: the shared-memory client of the phone's
 * virtual camera and microphone (com.ixrevo.proxysdk.SharedBufferClient's natives). It keeps
 * each device's status, the callback registered for it and the frames pushed to it. The ROM's
 * side (a camera app opening the virtual camera) is reached through VirtualDeviceHal's natives
 * at the end, which report a device start or stop to the registered callback as the HAL does:
 * device_type 0 for the camera, 1 for the microphone.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int type; /* SharedBufferClient.kVirCamera 1, kVirMicrophone 2, kVirFlashLight 3 */
    int status, val1, val2, val3;
    jobject callback;
    int frames;
    unsigned char *last;
    long last_len;
} shared_buffer;

static shared_buffer *buffers[4];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static shared_buffer *of(jlong handle) { return (shared_buffer *) (intptr_t) handle; }

static shared_buffer *of_type(int type) { return type > 0 && type < 4 ? buffers[type] : NULL; }

JNIEXPORT jlong JNICALL Java_com_ixrevo_proxysdk_SharedBufferClient_nativeCreateSharedBuffer(JNIEnv *env, jobject thiz, jint type) {
    if (type <= 0 || type >= 4) return -1;
    shared_buffer *b = calloc(1, sizeof(shared_buffer));
    b->type = type;
    pthread_mutex_lock(&lock);
    buffers[type] = b;
    pthread_mutex_unlock(&lock);
    return (jlong) (intptr_t) b;
}

JNIEXPORT jint JNICALL Java_com_ixrevo_proxysdk_SharedBufferClient_nativeReleaseSharedBuffer(JNIEnv *env, jobject thiz, jlong handle) {
    shared_buffer *b = of(handle);
    pthread_mutex_lock(&lock);
    if (buffers[b->type] == b) buffers[b->type] = NULL;
    pthread_mutex_unlock(&lock);
    if (b->callback) (*env)->DeleteGlobalRef(env, b->callback);
    free(b->last);
    free(b);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixrevo_proxysdk_SharedBufferClient_nativeRegisterCallback(JNIEnv *env, jobject thiz, jlong handle, jobject callback) {
    shared_buffer *b = of(handle);
    pthread_mutex_lock(&lock);
    if (b->callback) (*env)->DeleteGlobalRef(env, b->callback);
    b->callback = callback ? (*env)->NewGlobalRef(env, callback) : NULL;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_ixrevo_proxysdk_SharedBufferClient_nativeUnregisterCallback(JNIEnv *env, jobject thiz, jlong handle, jobject callback) {
    return Java_com_ixrevo_proxysdk_SharedBufferClient_nativeRegisterCallback(env, thiz, handle, NULL);
}

JNIEXPORT jbyte JNICALL Java_com_ixrevo_proxysdk_SharedBufferClient_nativeGetVirDeviceStatus(JNIEnv *env, jobject thiz, jlong handle) {
    return (jbyte) of(handle)->status;
}

JNIEXPORT jobject JNICALL Java_com_ixrevo_proxysdk_SharedBufferClient_nativeGetVirDeviceInfo(JNIEnv *env, jobject thiz, jlong handle) {
    shared_buffer *b = of(handle);
    jclass c = (*env)->FindClass(env, "com/ixrevo/proxysdk/VirDeviceInfo");
    jobject info = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    pthread_mutex_lock(&lock);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "val1", "I"), b->val1);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "val2", "I"), b->val2);
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, c, "val3", "I"), b->val3);
    (*env)->SetByteField(env, info, (*env)->GetFieldID(env, c, "status", "B"), (jbyte) b->status);
    pthread_mutex_unlock(&lock);
    return info;
}

/* Keeps a pushed frame; a device that is not started takes none. */
static jint keep(shared_buffer *b, const void *data, long size) {
    if (data == NULL || size <= 0) return -1;
    pthread_mutex_lock(&lock);
    jint ret = -1;
    if (b->status > 0) {
        free(b->last);
        b->last = malloc(size);
        memcpy(b->last, data, size);
        b->last_len = size;
        b->frames++;
        ret = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

static jint push_array(JNIEnv *env, jlong handle, jbyteArray data, jlong size) {
    if (data == NULL || size > (*env)->GetArrayLength(env, data)) return -1;
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    jint ret = keep(of(handle), bytes, (long) size);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return ret;
}

static jint push_buffer(JNIEnv *env, jlong handle, jobject data, jint size) {
    void *address = data ? (*env)->GetDirectBufferAddress(env, data) : NULL;
    if (address == NULL || size > (*env)->GetDirectBufferCapacity(env, data)) return -1;
    return keep(of(handle), address, size);
}

JNIEXPORT jint JNICALL Java_com_ixrevo_proxysdk_SharedBufferClient_nativePushVideoFrame(JNIEnv *env, jobject thiz, jlong handle, jbyteArray data, jlong size, jobject config) {
    return push_array(env, handle, data, size);
}

JNIEXPORT jint JNICALL Java_com_ixrevo_proxysdk_SharedBufferClient_nativePushVideoFrameEx(JNIEnv *env, jobject thiz, jlong handle, jobject data, jint size, jobject config) {
    return push_buffer(env, handle, data, size);
}

JNIEXPORT jint JNICALL Java_com_ixrevo_proxysdk_SharedBufferClient_nativePushAudioFrame(JNIEnv *env, jobject thiz, jlong handle, jbyteArray data, jlong size, jobject config) {
    return push_array(env, handle, data, size);
}

JNIEXPORT jint JNICALL Java_com_ixrevo_proxysdk_SharedBufferClient_nativePushAudioFrameEx(JNIEnv *env, jobject thiz, jlong handle, jobject data, jint size, jobject config) {
    return push_buffer(env, handle, data, size);
}

/* The ROM's side: a device of the given SharedBufferClient type starts (status > 0) or stops. */
JNIEXPORT void JNICALL Java_com_ixrevo_proxysdk_VirtualDeviceHal_report(JNIEnv *env, jclass c, jint type, jint status, jint val1, jint val2, jint val3) {
    pthread_mutex_lock(&lock);
    shared_buffer *b = of_type(type);
    jobject callback = NULL;
    if (b) {
        b->status = status;
        b->val1 = val1;
        b->val2 = val2;
        b->val3 = val3;
        if (b->callback) callback = (*env)->NewLocalRef(env, b->callback);
    }
    pthread_mutex_unlock(&lock);
    if (callback) {
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "onNotifyCallback", "(IIIII)V");
        (*env)->CallVoidMethod(env, callback, m, type - 1, status, val1, val2, val3);
    }
}

JNIEXPORT jint JNICALL Java_com_ixrevo_proxysdk_VirtualDeviceHal_frames(JNIEnv *env, jclass c, jint type) {
    shared_buffer *b = of_type(type);
    return b ? b->frames : 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_ixrevo_proxysdk_VirtualDeviceHal_lastFrame(JNIEnv *env, jclass c, jint type) {
    pthread_mutex_lock(&lock);
    shared_buffer *b = of_type(type);
    jbyteArray out = NULL;
    if (b && b->last) {
        out = (*env)->NewByteArray(env, (jsize) b->last_len);
        (*env)->SetByteArrayRegion(env, out, 0, (jsize) b->last_len, (const jbyte *) b->last);
    }
    pthread_mutex_unlock(&lock);
    return out;
}
