/*
 * Stand-in for the Bd play SDK's native engine libmci (not in the tree, served by no registry).
 * It implements the JNI methods of com.nortetec.play.SWDataSource, SWPlayerSoftImpl, SWViewDisplay,
 * SWRuntime and com.nortetec.base.SWTcping plainly:
 *  - start() opens a TCP connection to the control ip:port given in the login parameters, sends the
 *    login and play parameters as text lines, and reports connected (event 200) or, when the
 *    connection fails or the peer closes it, disconnected (event 201, code 196628);
 *  - it then announces a video stream of the play size (placeholder H.264 SPS/PPS) and hands out
 *    placeholder frames at the play fps (hard decode), or reports the first frame of the soft player;
 *  - each line "<what> <arg1> <arg2> <text>" read from the control link is posted to Java as
 *    postEventFromNative(what, arg1, arg2, text) (e.g. 235 for the phone's clipboard);
 *  - keys, touches, text, clipboard, quality and the other inputs it is sent are logged (stderr and
 *    <logDir>/mci.log) and written to the control link as text lines.
 * No video is decoded, encoded or really streamed.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define PLAY_ONCONNECTED 200
#define PLAY_ONDISCONNECTED 201
#define PLAY_TCP_CONNECTED 255
#define PLAYER_ON_FIRSTFRAME 200
#define ERR_NETWORK_DISCONNECTED 196628

static JavaVM *g_vm;
static pthread_mutex_t g_id_lock = PTHREAD_MUTEX_INITIALIZER;
static int g_next_id = 0;
static FILE *g_log;

typedef struct Display {
    jobject thiz;
    pthread_mutex_t render_lock;
} Display;

struct Session;

typedef struct Player {
    jobject thiz;
    jclass cls;
    int id;
    int started;
    struct Session *session;
    Display *display;
} Player;

typedef struct Session {
    jobject thiz;
    jclass cls;
    int id, track_type;
    char ip[64];
    int port, user_id, login_type;
    char session_id[256], sn[256], phone_id[256];
    int encode_type, width, height, max_fps, bitrate, video_level, nav_bar;
    int fd;
    volatile int running, streaming;
    long long next_frame_ms, frame_no;
    pthread_t thread;
    int has_thread;
    pthread_mutex_t lock;
    Player *player;
} Session;

static long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static JNIEnv *attach(int *attached) {
    JNIEnv *env = NULL;
    *attached = 0;
    if ((*g_vm)->GetEnv(g_vm, (void **) &env, JNI_VERSION_1_6) == JNI_EDETACHED) {
        (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
        *attached = 1;
    }
    return env;
}

static void set_context(JNIEnv *env, jobject thiz, void *ptr) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeContext", "J");
    (*env)->SetLongField(env, thiz, f, (jlong) (intptr_t) ptr);
}

static void *get_context(JNIEnv *env, jobject thiz) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeContext", "J");
    return (void *) (intptr_t) (*env)->GetLongField(env, thiz, f);
}

static void log_line(const char *line) {
    fprintf(stderr, "[mci] %s\n", line);
    if (g_log) {
        fprintf(g_log, "%s\n", line);
        fflush(g_log);
    }
}

/* logs a line and writes it to the control link */
static int send_line(Session *s, const char *fmt, ...) {
    char buf[8192];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof(buf) - 1, fmt, ap);
    va_end(ap);
    log_line(buf);
    if (!s) {
        return -1;
    }
    pthread_mutex_lock(&s->lock);
    int ret = -1;
    if (s->fd >= 0) {
        strcat(buf, "\n");
        ret = send(s->fd, buf, strlen(buf), MSG_NOSIGNAL) > 0 ? 0 : -1;
    }
    pthread_mutex_unlock(&s->lock);
    return ret;
}

static void copy_jstring(JNIEnv *env, jstring str, char *out, size_t size) {
    out[0] = 0;
    if (str) {
        const char *c = (*env)->GetStringUTFChars(env, str, NULL);
        snprintf(out, size, "%s", c);
        (*env)->ReleaseStringUTFChars(env, str, c);
    }
}

/* a byte[] as text: NULs dropped, line breaks escaped */
static char *bytes_text(JNIEnv *env, jbyteArray arr) {
    jsize n = arr ? (*env)->GetArrayLength(env, arr) : 0;
    char *out = malloc(n * 2 + 1);
    jbyte *b = n ? (*env)->GetByteArrayElements(env, arr, NULL) : NULL;
    int j = 0;
    for (int i = 0; i < n; i++) {
        if (b[i] == 0) continue;
        if (b[i] == '\n' || b[i] == '\r') {
            out[j++] = '\\';
            out[j++] = b[i] == '\n' ? 'n' : 'r';
        } else {
            out[j++] = b[i];
        }
    }
    out[j] = 0;
    if (b) (*env)->ReleaseByteArrayElements(env, arr, b, JNI_ABORT);
    return out;
}

static void post_event(JNIEnv *env, Session *s, int what, int arg1, int arg2, const char *text) {
    jmethodID m = (*env)->GetStaticMethodID(env, s->cls, "postEventFromNative",
            "(Ljava/lang/Object;IIILjava/lang/String;Ljava/lang/String;)V");
    jstring jtext = text ? (*env)->NewStringUTF(env, text) : NULL;
    (*env)->CallStaticVoidMethod(env, s->cls, m, s->thiz, what, arg1, arg2, jtext, NULL);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    if (jtext) (*env)->DeleteLocalRef(env, jtext);
}

static jbyteArray new_bytes(JNIEnv *env, const unsigned char *data, int len) {
    jbyteArray arr = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
    return arr;
}

/* the soft player's first frame: the display's bitmap is filled and drawn, the player reports it */
static void soft_first_frame(JNIEnv *env, Player *p, int w, int h) {
    if (p->display) {
        jclass dc = (*env)->GetObjectClass(env, p->display->thiz);
        jmethodID prepare = (*env)->GetMethodID(env, dc, "nativePrepareBitmap", "(II)Landroid/graphics/Bitmap;");
        jobject bitmap = (*env)->CallObjectMethod(env, p->display->thiz, prepare, w, h);
        if (!(*env)->ExceptionCheck(env) && bitmap) {
            pthread_mutex_lock(&p->display->render_lock);
            jmethodID erase = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "eraseColor", "(I)V");
            (*env)->CallVoidMethod(env, bitmap, erase, (jint) 0xff000000);
            pthread_mutex_unlock(&p->display->render_lock);
            (*env)->CallVoidMethod(env, p->display->thiz, (*env)->GetMethodID(env, dc, "nativePostRender", "()V"));
        }
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
    jmethodID m = (*env)->GetStaticMethodID(env, p->cls, "postEventFromNative",
            "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, p->cls, m, p->thiz, PLAYER_ON_FIRSTFRAME, w, h, NULL);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

static void start_stream(JNIEnv *env, Session *s) {
    static const unsigned char sps[] = {0, 0, 0, 1, 0x67, 0x42, 0xc0, 0x1f, 0xda, 0x01, 0x40, 0x16, 0xe8};
    static const unsigned char pps[] = {0, 0, 0, 1, 0x68, 0xce, 0x3c, 0x80};
    s->next_frame_ms = now_ms();
    s->streaming = 1;
    if (s->player) {
        if (s->player->started) soft_first_frame(env, s->player, s->width, s->height);
        return;
    }
    jmethodID m = (*env)->GetMethodID(env, s->cls, "nativeOnVideoStreamChanged", "(II[B[B)V");
    jbyteArray a = new_bytes(env, sps, sizeof(sps)), b = new_bytes(env, pps, sizeof(pps));
    (*env)->CallVoidMethod(env, s->thiz, m, s->width, s->height, a, b);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, a);
    (*env)->DeleteLocalRef(env, b);
}

static int connect_control(Session *s) {
    struct sockaddr_in addr;
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_port = htons(s->port);
    if (s->port <= 0 || inet_pton(AF_INET, s->ip, &addr.sin_addr) != 1) {
        return -1;
    }
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    fcntl(fd, F_SETFL, O_NONBLOCK);
    if (connect(fd, (struct sockaddr *) &addr, sizeof(addr)) < 0 && errno != EINPROGRESS) {
        close(fd);
        return -1;
    }
    struct pollfd pfd = {fd, POLLOUT, 0};
    int err = 0;
    socklen_t len = sizeof(err);
    if (poll(&pfd, 1, 5000) != 1 || getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) < 0 || err) {
        close(fd);
        return -1;
    }
    fcntl(fd, F_SETFL, 0);
    return fd;
}

static void *session_thread(void *arg) {
    Session *s = arg;
    int attached;
    JNIEnv *env = attach(&attached);
    int fd = connect_control(s);
    pthread_mutex_lock(&s->lock);
    s->fd = fd;
    pthread_mutex_unlock(&s->lock);
    if (fd < 0) {
        log_line("connect failed");
        if (s->running) {
            post_event(env, s, PLAY_TCP_CONNECTED, -1, 0, NULL);
            post_event(env, s, PLAY_ONDISCONNECTED, ERR_NETWORK_DISCONNECTED, 0, NULL);
        }
    } else {
        send_line(s, "login %s %s %d %d", s->sn, s->session_id, s->user_id, s->login_type);
        send_line(s, "play %s %d %d %d %d %d", s->phone_id, s->encode_type, s->width, s->height, s->max_fps, s->bitrate);
        post_event(env, s, PLAY_TCP_CONNECTED, 0, 0, NULL);
        post_event(env, s, PLAY_ONCONNECTED, 0, 0, NULL);
        s->frame_no = 0;
        start_stream(env, s);
        char buf[8192];
        size_t used = 0;
        ssize_t n;
        struct pollfd pfd = {fd, POLLIN, 0};
        while (s->running) {
            if (poll(&pfd, 1, 200) == 0) {
                /* the stream parameters come again until the player takes frames */
                if (s->frame_no == 0 && !s->player) start_stream(env, s);
                continue;
            }
            if ((n = recv(fd, buf + used, sizeof(buf) - 1 - used, 0)) <= 0) break;
            used += n;
            buf[used] = 0;
            char *line = buf, *end;
            while ((end = strchr(line, '\n')) != NULL) {
                *end = 0;
                int what, arg1, arg2, off = 0;
                if (sscanf(line, "%d %d %d %n", &what, &arg1, &arg2, &off) >= 3) {
                    log_line(line);
                    post_event(env, s, what, arg1, arg2, off && line[off] ? line + off : NULL);
                }
                line = end + 1;
            }
            used = strlen(line);
            memmove(buf, line, used + 1);
            if (used == sizeof(buf) - 1) used = 0;
        }
        s->streaming = 0;
        if (s->running) {
            log_line("control link closed");
            post_event(env, s, PLAY_ONDISCONNECTED, ERR_NETWORK_DISCONNECTED, 0, NULL);
        }
    }
    if (attached) (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static void stop_session(Session *s) {
    s->running = 0;
    s->streaming = 0;
    pthread_mutex_lock(&s->lock);
    if (s->fd >= 0) shutdown(s->fd, SHUT_RDWR);
    pthread_mutex_unlock(&s->lock);
    if (s->has_thread) {
        pthread_join(s->thread, NULL);
        s->has_thread = 0;
    }
    pthread_mutex_lock(&s->lock);
    if (s->fd >= 0) close(s->fd);
    s->fd = -1;
    pthread_mutex_unlock(&s->lock);
}

static int gen_id(void) {
    pthread_mutex_lock(&g_id_lock);
    int id = ++g_next_id;
    pthread_mutex_unlock(&g_id_lock);
    return id;
}

/* ---------------- com.nortetec.play.SWRuntime ---------------- */

JNIEXPORT void JNICALL Java_com_nortetec_play_SWRuntime_nativeInit(JNIEnv *env, jclass c, jint level, jstring dir) {
    char path[1024];
    copy_jstring(env, dir, path, sizeof(path) - 16);
    if (path[0] && !g_log) {
        strcat(path, "/mci.log");
        g_log = fopen(path, "a");
    }
    log_line("init");
}

JNIEXPORT jint JNICALL Java_com_nortetec_play_SWRuntime_nativeGenId(JNIEnv *env, jclass c) {
    return gen_id();
}

JNIEXPORT jstring JNICALL Java_com_nortetec_play_SWRuntime_nativeVersion(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "standin-1.0");
}

/* ---------------- com.nortetec.base.SWTcping ---------------- */

/* connects to a numeric address only (no name lookups); "" when it cannot */
JNIEXPORT jstring JNICALL Java_com_nortetec_base_SWTcping_nativeTcping(JNIEnv *env, jclass c, jstring ip, jint port, jint timeout) {
    Session s;
    memset(&s, 0, sizeof(s));
    copy_jstring(env, ip, s.ip, sizeof(s.ip));
    s.port = port;
    long long start = now_ms();
    int fd = connect_control(&s);
    char out[128] = "";
    if (fd >= 0) {
        snprintf(out, sizeof(out), "%s:%d time=%lldms", s.ip, port, now_ms() - start);
        close(fd);
    }
    return (*env)->NewStringUTF(env, out);
}

/* ---------------- com.nortetec.play.SWDataSource ---------------- */

#define DS(name) Java_com_nortetec_play_SWDataSource_##name
#define SESSION Session *s = get_context(env, thiz)

JNIEXPORT void JNICALL DS(nativeSetup)(JNIEnv *env, jobject thiz, jint type) {
    Session *s = calloc(1, sizeof(Session));
    s->thiz = (*env)->NewGlobalRef(env, thiz);
    s->cls = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/nortetec/play/SWDataSource"));
    s->track_type = type;
    s->fd = -1;
    s->video_level = 1;
    s->nav_bar = 1;
    s->max_fps = 30;
    pthread_mutex_init(&s->lock, NULL);
    set_context(env, thiz, s);
}

JNIEXPORT void JNICALL DS(nativeSetId)(JNIEnv *env, jobject thiz, jint id) { SESSION; if (s) s->id = id; }

JNIEXPORT jint JNICALL DS(nativeSetLoginParams)(JNIEnv *env, jobject thiz, jstring ip, jint port, jint userId,
        jstring sessionId, jstring sn, jint type) {
    SESSION;
    if (!s) return -1;
    copy_jstring(env, ip, s->ip, sizeof(s->ip));
    copy_jstring(env, sessionId, s->session_id, sizeof(s->session_id));
    copy_jstring(env, sn, s->sn, sizeof(s->sn));
    s->port = port;
    s->user_id = userId;
    s->login_type = type;
    send_line(NULL, "login params %s:%d %s", s->ip, port, s->sn);
    return 0;
}

JNIEXPORT jint JNICALL DS(nativeSetPlayParams)(JNIEnv *env, jobject thiz, jstring phoneId, jint encodeType, jint width,
        jint height, jint maxFps, jint minFps, jint bitrate, jint gop, jint videoLevel, jint videoQuality,
        jint playAudio, jint apiLevel, jint signalServer) {
    SESSION;
    if (!s) return -1;
    copy_jstring(env, phoneId, s->phone_id, sizeof(s->phone_id));
    s->encode_type = encodeType;
    s->width = width > 0 ? width : 720;
    s->height = height > 0 ? height : 1280;
    s->max_fps = maxFps > 0 ? maxFps : 30;
    s->bitrate = bitrate;
    send_line(NULL, "play params %s %dx%d fps %d bitrate %d apiLevel %d", s->phone_id, s->width, s->height,
            s->max_fps, bitrate, apiLevel);
    return 0;
}

static int start_session(Session *s) {
    stop_session(s);
    s->running = 1;
    s->has_thread = pthread_create(&s->thread, NULL, session_thread, s) == 0;
    return s->has_thread ? 0 : -1;
}

JNIEXPORT jint JNICALL DS(nativeStart)(JNIEnv *env, jobject thiz) {
    SESSION;
    return s ? start_session(s) : -1;
}

JNIEXPORT void JNICALL DS(nativeStop)(JNIEnv *env, jobject thiz) { SESSION; if (s) stop_session(s); }

JNIEXPORT jint JNICALL DS(nativeRequestReconnect)(JNIEnv *env, jobject thiz) {
    SESSION;
    if (!s || !s->running) return -1;
    send_line(s, "reconnect");
    return DS(nativeStart)(env, thiz);
}

JNIEXPORT void JNICALL DS(nativeRelease)(JNIEnv *env, jobject thiz) {
    SESSION;
    if (!s) return;
    stop_session(s);
    if (s->player) s->player->session = NULL;
    set_context(env, thiz, NULL);
    (*env)->DeleteGlobalRef(env, s->thiz);
    (*env)->DeleteGlobalRef(env, s->cls);
    pthread_mutex_destroy(&s->lock);
    free(s);
}

/* hands out a placeholder frame at the play fps; 0 when none is due within the timeout */
JNIEXPORT jint JNICALL DS(nativePopVideoFrame)(JNIEnv *env, jobject thiz, jobject buffer, jint timeout) {
    SESSION;
    if (!s || !s->streaming) {
        usleep((timeout > 0 ? timeout : 1) * 1000);
        return 0;
    }
    long long wait = s->next_frame_ms - now_ms();
    if (wait > timeout) {
        usleep((timeout > 0 ? timeout : 1) * 1000);
        return 0;
    }
    if (wait > 0) usleep(wait * 1000);
    unsigned char frame[16] = {0, 0, 0, 1, (s->frame_no % (s->max_fps * 2)) == 0 ? 0x65 : 0x41, 0x88};
    memcpy(frame + 8, &s->frame_no, sizeof(s->frame_no));
    long long pts = s->frame_no * 1000 / s->max_fps;
    s->frame_no++;
    s->next_frame_ms += 1000 / s->max_fps;
    jclass bc = (*env)->GetObjectClass(env, buffer);
    jbyteArray data = new_bytes(env, frame, sizeof(frame));
    (*env)->SetObjectField(env, buffer, (*env)->GetFieldID(env, bc, "data", "[B"), data);
    (*env)->SetLongField(env, buffer, (*env)->GetFieldID(env, bc, "pts", "J"), pts);
    (*env)->SetLongField(env, buffer, (*env)->GetFieldID(env, bc, "dts", "J"), pts);
    return 1;
}

JNIEXPORT jint JNICALL DS(nativePopAudioFrame)(JNIEnv *env, jobject thiz, jobject buffer, jint mime) { return 0; }
JNIEXPORT jint JNICALL DS(nativeGetVideoFrameCount)(JNIEnv *env, jobject thiz) { SESSION; return s && s->streaming ? 1 : 0; }
JNIEXPORT jint JNICALL DS(nativeGetAudioFrameCount)(JNIEnv *env, jobject thiz) { return 0; }

/* inputs: logged and written to the control link */

JNIEXPORT jint JNICALL DS(nativeSendKeyEvent)(JNIEnv *env, jobject thiz, jint action, jint code) {
    SESSION;
    return send_line(s, "key %d %d", action, code);
}

JNIEXPORT jint JNICALL DS(nativeSendTouchEvent)(JNIEnv *env, jobject thiz, jint action, jint count, jintArray xs,
        jintArray ys, jfloatArray force) {
    SESSION;
    char points[2048] = "";
    jint *x = (*env)->GetIntArrayElements(env, xs, NULL), *y = (*env)->GetIntArrayElements(env, ys, NULL);
    int n = count < (*env)->GetArrayLength(env, xs) ? count : (*env)->GetArrayLength(env, xs);
    for (int i = 0; i < n && i < 16; i++) {
        snprintf(points + strlen(points), sizeof(points) - strlen(points), " %d,%d", x[i], y[i]);
    }
    (*env)->ReleaseIntArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, ys, y, JNI_ABORT);
    return send_line(s, "touch %d %d%s", action, count, points);
}

JNIEXPORT jint JNICALL DS(nativeSendInputString)(JNIEnv *env, jobject thiz, jbyteArray input) {
    SESSION;
    char *text = bytes_text(env, input);
    int ret = send_line(s, "text %s", text);
    free(text);
    return ret;
}

JNIEXPORT jint JNICALL DS(nativeCopyToRemote)(JNIEnv *env, jobject thiz, jbyteArray in, jboolean isPull) {
    SESSION;
    char *text = bytes_text(env, in);
    int ret = send_line(s, "copy %d %s", isPull, text);
    free(text);
    return ret;
}

JNIEXPORT jint JNICALL DS(nativeSetActiveKeyboard)(JNIEnv *env, jobject thiz, jint state) {
    SESSION;
    return send_line(s, "keyboard %d", state);
}

JNIEXPORT jint JNICALL DS(nativeSendKeyboardSwitch)(JNIEnv *env, jobject thiz, jint type) {
    SESSION;
    return send_line(s, "keyboardType %d", type);
}

JNIEXPORT jint JNICALL DS(nativeSetVideoLevel)(JNIEnv *env, jobject thiz, jint level) {
    SESSION;
    if (s) s->video_level = level;
    return send_line(s, "videoLevel %d", level);
}

JNIEXPORT jint JNICALL DS(nativeSetVideoLevel2)(JNIEnv *env, jobject thiz, jint encodeType, jint videoQuality,
        jint width, jint height, jint videoLevel, jint bitrate, jint fps) {
    SESSION;
    if (s && fps > 0) s->max_fps = fps;
    return send_line(s, "videoLevel2 %d %d %dx%d %d %d %d", encodeType, videoQuality, width, height, videoLevel, bitrate, fps);
}

JNIEXPORT jint JNICALL DS(nativeSetVideoLevels)(JNIEnv *env, jobject thiz, jbyteArray levels, jint count) {
    SESSION;
    return send_line(s, "videoLevels %d", count);
}

JNIEXPORT jint JNICALL DS(nativeGetVideoLevel)(JNIEnv *env, jobject thiz) { SESSION; return s ? s->video_level : -1; }

JNIEXPORT void JNICALL DS(nativeSetAutoControlVideoQuality)(JNIEnv *env, jobject thiz, jint type) {
    SESSION;
    send_line(s, "autoQuality %d", type);
}

JNIEXPORT jint JNICALL DS(nativeGetNavBarState)(JNIEnv *env, jobject thiz) { SESSION; return s ? s->nav_bar : -1; }

JNIEXPORT jint JNICALL DS(nativeSetNavBarState)(JNIEnv *env, jobject thiz, jint state) {
    SESSION;
    if (s) s->nav_bar = state;
    return send_line(s, "navBar %d", state);
}

JNIEXPORT jint JNICALL DS(nativeSendInputLocation)(JNIEnv *env, jobject thiz, jfloat lat, jfloat lng, jfloat accuracy,
        jfloat altitude, jfloat speed, jfloat course, jfloat floor, jfloat hAccuracy, jstring extra) {
    SESSION;
    char e[256];
    copy_jstring(env, extra, e, sizeof(e));
    return send_line(s, "location %f %f %f %f %f %f %s", lat, lng, accuracy, altitude, speed, course, e);
}

#define SENSOR3(fn, name) JNIEXPORT jint JNICALL DS(fn)(JNIEnv *env, jobject thiz, jfloat a, jfloat b, jfloat c) { \
        SESSION; return send_line(s, "sensor " name " %f %f %f", a, b, c); }
#define SENSOR1(fn, name) JNIEXPORT jint JNICALL DS(fn)(JNIEnv *env, jobject thiz, jfloat a) { \
        SESSION; return send_line(s, "sensor " name " %f", a); }
SENSOR3(nativeSendInputCompass, "compass")
SENSOR3(nativeSendInputAccelerometer, "accelerometer")
SENSOR3(nativeSendInputGyro, "gyro")
SENSOR3(nativeSendInputMagnetometer, "magnetometer")
SENSOR3(nativeSendInputGravity, "gravity")
SENSOR1(nativeSendInputStepDetector, "stepDetector")
SENSOR1(nativeSendInputStepCount, "stepCount")
SENSOR1(nativeSendInputLight, "light")
SENSOR1(nativeSendInputPressure, "pressure")
SENSOR1(nativeSendInputProximity, "proximity")
SENSOR1(nativeSendInputTemperature, "temperature")

JNIEXPORT jint JNICALL DS(nativeSendInputAltimeter)(JNIEnv *env, jobject thiz, jfloat a, jfloat b) {
    SESSION;
    return send_line(s, "sensor altimeter %f %f", a, b);
}

JNIEXPORT jint JNICALL DS(nativeAcquireSensorControl)(JNIEnv *env, jobject thiz, jint priority) {
    SESSION;
    return send_line(s, "sensorControl %d", priority);
}

JNIEXPORT jint JNICALL DS(nativeSendInputGameController)(JNIEnv *env, jobject thiz, jint deviceId, jint source, jint type,
        jint action, jint keycode, jint a, jint b, jint c, jint d) {
    SESSION;
    return send_line(s, "gameController %d %d %d %d %d %d %d %d %d", deviceId, source, type, action, keycode, a, b, c, d);
}

JNIEXPORT jint JNICALL DS(nativeSendVideo)(JNIEnv *env, jobject thiz, jint flags, jbyteArray data) {
    SESSION;
    return send_line(s, "video %d %d", flags, data ? (*env)->GetArrayLength(env, data) : 0);
}

JNIEXPORT jint JNICALL DS(nativeSendAudio)(JNIEnv *env, jobject thiz, jint flags, jbyteArray data) {
    SESSION;
    return send_line(s, "audio %d %d", flags, data ? (*env)->GetArrayLength(env, data) : 0);
}

JNIEXPORT jint JNICALL DS(nativeSendInputEmpty)(JNIEnv *env, jobject thiz, jbyteArray data) {
    SESSION;
    return send_line(s, "keepAlive");
}

JNIEXPORT jint JNICALL DS(nativeAVTransReq)(JNIEnv *env, jobject thiz, jint type) {
    SESSION;
    return send_line(s, "avTrans %d", type);
}

JNIEXPORT jint JNICALL DS(nativeSendControlGrant)(JNIEnv *env, jobject thiz, jboolean grant) {
    SESSION;
    return send_line(s, "controlGrant %d", grant);
}

JNIEXPORT jint JNICALL DS(nativeCurrentControlMode)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jint JNICALL DS(nativeScreenSharing)(JNIEnv *env, jobject thiz, jint request) {
    SESSION;
    return send_line(s, "screenSharing %d", request);
}

static jint send_strings(JNIEnv *env, Session *s, const char *kind, int a, int b, jstring x, jstring y) {
    char *bx = malloc(4096), *by = malloc(4096);
    copy_jstring(env, x, bx, 4096);
    copy_jstring(env, y, by, 4096);
    int ret = send_line(s, "%s %d %d %s %s", kind, a, b, bx, by);
    free(bx);
    free(by);
    return ret;
}

JNIEXPORT jint JNICALL DS(nativeSendTransparentMsgReq)(JNIEnv *env, jobject thiz, jint type, jstring data, jstring ext) {
    SESSION;
    return send_strings(env, s, "msgReq", type, 0, data, ext);
}

JNIEXPORT jint JNICALL DS(nativeSendTransparentMsgEncodedReq)(JNIEnv *env, jobject thiz, jint type, jstring data,
        jstring ext, jint encryptType) {
    SESSION;
    return send_strings(env, s, "msgEncodedReq", type, encryptType, data, ext);
}

JNIEXPORT jint JNICALL DS(nativeSendTransparentMsgRes)(JNIEnv *env, jobject thiz, jint requestId, jint sessionId, jstring ext) {
    SESSION;
    return send_strings(env, s, "msgRes", requestId, sessionId, ext, NULL);
}

JNIEXPORT jint JNICALL DS(nativeSendTransparentEncodeShakeReq)(JNIEnv *env, jobject thiz, jint sessionId, jstring encrypts) {
    SESSION;
    return send_strings(env, s, "encodeShakeReq", sessionId, 0, encrypts, NULL);
}

JNIEXPORT jint JNICALL DS(nativeSendTransparentEncodeShakeRes)(JNIEnv *env, jobject thiz, jint requestId, jstring encrypts) {
    SESSION;
    return send_strings(env, s, "encodeShakeRes", requestId, 0, encrypts, NULL);
}

JNIEXPORT jint JNICALL DS(nativeSendSdkInformation)(JNIEnv *env, jobject thiz, jstring info) {
    SESSION;
    return send_strings(env, s, "sdkInfo", 0, 0, info, NULL);
}

JNIEXPORT void JNICALL DS(nativeSendWebrtcSdp)(JNIEnv *env, jobject thiz, jstring sdp) {
    SESSION;
    send_strings(env, s, "webrtcSdp", 0, 0, sdp, NULL);
}

JNIEXPORT void JNICALL DS(nativeSendWebrtcCandidate)(JNIEnv *env, jobject thiz, jstring mid, jint index, jstring candidate) {
    SESSION;
    send_strings(env, s, "webrtcCandidate", index, 0, mid, candidate);
}

JNIEXPORT void JNICALL DS(nativeSetGateWayControlInfo)(JNIEnv *env, jobject thiz, jstring ip, jint port) {
    SESSION;
    send_strings(env, s, "gatewayControl", port, 0, ip, NULL);
}

JNIEXPORT void JNICALL DS(nativeSetExtraData)(JNIEnv *env, jobject thiz, jint type, jstring data) {
    SESSION;
    send_strings(env, s, "extraData", type, 0, data, NULL);
}

JNIEXPORT jint JNICALL DS(nativeSetSessionId)(JNIEnv *env, jobject thiz, jstring sessionId) {
    SESSION;
    if (!s) return -1;
    copy_jstring(env, sessionId, s->session_id, sizeof(s->session_id));
    return 0;
}

#define SETTING(fn, jtype, name) JNIEXPORT void JNICALL DS(fn)(JNIEnv *env, jobject thiz, jtype v) { \
        SESSION; send_line(s, name " %d", (int) v); }
SETTING(nativeSetInstanceType, jint, "instanceType")
SETTING(nativeSetControlBitrate, jint, "controlBitrate")
SETTING(nativeSetBusinessType, jint, "businessType")
SETTING(nativeSetDiscardVideoFrameNum, jint, "discardVideoFrameNum")
SETTING(nativeSetReconnectable, jboolean, "reconnectable")
SETTING(nativeSetFixedResolution, jboolean, "fixedResolution")


JNIEXPORT void JNICALL DS(nativeCollectDecodeTime)(JNIEnv *env, jobject thiz, jint time) {}
JNIEXPORT void JNICALL DS(nativeCollectVideoRenderer)(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL DS(nativeRequestTimeStamp)(JNIEnv *env, jobject thiz, jboolean eva, jboolean fullLink) {
    SESSION;
    send_line(s, "timeStamp %d %d", eva, fullLink);
}

JNIEXPORT void JNICALL DS(nativeSaveVideo)(JNIEnv *env, jobject thiz, jstring path) { log_line("saveVideo"); }
JNIEXPORT void JNICALL DS(nativeSaveAudio)(JNIEnv *env, jobject thiz, jstring path) { log_line("saveAudio"); }
JNIEXPORT void JNICALL DS(nativeSaveAV)(JNIEnv *env, jobject thiz, jstring path) { log_line("saveAV"); }

/* ---------------- com.nortetec.play.SWPlayerSoftImpl ---------------- */

#define SP(name) Java_com_nortetec_play_SWPlayerSoftImpl_##name

JNIEXPORT void JNICALL SP(nativeSetup)(JNIEnv *env, jobject thiz) {
    Player *p = calloc(1, sizeof(Player));
    p->thiz = (*env)->NewGlobalRef(env, thiz);
    p->cls = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
    p->id = gen_id();
    set_context(env, thiz, p);
}

JNIEXPORT jint JNICALL SP(nativeGetId)(JNIEnv *env, jobject thiz) {
    Player *p = get_context(env, thiz);
    return p ? p->id : -1;
}

JNIEXPORT void JNICALL SP(nativeSetDatasource)(JNIEnv *env, jobject thiz, jlong ref) {
    Player *p = get_context(env, thiz);
    if (!p) return;
    p->session = (Session *) (intptr_t) ref;
    if (p->session) p->session->player = p;
}

JNIEXPORT void JNICALL SP(nativeSetDisplay)(JNIEnv *env, jobject thiz, jlong ref) {
    Player *p = get_context(env, thiz);
    if (p) p->display = (Display *) (intptr_t) ref;
}

JNIEXPORT jint JNICALL SP(nativeStart)(JNIEnv *env, jobject thiz, jboolean collectEvaData) {
    Player *p = get_context(env, thiz);
    if (!p) return -1;
    p->started = 1;
    /* the soft player drives its data source */
    return p->session ? start_session(p->session) : -1;
}

JNIEXPORT void JNICALL SP(nativeStop)(JNIEnv *env, jobject thiz) {
    Player *p = get_context(env, thiz);
    if (p) p->started = 0;
}

JNIEXPORT void JNICALL SP(nativeRelease)(JNIEnv *env, jobject thiz) {
    Player *p = get_context(env, thiz);
    if (!p) return;
    if (p->session) p->session->player = NULL;
    set_context(env, thiz, NULL);
    (*env)->DeleteGlobalRef(env, p->thiz);
    (*env)->DeleteGlobalRef(env, p->cls);
    free(p);
}

/* ---------------- com.nortetec.play.SWViewDisplay ---------------- */

#define VD(name) Java_com_nortetec_play_SWViewDisplay_##name

JNIEXPORT void JNICALL VD(nativeSetup)(JNIEnv *env, jobject thiz) {
    Display *d = calloc(1, sizeof(Display));
    d->thiz = (*env)->NewGlobalRef(env, thiz);
    pthread_mutex_init(&d->render_lock, NULL);
    set_context(env, thiz, d);
}

JNIEXPORT jint JNICALL VD(nativeLockRenderer)(JNIEnv *env, jobject thiz) {
    Display *d = get_context(env, thiz);
    return d && pthread_mutex_lock(&d->render_lock) == 0 ? 0 : -1;
}

JNIEXPORT void JNICALL VD(nativeUnlockRenderer)(JNIEnv *env, jobject thiz) {
    Display *d = get_context(env, thiz);
    if (d) pthread_mutex_unlock(&d->render_lock);
}

JNIEXPORT void JNICALL VD(nativeResetVideoSize)(JNIEnv *env, jobject thiz, jint w, jint h) {
    char line[64];
    snprintf(line, sizeof(line), "display size %dx%d", w, h);
    log_line(line);
}

JNIEXPORT void JNICALL VD(nativeRelease)(JNIEnv *env, jobject thiz) {
    Display *d = get_context(env, thiz);
    if (!d) return;
    set_context(env, thiz, NULL);
    (*env)->DeleteGlobalRef(env, d->thiz);
    pthread_mutex_destroy(&d->render_lock);
    free(d);
}
