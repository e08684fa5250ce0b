package com.dralero.financial;

import android.util.Log;

import com.dralero.device.CommService;
import com.dralero.inf.CilpRetrunListener;
import com.dralero.util.WriteLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Link layer shared by the T5 drivers.
 * <p>
 * Link frame (SendRecv / SendData): STX | LEN hi | LEN lo | payload | LRC | ETX, where payload
 * is the 2 instruction bytes followed by the data (JSON text), LEN counts the payload and LRC
 * is the XOR of the payload. The T5 answers with a frame of the same form that echoes the
 * instruction bytes. Raw reads and writes (fingerprint, file transfer) go to the transport
 * unframed.
 */
public abstract class FinancialBase {

    private static final String TAG = "FinancialBase";

    /** IC card: read card data, cancel the read, check the ARPC, run the issuer script. */
    protected static final byte[] CMD_IC_INFO = {0x31, 0x01};
    protected static final byte[] CMD_IC_INFO_CANCEL = {0x31, 0x02};
    protected static final byte[] CMD_IC_ARPC = {0x31, 0x03};
    protected static final byte[] bInstrIcScript = {0x31, 0x04};

    /** Reply of the file commands on failure: STX "FAIL" ETX. */
    public static final byte[] CMD_FAIL = {0x02, 'F', 'A', 'I', 'L'};
    /** Acknowledgment of the file-download commands. */
    protected static final byte[] CMD_ACK = {0x02, (byte) 0xAA, 0x03};

    /** Idle gap that ends a reply on the raw reads, in ms. */
    private static final int QUIET_MS = 60;
    /** How long the T5 has to acknowledge a module close, in ms. */
    private static final int CLOSE_ACK_MS = 2500;

    /** Receive cancel asked by another thread (BaseCancelRecv) and cancel seen by SendRecv. */
    private static volatile boolean s_cancelRecv = false;
    /**
     * Static, so a cancel asked through any driver instance stops a SendRecv in any other; there
     * is one link.
     */
    private static volatile boolean s_cancelled = false;

    public FinancialBase() {
    }

    // ---------------------------------------------------------------- driver hooks
    // The raw drivers (fingerprint, IC card, files) override these; the drivers that only talk
    // JSON over SendRecv keep the defaults: no raw reads or writes, no module to open or close.

    protected int readData(byte[] buf, int len, int timeout) {
        // The default 0 means "no bytes", not an error.
        return 0;
    }

    protected int writeData(byte[] buf, int len) {
        return 0;
    }

    public byte[] getFinancialOpenCommad() {
        return null;
    }

    public byte[] getFinancialCloseCommad() {
        return null;
    }

    public Object getTestData(Object obj) {
        return null;
    }

    /** Runs after the module close command went out; drivers wait for the T5's answer here. */
    protected void sendEnd() {
        Log.i(TAG, "sendEnd");
    }

    /** Starts an operation: clears the cancel state and opens the driver's module. */
    public void start() {
        // Only the seen-cancel flag is reset; a pending BaseCancelRecv(true) still stops the next
        // SendRecv.
        s_cancelled = false;
        byte[] open = getFinancialOpenCommad();
        if (open != null) {
            sendCommData(open, open.length);
        }
    }

    /** Ends an operation: closes the driver's module, then lets the driver wait for the ack. */
    public void quit() {
        byte[] close = getFinancialCloseCommad();
        if (close != null) {
            sendCommData(close, close.length);
        }
        // The close goes out first because drivers wait in sendEnd for the T5's answer to it.
        sendEnd();
    }

    // ---------------------------------------------------------------- results and parameters

    public String[] getParamErr() {
        return new String[]{"0", "DRV0000005"};
    }

    public String[] getUnknownErr() {
        return new String[]{"0", "DRV0000001"};
    }

    /**
     * ["1" or "0", module text + error text] for a module (0 PIN ... 7 Bluetooth) and an error
     * code (0 or negative); codes outside the table read as "other error".
     */
    public String[] getConvertMsg(int model, int err) {
        String[] modules = {"PIN 操作", "IC 操作", "磁条卡 操作", "电子签名 操作", "SN操作",
                "指纹仪 操作", "二代证操作", "蓝牙操作"};
        String[] errors = {"操作成功", " 打开设备失败，请检查设备和蓝牙连接",
                " 发送数据失败，请检查设备和蓝牙连接", " 接收数据失败，请检查设备和蓝牙连接",
                " 接收到的报文格式错误，请重试", " 磁条卡读卡操作失败", " 磁条卡写卡操作失败 ",
                " 用户取消", " 读取超时", " 参数错误", " 其它错误", " 比对失败", " 没有数据"};
        // err is negated to index the table: getConvertMsg(4, -3) gives {"0", "SN操作
        // 接收数据失败，请检查设备和蓝牙连接"}; a positive err lands on " 其它错误" with "0".
        int idx = -err;
        String module = model >= 0 && model < modules.length ? modules[model] : "";
        String text = idx >= 0 && idx < errors.length ? errors[idx] : " 其它错误";
        return new String[]{err == 0 ? "1" : "0", module + text};
    }

    /** Timeout text in seconds; -1 when it is missing, not a number or negative. */
    public int getTime(String time) {
        if (time == null) {
            return -1;
        }
        try {
            int t = Integer.parseInt(time.trim());
            // 0 is a valid timeout; " 30 " gives 30, while "-1" and "abc" give -1.
            return t < 0 ? -1 : t;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The number of bytes of buf that can really be written: len bounded by the array. */
    public int getRealReadedLength(byte[] buf, int len) {
        if (buf == null || len < 0) {
            return 0;
        }
        // Example: len 300 with a 256-byte buf gives 256.
        return Math.min(len, buf.length);
    }

    /** Puts "lenTag": len and "tag": val into json. */
    public void PackDataByTag(JSONObject json, String lenTag, int len, String tag, String val) {
        try {
            // The length is stored as text: 2 becomes "2".
            json.put(lenTag, String.valueOf(len));
            json.put(tag, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- raw transport

    /** Writes len bytes to the T5; returns len, or -1 when the link is down. */
    public static int sendCommData(byte[] data, int len) {
        return CommService.getInstance().writeData(data, len);
    }

    /** Reads one reply (ends after a short idle gap); returns its length or -1 on timeout. */
    public static int readCommData(byte[] buf, int timeoutMs) {
        return CommService.getInstance().readData(buf, QUIET_MS, timeoutMs);
    }

    public static void tPubSleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Reads up to max bytes, waiting up to timeoutS seconds; -3 when nothing came. */
    public static int ReadDataFromTransPort(byte[] buf, int max, int timeoutS) {
        // 100 ms is added so timeoutS 0 still waits briefly; the link's -1 becomes -3, SendRecv's
        // timeout code.
        int n = CommService.getInstance().readData(buf, max, QUIET_MS, Math.max(timeoutS, 0) * 1000 + 100);
        return n > 0 ? n : -3;
    }

    public int WriteDataToTransPort(byte[] data, int len) {
        int n = sendCommData(data, len);
        // -2 matches SendRecv's send-failed code.
        return n < 0 ? -2 : n;
    }

    /** Reads exactly buf.length bytes within timeoutS seconds; returns the count, -3 if none. */
    public int U_ReadDataFromTransPort(byte[] buf, int timeoutS) {
        // A count below buf.length means the wait ended before all bytes came; only no bytes at
        // all gives -3.
        int n = CommService.getInstance().readExact(buf, buf.length, Math.max(timeoutS, 0) * 1000 + 100);
        return n > 0 ? n : -3;
    }

    // ---------------------------------------------------------------- link frames

    private static byte[] packFrame(byte stx, byte etx, byte[] payload, int len) {
        // Example: payload 37 00 gives 02 00 02 37 00 37 03, the LRC being 0x37 ^ 0x00.
        byte[] frame = new byte[len + 5];
        frame[0] = stx;
        // LEN holds 16 bits, so a payload must stay under 65536 bytes.
        frame[1] = (byte) (len >> 8);
        frame[2] = (byte) len;
        System.arraycopy(payload, 0, frame, 3, len);
        byte lrc = 0;
        for (int i = 0; i < len; i++) {
            lrc ^= payload[i];
        }
        frame[3 + len] = lrc;
        frame[4 + len] = etx;
        return frame;
    }

    /**
     * Finds the first complete, valid frame in acc[0..n) whose payload starts with the
     * instruction bytes; returns its payload or null.
     */
    private static byte[] findFrame(byte stx, byte etx, byte[] acc, int n, byte[] instr) {
        // Every byte equal to STX is tried as a frame start, so noise and answers to other
        // instructions are skipped; 5 bytes is the smallest frame.
        for (int i = 0; i + 5 <= n; i++) {
            if (acc[i] != stx) {
                continue;
            }
            int len = ((acc[i + 1] & 0xFF) << 8) | (acc[i + 2] & 0xFF);
            // A payload shorter than the 2 instruction bytes is not an answer.
            if (len < 2 || i + 5 + len > n || acc[i + 4 + len] != etx) {
                continue;
            }
            byte lrc = 0;
            for (int k = 0; k < len; k++) {
                lrc ^= acc[i + 3 + k];
            }
            if (lrc != acc[i + 3 + len] || acc[i + 3] != instr[0] || acc[i + 4] != instr[1]) {
                continue;
            }
            byte[] payload = new byte[len];
            System.arraycopy(acc, i + 3, payload, 0, len);
            return payload;
        }
        return null;
    }

    /**
     * Sends req[0..len) (2 instruction bytes + data) in a link frame and waits for the T5's
     * answer to that instruction.
     *
     * @return the answer length counting the 2 echoed instruction bytes (2: empty answer), with
     * the answer data copied to rsp[0]; -1 bad parameter, -2 send failed or link lost,
     * -3 timeout, -7 cancelled by BaseCancelRecv
     */
    public int SendRecv(int flag, byte stx, byte etx, byte[] req, int len, byte[] rsp, int timeoutS) {
        // timeoutS 0 passes here; the wait is raised to 1 s below.
        if (req == null || rsp == null || len < 2 || len > req.length || timeoutS < 0) {
            return -1;
        }
        // Cleared so GetBaseCancelRecv reports only this call's cancel.
        s_cancelled = false;
        CommService cs = CommService.getInstance();
        if (!cs.isConnect()) {
            return -2;
        }
        // Stale bytes from an earlier answer must not be taken as this one.
        cs.clearInput();
        byte[] frame = packFrame(stx, etx, req, len);
        WriteLog.combineData(TAG, "SendRecv instr " + (req[0] & 0xFF) + "," + (req[1] & 0xFF) + " len " + len);
        if (sendCommData(frame, frame.length) != frame.length) {
            return -2;
        }
        byte[] instr = {req[0], req[1]};
        byte[] acc = new byte[8192];
        int accLen = 0;
        byte[] chunk = new byte[4096];
        long deadline = System.currentTimeMillis() + Math.max(timeoutS, 1) * 1000L;
        while (true) {
            // Checked before each read, so a cancel is seen within about 50 ms.
            if (s_cancelRecv) {
                s_cancelled = true;
                WriteLog.combineData(TAG, "SendRecv cancelled");
                return -7;
            }
            if (!cs.isConnect()) {
                return -2;
            }
            // quietMs 0 takes only what is buffered after waiting up to 50 ms, keeping the loop
            // responsive to cancel and link loss.
            int n = cs.readData(chunk, 0, 50);
            if (n > 0) {
                if (accLen + n > acc.length) {
                    // acc keeps everything since the send, so a frame split over several reads is
                    // found once complete.
                    byte[] bigger = new byte[(accLen + n) * 2];
                    System.arraycopy(acc, 0, bigger, 0, accLen);
                    acc = bigger;
                }
                System.arraycopy(chunk, 0, acc, accLen, n);
                accLen += n;
                byte[] payload = findFrame(stx, etx, acc, accLen, instr);
                if (payload != null) {
                    // Data beyond rsp.length is dropped, yet the full length is returned; callers
                    // must bound it by rsp.length.
                    System.arraycopy(payload, 2, rsp, 0, Math.min(payload.length - 2, rsp.length));
                    return payload.length;
                }
            }
            // Checked after the data, so a frame completed at the deadline still counts.
            if (System.currentTimeMillis() > deadline) {
                return -3;
            }
        }
    }

    /**
     * SendRecv with a JSON request; returns the answer JSON when its "State" is "1" or "true",
     * otherwise null with the error code (link code, or the answer's "Error") in err[0].
     */
    protected JSONObject SendRecvJson(byte[] instr, JSONObject req, int rspSize, int timeoutS, int[] err) {
        // The frame's length counts UTF-8 bytes, not characters.
        byte[] json = req.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] buf = new byte[json.length + 2];
        buf[0] = instr[0];
        buf[1] = instr[1];
        System.arraycopy(json, 0, buf, 2, json.length);
        byte[] rsp = new byte[rspSize];
        int n = SendRecv(0, (byte) 0x02, (byte) 0x03, buf, buf.length, rsp, timeoutS);
        if (n <= 2) {
            // An empty answer (only the echoed instruction) becomes -12, which getConvertMsg reads
            // as " 没有数据"; link codes pass through unchanged.
            err[0] = n == 2 ? -12 : n;
            return null;
        }
        try {
            JSONObject ans = new JSONObject(new String(rsp, 0, Math.min(n - 2, rsp.length), java.nio.charset.StandardCharsets.UTF_8));
            // optString turns a JSON true into "true", so the string and boolean forms both count.
            String state = ans.optString("State");
            if (state.equals("1") || state.equals("true")) {
                return ans;
            }
            // Without "Error", -10 reads as " 其它错误"; unparsable text gives -4, the format-error
            // text.
            err[0] = ans.optInt("Error", -10);
        } catch (JSONException e) {
            err[0] = -4;
        }
        return null;
    }

    /**
     * A request that waits for the customer: puts timeOut ("TimeOutLen"/"TimeOut") into req and
     * runs SendRecvJson with t + 2 s, the T5's wait plus the link's margin.
     */
    protected JSONObject SendRecvTimed(byte[] instr, JSONObject req, String timeOut, int t, int rspSize, int[] err) {
        PackDataByTag(req, "TimeOutLen", timeOut.length(), "TimeOut", timeOut);
        // The link waits 2 s longer than the T5, so the T5's own timeout answer can still arrive.
        return SendRecvJson(instr, req, rspSize, t + 2, err);
    }

    /**
     * Tells the T5 to leave a wait with the cancel instruction and takes its acknowledgment
     * (up to t s); when stopRecv, first stops a SendRecv waiting in another thread.
     *
     * @return {"1"}, or the send error of the module
     */
    protected String[] SendCancel(byte[] cancel, int model, int t, boolean stopRecv) {
        if (stopRecv) {
            BaseCancelRecv(true);
            // 300 ms covers several of SendRecv's 50 ms polls, so it returns -7 before the cancel
            // is withdrawn; withdrawing keeps the next SendRecv from stopping at once.
            tPubSleep(300);
            BaseCancelRecv(false);
        }
        if (SendData((byte) 0x02, (byte) 0x03, cancel, cancel.length, t) != 0) {
            return getConvertMsg(model, -2);
        }
        byte[] ack = new byte[256];
        // This takes the acknowledgment off the receive buffer; what arrives does not change the
        // result.
        ReadDataFromTransPort(ack, ack.length, Math.max(t, 1));
        return new String[]{"1"};
    }

    /** Sends data[0..len) in a link frame without waiting for an answer; 0 when sent, -2 not. */
    public int SendData(byte stx, byte etx, byte[] data, int len, int timeoutS) {
        if (data == null || len < 0 || len > data.length) {
            return -1;
        }
        byte[] frame = packFrame(stx, etx, data, len);
        // A parameter error (-1) is also non-zero to callers testing != 0.
        return sendCommData(frame, frame.length) == frame.length ? 0 : -2;
    }

    /** Asks (true) a SendRecv blocked in another thread to give up, or withdraws it (false). */
    public void BaseCancelRecv(boolean cancel) {
        // Stays set until withdrawn; every SendRecv started meanwhile returns -7 at once.
        s_cancelRecv = cancel;
    }

    /** True while a cancel is asked, or when the last SendRecv ended by a cancel. */
    public boolean GetBaseCancelRecv() {
        // s_cancelled outlives the cancel, so it can still be read after BaseCancelRecv(false).
        return s_cancelRecv || s_cancelled;
    }

    // ---------------------------------------------------------------- T5 module session

    /** Waits up to timeoutMs for the 3-byte answer 02 code 03. */
    private static boolean waitModuleAck(byte code, int timeoutMs) {
        byte[] buf = new byte[3];
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < deadline) {
            // One byte at a time, so anything before the 02 is skipped.
            int n = CommService.getInstance().readExact(buf, 1, (int) Math.max(1, deadline - System.currentTimeMillis()));
            if (n != 1 || buf[0] != 0x02) {
                continue;
            }
            // This read may run up to 500 ms past the deadline; a wrong pair is dropped and the
            // search goes on.
            n = CommService.getInstance().readExact(buf, 2, 500);
            if (n == 2 && buf[0] == code && buf[1] == 0x03) {
                return true;
            }
        }
        return false;
    }

    /** Powers up the driver's module on the T5 and shows its prompt; 0 when acknowledged. */
    public int T5_StartPlayDemo(int timeoutS) {
        byte[] open = getFinancialOpenCommad();
        if (open == null) {
            return -1;
        }
        // Cleared first so an earlier acknowledgment cannot count for this open.
        CommService.getInstance().clearInput();
        if (sendCommData(open, open.length) != open.length) {
            return -2;
        }
        // Timeout 0 is raised to 1 s; the T5 answers the open with 02 0E 03.
        return waitModuleAck((byte) 0x0E, Math.max(timeoutS, 1) * 1000) ? 0 : -3;
    }

    /** Powers the driver's module down and closes its prompt; 0 when acknowledged. */
    public int T5_ClosePlayDemo() {
        byte[] close = getFinancialCloseCommad();
        if (close == null) {
            return -1;
        }
        if (sendCommData(close, close.length) != close.length) {
            return -2;
        }
        // The close answer is 02 0F 03, awaited for CLOSE_ACK_MS.
        return waitModuleAck((byte) 0x0F, CLOSE_ACK_MS) ? 0 : -3;
    }

    // ---------------------------------------------------------------- file download helpers

    /** True when the first n bytes of the reply are the acknowledgment 02 AA 03. */
    public boolean isSuccess(int n, byte[] reply) {
        // Only a prefix of CMD_ACK is compared, so n above 3 never matches; n 2 with 02 AA passes.
        if (reply == null || reply.length < n || n > CMD_ACK.length) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (reply[i] != CMD_ACK[i]) {
                return false;
            }
        }
        return true;
    }

    private static void report(CilpRetrunListener l, boolean ok, JSONObject obj) {
        // With no listener the result is dropped.
        if (l == null) {
            return;
        }
        if (ok) {
            l.onSucceed(obj);
        } else {
            l.onFailure(obj);
        }
    }

    /** Final failure: onFailure {"status":"0","MSG":msg}. */
    public void setFailReturn(CilpRetrunListener l, String msg) {
        try {
            report(l, false, new JSONObject().put("status", "0").put("MSG", msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Final success: onSucceed {"status":"1","MSG":msg}. */
    public void setSuccReturn(CilpRetrunListener l, String msg) {
        try {
            report(l, true, new JSONObject().put("status", "1").put("MSG", msg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Progress: onSucceed {"status":"2","path":file,"process":percent}. */
    public void setProcessReturn(CilpRetrunListener l, String path, int percent) {
        try {
            // Progress goes to onSucceed like success, told apart by status 2; resend (3) and
            // reconnect (4) go to onFailure.
            report(l, true, new JSONObject().put("status", "2").put("path", path)
                    .put("process", String.valueOf(percent)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** A file has to be sent again: onFailure {"status":"3","path":file,"MSG":...}. */
    public void setResendReturn(CilpRetrunListener l, String path) {
        try {
            report(l, false, new JSONObject().put("status", "3").put("path", path)
                    .put("MSG", "文件发送中断，请重新发送"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The link must be reconnected: onFailure {"status":"4","path","process","MSG"}. */
    public void setReConnectReturn(CilpRetrunListener l, String path, int percent) {
        try {
            report(l, false, new JSONObject().put("status", "4").put("path", path)
                    .put("process", String.valueOf(percent)).put("MSG", "通讯中断，请重新连接设备"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
