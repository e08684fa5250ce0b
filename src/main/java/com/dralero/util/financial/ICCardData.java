package com.dralero.util.financial;

/**
 * Parameters of the IC-card and social-security-card jobs.
 */
public class ICCardData {
    /** EMV tags the card read returns in its field 55 data (nothing sets it: PBOC default). */
    public static final String DEFAULT_TAG_LIST =
            "9F26,9F27,9F10,9F37,9F36,95,9A,9C,9F02,5F2A,82,9F1A,9F03,9F33,9F34,9F35,84,9F09,9F41";
    /** Application ids the terminal accepts (nothing sets it: PBOC debit, credit, quasi-credit). */
    public static final String DEFAULT_AID_LIST = "A000000333010101,A000000333010102,A000000333010103";

    /**
     * Timeout as text; getTime parses it, and a negative result is a parameter error.
     */
    public String timeOut;
    public String transType;
    public String transDate;
    /**
     * Both lists are comma-separated, and the defaults apply whenever a caller leaves them unset.
     */
    public String tag = DEFAULT_TAG_LIST;
    public String list = DEFAULT_AID_LIST;
    public String strARPC;
    /** Transaction data for the ARPC check; empty means the data of the last card read. */
    public String strTxData = "";
    public String strScript;
    public String oldPwd;
    public String newPwd;
    public String cardNum;
    public String authenticationData;
    public String pwdData;
    public int cardStyle;
    /**
     * style starts at 1 unless a caller sets it.
     */
    public int style = 1;
    public int cityflag;
}
