// Stand-in for the ZZ fingerprint vendor's matching algorithm (org.zz.jni.zzFingerAlg, a JNI
// library in the original SDK): a plain comparison of two split-form templates.
package org.zz.jni;

public class zzFingerAlg {

    public zzFingerAlg() {
    }

    /**
     * Compares a template and a feature, both 512 bytes of split form (two characters 0x30+nibble
     * per byte). Returns 0 when they match at the given level (1..5: 60%..100% equal bytes),
     * -1 when they do not, -2 on bad input.
     */
    public int mxFingerMatch512(byte[] templ, byte[] feat, int level) {
        if (templ == null || feat == null || templ.length < 512 || feat.length < 512) {
            return -2;
        }
        int same = 0;
        int used = 0;
        for (int i = 0; i + 1 < 512; i += 2) {
            int a = ((templ[i] - 0x30) << 4) | ((templ[i + 1] - 0x30) & 0x0F);
            int b = ((feat[i] - 0x30) << 4) | ((feat[i + 1] - 0x30) & 0x0F);
            if (a == 0 && b == 0) {
                continue;
            }
            used++;
            if (a == b) {
                same++;
            }
        }
        if (used == 0) {
            return -1;
        }
        int need = 50 + 10 * Math.max(1, Math.min(level, 5));
        return same * 100 >= need * used ? 0 : -1;
    }
}
