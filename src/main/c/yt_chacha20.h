/*
 * ChaCha20 keystream (RFC 8439 block function), shared by the native libraries
 * yt_safe and YTKeyboard. Header-only so that build/native.sh, which turns each .c
 * file into its own library, does not build it as a library of its own.
 */
#ifndef YT_CHACHA20_H
#define YT_CHACHA20_H

#include <stdint.h>
#include <stddef.h>
#include <stdio.h>

#define YT_ROTL(v, n) (((v) << (n)) | ((v) >> (32 - (n))))
#define YT_QR(a, b, c, d) \
    a += b; d ^= a; d = YT_ROTL(d, 16); \
    c += d; b ^= c; b = YT_ROTL(b, 12); \
    a += b; d ^= a; d = YT_ROTL(d, 8);  \
    c += d; b ^= c; b = YT_ROTL(b, 7)

static uint32_t yt_load32(const uint8_t *p) {
    return (uint32_t)p[0] | ((uint32_t)p[1] << 8) | ((uint32_t)p[2] << 16) | ((uint32_t)p[3] << 24);
}

/* One 64-byte keystream block for (key[32], nonce[12], counter). */
static void yt_chacha20_block(const uint8_t key[32], const uint8_t nonce[12], uint32_t counter, uint8_t out[64]) {
    uint32_t s[16], x[16];
    int i;
    s[0] = 0x61707865; s[1] = 0x3320646e; s[2] = 0x79622d32; s[3] = 0x6b206574;
    for (i = 0; i < 8; i++) s[4 + i] = yt_load32(key + 4 * i);
    s[12] = counter;
    for (i = 0; i < 3; i++) s[13 + i] = yt_load32(nonce + 4 * i);
    for (i = 0; i < 16; i++) x[i] = s[i];
    for (i = 0; i < 10; i++) {
        YT_QR(x[0], x[4], x[8], x[12]); YT_QR(x[1], x[5], x[9], x[13]);
        YT_QR(x[2], x[6], x[10], x[14]); YT_QR(x[3], x[7], x[11], x[15]);
        YT_QR(x[0], x[5], x[10], x[15]); YT_QR(x[1], x[6], x[11], x[12]);
        YT_QR(x[2], x[7], x[8], x[13]); YT_QR(x[3], x[4], x[9], x[14]);
    }
    for (i = 0; i < 16; i++) {
        uint32_t v = x[i] + s[i];
        out[4 * i] = (uint8_t)v; out[4 * i + 1] = (uint8_t)(v >> 8);
        out[4 * i + 2] = (uint8_t)(v >> 16); out[4 * i + 3] = (uint8_t)(v >> 24);
    }
}

/* XORs len bytes of data with the keystream, starting at byte offset pos of the stream. */
__attribute__((unused)) static void yt_chacha20_xor(const uint8_t key[32], const uint8_t nonce[12], uint64_t pos, uint8_t *data, size_t len) {
    uint8_t block[64];
    size_t i = 0;
    while (i < len) {
        uint32_t ctr = (uint32_t)(pos / 64);
        size_t off = (size_t)(pos % 64);
        yt_chacha20_block(key, nonce, ctr, block);
        while (off < 64 && i < len) {
            data[i++] ^= block[off++];
            pos++;
        }
    }
}

/* Fills buf with bytes from the system random source; returns 0 on success. */
static int yt_random_bytes(uint8_t *buf, size_t len) {
    FILE *f = fopen("/dev/urandom", "rb");
    size_t n;
    if (f == NULL) return -1;
    n = fread(buf, 1, len, f);
    fclose(f);
    return n == len ? 0 : -1;
}

#endif
