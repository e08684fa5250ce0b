/*
 * Stand-in for the vendor's libIcCard.so (EMV kernel of the T5 IC-card reader).
 * read_buffer/write_buffer reach the T5 through the Java link layer
 * (FinancialBase.readCommData / sendCommData); the CT_ calls run the EMV steps as link-frame
 * exchanges with the T5 (02 | len | instruction | JSON | LRC | 03, the same frames and JSON as
 * IcCardInstr) and copy the answer fields out.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static jclass base_class(JNIEnv *env) {
    return (*env)->FindClass(env, "com/dralero/financial/FinancialBase");
}

static int cb_send(JNIEnv *env, const unsigned char *data, int len) {
    jclass c = base_class(env);
    if (c == NULL) return -1;
    jmethodID m = (*env)->GetStaticMethodID(env, c, "sendCommData", "([BI)I");
    jbyteArray a = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) data);
    int r = (*env)->CallStaticIntMethod(env, c, m, a, len);
    (*env)->DeleteLocalRef(env, a);
    return r;
}

static int cb_read(JNIEnv *env, unsigned char *buf, int max, int timeout_ms) {
    jclass c = base_class(env);
    if (c == NULL) return -1;
    jmethodID m = (*env)->GetStaticMethodID(env, c, "readCommData", "([BI)I");
    jbyteArray a = (*env)->NewByteArray(env, max);
    int r = (*env)->CallStaticIntMethod(env, c, m, a, timeout_ms);
    if (r > 0) (*env)->GetByteArrayRegion(env, a, 0, r, (jbyte *) buf);
    (*env)->DeleteLocalRef(env, a);
    return r;
}

static long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

/* Sends instruction c0 c1 with the JSON text; the answer data goes to out (NUL-terminated).
 * Returns the answer data length, -2 send failed, -3 timeout. */
static int link_exchange(JNIEnv *env, unsigned char c0, unsigned char c1, const char *json,
                         char *out, int out_max, int timeout_s) {
    int jl = (int) strlen(json), plen = jl + 2, i;
    unsigned char *frame = malloc(plen + 5);
    unsigned char lrc = 0;
    frame[0] = 0x02; frame[1] = (unsigned char) (plen >> 8); frame[2] = (unsigned char) plen;
    frame[3] = c0; frame[4] = c1;
    memcpy(frame + 5, json, jl);
    for (i = 0; i < plen; i++) lrc ^= frame[3 + i];
    frame[3 + plen] = lrc; frame[4 + plen] = 0x03;
    int sent = cb_send(env, frame, plen + 5);
    free(frame);
    if (sent != plen + 5) return -2;

    int cap = 65536, n = 0;
    unsigned char *acc = malloc(cap);
    long deadline = now_ms() + (timeout_s > 0 ? timeout_s : 1) * 1000L;
    int result = -3;
    while (now_ms() < deadline && result == -3) {
        if (n >= cap) break;
        int r = cb_read(env, acc + n, cap - n > 4096 ? 4096 : cap - n, 200);
        if (r <= 0) continue;
        n += r;
        for (i = 0; i + 5 <= n; i++) {
            if (acc[i] != 0x02) continue;
            int len = (acc[i + 1] << 8) | acc[i + 2], k;
            if (len < 2 || i + 5 + len > n || acc[i + 4 + len] != 0x03) continue;
            if (acc[i + 3] != c0 || acc[i + 4] != c1) continue;
            unsigned char x = 0;
            for (k = 0; k < len; k++) x ^= acc[i + 3 + k];
            if (x != acc[i + 3 + len]) continue;
            int dl = len - 2 < out_max - 1 ? len - 2 : out_max - 1;
            memcpy(out, acc + i + 5, dl);
            out[dl] = 0;
            result = dl;
            break;
        }
    }
    free(acc);
    return result;
}

/* Value of "key":"..." in the JSON text (simple escapes undone); 0 when found. */
static int json_get(const char *js, const char *key, char *out, int max) {
    char pat[64];
    snprintf(pat, sizeof pat, "\"%s\":\"", key);
    const char *p = strstr(js, pat);
    int n = 0;
    out[0] = 0;
    if (p == NULL) return -1;
    p += strlen(pat);
    while (*p && *p != '"' && n < max - 1) {
        if (*p == '\\' && p[1]) p++;
        out[n++] = *p++;
    }
    out[n] = 0;
    return 0;
}

/* 0 when the answer's State is "1"/"true", otherwise its Error code (default -204). */
static int answer_state(const char *js) {
    char v[32];
    json_get(js, "State", v, sizeof v);
    if (strcmp(v, "1") == 0 || strcmp(v, "true") == 0) return 0;
    if (json_get(js, "Error", v, sizeof v) == 0 && v[0]) return atoi(v);
    return -204;
}

static void put(JNIEnv *env, jbyteArray arr, const char *s) {
    if (arr == NULL) return;
    int cap = (*env)->GetArrayLength(env, arr);
    int n = (int) strlen(s);
    if (n > cap - 1) n = cap - 1;
    if (n > 0) (*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *) s);
}

static char *jstr(JNIEnv *env, jstring s) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
    char *d = strdup(c);
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
    return d;
}

static char *jbytes(JNIEnv *env, jbyteArray a) {
    int n = a ? (*env)->GetArrayLength(env, a) : 0;
    char *d = calloc(n + 1, 1);
    if (n) (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) d);
    return d;
}

#define BIG 16384

static int get_icc_info(JNIEnv *env, int flag, int trans_type, const char *aids, const char *tags,
                        const char *date, int timeout, char *ans) {
    char *req = malloc(BIG), tt[16], to[16];
    snprintf(tt, sizeof tt, "%02d", trans_type);
    snprintf(to, sizeof to, "%d", timeout);
    snprintf(req, BIG,
             "{\"IcFalgLen\":\"1\",\"IcFlag\":\"%d\",\"TimeOutLen\":\"%d\",\"TimeOut\":\"%s\","
             "\"TagListLen\":\"%d\",\"TagList\":\"%s\",\"AidListLen\":\"%d\",\"AidList\":\"%s\","
             "\"TransDateLen\":\"%d\",\"TransDate\":\"%s\",\"TransTypeLen\":\"%d\",\"TransType\":\"%s\"}",
             flag == 1 ? 1 : 2, (int) strlen(to), to, (int) strlen(tags), tags, (int) strlen(aids), aids,
             (int) strlen(date), date, (int) strlen(tt), tt);
    int r = link_exchange(env, 0x31, 0x01, req, ans, BIG, timeout + 2);
    free(req);
    if (r < 0) return r;
    if (r == 0) return -12;
    return answer_state(ans);
}

static int check_arpc(JNIEnv *env, int flag, const char *arpc, const char *tx, int timeout, char *ans) {
    char *req = malloc(BIG);
    snprintf(req, BIG, "{\"IcFalgLen\":\"1\",\"IcFlag\":\"%d\",\"ArpcLen\":\"%d\",\"Arpc\":\"%s\","
             "\"TxDataLen\":\"%d\",\"TxData\":\"%s\",\"TimeOutLen\":\"2\",\"TimeOut\":\"%d\"}",
             flag == 1 ? 1 : 2, (int) strlen(arpc), arpc, (int) strlen(tx), tx, timeout);
    int r = link_exchange(env, 0x31, 0x03, req, ans, BIG, timeout + 2);
    free(req);
    return r < 0 ? r : answer_state(ans);
}

static int exe_script(JNIEnv *env, int flag, const char *script, char *ans) {
    char *req = malloc(BIG);
    snprintf(req, BIG, "{\"IcFalgLen\":\"1\",\"IcFlag\":\"%d\",\"ScriptLen\":\"%d\",\"Script\":\"%s\","
             "\"TimeOutLen\":\"2\",\"TimeOut\":\"10\"}", flag == 1 ? 1 : 2, (int) strlen(script), script);
    int r = link_exchange(env, 0x31, 0x04, req, ans, BIG, 12);
    free(req);
    return r < 0 ? r : answer_state(ans);
}

static int tx_detail(JNIEnv *env, int flag, const char *aids, int timeout, char *ans) {
    char *req = malloc(BIG);
    snprintf(req, BIG, "{\"IcFalgLen\":\"1\",\"IcFlag\":\"%d\",\"AidListLen\":\"%d\",\"AidList\":\"%s\"}",
             flag == 1 ? 1 : 2, (int) strlen(aids), aids);
    int r = link_exchange(env, 0x31, 0x05, req, ans, BIG, timeout + 2);
    free(req);
    return r < 0 ? r : answer_state(ans);
}

static int cancel_read(JNIEnv *env) {
    static const unsigned char frame[] = {0x02, 0x00, 0x02, 0x31, 0x02, 0x31 ^ 0x02, 0x03};
    return cb_send(env, frame, sizeof frame) == sizeof frame ? 0 : -2;
}

static jint rw_read(JNIEnv *env, jint timeout_ms, jint len, jbyteArray buf) {
    int cap = (*env)->GetArrayLength(env, buf);
    if (len > cap) len = cap;
    if (len <= 0) return -1;
    unsigned char *tmp = malloc(len);
    int r = cb_read(env, tmp, len, timeout_ms);
    if (r > 0) (*env)->SetByteArrayRegion(env, buf, 0, r, (jbyte *) tmp);
    free(tmp);
    return r;
}

static jint rw_write(JNIEnv *env, jbyteArray buf, jint len) {
    char *d = jbytes(env, buf);
    int r = cb_send(env, (unsigned char *) d, len);
    free(d);
    return r;
}

/* The JNI halves shared by IcCardInstr and IcCard: run the exchange, copy the answer field out. */

static int check_arpc_out(JNIEnv *env, int ins, jbyteArray arpc, jbyteArray tx, jbyteArray out_tc, int timeout) {
    char *a = jbytes(env, arpc), *t = jbytes(env, tx), *ans = malloc(BIG), *v = malloc(BIG);
    int r = check_arpc(env, ins, a, t, timeout, ans);
    if (r == 0) { json_get(ans, "Tc", v, BIG); put(env, out_tc, v); }
    free(a); free(t); free(ans); free(v);
    return r;
}

static int exe_script_out(JNIEnv *env, int ins, jbyteArray script, jbyteArray out) {
    char *s = jbytes(env, script), *ans = malloc(BIG), *v = malloc(BIG);
    int r = exe_script(env, ins, s, ans);
    if (r == 0) { json_get(ans, "ScriptResult", v, BIG); put(env, out, v); }
    free(s); free(ans); free(v);
    return r;
}

/* max: the most characters of the detail copied out. */
static int tx_detail_out(JNIEnv *env, int ins, jstring aid_list, jbyteArray out, int timeout, int max) {
    char *aids = jstr(env, aid_list), *ans = malloc(BIG), *v = malloc(BIG);
    int r = tx_detail(env, ins, aids, timeout, ans);
    if (r == 0) { json_get(ans, "TxDetail", v, max); put(env, out, v); }
    free(aids); free(ans); free(v);
    return r;
}

/* ---- com.dralero.iccard.IcCardInstr ---- */

JNIEXPORT jint JNICALL Java_com_dralero_iccard_IcCardInstr_read_1buffer(JNIEnv *env, jobject o, jint t, jint len, jbyteArray buf) {
    return rw_read(env, t, len, buf);
}

JNIEXPORT jint JNICALL Java_com_dralero_iccard_IcCardInstr_write_1buffer(JNIEnv *env, jobject o, jbyteArray buf, jint len) {
    return rw_write(env, buf, len);
}

JNIEXPORT jint JNICALL Java_com_dralero_iccard_IcCardInstr_CT_1GetIccInfo(JNIEnv *env, jobject o, jint ins1, jint trans_type,
        jstring aid_list, jstring tag_list, jstring trans_date, jbyteArray card_no, jbyteArray track2, jbyteArray info,
        jbyteArray detail, jbyteArray arqc, jint timeout) {
    char *aids = jstr(env, aid_list), *tags = jstr(env, tag_list), *date = jstr(env, trans_date);
    char *ans = malloc(BIG), *v = malloc(BIG);
    int r = get_icc_info(env, ins1, trans_type, aids, tags, date, timeout, ans);
    if (r == 0) {
        json_get(ans, "IcCardNo", v, BIG); put(env, card_no, v);
        json_get(ans, "IcTrack2", v, BIG); put(env, track2, v);
        json_get(ans, "IcInfo", v, BIG); put(env, info, v);
        json_get(ans, "IcDetail", v, BIG); put(env, detail, v);
        json_get(ans, "Arqc", v, BIG); put(env, arqc, v);
    }
    free(aids); free(tags); free(date); free(ans); free(v);
    return r;
}

JNIEXPORT jint JNICALL Java_com_dralero_iccard_IcCardInstr_CT_1GetTxDetail(JNIEnv *env, jobject o, jint ins1, jstring tx,
        jbyteArray buff, jint max) {
    return tx_detail_out(env, ins1, tx, buff, 10, max < BIG ? max : BIG);
}

JNIEXPORT jint JNICALL Java_com_dralero_iccard_IcCardInstr_CT_1CheckArpc(JNIEnv *env, jobject o, jint ins1, jbyteArray arpc,
        jint max, jbyteArray tx, jbyteArray out_tc, jint timeout) {
    return check_arpc_out(env, ins1, arpc, tx, out_tc, timeout);
}

JNIEXPORT jint JNICALL Java_com_dralero_iccard_IcCardInstr_CT_1ExeICScript(JNIEnv *env, jobject o, jint ins1, jbyteArray script,
        jint max, jbyteArray out) {
    return exe_script_out(env, ins1, script, out);
}

JNIEXPORT jint JNICALL Java_com_dralero_iccard_IcCardInstr_CT_1CancelReadICCard(JNIEnv *env, jobject o, jint t) {
    return cancel_read(env);
}

/* ---- com.dralero.iccard.IcCard ---- */

JNIEXPORT jint JNICALL Java_com_dralero_iccard_IcCard_read_1buffer(JNIEnv *env, jobject o, jint t, jint len, jbyteArray buf) {
    return rw_read(env, t, len, buf);
}

JNIEXPORT jint JNICALL Java_com_dralero_iccard_IcCard_write_1buffer(JNIEnv *env, jobject o, jbyteArray buf, jint len) {
    return rw_write(env, buf, len);
}

JNIEXPORT jint JNICALL Java_com_dralero_iccard_IcCard_CT_1GetIccInfo(JNIEnv *env, jobject o, jint channel, jstring aid_list,
        jstring tag_list, jbyteArray aid, jbyteArray tc, jbyteArray script, jbyteArray atr, jbyteArray tmp, jint timeout) {
    char *aids = jstr(env, aid_list), *tags = jstr(env, tag_list);
    char *ans = malloc(BIG), *v = malloc(BIG);
    int r = get_icc_info(env, channel, 0, aids, tags, "", timeout, ans);
    if (r == 0) {
        json_get(ans, "Aid", v, BIG); put(env, aid, v);
        json_get(ans, "Arqc", v, BIG); put(env, tc, v);
        json_get(ans, "IcDetail", v, BIG); put(env, script, v);
        json_get(ans, "Atr", v, BIG); put(env, atr, v);
        json_get(ans, "IcCardNo", v, BIG); put(env, tmp, v);
    }
    free(aids); free(tags); free(ans); free(v);
    return r;
}

JNIEXPORT jint JNICALL Java_com_dralero_iccard_IcCard_CT_1CheckArpc(JNIEnv *env, jobject o, jint channel, jbyteArray tx,
        jint arpc_len, jbyteArray arpc, jbyteArray out_tc, jint timeout) {
    return check_arpc_out(env, channel, arpc, tx, out_tc, timeout);
}

JNIEXPORT jint JNICALL Java_com_dralero_iccard_IcCard_CT_1ExeICScript(JNIEnv *env, jobject o, jint channel, jbyteArray script,
        jint len, jbyteArray out) {
    return exe_script_out(env, channel, script, out);
}

JNIEXPORT jint JNICALL Java_com_dralero_iccard_IcCard_CT_1GetTxDetail(JNIEnv *env, jobject o, jint channel, jstring aid_list,
        jbyteArray out, jint timeout) {
    return tx_detail_out(env, channel, aid_list, out, timeout, BIG);
}

JNIEXPORT jint JNICALL Java_com_dralero_iccard_IcCard_CT_1CancelReadICCard(JNIEnv *env, jobject o, jint t) {
    return cancel_read(env);
}
