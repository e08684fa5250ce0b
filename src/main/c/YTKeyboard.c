/*
 * libYTKeyboard: native part of com.brinevik.android.widget.keyboard.crypto.NativeCrypto.
 * A random session key per input buffer and a symmetric cipher for the keystroke segments
 * held in memory: ChaCha20 with a fresh 12-byte nonce per segment, sent in front of the
 * cipher text (so the same key typed twice gives different segments).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#include "yt_chacha20.h"

#define KEY_LEN 32
#define NONCE_LEN 12

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) (*env)->ThrowNew(env, c, msg);
}

/* Reads a key array into a 32-byte key (shorter keys are repeated); 0 on a bad key. */
static int read_key(JNIEnv *env, jbyteArray jkey, uint8_t key[KEY_LEN]) {
    jsize n, i;
    uint8_t raw[KEY_LEN];
    if (jkey == NULL) {
        throw_new(env, "java/lang/IllegalArgumentException", "key is null");
        return 0;
    }
    n = (*env)->GetArrayLength(env, jkey);
    if (n <= 0) {
        throw_new(env, "java/lang/IllegalArgumentException", "key is empty");
        return 0;
    }
    if (n > KEY_LEN) n = KEY_LEN;
    (*env)->GetByteArrayRegion(env, jkey, 0, n, (jbyte *)raw);
    for (i = 0; i < KEY_LEN; i++) key[i] = raw[i % n];
    return 1;
}

/* Checks the data array of a cipher call and reads its key; 0 (exception pending) when bad. */
static int read_input(JNIEnv *env, jbyteArray data, jbyteArray jkey, uint8_t key[KEY_LEN]) {
    if (data == NULL) {
        throw_new(env, "java/lang/IllegalArgumentException", "data is null");
        return 0;
    }
    return read_key(env, jkey, key);
}

/* Session key: 32 random bytes, with the caller's seed mixed in. */
JNIEXPORT jbyteArray JNICALL Java_com_brinevik_android_widget_keyboard_crypto_NativeCrypto_genCipherKey(
        JNIEnv *env, jobject self, jbyteArray seed) {
    uint8_t key[KEY_LEN];
    jbyteArray out;
    (void)self;
    if (yt_random_bytes(key, KEY_LEN) != 0) {
        throw_new(env, "java/lang/IllegalStateException", "no random source");
        return NULL;
    }
    if (seed != NULL) {
        jsize n = (*env)->GetArrayLength(env, seed);
        jbyte *s = (*env)->GetByteArrayElements(env, seed, NULL);
        jsize i;
        if (s != NULL) {
            for (i = 0; i < n; i++) key[i % KEY_LEN] ^= (uint8_t)s[i];
            (*env)->ReleaseByteArrayElements(env, seed, s, JNI_ABORT);
        }
    }
    out = (*env)->NewByteArray(env, KEY_LEN);
    if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, KEY_LEN, (jbyte *)key);
    memset(key, 0, sizeof(key));
    return out;
}

/* nonce || (data XOR keystream) */
JNIEXPORT jbyteArray JNICALL Java_com_brinevik_android_widget_keyboard_crypto_NativeCrypto_cipherByKey(
        JNIEnv *env, jobject self, jbyteArray data, jbyteArray jkey) {
    uint8_t key[KEY_LEN];
    uint8_t *buf;
    jsize n;
    jbyteArray out;
    (void)self;
    if (!read_input(env, data, jkey, key)) return NULL;
    n = (*env)->GetArrayLength(env, data);
    buf = (uint8_t *)malloc((size_t)n + NONCE_LEN);
    if (buf == NULL) {
        throw_new(env, "java/lang/OutOfMemoryError", "cipherByKey");
        return NULL;
    }
    if (yt_random_bytes(buf, NONCE_LEN) != 0) {
        free(buf);
        throw_new(env, "java/lang/IllegalStateException", "no random source");
        return NULL;
    }
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)(buf + NONCE_LEN));
    yt_chacha20_xor(key, buf, 0, buf + NONCE_LEN, (size_t)n);
    out = (*env)->NewByteArray(env, n + NONCE_LEN);
    if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, n + NONCE_LEN, (jbyte *)buf);
    free(buf);
    memset(key, 0, sizeof(key));
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_brinevik_android_widget_keyboard_crypto_NativeCrypto_invCipherByKey(
        JNIEnv *env, jobject self, jbyteArray data, jbyteArray jkey) {
    uint8_t key[KEY_LEN];
    uint8_t *buf;
    jsize n;
    jbyteArray out;
    (void)self;
    if (!read_input(env, data, jkey, key)) return NULL;
    n = (*env)->GetArrayLength(env, data);
    if (n < NONCE_LEN) {
        throw_new(env, "java/lang/IllegalArgumentException", "cipher text too short");
        return NULL;
    }
    buf = (uint8_t *)malloc((size_t)n);
    if (buf == NULL) {
        throw_new(env, "java/lang/OutOfMemoryError", "invCipherByKey");
        return NULL;
    }
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)buf);
    yt_chacha20_xor(key, buf, 0, buf + NONCE_LEN, (size_t)(n - NONCE_LEN));
    out = (*env)->NewByteArray(env, n - NONCE_LEN);
    if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, n - NONCE_LEN, (jbyte *)(buf + NONCE_LEN));
    free(buf);
    memset(key, 0, sizeof(key));
    return out;
}
