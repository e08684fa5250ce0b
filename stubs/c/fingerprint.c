/*
 * Stand-in for the TC fingerprint vendor's libfingerprint.so (FeatureMatch): compares two
 * templates byte by byte; returns a positive score (percent of equal bytes) when at least 80%
 * of the bytes agree, 0 otherwise.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jint JNICALL Java_com_example_btfingerprinttest_Fingerprint_FeatureMatch(JNIEnv *env, jclass c, jbyteArray a, jbyteArray b) {
    if (a == NULL || b == NULL) return 0;
    int na = (*env)->GetArrayLength(env, a), nb = (*env)->GetArrayLength(env, b);
    int n = na < nb ? na : nb, i, same = 0;
    if (n == 0) return 0;
    jbyte *pa = (*env)->GetByteArrayElements(env, a, NULL);
    jbyte *pb = (*env)->GetByteArrayElements(env, b, NULL);
    for (i = 0; i < n; i++) if (pa[i] == pb[i]) same++;
    (*env)->ReleaseByteArrayElements(env, a, pa, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, b, pb, JNI_ABORT);
    int score = same * 100 / (na > nb ? na : nb);
    return score >= 80 ? score : 0;
}
