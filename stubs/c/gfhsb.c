/*
 * Stand-in for the vendor's libgfhsb.so (social-security card library). The card protocol lives
 * wholly inside the vendor library; the stand-in T5 carries no social-security card, so every
 * call reports -101 (card power-up failed), which SSCard turns into "上电失败".
 */
#include <jni.h>

#define NO_CARD (-101)

JNIEXPORT jint JNICALL Java_com_dralero_iccard_SSCard_CT_1SBCard_1READINFO(JNIEnv *env, jobject o, jint t, jbyteArray info) {
    return NO_CARD;
}

JNIEXPORT jint JNICALL Java_com_dralero_iccard_SSCard_CT_1SBCard_1RELOADPIN(JNIEnv *env, jobject o, jbyteArray pin, jint len, jbyteArray out) {
    return NO_CARD;
}

JNIEXPORT jint JNICALL Java_com_dralero_iccard_SSCard_CT_1SBCard_1EXTERNAUTH(JNIEnv *env, jobject o, jbyteArray data) {
    return NO_CARD;
}

JNIEXPORT jint JNICALL Java_com_dralero_iccard_SSCard_CT_1SBCard_1MODIFYPINSTRING(JNIEnv *env, jobject o, jint t, jbyteArray card,
        jbyteArray old_pin, jbyteArray new_pin, jbyteArray count) {
    return NO_CARD;
}

JNIEXPORT jint JNICALL Java_com_dralero_iccard_SSCard_CT_1SBCard_1RELOADOFFLINEPIN(JNIEnv *env, jobject o, jint t, jint flag,
        jbyteArray id, jbyteArray pin, jbyteArray out) {
    return NO_CARD;
}

JNIEXPORT jint JNICALL Java_com_dralero_iccard_SSCard_CT_1SBCard_1GETRANDOM(JNIEnv *env, jobject o, jbyteArray out) {
    return NO_CARD;
}
