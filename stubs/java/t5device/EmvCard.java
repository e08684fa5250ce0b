// Stand-in for a PBOC/EMV debit card held in the stand-in T5's reader (see T5Device): its
// data, its application cryptograms and, as the issuer's side, the ARPC for a cryptogram.
package t5device;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EmvCard {
    public final String pan;
    /** Expiry yyMM. */
    public final String expiry;
    public final String aid;
    public final String holder;
    /** Issuer key shared by card and issuer (HMAC-SHA256 stands in for the EMV session key). */
    final byte[] issuerKey;
    int atc = 1;
    /** Last generated ARQC and the transaction it covers. */
    String lastArqc;
    String lastTx;
    final StringBuilder log = new StringBuilder();

    public EmvCard(String pan, String expiry, String aid, String holder, byte[] issuerKey) {
        this.pan = pan;
        this.expiry = expiry;
        this.aid = aid;
        this.holder = holder;
        this.issuerKey = issuerKey.clone();
    }

    /** Track 2 equivalent data: PAN 'D' expiry service code discretionary data. */
    public String track2() {
        return pan + "D" + expiry + "201" + "0000000000000";
    }

    static String hex(byte[] b, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(String.format(Locale.ROOT, "%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }

    static String crypt(byte[] key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return hex(mac.doFinal(data.getBytes(StandardCharsets.US_ASCII)), 8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** First GENERATE AC: an ARQC over the transaction data and the card's counter. */
    String generateArqc(String txData) {
        lastTx = txData + "|" + atc;
        lastArqc = crypt(issuerKey, "ARQC|" + lastTx);
        atc++;
        return lastArqc;
    }

    /**
     * Issuer side: the ARPC (8 bytes hex) answering an ARQC with the response code arc (2 bytes
     * hex); the host sends ARPC + ARC to the card.
     */
    public static String issuerArpc(byte[] issuerKey, String arqc, String arc) {
        return crypt(issuerKey, "ARPC|" + arqc + "|" + arc) + arc;
    }

    /** Second GENERATE AC: the TC when the ARPC proves the issuer, else null. */
    String checkArpcAndGenerateTc(String arpcWithArc) {
        if (lastArqc == null || arpcWithArc == null || arpcWithArc.length() != 20) {
            return null;
        }
        String arc = arpcWithArc.substring(16);
        if (!issuerArpc(issuerKey, lastArqc, arc).equalsIgnoreCase(arpcWithArc)) {
            return null;
        }
        String tc = crypt(issuerKey, "TC|" + lastTx + "|" + arc);
        log.append(lastTx).append(';');
        return tc;
    }
}
