/*
 * libyt_safe: native part of com.brinevik.safe.
 *  - YTSafe.native_init keeps the application context and the debug flag.
 *  - SecurityFileOutputStream / SecurityFileInputStream: the app's own encrypted file
 *    format. A file is a header ("YTSF", format version 1, 12 random nonce bytes) followed
 *    by the content XORed with a ChaCha20 keystream under the library's key and that nonce.
 *  - AssetFileInputStream: the packaged assets it reads are encrypted in a format this
 *    build does not carry a decoder for, so opening one fails exactly as a missing asset
 *    does (FileNotFoundException), and callers take their "asset not found" path.
 * The other natives of com.brinevik.safe (getProperty, getSignatures, checkDevice,
 * getApkMd5, Signature, encrypt.NativeCrypto) have no caller and are not provided.
 */
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "yt_chacha20.h"

#define YTSF_MAGIC "YTSF"
#define YTSF_VERSION 1
#define YTSF_HEADER_LEN (4 + 1 + 12)

/* The library's own file key. */
static const uint8_t yt_file_key[32] = {
    0x3b, 0x91, 0x5e, 0xc7, 0x08, 0xa4, 0x6d, 0xf2, 0x17, 0x89, 0xce, 0x40, 0x2a, 0xd5, 0x63, 0xbe,
    0x74, 0x1f, 0xe9, 0x52, 0x86, 0x0c, 0xb3, 0x3d, 0xa8, 0x65, 0xf1, 0x2e, 0x9b, 0x47, 0xdc, 0x10
};

/* State set by YTSafe.native_init. */
static jobject g_context = NULL;
static int g_debug = 0;

#define YT_LOG(...) do { if (g_debug) { fprintf(stderr, "yt_safe: " __VA_ARGS__); fputc('\n', stderr); } } while (0)

/* One open secure file. */
typedef struct {
    FILE *file;
    int writing;
    uint8_t nonce[12];
    uint64_t pos;          /* payload offset of the next byte */
    uint32_t block_index;  /* keystream block held in block[] */
    int block_valid;
    uint8_t block[64];
} yt_stream;

/* Handles given to Java are 1-based slots of this table, so a stale handle is detected. */
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static yt_stream **g_streams = NULL;
static size_t g_stream_cap = 0;

static jlong stream_register(yt_stream *s) {
    size_t i;
    jlong handle = 0;
    pthread_mutex_lock(&g_lock);
    for (i = 0; i < g_stream_cap; i++) {
        if (g_streams[i] == NULL) break;
    }
    if (i == g_stream_cap) {
        size_t cap = g_stream_cap ? g_stream_cap * 2 : 16;
        yt_stream **grown = (yt_stream **)realloc(g_streams, cap * sizeof(yt_stream *));
        if (grown != NULL) {
            memset(grown + g_stream_cap, 0, (cap - g_stream_cap) * sizeof(yt_stream *));
            g_streams = grown;
            g_stream_cap = cap;
        }
    }
    if (i < g_stream_cap) {
        g_streams[i] = s;
        handle = (jlong)(i + 1);
    }
    pthread_mutex_unlock(&g_lock);
    return handle;
}

static yt_stream *stream_get(jlong handle, int remove) {
    yt_stream *s = NULL;
    pthread_mutex_lock(&g_lock);
    if (handle > 0 && (size_t)handle <= g_stream_cap) {
        s = g_streams[handle - 1];
        if (remove) g_streams[handle - 1] = NULL;
    }
    pthread_mutex_unlock(&g_lock);
    return s;
}

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) (*env)->ThrowNew(env, c, msg);
}

static void throw_io(JNIEnv *env, const char *what, const char *path) {
    char msg[1024];
    snprintf(msg, sizeof(msg), "%s%s%s", what, path ? ": " : "", path ? path : "");
    throw_new(env, "java/io/IOException", msg);
}

/* XORs data in place with the stream's keystream, advancing its position. */
static void stream_crypt(yt_stream *s, uint8_t *data, size_t len) {
    size_t i;
    for (i = 0; i < len; i++) {
        uint32_t idx = (uint32_t)(s->pos / 64);
        if (!s->block_valid || s->block_index != idx) {
            yt_chacha20_block(yt_file_key, s->nonce, idx, s->block);
            s->block_index = idx;
            s->block_valid = 1;
        }
        data[i] ^= s->block[s->pos % 64];
        s->pos++;
    }
}

static int check_range(JNIEnv *env, jbyteArray arr, jint off, jint len) {
    jsize size;
    if (arr == NULL) {
        throw_new(env, "java/lang/NullPointerException", "buffer is null");
        return 0;
    }
    size = (*env)->GetArrayLength(env, arr);
    if (off < 0 || len < 0 || len > size - off) {
        throw_new(env, "java/lang/IndexOutOfBoundsException", "offset/length out of range");
        return 0;
    }
    return 1;
}

/* ---------------- YTSafe ---------------- */

static void safe_init(JNIEnv *env, jobject context, int debug) {
    jobject app = context;
    g_debug = debug;
    if (context != NULL) {
        /* Keep the application context rather than the caller's (an Activity would leak). */
        jclass cls = (*env)->GetObjectClass(env, context);
        jmethodID m = (*env)->GetMethodID(env, cls, "getApplicationContext", "()Landroid/content/Context;");
        if (m != NULL) {
            jobject a = (*env)->CallObjectMethod(env, context, m);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionClear(env);
            } else if (a != NULL) {
                app = a;
            }
        } else {
            (*env)->ExceptionClear(env);
        }
    }
    if (g_context != NULL) {
        (*env)->DeleteGlobalRef(env, g_context);
        g_context = NULL;
    }
    if (app != NULL) g_context = (*env)->NewGlobalRef(env, app);
    YT_LOG("initialised (debug on)");
}

JNIEXPORT void JNICALL Java_com_brinevik_safe_YTSafe_native_1init__Landroid_content_Context_2(
        JNIEnv *env, jclass cls, jobject context) {
    (void)cls;
    safe_init(env, context, 0);
}

JNIEXPORT void JNICALL Java_com_brinevik_safe_YTSafe_native_1init__Landroid_content_Context_2Z(
        JNIEnv *env, jclass cls, jobject context, jboolean debug) {
    (void)cls;
    safe_init(env, context, debug == JNI_TRUE);
}

/* ---------------- SecurityFileOutputStream ---------------- */

/*
 * Opens a secure file for both stream classes: for writing, a new file gets the header with a
 * fresh nonce; for reading, the header is checked and its nonce taken. Returns the stream's
 * handle, or 0 with a Java exception pending.
 */
static jlong open_stream(JNIEnv *env, jstring jpath, int writing) {
    const char *path;
    const char *fail = NULL;
    yt_stream *s;
    uint8_t header[YTSF_HEADER_LEN];
    jlong handle;
    if (jpath == NULL) {
        throw_new(env, "java/lang/NullPointerException", "path is null");
        return 0;
    }
    path = (*env)->GetStringUTFChars(env, jpath, NULL);
    if (path == NULL) return 0;
    s = (yt_stream *)calloc(1, sizeof(yt_stream));
    if (s == NULL) {
        (*env)->ReleaseStringUTFChars(env, jpath, path);
        throw_new(env, "java/lang/OutOfMemoryError", "yt_safe stream");
        return 0;
    }
    s->file = fopen(path, writing ? "wb" : "rb");
    if (s->file == NULL) {
        char msg[1024];
        snprintf(msg, sizeof(msg), "%s (%s)", path, strerror(errno));
        (*env)->ReleaseStringUTFChars(env, jpath, path);
        free(s);
        throw_new(env, "java/io/FileNotFoundException", msg);
        return 0;
    }
    if (writing) {
        s->writing = 1;
        memcpy(header, YTSF_MAGIC, 4);
        header[4] = YTSF_VERSION;
        if (yt_random_bytes(s->nonce, sizeof(s->nonce)) != 0) {
            fail = "no random source for";
        } else {
            memcpy(header + 5, s->nonce, 12);
            if (fwrite(header, 1, sizeof(header), s->file) != sizeof(header)) fail = "write failed";
        }
    } else if (fread(header, 1, sizeof(header), s->file) != sizeof(header)
            || memcmp(header, YTSF_MAGIC, 4) != 0 || header[4] != YTSF_VERSION) {
        fail = "not a secure file";
    } else {
        memcpy(s->nonce, header + 5, 12);
    }
    if (fail != NULL) {
        fclose(s->file);
        free(s);
        throw_io(env, fail, path);
        (*env)->ReleaseStringUTFChars(env, jpath, path);
        return 0;
    }
    if (writing) YT_LOG("open for write %s", path);
    else YT_LOG("open for read %s", path);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    handle = stream_register(s);
    if (handle == 0) {
        fclose(s->file);
        free(s);
        throw_new(env, "java/lang/OutOfMemoryError", "yt_safe stream table");
    }
    return handle;
}

JNIEXPORT jlong JNICALL Java_com_brinevik_safe_io_SecurityFileOutputStream_open(
        JNIEnv *env, jobject self, jstring jpath) {
    (void)self;
    return open_stream(env, jpath, 1);
}

JNIEXPORT void JNICALL Java_com_brinevik_safe_io_SecurityFileOutputStream_writeByte(
        JNIEnv *env, jobject self, jlong handle, jint b) {
    yt_stream *s = stream_get(handle, 0);
    uint8_t c = (uint8_t)b;
    (void)self;
    if (s == NULL || !s->writing) {
        throw_io(env, "Stream Closed", NULL);
        return;
    }
    stream_crypt(s, &c, 1);
    if (fputc(c, s->file) == EOF) throw_io(env, "write failed", NULL);
}

JNIEXPORT void JNICALL Java_com_brinevik_safe_io_SecurityFileOutputStream_writeBytes(
        JNIEnv *env, jobject self, jlong handle, jbyteArray arr, jint off, jint len) {
    yt_stream *s = stream_get(handle, 0);
    uint8_t buf[8192];
    (void)self;
    if (!check_range(env, arr, off, len)) return;
    if (s == NULL || !s->writing) {
        throw_io(env, "Stream Closed", NULL);
        return;
    }
    while (len > 0) {
        jint n = len > (jint)sizeof(buf) ? (jint)sizeof(buf) : len;
        (*env)->GetByteArrayRegion(env, arr, off, n, (jbyte *)buf);
        stream_crypt(s, buf, (size_t)n);
        if (fwrite(buf, 1, (size_t)n, s->file) != (size_t)n) {
            throw_io(env, "write failed", NULL);
            return;
        }
        off += n;
        len -= n;
    }
}

static void close_stream(JNIEnv *env, jlong handle) {
    yt_stream *s = stream_get(handle, 1);
    if (s == NULL) return; /* never opened or already closed */
    if (fclose(s->file) != 0 && s->writing) throw_io(env, "close failed", NULL);
    memset(s, 0, sizeof(*s));
    free(s);
}

JNIEXPORT void JNICALL Java_com_brinevik_safe_io_SecurityFileOutputStream_close(
        JNIEnv *env, jobject self, jlong handle) {
    (void)self;
    close_stream(env, handle);
}

/* ---------------- SecurityFileInputStream ---------------- */

JNIEXPORT jlong JNICALL Java_com_brinevik_safe_io_SecurityFileInputStream_open(
        JNIEnv *env, jobject self, jstring jpath) {
    (void)self;
    return open_stream(env, jpath, 0);
}

JNIEXPORT jint JNICALL Java_com_brinevik_safe_io_SecurityFileInputStream_readByte(
        JNIEnv *env, jobject self, jlong handle) {
    yt_stream *s = stream_get(handle, 0);
    int c;
    uint8_t b;
    (void)self;
    if (s == NULL || s->writing) {
        throw_io(env, "Stream Closed", NULL);
        return -1;
    }
    c = fgetc(s->file);
    if (c == EOF) {
        if (ferror(s->file)) throw_io(env, "read failed", NULL);
        return -1;
    }
    b = (uint8_t)c;
    stream_crypt(s, &b, 1);
    return (jint)b;
}

JNIEXPORT jint JNICALL Java_com_brinevik_safe_io_SecurityFileInputStream_readBytes(
        JNIEnv *env, jobject self, jlong handle, jbyteArray arr, jint off, jint len) {
    yt_stream *s = stream_get(handle, 0);
    uint8_t buf[8192];
    size_t n;
    (void)self;
    if (!check_range(env, arr, off, len)) return -1;
    if (s == NULL || s->writing) {
        throw_io(env, "Stream Closed", NULL);
        return -1;
    }
    if (len == 0) return 0;
    if (len > (jint)sizeof(buf)) len = (jint)sizeof(buf);
    n = fread(buf, 1, (size_t)len, s->file);
    if (n == 0) {
        if (ferror(s->file)) throw_io(env, "read failed", NULL);
        return -1;
    }
    stream_crypt(s, buf, n);
    (*env)->SetByteArrayRegion(env, arr, off, (jsize)n, (jbyte *)buf);
    return (jint)n;
}

JNIEXPORT void JNICALL Java_com_brinevik_safe_io_SecurityFileInputStream_close(
        JNIEnv *env, jobject self, jlong handle) {
    (void)self;
    close_stream(env, handle);
}

/* ---------------- AssetFileInputStream ---------------- */

/*
 * The assets opened through this stream are kept encrypted by the owner; no decoder is
 * part of this build. Opening one gives the caller what a missing asset gives.
 */
JNIEXPORT jlong JNICALL Java_com_brinevik_safe_io_AssetFileInputStream_open(
        JNIEnv *env, jobject self, jobject context, jstring jpath) {
    const char *path = jpath != NULL ? (*env)->GetStringUTFChars(env, jpath, NULL) : NULL;
    (void)self; (void)context;
    throw_new(env, "java/io/FileNotFoundException", path != NULL ? path : "null");
    if (path != NULL) (*env)->ReleaseStringUTFChars(env, jpath, path);
    return 0;
}

/* Reached from finalize() even when open failed; nothing is ever held. */
JNIEXPORT void JNICALL Java_com_brinevik_safe_io_AssetFileInputStream_close(
        JNIEnv *env, jobject self, jlong handle) {
    (void)env; (void)self; (void)handle;
}
