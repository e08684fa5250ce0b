package com.brinevik.mbank.util.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * National SM crypto of the service layer (BouncyCastle lightweight API).
 * <ul>
 * <li>Each request has its own SM4 key ({@link #genRandomKey()}, 32 hex chars = 16 bytes).</li>
 * <li>Request body: hex(SM2(server key, the 32 key chars)) + ":" + base64(iv || SM4-CBC-PKCS7(body)).</li>
 * <li>Answer body: base64(iv || SM4-CBC-PKCS7(answer)) with the same key.</li>
 * <li>Passwords: hex(SM2(server key, text)). SM2 cipher text is C1C3C2, C1 uncompressed.</li>
 * </ul>
 */
public class CryptoUtil {

    /** The server's SM2 public key (curve sm2p256v1, uncompressed point). */
    private static final String SERVER_PUBLIC_KEY = "04551fbd5bb68ed062d3aa91512fe9ea63bf332f3eca5ccd14336f17bb206fefe4"
            + "484e15f46bfc8279f8123562971bda3419f60b0bc2d15438a1eb3d4ac8d99ab2";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * SM4 works on 16-byte blocks, so the CBC iv is one block long.
     */
    private static final int IV_LENGTH = 16;
    /**
     * One shared SecureRandom serves keys, ivs and SM2's ephemeral points. SecureRandom may be
     * used from several threads.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A fresh per-request key: 16 random bytes as 32 lower-case hex chars.
     */
    public static String genRandomKey() {
        // 16 bytes is the 128-bit SM4 key. As hex it is 32 characters, e.g. bytes 0x0a 0xff give
        // "0aff".
        return HexUtil.encode(randomBytes(16));
    }

    /**
     * Encrypts a request body with the per-request key, which travels SM2-encrypted in front.
     */
    public static String encryptDataWithSM(Context context, String plain, String key) {
        // SM2 carries the 32 hex characters as UTF-8 text (32 bytes), not the 16 raw key bytes.
        // SM4 below uses the hex-decoded bytes.
        String encryptedKey = Hex.toHexString(sm2(key.getBytes(UTF8)));
        try {
            // The ":" cannot occur in hex or Base64 text, so the two parts split on it
            // unambiguously. A key that does not decode to 16 bytes makes SM4 init throw an
            // unchecked exception, which is not caught here.
            return encryptedKey + ":" + Base64.encodeToString(sm4(true, Hex.decode(key), plain.getBytes(UTF8)),
                    Base64.NO_WRAP);
        } catch (InvalidCipherTextException e) {
            // Encryption with padding cannot fail on its input.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts an answer body with the request's key; null when it is not decryptable with it.
     */
    public static String decryptDataWithSM(Context context, String cipher, String key) {
        try {
            // Bad Base64 or hex throws an unchecked exception, which is caught below and turned
            // into null.
            byte[] plain = sm4(false, Hex.decode(key), Base64.decode(cipher, Base64.NO_WRAP));
            // A strict decoder reports malformed UTF-8 instead of inserting replacement
            // characters. So a wrong key whose padding passes by chance still gives null, not
            // garbled text.
            return UTF8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(plain)).toString();
        } catch (InvalidCipherTextException | CharacterCodingException | RuntimeException e) {
            // Every failure gives null: wrong key, bad padding, short or malformed input.
            return null;
        }
    }

    /**
     * SM2-encrypts a secret (password, gesture) for the server, as hex.
     */
    public static String sm2Encrypt(Context context, String plain) {
        return Hex.toHexString(sm2(plain.getBytes(UTF8)));
    }

    /**
     * Tamper proof for a server sign code: hex SM3 of signCode|rndCode|MD5 of the app's signing
     * certificate (empty when the package has none).
     */
    public static String getApkSignInfo(Context context, String signCode, String rndCode) {
        // The parts are joined with "|". A null signCode or rndCode becomes the text "null".
        byte[] text = (signCode + "|" + rndCode + "|" + certMd5(context)).getBytes(UTF8);
        SM3Digest sm3 = new SM3Digest();
        sm3.update(text, 0, text.length);
        // SM3 gives 32 bytes, so the result is 64 hex characters.
        byte[] out = new byte[sm3.getDigestSize()];
        sm3.doFinal(out, 0);
        return HexUtil.encode(out);
    }

    /**
     * GET_SIGNATURES is deprecated but still fills signatures. Only the first certificate is
     * hashed.
     */
    @SuppressWarnings("deprecation")
    private static String certMd5(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] cert = signatures[0].toByteArray();
            MD5Digest md5 = new MD5Digest();
            md5.update(cert, 0, cert.length);
            byte[] out = new byte[md5.getDigestSize()];
            md5.doFinal(out, 0);
            // 16 MD5 bytes give 32 lower-case hex characters.
            return HexUtil.encode(out);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static byte[] sm2(byte[] data) {
        // The curve and the server's point are rebuilt on every call; nothing is cached.
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
        ECPublicKeyParameters publicKey = new ECPublicKeyParameters(
                x9.getCurve().decodePoint(Hex.decode(SERVER_PUBLIC_KEY)), domain);
        // The engine's default layout is C1C2C3. This one must stay C1C3C2 to match the format in
        // the class comment.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        // The random source gives a fresh ephemeral key per call, so equal plaintexts encrypt
        // differently.
        engine.init(true, new ParametersWithRandom(publicKey, RANDOM));
        try {
            // The output is 65 bytes (C1) + 32 (C3) + the data length. A 32-character key gives
            // 129 bytes, which is 258 hex characters.
            return engine.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * SM4/CBC/PKCS7; encryption puts a random iv in front, decryption reads it from there.
     */
    private static byte[] sm4(boolean encrypt, byte[] key, byte[] data) throws InvalidCipherTextException {
        byte[] iv;
        byte[] input;
        if (encrypt) {
            iv = randomBytes(IV_LENGTH);
            input = data;
        } else {
            // Fewer than 16 bytes cannot even hold the iv.
            if (data.length < IV_LENGTH) {
                throw new InvalidCipherTextException("too short");
            }
            // The layout is bytes 0 to 15 for the iv, then the cipher text.
            iv = Arrays.copyOf(data, IV_LENGTH);
            input = Arrays.copyOfRange(data, IV_LENGTH, data.length);
        }
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SM4Engine()),
                new PKCS7Padding());
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        // getOutputSize is an upper bound; on decryption it still counts the pad bytes. Hence the
        // trim to len below.
        byte[] out = new byte[cipher.getOutputSize(input.length)];
        int len = cipher.processBytes(input, 0, input.length, out, 0);
        len += cipher.doFinal(out, len);
        // PKCS7 always pads: 20 plain bytes become 32, and 16 also become 32.
        byte[] result = Arrays.copyOf(out, len);
        if (!encrypt) {
            return result;
        }
        // The iv goes first so decryption can read it back. 20 plain bytes end as 16 + 32 = 48
        // bytes.
        byte[] withIv = new byte[IV_LENGTH + len];
        System.arraycopy(iv, 0, withIv, 0, IV_LENGTH);
        System.arraycopy(result, 0, withIv, IV_LENGTH, len);
        return withIv;
    }

    private static byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
