// Stands in for the bank's server: the server side of the wire protocol's crypto (README, "Wire protocol")
// with BouncyCastle's lightweight API: SM2 (C1C3C2) key unwrap, SM4-CBC body and answer, SM3 sign check.
package bankserver;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

final class Crypto {

    /** The project's test key pair: only the server holds the private half. */
    private static final BigInteger SERVER_D =
            new BigInteger("8ae60c020e7b6f973650f5f3f9ae6d916859b1717b939aacbde975653ce3b971", 16);
    private static final ECDomainParameters SM2_DOMAIN;
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        X9ECParameters p = GMNamedCurves.getByName("sm2p256v1");
        SM2_DOMAIN = new ECDomainParameters(p.getCurve(), p.getG(), p.getN(), p.getH());
    }

    private Crypto() {
    }

    /** Decrypts hex SM2 cipher text (C1C3C2) with the server's private key. */
    static byte[] sm2Decrypt(String hex) throws Exception {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(SERVER_D, SM2_DOMAIN));
        byte[] in = unhex(hex);
        return engine.processBlock(in, 0, in.length);
    }

    /** A request body "hex(SM2(key)):base64(iv||SM4)" -> {key, plain}. */
    static String[] openRequest(String body) throws Exception {
        int colon = body.indexOf(':');
        if (colon <= 0) throw new IllegalArgumentException("not an encrypted body");
        String key = new String(sm2Decrypt(body.substring(0, colon).trim()), StandardCharsets.US_ASCII);
        return new String[]{key, sm4Decrypt(key, body.substring(colon + 1).trim())};
    }

    /** base64NoWrap(iv16 || SM4/CBC/PKCS7(key, iv, utf8(plain))). */
    static String sm4Encrypt(String hexKey, String plain) throws Exception {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        byte[] body = sm4(true, unhex(hexKey), iv, plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    static String sm4Decrypt(String hexKey, String b64) throws Exception {
        byte[] all = Base64.getDecoder().decode(b64);
        if (all.length < 32) throw new IllegalArgumentException("cipher text too short");
        byte[] plain = sm4(false, unhex(hexKey), Arrays.copyOf(all, 16), Arrays.copyOfRange(all, 16, all.length));
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static byte[] sm4(boolean encrypt, byte[] key, byte[] iv, byte[] data) throws Exception {
        if (key.length != 16) throw new IllegalArgumentException("SM4 key must be 16 bytes");
        PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SM4Engine()), new PKCS7Padding());
        c.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[c.getOutputSize(data.length)];
        int n = c.processBytes(data, 0, data.length, out, 0);
        n += c.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }

    static String sm3Hex(String text) {
        SM3Digest d = new SM3Digest();
        byte[] in = text.getBytes(StandardCharsets.UTF_8);
        d.update(in, 0, in.length);
        byte[] out = new byte[d.getDigestSize()];
        d.doFinal(out, 0);
        return hex(out);
    }

    static String md5Hex(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 16 random bytes as 32 lower-case hex chars (tokens, session ids, sign codes). */
    static String randomHex() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static byte[] unhex(String s) {
        if (s.length() % 2 != 0) throw new IllegalArgumentException("odd hex length");
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return out;
    }
}
