/*
 * Plain public fields with no logic: unset strings stay null and unset ints stay zero until a job
 * fills them.
 */
package com.dralero.util.financial;

/**
 * Parameters of the PIN-pad jobs.
 */
public class PinData {
    public String Mkey;
    public String Mchk;
    public String Wkey;
    public String Wchk;
    public String MACkey;
    public String MACchk;
    public String accout;
    public String macData;
    public String timeOut;
    public int MkeyIndex;
    public int g_Flag;
}
